/*
 * Checks the board path end to end. Game calls go through TestApp and SerialService into
 * PL2303MultiLib and on to the fake board's bytes. The board's bytes come back as lines the game
 * hears. Each test plugs in a fresh fake USB manager. Tests that start the service register its
 * binder for the activity's bind and destroy it afterwards, so settings made on the binder apply
 * to the service the game uses. One test drives PL2303MultiLib directly, without the service.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.elnora.teach.serial.BoardCommands;
import com.elnora.teach.serial.SerialService;
import com.example.lxf.laucher2.ISerialService;
import com.example.lxf.laucher2.ISerialServiceListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import board.FakePl2303Board;
import layaair.game.Market.GameEngine;
import tw.com.meldaren.pl2303multilib.PL2303MultiLib;

/** The smart Go board from the game's calls, PL2303MultiLib as the serial service uses it. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UsbManager usb;
    private ServiceController<SerialService> service;

    @Before
    public void plugInBoard() {
        usb = FakePl2303Board.usbManager(app);
        shadowOf(app).setSystemService(Context.USB_SERVICE, usb);
    }

    @After
    public void stop() {
        if (service != null) service.destroy();
    }

    /** Creates the serial service as binding it would; the activity's bind gets this binder. */
    private ISerialService startService() {
        service = Robolectric.buildService(SerialService.class).create();
        ISerialService binder = ISerialService.Stub.asInterface(service.get().onBind(new Intent(app, SerialService.class)));
        // Makes the app's bindService return this very binder, so setDelayTimes and
        // setConnectMaxNum calls from the test reach the service the game talks to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class), binder.asBinder());
        return binder;
    }

    /** The line the game hears for NativeModule.sendToJSCommon(data, command). */
    private static String toGame(String command, String json) {
        // The quotes are backslash-escaped because the JSON sits inside a JS string literal. For
        // example, toGame("yzConnectState", "true") gives RunJS
        // NativeModule.sendToJS('{\"command\":\"yzConnectState\",\"data\":true}').
        return "RunJS NativeModule.sendToJS('{\\\"command\\\":\\\"" + command + "\\\",\\\"data\\\":" + json + "}')";
    }

    /**
     * Counts bytes, not frames, because the commands here differ in length.
     */
    private static String written(int bytes) throws InterruptedException {
        byte[] w = FakePl2303Board.waitWritten(bytes, 10000);
        return BoardCommands.toHex(w, 0, w.length);
    }

    @Test
    public void gameCallsReachTheBoardAndItsAnswersReachTheGame() throws Exception {
        startService().setDelayTimes(40);   // the board's answer is waited for 2 s before a resend
        TestApp.startMain();
        TestApp.call("initSerialConnectService []");
        TestApp.waitFor(toGame("yzConnectState", "true"));

        TestApp.call("yzBoardSize [19]");
        TestApp.call("yzLampMultiple [19, \"[[60,1],[300,2]]\", 1]");
        TestApp.call("yzLampPositionRGB [300, 255, 0, 16]");
        TestApp.call("yzAutoSendAllChess [true]");
        TestApp.call("yzCmds [\"a5 0e 00 00 0e\"]");
        // Only the first queued command is on the board until the board answers it.
        assertEquals("A5 02 00 01 13 16", written(6));
        // The answer is passed to the game as yzBoardData and also releases the queue, so the next
        // three commands follow, 37 bytes in all.
        FakePl2303Board.send(BoardCommands.toBytes("A5 82 00 00 82"));
        TestApp.waitFor(toGame("yzBoardData", "\\\"A5 82 00 00 82\\\""));
        assertEquals("A5 02 00 01 13 16 A5 0B 00 0A 13 01 00 02 00 3C 01 01 2C 02 97 A5 0A 00 05 01 2C FF 00 10 4B"
                + " A5 06 00 01 01 08", written(37));
        FakePl2303Board.send(BoardCommands.toBytes("A5 86 00 00 86"));
        // The raw yzCmds frame goes out only after the second answer; endsWith is used because
        // written returns everything since the start.
        assertTrue(written(42).endsWith("A5 06 00 01 01 08 A5 0E 00 00 0E"));
        TestApp.waitFor(toGame("yzBoardData", "\\\"A5 86 00 00 86\\\""));

        GameEngine.heard.clear();
        TestApp.call("delayCheck []");
        // delayCheck answers nothing at once; its reply is posted to the main looper and appears
        // only after one second is idled.
        assertTrue(TestApp.heard().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(toGame("yzConnectState", "true"), TestApp.heard().get(0));

        TestApp.call("closeSerialConnectService []");
        TestApp.call("yzShowOK []");
        TestApp.call("closeSerialConnectService []");
        Thread.sleep(300);
        // Closing twice does no harm, and yzShowOK sent while closed never reaches the board.
        assertEquals(42, FakePl2303Board.written().length);
        TestApp.call("initSerialConnectService []");
        TestApp.call("yzShowRight []");
        // After reopening, yzShowRight's frame is the next 5 bytes.
        assertTrue(written(47).endsWith("A5 0C 00 00 0C"));
    }

    @Test
    public void driverOpensTheBoardAt115200ReadsWritesAndCloses() throws Exception {
        ISerialService binder = startService();
        List<Boolean> states = new CopyOnWriteArrayList<>();
        List<String> heard = new CopyOnWriteArrayList<>();
        binder.registerListener(new ISerialServiceListener.Stub() {
            @Override public void onReceive(String data) { heard.add(data); }
            @Override public void onConnectState(boolean connected) { states.add(connected); }
        });
        // Polls for up to 5 s for the first connect state.
        for (int i = 0; i < 500 && states.isEmpty(); i++) Thread.sleep(10);
        assertEquals(true, states.get(0));
        assertEquals(115200, FakePl2303Board.baudRate());

        assertTrue(binder.writeBytes(new byte[]{(byte) 0xA5, 0x04, 0, 0, 0x04}));
        binder.writeAndFlush("A5 05 00 00 05");
        assertEquals("A5 04 00 00 04 A5 05 00 00 05", BoardCommands.toHex(FakePl2303Board.written(), 0, 10));

        byte[] board = new byte[100];   // two USB packets, bytes over 0x7F
        for (int i = 0; i < board.length; i++) board[i] = (byte) (0xA5 + i);
        FakePl2303Board.send(board);
        String expect = BoardCommands.toHex(board, 0, 100);
        // Data may arrive over several onReceive calls, so the pieces are joined before comparing
        // with the hex of all 100 bytes.
        for (int i = 0; i < 500 && !String.join(" ", heard).equals(expect); i++) Thread.sleep(10);
        assertEquals(expect, String.join(" ", heard));

        service.destroy();
        service = null;
        // After destroy, a write fails and the board's count stays at 10.
        assertFalse(binder.writeBytes(new byte[]{1}));
        assertEquals(10, FakePl2303Board.written().length);
    }

    @Test
    public void driverOpensByDefaultOrBaudRateAgainAfterCloseAndSetsGpioAndReadsModemLines() throws Exception {
        // Uses the service's permission action, so the fake board's permission handling sees the
        // same request.
        PL2303MultiLib lib = new PL2303MultiLib(usb, app, SerialService.ACTION_USB_PERMISSION);
        assertEquals(1, lib.PL2303Enumerate());
        // Polls for up to 2 s because the device connects only after permission is granted.
        for (int i = 0; i < 200 && !lib.PL2303IsDeviceConnectedByIndex(0); i++) Thread.sleep(10);
        assertTrue(lib.PL2303OpenDevByDefualtSetting(0));
        assertEquals(9600, FakePl2303Board.baudRate());
        lib.PL2303CloseDeviceByIndex(0);
        assertTrue(lib.PL2303OpenDevByBaudRate(0, PL2303MultiLib.BaudRate.B57600));
        assertEquals(57600, FakePl2303Board.baudRate());

        for (int pin = 0; pin < 8; pin++) assertEquals(0, lib.PL2303HXD_Set_GPIO_Value(0, pin, pin % 2));
        // Index 1 of the returned array holds the pin value; odd pins read back 1.
        for (int pin = 0; pin < 8; pin++) assertEquals(pin % 2, lib.PL2303HXD_Get_GPIO_Value(0, pin)[1]);
        // the status register (0x87, active low) now holds pins 5 and 7: DCD and CTS off
        assertEquals(PL2303MultiLib.PL2303HXD_RI_ON | PL2303MultiLib.PL2303HXD_DSR_ON, lib.PL2303HXD_GetCommModemStatus(0)[1]);
        // pins 3 then 2 enabled: register 0x0C keeps both pairs of bits
        lib.PL2303HXD_Enable_GPIO(0, 3, true);
        lib.PL2303HXD_Enable_GPIO(0, 2, true);
        assertEquals(0x0F, (int) FakePl2303Board.register(0x0C));
        lib.PL2303TB_Set_GPIO_Value(0, 3, 1);
        assertEquals(0x08, (int) FakePl2303Board.register(0x0F));
        lib.PL2303TB_Set_PWM(0, 1, (byte) 0x80, (byte) 0x01);
        assertEquals(0x0180, (int) FakePl2303Board.register(0x11));
        lib.PL2303Release();
        // After release, writes return -1 and enumeration finds no device.
        assertEquals(-1, lib.PL2303Write(0, new byte[]{1}));
        assertEquals(0, lib.PL2303Enumerate());
    }

    @Test
    public void anUnpluggedBoardIsLostAndFoundAndARefusedPermissionIsAskedAgain() throws Exception {
        ISerialService binder = startService();
        TestApp.startMain();
        TestApp.call("initSerialConnectService []");
        TestApp.waitFor(toGame("yzConnectState", "true"));

        // The game hears false for the lost board, then true once the new one is opened.
        unplugAndPlugIn();
        TestApp.waitFor(toGame("yzConnectState", "false"));
        TestApp.waitFor(toGame("yzConnectState", "true"));
        TestApp.call("yzWarning []");
        assertEquals("A5 05 00 00 05", written(5));

        // Allows one connect attempt, so the refused permission ends that attempt with a false
        // state.
        binder.setConnectMaxNum(1);
        unplugAndPlugIn();
        FakePl2303Board.setPermission(false, false);
        TestApp.waitFor(toGame("yzConnectState", "false"));
        TestApp.call("yzShowOK []");   // dropped with the refused try
        GameEngine.heard.clear();
        // Another false after clearing shows the service tries again.
        TestApp.waitFor(toGame("yzConnectState", "false"));
        FakePl2303Board.setPermission(false, true);   // the user grants it when next asked
        TestApp.call("yzShowError []");
        TestApp.waitFor(toGame("yzConnectState", "true"));
        // Only yzShowError's frame is on the new board, so the yzShowOK sent during the refusal
        // was not kept.
        assertEquals("A5 0D 00 00 0D", written(5));
    }

    /** The board is pulled out and put back: a new plug-in, then the system's detach of the old one. */
    private void unplugAndPlugIn() {
        // Taken before the manager is replaced, so the detach broadcast names the old device.
        UsbDevice old = usb.getDeviceList().values().iterator().next();
        usb = FakePl2303Board.usbManager(app);
        shadowOf(app).setSystemService(Context.USB_SERVICE, usb);
        // Cleared so the waits that follow match only lines heard after the unplug.
        GameEngine.heard.clear();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, old));
    }
}
