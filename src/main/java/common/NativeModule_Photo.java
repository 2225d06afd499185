/*
 * Opens an image selector and, when the result returns, either sends the picked image to JS as a
 * Base64 data URL or copies it into the app cache and reports its path and name. The static
 * PhotoType, set by whichever opener ran last, decides which happens, so an opener must run before
 * showPhotoPickerCallJs.
 */
package common;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.elnora.teach.JSBridge;
import com.elnora.teach.widget.imageSelect.ImageSelectUtil;
import com.evvino.yizhan.common.util.FileUtils;
import com.zhihu.matisse.Matisse;

import java.util.List;

import layaair.game.browser.ExportJavaFunction;

public class NativeModule_Photo {
    public static NativePhotoType PhotoType;


    /**
     * 打开相册/摄像头
     */
    public static void showPhotoPicker() {
        PhotoType = NativePhotoType.showPhotoPicker;
        ImageSelectUtil.invokeSelector(JSBridge.mMainActivity, 1, 10006);
    }

    /**
     * 打开相册/摄像头
     */
    public static void showPhotoSaveCache() {
        PhotoType = NativePhotoType.saveCache;
        ImageSelectUtil.invokeSelector(JSBridge.mMainActivity, 1, 10006);
    }

    public static void showPhotoPickerCallJs(int requestCode, int resultCode, Intent data) {
        // 图片选择结果回调
        List<String> pathList = Matisse.obtainPathResult(data);
        // Only the first path is handled, since both branches return inside the loop.
        for (String path : pathList) {
            switch (PhotoType) {
                case showPhotoPicker:
                    String suffix = FileUtils.getFileExtension(path);
                    String result = NativeModule_File.imageToBase64(path);
                    // If encoding fails, the null result is concatenated as the text "null" after
                    // the comma.
                    ExportJavaFunction.CallBackToJS(NativeModule.class, "showPhotoPicker", "data:image/" + suffix + ";base64," + result);
                    return;

                case saveCache:
                    String fileName = FileUtils.getFileName(path);
                    // When external storage is not mounted, nothing is copied and no callback is
                    // sent.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        FileUtils.copyFile(path, NativeModule_File.getCachePath() + fileName);
                        CallJsPhotoData photoData = new CallJsPhotoData(path, fileName);
                        ExportJavaFunction.CallBackToJS(NativeModule.class, "showPhotoPickerAndMoveToCache", new Gson().toJson(photoData));
                    }
                    return;
            }
        }
    }


}
