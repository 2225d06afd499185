/*
 * Provides file helpers for the native bridge: finding the engine's app cache folder, reading
 * streams into byte arrays, encoding local images to Base64, and saving images into DCIM/Camera.
 * savePhotoBase64 decodes an image held in the shared AppConstance.photoBase64 field.
 * savePhotoToGallery downloads a URL on a worker thread and reads the body with getBytes. Both
 * save paths first check write-storage permission and request it with code 10004 when it is
 * absent. They report to JS through ExportJavaFunction.CallBackToJS as "OK", "Error" or "Empty",
 * and on success broadcast a media scan so the gallery sees the new file.
 */
package common;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elnora.teach.JSBridge;
import com.elnora.teach.utils.AppConstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import layaair.game.Market.GameEngine;
import layaair.game.browser.ExportJavaFunction;
import layaair.game.conch.LayaConch5;

import pub.devrel.easypermissions.EasyPermissions;

/**
 *
 * 操作文件相关
 */
public class NativeModule_File {

    /**
     * @return appCache 路径
     */
    public static String getCachePath(){
        // The running engine is cast to LayaConch5 to reach its cache directory; the log line only
        // records its so path, jar file and cache dir.
        LayaConch5 layaConch = (LayaConch5)GameEngine.getInstance().mLayaGameEngine;
        Log.e("JSBridge", "game_plugin_init soPath=" + layaConch.getSoPath() + " jarfile=" + layaConch.getJarFile()
                 + " appcache=" + layaConch.getAppCacheDir());
        // The suffix is appended with no separator, so the result relies on getAppCacheDir ending
        // in one; callers then append a bare file name.
        return layaConch.getAppCacheDir()+ "LayaCache/appCache/";
    }

    /**
     * Drains the stream in 1024-byte chunks until read returns -1 and returns every byte read; the
     * finally block closes the input stream even when reading throws, so the caller hands the
     * stream over.
     */
    public static byte[] getBytes(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under the app cache folder, but only when external
     * storage is mounted and no file with that name exists yet; an existing file is left untouched
     * and IO failures are only printed.
     */
    public static void saveBitmapTofile(Bitmap bitmap, String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = getCachePath();
            File file = new File(path + fileName);
            if (!file.exists()) {
                try {
                    if (!file.exists()) {
                        // Parent folders are made first because createNewFile fails when the
                        // directory is missing.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    Log.d("jsruntime", "保存成功,位置:" + file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the whole file's bytes as a Base64 string, or null for an empty path or when
     * opening, reading or encoding throws.
     */
    public static String imageToBase64(String path){

        if(TextUtils.isEmpty(path)){
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try{
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data,Base64.NO_CLOSE);


        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(null !=is){
                try {
                    is.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     *
     * 保存图片到指定地址
     */
    public static void savePhotoBase64() {

        //判断是否申请权限
        if (EasyPermissions.hasPermissions(JSBridge.mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //有权限，直接do anything.
            if (TextUtils.isEmpty(AppConstance.photoBase64)) {
                // The image comes from the shared AppConstance.photoBase64 field, not from a
                // parameter; an empty value is answered with "Empty".
                ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoBase64", "Empty");
                return;
            }
            OutputStream out = null;
            try {
                //"data:image/png;base64,"
                if (AppConstance.photoBase64.split(",").length < 2) {
                    ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoBase64", "Error");
                    return;
                }
                // Index 1 is the payload after the first comma of a data URL like
                // "data:image/png;base64,<payload>"; a value with no comma was already answered
                // with "Error".
                byte[] data = Base64.decode(AppConstance.photoBase64.split(",")[1], Base64.DEFAULT);
                for (int j = 0; j < data.length; ++j) {
                    if (data[j] < 0) {
                        data[j] += 256;
                    }
                }

                // Files go to the public DCIM/Camera folder, named by the current time in
                // milliseconds with a .png extension whatever type the data URL declares.
                String basePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                        + File.separator + "Camera" + File.separator;//基本路径
                File parent = new File(basePath);
                parent.mkdirs();

                File file = new File(parent, System.currentTimeMillis() + ".png");
                out = new FileOutputStream(file);
                out.write(data);
                out.flush();
                out.close();
                // Clearing the shared field makes a repeated call answer "Empty" instead of saving
                // the same image again.
                AppConstance.photoBase64 = "";

                ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoBase64", "OK");
                // The media-scanner broadcast lets the system gallery index the new file.
                JSBridge.mMainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            } catch (Exception e) {
                // Any failure, such as a bad Base64 payload or a write error, is answered with
                // "Error", and finally closes the stream again.
                ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoBase64", "Error");
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            //请求权限, 参数分别是上下文、提示文案、权限code、权限列表
            EasyPermissions.requestPermissions(JSBridge.mMainActivity, "保存图片所需的权限", 10004, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     *
     * 保存图片到指定地址
     */
    public static void savePhotoToGallery(final String imgUrl) {

        //判断是否申请权限
        if (EasyPermissions.hasPermissions(JSBridge.mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //有权限，直接do anything.
            if (TextUtils.isEmpty(imgUrl)) {
                ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoToGallery", "Empty");
                return;
            }
            // The download runs on a new thread so the network call stays off the caller's thread;
            // the permission check and the "Empty" answer happen before it starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String basePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                            + File.separator + "Camera" + File.separator;//基本路径
                    File parent = new File(basePath);
                    parent.mkdirs();

                    // Named by the millisecond time with a .jpg extension, whatever format the
                    // server sends.
                    File file = new File(parent, System.currentTimeMillis() + ".jpg");
                    HttpURLConnection con = null;
                    try {
                        URL url = new URL(imgUrl);
                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("GET");
                        // Only the connect timeout is set, at 6000 ms; any status other than 200
                        // is answered with "Error" and nothing is written.
                        con.setConnectTimeout(6000);
                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // getBytes reads the whole body into memory and closes the response
                            // stream.
                            byte[] data = NativeModule_File.getBytes(con.getInputStream());
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(data);
                            fos.close();
                            ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoToGallery", "OK");
                            JSBridge.mMainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        } else {
                            ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoToGallery", "Error");
                        }
                    } catch (Exception e) {
                        // Exceptions are reported through runOnUiThread, while the OK and non-200
                        // callbacks are made directly on the worker thread.
                        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExportJavaFunction.CallBackToJS(NativeModule.class, "savePhotoToGallery", "Error");
                            }
                        });
                    }
                }
            }).start();
        } else {
            //请求权限, 参数分别是上下文、提示文案、权限code、权限列表
            EasyPermissions.requestPermissions(JSBridge.mMainActivity, "保存图片所需的权限", 10004, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

}
