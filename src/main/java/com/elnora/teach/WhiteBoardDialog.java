/*
 * Hosts a collaborative whiteboard in a floating dialog and drives its room session.
 * initWhiteBoard lazily creates the SDK on the board view; joinRoom connects with a room id and
 * token and, once the room arrives, sets a default pen and makes the board writable only for the
 * teacher role, while other roles get follower mode and read-only. setColor and setTool act only
 * after the room is joined and only for the teacher. clearWhiteBoard empties the scene,
 * disconnects, closes the dialog and rebuilds the board view so the next join starts on a new SDK.
 */
package com.elnora.teach;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.herewhite.sdk.AbstractRoomCallbacks;
import com.herewhite.sdk.CommonCallbacks;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.ViewMode;
import com.evvino.yizhan.common.util.DisplayUtil;
import com.evvino.yizhan.common.util.LogUtils;

import org.json.JSONObject;

public class WhiteBoardDialog extends AlertDialog {
    private WhiteboardView id_white_board;
    /**
     * Size and origin fractions of the landscape screen; they default to 0, so show without
     * setDialogRate lays out a zero-size window at the origin.
     */
    private double rateW;
    private double rateH;
    private double xRate;
    private double yRate;

    /**
     * Non-null means initWhiteBoard already ran; destroyWhiteBoard clears it so a new SDK can be
     * built on the replacement view.
     */
    private WhiteSdk whiteSdk;

    /**
     * Set only when the join promise resolves and cleared by leaveRoom; every room action checks
     * it first.
     */
    private Room mRoom;

    /**
     * Stored before joining so setColor, called inside the join callback, already sees the role.
     */
    private String mRole;

