package com.evvino.yizhan.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** The extension after the last dot of the file name, without the dot; "" when there is none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        // Only the last dot counts: "a.tar.gz" gives "gz", and ".nomedia" gives "nomedia".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last part of the path, after the last separator. */
    public static String getFileName(String path) {
        if (path == null) return "";
        // Only File.separatorChar splits; on Android that is '/'.
        int sep = path.lastIndexOf(File.separatorChar);
        return sep < 0 ? path : path.substring(sep + 1);
    }

    /** Copies the file src to dst, making dst's folders; true when copied. */
    public static boolean copyFile(String src, String dst) {
        File srcFile = new File(src);
        // A missing source, or a folder, is refused before anything is created.
        if (!srcFile.isFile()) return false;
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        // If the folders cannot be made, dst is never opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        // An existing dst is overwritten.
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[8192];
            int n;
            // read() returns -1 only at the end. n may be smaller than the buffer, so only n bytes
            // are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e("FileUtils", "copyFile " + src + " -> " + dst, e);
            return false;
        }
    }
}
