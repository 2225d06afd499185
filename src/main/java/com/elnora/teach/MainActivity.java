/*
 * Hosts the game: shows the splash, starts the game engine on the intent's gameUrl extra (or the
 * game_url string) and gives the engine's view the screen. Activity results, permission results
 * and sign-in answers are turned into callbacks to the game. It also binds SerialService and
 * relays the game's board calls as hex frames built by BoardCommands. The board's data and
 * connection state come back through a listener and reach the game on the main thread. Board calls
 * reach the board only after initSerialConnectService and once the service has connected; before
 * that they are dropped.
 */
package com.elnora.teach;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elnora.teach.serial.BoardCommands;
import com.elnora.teach.serial.SerialService;
import com.elnora.teach.utils.AppConstance;
import com.example.lxf.laucher2.ISerialService;
import com.example.lxf.laucher2.ISerialServiceListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import common.NativeModule;
import common.NativeModuleLive;
import common.NativeModule_Login;
import common.NativeModule_Photo;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ExportJavaFunction;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher: shows the splash, starts the game engine on the game's address and hands the
 * engine's view the screen. Results and sign-in answers for the game's native calls come back here.
 */
public class MainActivity extends Activity implements UMAuthListener, EasyPermissions.PermissionCallbacks {
    /**
     * Static and replaced by each onCreate, so it holds the newest instance's splash.
     */
    public static SplashDialog mSplashDialog;
    public boolean isLoad = false;
    private GameEngine mGameEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the engine is created, so JSBridge points at this activity while the
        // engine initialises.
        JSBridge.mMainActivity = this;
        // May be null when the activity is started without data; onNewIntent replaces it only when
        // a new URI arrives.
        AppConstance.uri = getIntent().getData();
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
        String gameUrl = getIntent().getStringExtra("gameUrl");
        mGameEngine = new GameEngine(this);
        // A gameUrl extra overrides the address from the game_url resource.
        mGameEngine.game_plugin_set_option("gameUrl", gameUrl != null ? gameUrl : getString(R.string.game_url));
        mGameEngine.game_plugin_init(3);
        setContentView(mGameEngine.game_plugin_get_view());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without data keeps the URI already stored rather than clearing it.
        if (intent.getData() != null) AppConstance.uri = intent.getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mGameEngine.game_plugin_onResume();
        NativeModule.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mGameEngine.game_plugin_onPause();
        NativeModule.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The board binding is released before the engine is torn down; the call does nothing when
        // nothing is bound.
        closeSerialConnectService();
        mGameEngine.game_plugin_onDestroy();
        // Cleared only if it still points here, so a newer MainActivity that has already
        // registered itself is not unset.
        if (JSBridge.mMainActivity == this) JSBridge.mMainActivity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UMShareAPI first, whatever its code or outcome; only after that are
        // failed or empty results dropped for the game.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        // Results under any other request code reach only UMShareAPI.
        if (requestCode == 10006) {
            NativeModule_Photo.showPhotoPickerCallJs(requestCode, resultCode, data);
        } else if (requestCode == 10000 && data.getData() != null) {
            // The document's text goes to the game's readFile callback; an unreadable document
            // yields an empty string or the part read before the failure.
            ExportJavaFunction.CallBackToJS(NativeModule.class, "readFile", readText(data.getData()));
        }
    }

    /**
     * Reads the document as UTF-8 and joins its lines with '\n', so line endings become '\n' and a
     * trailing newline is lost: lines "a" and "b" give "a\nb". Errors are printed, not thrown.
     */
    private String readText(Uri uri) {
        StringBuilder text = new StringBuilder();
        try (InputStream in = getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) text.append('\n');
                text.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 10003 has a follow-up; grants under other codes are ignored.
        if (requestCode == 10003) NativeModuleLive.checkPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    // UMAuthListener: the answer to NativeModule_Login.channelLogin
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // The answer's uid and name go to the game with the platform's name; a missing key gives
        // null.
        NativeModule_Login.loginSucCallBackToJs(data.get("uid"), platform.toString(), data.get("name"));
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        // Error code 2 with the throwable's message, or an empty string when no throwable is
        // given.
        NativeModule_Login.loginErrorCallBackToJs(2, t == null ? "" : t.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        // A cancel is reported as error code 3 with no message.
        NativeModule_Login.loginErrorCallBackToJs(3, "");
    }

    // board: the smart Go board, through the serial service
    private volatile ISerialService mSerialService;
    /**
     * True from a successful bindService until closeSerialConnectService; onServiceDisconnected
     * leaves it set, because the binding itself remains.
     */
    private boolean mSerialBound = false;
    /**
     * Last state the service reported through the listener; delayCheck reads it.
     */
    private volatile boolean mBoardConnected = false;

    // what the service hears from the board, handed to the game on the main thread
    private final ISerialServiceListener mBoardListener = new ISerialServiceListener.Stub() {
        @Override
        public void onReceive(final String data) {
            // Runs off the main thread, on the service's side; the hex text is passed on unchanged
            // under yzBoardData.
            runOnUiThread(() -> NativeModule.sendToJSCommon(data, "yzBoardData"));
        }

        @Override
        public void onConnectState(final boolean connected) {
            // Stored before the post, so a delayCheck that runs afterwards sees the new state.
            mBoardConnected = connected;
            runOnUiThread(() -> NativeModule.sendToJSCommon(connected, "yzConnectState"));
        }
    };

    private final ServiceConnection mSerialConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The listener is registered at once; the service answers with onConnectState(true)
            // straight away when the board is already open.
            mSerialService = ISerialService.Stub.asInterface(binder);
            try {
                mSerialService.registerListener(mBoardListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until the service connects again, sendBoard drops every command.
            mSerialService = null;
            mBoardConnected = false;
        }
    };

    // after a second (the service's time to reach the board), tells the game whether it is connected
    public void delayCheck() {
        // mBoardConnected is read when the post runs, a second after the call; a board reached
        // later is still reported through onConnectState.
        JSBridge.m_Handler.postDelayed(() -> NativeModule.sendToJSCommon(mBoardConnected, "yzConnectState"), 1000);
    }

    public void initSerialConnectService() {
        // Prevents binding twice; a failed bindService leaves the flag false, so a later call
        // tries again.
        if (mSerialBound) return;
        mSerialBound = bindService(new Intent(this, SerialService.class), mSerialConnection, BIND_AUTO_CREATE);
    }

    public void closeSerialConnectService() {
        if (!mSerialBound) return;
        // Read once into a local, so the same value is both checked and used.
        ISerialService service = mSerialService;
        if (service != null) {
            try {
                // The listener is removed before unbinding, so the service stops calling into this
                // activity.
                service.unRegisterListener(mBoardListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(mSerialConnection);
        mSerialService = null;
        // Resetting the flags lets a later initSerialConnectService bind again.
        mSerialBound = false;
        mBoardConnected = false;
    }

    // queues a board command; dropped (logged) while the service is not bound
    private void sendBoard(String command) {
        sendBoard(command, null);
    }

    // with a response, the command is sent again until the board answers it
    private void sendBoard(String command, String response) {
        ISerialService service = mSerialService;
        // While unbound, or before onServiceConnected, the command is logged and lost, not kept
        // for later.
        if (service == null) {
            Log.w("MainActivity", "board service not bound, dropped " + command);
            return;
        }
        try {
            // A plain command is only queued. With a response, the service resends it up to its
            // send limit and holds the queue back until the board's data contains the response.
            if (response == null) service.addCommend(command);
            else service.addResponseCommend(command, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void yzCmds(String data) {
        // The game's own hex text is passed on as is; text that is not hex is dropped by the
        // service.
        sendBoard(data);
    }

    public void yzRequestAllChess() {
        // Sends "A5 01 00 00 01" and waits for data holding "A5 81".
        sendBoard(BoardCommands.requestAllChess(), BoardCommands.reply(BoardCommands.REQUEST_ALL_CHESS));
    }

    public void yzBoardSize(int boardSize) {
        // For boardSize 19 this sends "A5 02 00 01 13 16" and waits for "A5 82"; only the low byte
        // of boardSize is sent.
        sendBoard(BoardCommands.boardSize(boardSize), BoardCommands.reply(BoardCommands.BOARD_SIZE));
    }

    public void yzLamp(int bw) {
        sendBoard(BoardCommands.lamp(bw));
    }

    public void yzCloseAllLamp() {
        sendBoard(BoardCommands.closeAllLamp());
    }

    public void yzWarning() {
        sendBoard(BoardCommands.warning());
    }

    public void yzAutoSendAllChess(boolean isSend) {
        // isSend becomes payload byte 1 or 0; the queue waits for "A5 86".
        sendBoard(BoardCommands.autoSendAllChess(isSend), BoardCommands.reply(BoardCommands.AUTO_SEND_ALL_CHESS));
    }

    public void yzSecondWarning() {
        sendBoard(BoardCommands.secondWarning());
    }

    public void yzBaseTimeWarning() {
        sendBoard(BoardCommands.baseTimeWarning());
    }

    public void yzLampPosition(int position, int color) {
        // position goes as two bytes, high first, so 300 becomes 01 2C; only color's low byte is
        // sent.
        sendBoard(BoardCommands.lampPosition(position, color));
    }

    public void yzLampPositionRGB(int position, int colorR, int colorG, int colorB) {
        sendBoard(BoardCommands.lampPositionRGB(position, colorR, colorG, colorB));
    }

    public void yzLampMultiple(int boardSize, List<int[]> datas, int lightType) {
        // Each entry of datas must hold at least [index, color]; an empty list still sends
        // boardSize, lightType and a zero count.
        sendBoard(BoardCommands.lampMultiple(boardSize, datas, lightType));
    }

    public void yzShowRight() {
        sendBoard(BoardCommands.showRight());
    }

    public void yzShowError() {
        sendBoard(BoardCommands.showError());
    }

    public void yzShowOK() {
        sendBoard(BoardCommands.showOK());
    }
}