    public WhiteBoardDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_white_board);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public void setDialogRate(double rw, double rh, double xR, double yR) {
        rateW = rw;
        rateH = rh;
        xRate = xR;
        yRate = yR;
    }

    public void initView() {
        id_white_board = findViewById(R.id.id_white_board);
        // A transparent background lets whatever lies behind the dialog show through the board.
        id_white_board.setBackgroundColor(JSBridge.mMainActivity.getResources().getColor(R.color.transparent));
    }

    public void initWhiteBoard() {
        // This guard keeps one SDK per view; the view must already exist, so onCreate has to have
        // run through show.
        if (null != whiteSdk) {
            return;
        }

        String sdkToken = JSBridge.mMainActivity.getString(R.string.white_board_release_id);

        WhiteSdkConfiguration whiteSdkConfiguration = new WhiteSdkConfiguration(sdkToken, true);

        whiteSdk = new WhiteSdk(id_white_board, JSBridge.mMainActivity, whiteSdkConfiguration, new CommonCallbacks() {
            @Override
            public String urlInterrupter(String sourceUrl) {
                return null;
            }

            @Override
            public void onMessage(JSONObject message) {

            }

            @Override
            public void sdkSetupFail(SDKError error) {

            }

            @Override
            public void throwError(Object args) {

            }

            @Override
            public void onPPTMediaPlay() {

            }

            @Override
            public void onPPTMediaPause() {

            }
        });
    }

    public void joinRoom(String whiteRoomId, String whiteRoomToken, final String role, String uid) {
        initWhiteBoard();
        mRole = role;
        whiteSdk.joinRoom(new RoomParams(whiteRoomId, whiteRoomToken), new AbstractRoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {
                // 可选操作
            }

            @Override
            public void onRoomStateChanged(final RoomState modifyState) {
                // State changes that arrive before the join promise stores the room are ignored.
                if (mRoom != null) {
                    LogUtils.e("join in room success");
                    mRoom.refreshViewSize();
                }
            }
        }, new Promise<Room>() {
            @Override
            public void then(Room room) {
                LogUtils.e("join in room success");
                mRoom = room;
                mRoom.disableCameraTransform(false);
                // Gives the teacher a pen of 255,0,0 at width 5 as soon as the room exists; for
                // other roles setColor returns without change.
                setColor(0);
                // The teacher broadcasts and can write; any other role string, null included, gets
                // follower mode and a read-only board, and the view size is refreshed once the
                // writable change is confirmed.
                if ("teacher".equals(role)) {
                    mRoom.setViewMode(ViewMode.Broadcaster);
                    mRoom.setWritable(true, new Promise<Boolean>() {
                        @Override
                        public void then(Boolean aBoolean) {
                            mRoom.refreshViewSize();
                        }

                        @Override
                        public void catchEx(SDKError t) {

                        }
                    });
                } else {
                    mRoom.setViewMode(ViewMode.Follower);
                    mRoom.setWritable(false, new Promise<Boolean>() {
                        @Override
                        public void then(Boolean aBoolean) {
                            mRoom.refreshViewSize();
                        }

                        @Override
                        public void catchEx(SDKError t) {

                        }
                    });
                }

            }

            @Override
            public void catchEx(SDKError t) {

            }
        });
    }

    public void setColor(int type) {
        if (mRoom == null) {
            return;
        }

        if (!"teacher".equals(mRole)) {
            return;
        }

        // Java zero-fills the array, so a type outside 0 to 5 sends a stroke of 0,0,0.
        int[] rgb = new int[3];

        switch (type) {
            case 0:
                rgb[0] = 255;
                rgb[1] = 0;
                rgb[2] = 0;
                break;
            case 5:
                rgb[0] = 255;
                rgb[1] = 255;
                rgb[2] = 255;
                break;
            case 1:
                rgb[0] = 0;
                rgb[1] = 255;
                rgb[2] = 0;
                break;
            case 2:
                rgb[0] = 0;
                rgb[1] = 0;
                rgb[2] = 255;
                break;
            case 3:
                rgb[0] = 255;
                rgb[1] = 255;
                rgb[2] = 0;
                break;
            case 4:// 黑色
                rgb[0] = 0;
                rgb[1] = 0;
                rgb[2] = 1;
                break;
        }
        // Each call sends a new MemberState carrying the colour and width 5.
        MemberState memberState = new MemberState();
        memberState.setStrokeColor(rgb);
        memberState.setStrokeWidth(5);
        mRoom.setMemberState(memberState);
    }

    public void setTool(String toolName) {
        if (mRoom == null) {
            return;
        }
        if (!"teacher".equals(mRole)) {
            return;
        }
        MemberState memberState = new MemberState();
        // The name goes to the SDK unchanged; nothing here checks that it names a known tool.
        memberState.setCurrentApplianceName(toolName);
        mRoom.setMemberState(memberState);
    }

    /**
     * The room is disconnected and cleared before the dialog closes, so later pen calls do nothing.
     */
    public void leaveRoom() {
        if (mRoom != null) {
            mRoom.disconnect();
            mRoom = null;
        }
        dismiss();
    }

    public void clearWhiteBoard() {
        if (mRoom != null) {
            // The scene is cleaned before leaveRoom because leaveRoom nulls mRoom; without a room
            // only the view is rebuilt and the dialog stays open.
            mRoom.cleanScene(false);
            leaveRoom();
        }
        destroyWhiteBoard();
    }

    public void show() {
        super.show();

        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();

        // A portrait reading is swapped so width is always the longer side.
        if (screenWidth < screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        int x = (int) (screenWidth * xRate);
        int y = (int) (screenHeight * yRate);
        int width = (int) (screenWidth * rateW);
        int height = (int) (screenHeight * rateH);

        Window window = getWindow();
        // Not focusable with top-left gravity: x and y are offsets from the screen's top-left
        // corner and focus stays with the window behind.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.x = x;
        layoutParam.y = y;
        window.setAttributes(layoutParam);
        window.setLayout(width, height);
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * The view is destroyed and a fresh one is laid out, so a later initWhiteBoard builds the SDK on
     * a live WhiteboardView.
     */
    public void destroyWhiteBoard() {
        if (id_white_board != null) {
            id_white_board.removeAllViews();
            id_white_board.destroy();
            // mRoom is left as it is here; only leaveRoom clears it.
            whiteSdk = null;
            setContentView(R.layout.layout_white_board);
            initView();
        }
    }
}
