/*
 * Holds one WhiteBoardDialog and the room settings in static fields. initBoard stores the uuid,
 * token, role and size rates and creates or resizes the dialog. joinRoom shows the dialog and
 * joins with the stored values. The tool, colour, clear and leave calls forward to the dialog, or
 * return when there is none. clearWhiteBoard drops the dialog reference after clearing, so later
 * calls do nothing until initBoard or joinRoom creates a new dialog.
 */
package common;

import com.elnora.teach.JSBridge;
import com.elnora.teach.WhiteBoardDialog;

public class NativeModuleWhiteBoard {
    public static WhiteBoardDialog whiteBoardDialog;
    public static String uuid, roomToken, role, uid;
    public static double rateW, rateH, xRate, yRate;

    public static void initBoard(String uuid, String roomToken, String role,
                                 double rateWidth, double rateHeight, double xRate, double yRate) {
        NativeModuleWhiteBoard.uuid = uuid;
        NativeModuleWhiteBoard.roomToken = roomToken;
        NativeModuleWhiteBoard.role = role;
        rateW = rateWidth;
        rateH = rateHeight;
        NativeModuleWhiteBoard.xRate = xRate;
        NativeModuleWhiteBoard.yRate = yRate;
        if (whiteBoardDialog == null) {
            // 初始化
            whiteBoardDialog = new WhiteBoardDialog(JSBridge.mMainActivity);
        }
        whiteBoardDialog.setDialogRate(rateW, rateH, xRate, yRate);
    }

    public static void joinRoom(){
        if (whiteBoardDialog == null) {
            // 初始化
            whiteBoardDialog = new WhiteBoardDialog(JSBridge.mMainActivity);
        }
        whiteBoardDialog.setDialogRate(rateW, rateH, xRate, yRate);
        whiteBoardDialog.show();
        // Uses the values stored by the last initBoard call.
        whiteBoardDialog.joinRoom(uuid, roomToken, role, uid);
    }

    public static void setTool(String tool) {
        if(whiteBoardDialog==null){
            return;
        }
        whiteBoardDialog.setTool(tool);
    }

    public static void setColor(int color) {
        if(whiteBoardDialog==null){
            return;
        }
        whiteBoardDialog.setColor(color);
    }

    /**
     * 清空所有
     */
    public static void clearWhiteBoard() {
        if(whiteBoardDialog==null){
            return;
        }
        whiteBoardDialog.clearWhiteBoard();
        whiteBoardDialog = null;
    }

    public static void leaveRoom() {
        if(whiteBoardDialog==null){
            return;
        }
        // Unlike clearWhiteBoard, this keeps the dialog reference, so setTool and setColor still
        // reach it.
        whiteBoardDialog.leaveRoom();
    }
}
