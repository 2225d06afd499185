/*
 * Fetches an APK over HTTP on a background thread, saves it in the app's storage, then opens the
 * system installer on it through a FileProvider content URI. Progress goes through postProgress,
 * which queues each value on JSBridge.m_Handler, so the game sees the values in the order they
 * were posted. A failed download or a failed install start posts -1. The singleton holds no state
 * between calls, and each downloadOtherAPK call starts its own thread.
 */
package layaair.autoupdateversion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.elnora.teach.JSBridge;
import com.evvino.yizhan.common.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import common.NativeModule;

/**
 * Downloads a new APK of the app and asks Android to install it. Progress (0-100) goes to the
 * game through NativeModule.onDownLoadProgress on the main thread; -1 means the download failed.
 */
public class AutoUpdateAPK {
    private static final String TAG = "AutoUpdateAPK";
    /**
     * Must match a provider the app declares; getUriForFile throws if the file is outside that
     * provider's paths, and install then reports -1.
     */
    private static final String AUTHORITY = "com.elnora.teach.provider";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private static AutoUpdateAPK instance;

    /**
     * Synchronized so two first callers on different threads cannot create two instances.
     */
    public static synchronized AutoUpdateAPK getInstance() {
        if (instance == null) {
            instance = new AutoUpdateAPK();
        }
        return instance;
    }

    /** Downloads url to teach_<version>.apk on a background thread, then starts the install. */
    public void downloadOtherAPK(final String url, final String version) {
        // Chosen once on the calling thread, preferring the activity; if both are null, nothing is
        // fetched and only -1 is posted.
        final Context context = JSBridge.mMainActivity != null ? JSBridge.mMainActivity : BaseApplication.appContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = context == null ? null : download(context, url, version);
                if (file == null) {
                    postProgress(-1);
                } else {
                    install(context, file);
                }
            }
        }, "AutoUpdateAPK").start();
    }

    private File download(Context context, String url, String version) {
        File file = null;
        HttpURLConnection connection = null;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, so the cache
            // dir is the fallback. The same version name reuses and overwrites the same file.
            File dir = context.getExternalFilesDir(null);
            if (dir == null) dir = context.getCacheDir();
            file = new File(dir, "teach_" + version + ".apk");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // No file has been opened yet at this point, so an HTTP error leaves nothing to
            // delete.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + ": HTTP " + connection.getResponseCode());
                return null;
            }
            // -1 when the server sends no length; then no in-between percentages are posted, only
            // the final 100.
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The multiply is done in long. For example, done 2,500,000 of total
                        // 5,000,000 gives 50. Since done only grows, each percent is posted once.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(percent);
                        }
                    }
                }
            }
            // Makes sure the game gets 100 exactly once, whether or not the loop already posted
            // it.
            if (lastPercent != 100) postProgress(100);
            return file;
        } catch (Exception e) {
            Log.e(TAG, "download " + url, e);
            // Removes a partly written APK so a later install cannot pick it up.
            if (file != null) file.delete();
            return null;
        } finally {
            // Runs on success, on the HTTP-error return and on exceptions alike.
            if (connection != null) connection.disconnect();
        }
    }

    private void install(Context context, File file) {
        try {
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_TYPE);
            // The read grant lets the installer open the content URI. NEW_TASK is needed when the
            // context is the application context rather than an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "install " + file, e);
            // The game may already have seen 100 before this -1.
            postProgress(-1);
        }
    }

    private void postProgress(final int percent) {
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                NativeModule.onDownLoadProgress(percent);
            }
        });
    }
}
