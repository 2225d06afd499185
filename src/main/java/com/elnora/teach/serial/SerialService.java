package com.elnora.teach.serial;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.example.lxf.laucher2.ISerialService;
import com.example.lxf.laucher2.ISerialServiceListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import tw.com.meldaren.pl2303multilib.PL2303MultiLib;

/**
 * The serial service: the app's link to the smart Go board behind its PL2303 USB-serial adapter.
 * Its binder is an ISerialService.Stub. One worker thread reaches the board through
 * PL2303MultiLib (enumerate, ask the USB permission, open at 115200 8N1), sends the command queue
 * in order, reads what the board sends and hands it, as hex text, to every registered listener.
 * <ul>
 * <li>writeAndFlush / writeBytes / writeFile write at once, ahead of the queue.</li>
 * <li>addCommend queues a command; two queued sends are at least minDelay ms apart.</li>
 * <li>addDelayCommend queues a command sent delayTimes x minDelay ms after the send before it.</li>
 * <li>addResponseCommend queues a command that is sent again every delayTimes x minDelay ms until
 * the board's data holds its response, at most sendMaxNum sends; the queue waits for it.</li>
 * <li>clearCommend drops what is queued and stops waiting for a response.</li>
 * <li>connectMaxNum: tries (of about a second each) to reach the board before it is reported
 * not connected and the queue is dropped; a new command tries again.</li>
 * </ul>
 * Commands are hex text, see BoardCommands.toBytes/toHex.
 */
public class SerialService extends Service {
    private static final String TAG = "SerialService";
    /** The broadcast PL2303MultiLib asks the USB permission with. */
    public static final String ACTION_USB_PERMISSION = "com.elnora.teach.USB_PERMISSION";
    /** PL2303MultiLib's slot of the board: the first adapter found. */
    private static final int DEVICE = 0;
    /**
     * The pause between worker passes, and between checks while waiting for the adapter.
     */
    private static final long POLL_MS = 10;
    /**
     * How long one connect try waits for the adapter to appear.
     */
    private static final long CONNECT_WAIT_MS = 1000;

    private static final class Command {
        final byte[] bytes;
        final boolean delayed;
        final String response;

        Command(byte[] bytes, boolean delayed, String response) {
            this.bytes = bytes;
            this.delayed = delayed;
            this.response = response;
        }
    }

    /**
     * Drops listeners whose process has died.
     */
    private final RemoteCallbackList<ISerialServiceListener> listeners = new RemoteCallbackList<>();
    /**
     * Binder threads add commands while the worker peeks and polls.
     */
    private final ConcurrentLinkedQueue<Command> queue = new ConcurrentLinkedQueue<>();
    /**
     * Binder threads (writeAndFlush, writeBytes, writeFile) and the worker both write; the lock
     * lets one write through at a time.
     */
    private final Object writeLock = new Object();
    private PL2303MultiLib pl2303;
    private Thread worker;
    private volatile boolean running;
    private volatile boolean opened;
    /**
     * Set on a binder thread. The worker clears the command it is waiting on during its next pass,
     * because only the worker holds that command.
     */
    private volatile boolean clearRequested;
    private volatile int connectMaxNum = 3;
    private volatile int sendMaxNum = 3;
    private volatile int minDelay = 50;
    private volatile int delayTimes = 10;

