/*
 * Drives SerialService's command queue through its binder against the fake PL2303 board, and
 * checks the bytes the board received in order. Each test gets a new service built on the fake USB
 * manager and destroys it afterwards. written blocks until enough bytes have arrived, while
 * FakePl2303Board.written() reads the count at that instant, to prove something has not been sent
 * yet.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elnora.teach.serial.BoardCommands;
import com.elnora.teach.serial.SerialService;
import com.example.lxf.laucher2.ISerialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import board.FakePl2303Board;

/** The serial service's command queue: order, gaps, delayed sends, resends until answered, clear. */
@RunWith(RobolectricTestRunner.class)
public class BoardQueueTest {
    private static final String A = "A5 0C 00 00 0C", B = "A5 0D 00 00 0D", C = "A5 0E 00 00 0E";
    private static final String ASK = "A5 01 00 00 01", ANSWER = "A5 81";

    private ServiceController<SerialService> service;
    private ISerialService queue;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService(Context.USB_SERVICE, FakePl2303Board.usbManager(app));
        service = Robolectric.buildService(SerialService.class).create();
        // The binder comes from calling onBind directly, so the test holds the same queue the
        // service runs.
        queue = ISerialService.Stub.asInterface(service.get().onBind(new Intent(app, SerialService.class)));
    }

    @After
    public void stop() {
        service.destroy();
    }

    /** What the board got once it has at least that many frames of 5 bytes (10 s at most). */
    private static String written(int frames) throws InterruptedException {
        // For example, written(3) waits for 15 bytes and returns them as space-separated hex.
        byte[] w = FakePl2303Board.waitWritten(5 * frames, 10000);
        return BoardCommands.toHex(w, 0, w.length);
    }

    @Test
    public void sendsInOrderAtLeastMinDelayApartAndADelayedCommandDelayTimesLater() throws Exception {
        queue.setMinDelay(1000);
        queue.setDelayTimes(3);
        queue.addCommend(A);
        queue.addCommend(B);
        queue.addDelayCommend(C);
        assertEquals(A, written(1));
        Thread.sleep(400);
        // With a 1000 ms minimum gap, B has not gone out 400 ms after A.
        assertEquals(5, FakePl2303Board.written().length);
        assertEquals(A + " " + B, written(2));
        Thread.sleep(1500);
        // B has gone out, but the delayed C has not.
        assertEquals(10, FakePl2303Board.written().length);
        assertEquals(A + " " + B + " " + C, written(3));
    }

    @Test
    public void resendsUntilAnsweredAtMostSendMaxNumTimes() throws Exception {
        queue.setMinDelay(50);
        queue.setDelayTimes(6);
        queue.setSendMaxNum(3);
        queue.addResponseCommend(ASK, ANSWER);
        queue.addCommend(A);
        // No answer arrives, so ASK goes out three times, the sendMaxNum limit, before the queue
        // moves on to A.
        assertEquals(String.join(" ", ASK, ASK, ASK, A), written(4));

        queue.setDelayTimes(40);
        queue.addResponseCommend(ASK, ANSWER);
        queue.addCommend(B);
        // Waits for the first ASK of the second round.
        written(5);
        FakePl2303Board.send(BoardCommands.toBytes("A5"));   // the answer may come in pieces
        Thread.sleep(100);
        FakePl2303Board.send(BoardCommands.toBytes("81 00 01 13 95"));
        // The answer arrives in two pieces 100 ms apart and is still matched, so ASK is sent only
        // once before B.
        assertEquals(String.join(" ", ASK, ASK, ASK, A, ASK, B), written(6));
    }

    @Test
    public void clearDropsTheQueueAndStopsWaitingForAnAnswer() throws Exception {
        queue.setDelayTimes(20);
        queue.addResponseCommend(ASK, ANSWER);
        queue.addCommend(A);
        queue.addCommend(B);
        written(1);
        queue.clearCommend();
        queue.addCommend(C);
        // A and B were dropped, and ASK is not resent after the clear.
        assertEquals(ASK + " " + C, written(2));
    }
}
