/*
 * Keeps one VideoPlayDialog per string id in a static map created on the first setVideo. setVideo
 * creates or reuses the dialog for an id, then positions it, sets its URL and shows it.
 * setDialogToogle and getVideoTime act only on ids already in the map.
 */
package common;

import com.elnora.teach.JSBridge;
import com.elnora.teach.VideoPlayDialog;

import java.util.HashMap;

public class NativeMethodPlay {
    private static HashMap<String, VideoPlayDialog> videoMap;

    /**
     * 在页面上或者当前Activity添加视频
     * @param videourl 视频地址
     * @param rWidth 视频区域相对于屏幕宽高的比例。
     * @param rHeight
     * @param rPosX 左上角相对于屏幕宽高的比例。
     * @param rPosY
     */
    public static void setVideo(String videourl,double rWidth,double rHeight,double rPosX,double rPosY,String id){
        if(videoMap == null){
            videoMap = new HashMap<String,VideoPlayDialog>();
            VideoPlayDialog dialog = new VideoPlayDialog(JSBridge.mMainActivity);
            videoMap.put(id,dialog);
        }else if (!videoMap.containsKey(id)){
            VideoPlayDialog dialog = new VideoPlayDialog(JSBridge.mMainActivity);
            videoMap.put(id,dialog);
        }
        // By now the id is present, so a repeat call with the same id repositions and reloads the
        // existing dialog.
        VideoPlayDialog dialog = videoMap.get(id);
        dialog.setDialogPos(rWidth,rHeight,rPosX,rPosY);
        dialog.setVideoUrl(videourl);
        dialog.show();
    }

    /**
     * Unknown ids and toggle values are ignored. "remove" dismisses the dialog and drops the map
     * entry.
     */
    public static  void setDialogToogle(String  toogle,String id){
        if (videoMap != null && videoMap.containsKey(id)){
            VideoPlayDialog dialog = videoMap.get(id);
            if ("show".equals(toogle)){
                dialog.show();
            }else if("hide".equals(toogle)){
                dialog.dismiss();
            }else if("remove".equals(toogle)){
                dialog.dismiss();
                // A later setVideo with this id builds a fresh dialog.
                videoMap.remove(id);

            }
        }
    }

    /**
     * 获取视频当前时间
     */
    public static String getVideoTime(String id){
        // Stays empty when no dialog exists for the id.
        String timeData = "";
        if (videoMap !=null && videoMap.containsKey(id)){
            VideoPlayDialog dialog = videoMap.get(id);
            timeData = dialog.getCurrentTime();
        }
        return timeData;
    }

}