    private final ISerialService.Stub binder = new ISerialService.Stub() {
        @Override
        public void addCommend(String command) {
            queue(command, false, null);
        }

        @Override
        public void addDelayCommend(String command) {
            queue(command, true, null);
        }

        @Override
        public void addResponseCommend(String command, String response) {
            // Passing the response through toBytes and then toHex gives it the worker's spacing
            // and case. Invalid hex drops the whole command.
            byte[] expected = bytesOf(response);
            if (expected != null) queue(command, false, BoardCommands.toHex(expected, 0, expected.length));
        }

        @Override
        public void clearCommend() {
            // The queue empties at once. A command still waiting for its response is dropped on
            // the worker's next pass.
            queue.clear();
            clearRequested = true;
        }

        @Override
        public void registerListener(ISerialServiceListener listener) throws RemoteException {
            if (listener == null) return;
            listeners.register(listener);
            // A listener that registers late still learns the board is open. It hears of a closed
            // board only at the next change.
            if (opened) listener.onConnectState(true);
        }

        @Override
        public void unRegisterListener(ISerialServiceListener listener) {
            if (listener != null) listeners.unregister(listener);
        }

        @Override
        public void setConnectMaxNum(int num) {
            // With 0 or less, no connect is ever tried.
            connectMaxNum = num;
        }

        @Override
        public void setSendMaxNum(int num) {
            // Counts the first send, so 3 means one send and up to two resends.
            sendMaxNum = num;
        }

        @Override
        public void setMinDelay(int delay) {
            // The response wait is minDelay x delayTimes, 50 x 10 = 500 ms by default.
            minDelay = delay;
        }

        @Override
        public void setDelayTimes(int times) {
            delayTimes = times;
        }

        @Override
        public void writeAndFlush(String content) {
            // Invalid hex or a closed board means nothing is written, with no result to the
            // caller.
            write(bytesOf(content));
        }

        @Override
        public boolean writeBytes(byte[] bytes) {
            return write(bytes);
        }

        @Override
        public void writeFile(String file) {
            try (FileInputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                // The whole file is held in memory and written in one call.
                write(out.toByteArray());
            } catch (IOException e) {
                Log.e(TAG, "writeFile " + file, e);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        pl2303 = new PL2303MultiLib((UsbManager) getSystemService(Context.USB_SERVICE), this, ACTION_USB_PERMISSION);
        // Set before the worker starts, so its loop does not end at once.
        running = true;
        worker = new Thread(this::work, "board-serial");
        worker.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Wakes the worker from sleep. Its InterruptedException ends the loop.
        worker.interrupt();
        try {
            // Waits longer than one connect try before the library the worker uses is released.
            worker.join(2 * CONNECT_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pl2303.PL2303Release();
        listeners.kill();
        super.onDestroy();
    }

    private void queue(String command, boolean delayed, String response) {
        byte[] bytes = bytesOf(command);
        if (bytes != null) queue.add(new Command(bytes, delayed, response));
    }

    /** The bytes of hex text, or null (logged) when it is not hex text. */
    private static byte[] bytesOf(String hex) {
        try {
            return BoardCommands.toBytes(hex);
        } catch (RuntimeException e) {
            Log.e(TAG, "not hex text: " + hex);
            return null;
        }
    }

    /** Writes at once; false when the board is not open or took fewer bytes. */
    private boolean write(byte[] bytes) {
        // Null, empty, or a closed board: returns false without touching the adapter.
        if (!opened || bytes == null || bytes.length == 0) return false;
        synchronized (writeLock) {
            // A short write counts as a failure. Nothing here sends the rest.
            return pl2303.PL2303Write(DEVICE, bytes) == bytes.length;
        }
    }

    /** The worker: connect, read and hand on, send the queue; one pass every POLL_MS. */
    private void work() {
        byte[] buffer = new byte[4096];
        int connectTries = 0;
        // waiting, sends, lastSend and heard are used by the worker thread only.
        Command waiting = null;
        int sends = 0;
        long lastSend = 0;
        StringBuilder heard = new StringBuilder();
        try {
            while (running) {
                if (!opened) {
                    // After connectMaxNum failed tries of about a second each, the queue is
                    // dropped and listeners hear false once. The worker then idles until a command
                    // is queued, which resets the count.
                    if (connectTries < connectMaxNum) {
                        connectTries++;
                        if (connect()) {
                            connectTries = 0;
                            tellConnectState(true);
                        } else if (connectTries >= connectMaxNum) {
                            queue.clear();
                            waiting = null;
                            tellConnectState(false);
                        }
                    } else if (!queue.isEmpty()) {
                        connectTries = 0;
                    } else {
                        Thread.sleep(POLL_MS);
                    }
                    continue;
                }
                // An unplugged adapter is noticed here. The next pass tries to connect again, and
                // the queue and any waiting command are kept.
                if (!pl2303.PL2303IsDeviceConnectedByIndex(DEVICE)) {
                    opened = false;
                    tellConnectState(false);
                    continue;
                }
                // Checked before reading, so data arriving after a clear is not matched to the
                // cleared command.
                if (clearRequested) {
                    clearRequested = false;
                    waiting = null;
                }

                int n = pl2303.PL2303Read(DEVICE, buffer);
                if (n > 0) {
                    String data = BoardCommands.toHex(buffer, 0, n);
                    if (waiting != null) {
                        // A reply may be split across reads, so everything heard since the send is
                        // kept as one string. " A5" followed by " 81 00" still contains "A5 81".
                        heard.append(' ').append(data);
                        if (heard.indexOf(waiting.response) >= 0) waiting = null;
                    }
                    // Every read goes to the listeners, whether or not it is a reply.
                    tellReceived(data);
                }

                long now = System.currentTimeMillis();
                // Multiplied as long, so large settings cannot overflow int.
                long responseWait = (long) minDelay * delayTimes;
                if (waiting != null) {
                    // A resend comes responseWait after the previous send, never sooner.
                    if (now - lastSend >= responseWait) {
                        if (sends < sendMaxNum) {
                            write(waiting.bytes);
                            sends++;
                            lastSend = now;
                        } else {
                            Log.w(TAG, "no response " + waiting.response + " after " + sends + " sends");
                            // After sendMaxNum sends without an answer the command is dropped and
                            // the queue moves on.
                            waiting = null;
                        }
                    }
                } else {
                    Command next = queue.peek();
                    // A plain command needs minDelay since the last send, a delayed one
                    // responseWait: 50 ms against 500 ms by default.
                    if (next != null && now - lastSend >= (next.delayed ? responseWait : minDelay)) {
                        queue.poll();
                        write(next.bytes);
                        lastSend = now;
                        if (next.response != null) {
                            waiting = next;
                            // Counts this first send.
                            sends = 1;
                            // Starts fresh, so an earlier reply cannot satisfy this command.
                            heard.setLength(0);
                        }
                    }
                }
                Thread.sleep(POLL_MS);
            }
        } catch (InterruptedException e) {
            // onDestroy: stop
        }
    }

    /** One try to reach the board: enumerate when no adapter is held, wait for it, open it. */
    private boolean connect() throws InterruptedException {
        // Enumerates only when no adapter is known yet.
        if (pl2303.PL2303getProlificUSBDeviceCount() == 0) pl2303.PL2303Enumerate();
        long end = System.currentTimeMillis() + CONNECT_WAIT_MS;
        // Checks every POLL_MS and stops early when the service is being destroyed.
        while (running && !pl2303.PL2303IsDeviceConnectedByIndex(DEVICE) && System.currentTimeMillis() < end) {
            Thread.sleep(POLL_MS);
        }
        if (!pl2303.PL2303IsDeviceConnectedByIndex(DEVICE)) return false;
        opened = pl2303.PL2303OpenDevByUARTSetting(DEVICE, PL2303MultiLib.BaudRate.B115200,
                PL2303MultiLib.DataBits.D8, PL2303MultiLib.StopBits.S1, PL2303MultiLib.Parity.NONE,
                PL2303MultiLib.FlowControl.OFF);
        // A failed open closes the slot, so the next try starts from a closed device.
        if (!opened) pl2303.PL2303CloseDeviceByIndex(DEVICE);
        return opened;
    }

    private void tellReceived(String data) {
        // A broadcast must finish before another begins. The lock keeps them one at a time.
        synchronized (listeners) {
            int count = listeners.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    // A listener that fails is logged, and the rest still hear.
                    listeners.getBroadcastItem(i).onReceive(data);
                } catch (RemoteException e) {
                    Log.e(TAG, "listener", e);
                }
            }
            listeners.finishBroadcast();
        }
    }

    private void tellConnectState(boolean connected) {
        synchronized (listeners) {
            int count = listeners.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    listeners.getBroadcastItem(i).onConnectState(connected);
                } catch (RemoteException e) {
                    Log.e(TAG, "listener", e);
                }
            }
            listeners.finishBroadcast();
        }
    }
}
