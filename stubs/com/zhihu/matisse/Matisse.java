// Stand-in for the Matisse image picker (com.zhihu.matisse.Matisse, not served): a small working
// replacement that opens the system picker from an Activity or Fragment and turns its answer into
// file paths (file: uris give their path; content: uris are resolved through the MediaStore "_data"
// column, falling back to the uri's path).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context context = activity != null ? activity : fragment.getContext();
        if (context != null) appContext = context.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(null, fragment);
    }

    /** includeGif false leaves GIFs out of the offered types. */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean includeGif) {
        Set<MimeType> types = EnumSet.copyOf(mimeTypes);
        // Matisse's own second argument is mediaTypeExclusive, which keeps one pick from mixing
        // images and videos.
        if (!includeGif) types.remove(MimeType.GIF);
        return new SelectionCreator(this, types);
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                String path = toPath(clip.getItemAt(i).getUri());
                if (path != null) paths.add(path);
            }
        } else if (data.getData() != null) {
            String path = toPath(data.getData());
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if (uri == null) return null;
        if ("content".equals(uri.getScheme()) && appContext != null) {
            try (Cursor cursor = appContext.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) return path;
                }
            } catch (Exception ignored) {
            }
        }
        return uri.getPath();
    }
}
