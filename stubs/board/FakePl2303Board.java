// Stand-in for the smart Go board plugged in through its PL2303 USB-serial adapter (Prolific
// 067B:2303, a PL2303HXD: bcdDevice 4.00). There is no USB bus under Robolectric, and Robolectric's
// own UsbDeviceConnection shadow cannot tell a bulk read from a bulk write, so this stands in at the
// USB level: usbManager(context) gives a UsbManager (install it as the context's USB_SERVICE) that
// lists the one adapter, holds its permission, and opens it as this connection. The connection
// answers the chip's control transfers as the chip does (vendor register writes and reads, reads
// at 0x80 + n returning register n; GET/SET_LINE_CODING; SET_CONTROL_LINE), records every bulk OUT
// (what the app writes to the board, printed one line a write) and returns on bulk IN what the
// board sends, which a run feeds with send(...).
package board;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FakePl2303Board extends UsbDeviceConnection {
    public static final int VENDOR_ID = 0x067B;
    public static final int PRODUCT_ID = 0x2303;
    public static final String DEVICE_NAME = "/dev/bus/usb/001/002";

    // USB device descriptor: USB 1.1, max packet 64, 067B:2303, bcdDevice 0x0400
    private static final byte[] DEVICE_DESCRIPTOR = {
            0x12, 0x01, 0x10, 0x01, 0x00, 0x00, 0x00, 0x40,
            0x7B, 0x06, 0x03, 0x23, 0x00, 0x04, 0x01, 0x02, 0x00, 0x01};

    private static final Object lock = new Object();
    private static final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream toApp = new ByteArrayOutputStream();
    private static final Map<Integer, Integer> registers = new HashMap<>();
    private static final byte[] lineCoding = new byte[7];
    private static boolean permitted;
    private static boolean grantOnRequest;
    private static UsbDevice device;
    // which plug-in this is: a connection opened on an earlier board is dead, as when unplugged
    private static int plugCount;
    private final int plug;

    private FakePl2303Board(UsbDevice device) {
        super(device);
        plug = plugCount;
    }

    /**
     * A fresh board plugged in, and the UsbManager that finds it: install it in a test with
     * shadowOf(app).setSystemService(Context.USB_SERVICE, FakePl2303Board.usbManager(app)).
     * The app already holds the USB permission for it (as when the board's attach started it).
     */
    public static UsbManager usbManager(final Context context) {
        synchronized (lock) {
            written.reset();
            toApp.reset();
            registers.clear();
            // 9600 baud, 1 stop bit, no parity, 8 data bits
            byte[] coding = {(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
            System.arraycopy(coding, 0, lineCoding, 0, 7);
            permitted = true;
            grantOnRequest = true;
            device = buildDevice();
            plugCount++;
            lock.notifyAll();
        }
        return new UsbManager(context, null) {
            @Override
            public HashMap<String, UsbDevice> getDeviceList() {
                HashMap<String, UsbDevice> list = new HashMap<>();
                list.put(DEVICE_NAME, device);
                return list;
            }

            @Override
            public boolean hasPermission(UsbDevice usbDevice) {
                synchronized (lock) {
                    return permitted && device.equals(usbDevice);
                }
            }

            // The system's dialog: the user answers grantOnRequest, told back through the intent.
            @Override
            public void requestPermission(UsbDevice usbDevice, PendingIntent pi) {
                // Answers at once on the calling thread without a dialog; Android shows a dialog
                // and sends the intent only after the user answers.
                boolean granted;
                synchronized (lock) {
                    permitted = grantOnRequest;
                    granted = permitted;
                }
                Intent answer = new Intent();
                answer.putExtra(UsbManager.EXTRA_DEVICE, usbDevice);
                answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
                try {
                    pi.send(context, 0, answer);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public UsbDeviceConnection openDevice(UsbDevice usbDevice) {
                if (!hasPermission(usbDevice)) {
                    throw new SecurityException("User has not given permission to device " + usbDevice);
                }
                return new FakePl2303Board(usbDevice);
            }
        };
    }

    /** Whether the app holds the permission now, and what the user answers when it is asked for. */
    public static void setPermission(boolean held, boolean grantOnAsk) {
        synchronized (lock) {
            permitted = held;
            grantOnRequest = grantOnAsk;
        }
    }

    /** The board sends these bytes: the app reads them on its next bulk IN. */
    public static void send(byte[] bytes) {
        synchronized (lock) {
            toApp.write(bytes, 0, bytes.length);
            lock.notifyAll();
        }
    }

    /** Every byte the app has written to the board so far (bulk OUT), in order. */
    public static byte[] written() {
        synchronized (lock) {
            return written.toByteArray();
        }
    }

    /** Waits up to timeoutMs until the app has written at least count bytes; returns what it wrote. */
    public static byte[] waitWritten(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            long left;
            while (written.size() < count && (left = end - System.currentTimeMillis()) > 0) {
                lock.wait(left);
            }
            return written.toByteArray();
        }
    }

    /** The value the app last wrote to the chip's vendor register at address, or null. */
    public static Integer register(int address) {
        synchronized (lock) {
            return registers.get(address);
        }
    }

    /** The baud rate the app set on the adapter (SET_LINE_CODING). */
    public static int baudRate() {
        synchronized (lock) {
            return (lineCoding[0] & 0xFF) | (lineCoding[1] & 0xFF) << 8
                    | (lineCoding[2] & 0xFF) << 16 | (lineCoding[3] & 0xFF) << 24;
        }
    }

    // one vendor-specific interface: interrupt IN 0x81, bulk OUT 0x02, bulk IN 0x83
    private static UsbDevice buildDevice() {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 10, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder(DEVICE_NAME, VENDOR_ID, PRODUCT_ID, 0, 0, 0,
                "Prolific Technology Inc.", "USB-Serial Controller", "4.00",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    @Override
    public boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Override
    public boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Override
    public byte[] getRawDescriptors() {
        return DEVICE_DESCRIPTOR.clone();
    }

    /**
     * Does nothing, so transfers keep working after close until the next usbManager call;
     * Android's close releases the connection and later transfers fail.
     */
    @Override
    public void close() {
    }

    @Override
    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        synchronized (lock) {
            if (plug != plugCount) return -1;
            if (requestType == 0x40 && request == 0x01) {
                // vendor write: register value := index
                registers.put(value, index);
                return length;
            }
            if (requestType == 0xC0 && request == 0x01 && buffer != null && length >= 1) {
                // vendor read: address 0x80 + n reads register n
                Integer register = registers.get(value & ~0x80);
                buffer[0] = (byte) (register == null ? 0 : register);
                return 1;
            }
            if (requestType == 0xA1 && request == 0x21 && buffer != null && length >= 7) {
                System.arraycopy(lineCoding, 0, buffer, 0, 7);
                return 7;
            }
            if (requestType == 0x21 && request == 0x20 && buffer != null && length >= 7) {
                System.arraycopy(buffer, 0, lineCoding, 0, 7);
                return 7;
            }
            if (requestType == 0x21 && (request == 0x22 || request == 0x23)) {
                // SET_CONTROL_LINE (DTR/RTS): no lines on this board to follow
                return 0;
            }
            // anything else stalls, as on the chip
            return -1;
        }
    }

    @Override
    public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Override
    public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (lock) {
            if (plug != plugCount) return -1;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                StringBuilder hex = new StringBuilder("board receives:");
                for (int i = offset; i < offset + length; i++) hex.append(String.format(" %02X", buffer[i]));
                System.out.println(hex);
                written.write(buffer, offset, length);
                lock.notifyAll();
                return length;
            }
            // bulk IN: what the board has sent, or -1 (as a timed out transfer) when it sent nothing in time
            if (toApp.size() == 0) {
                try {
                    // A timeout of 0 waits only until the next notify, and a bulk write also wakes
                    // it, giving -1 if nothing was sent; Android's bulkTransfer waits without
                    // limit on 0.
                    lock.wait(timeout);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            byte[] pending = toApp.toByteArray();
            if (pending.length == 0 || plug != plugCount) return -1;
            int count = Math.min(length, pending.length);
            System.arraycopy(pending, 0, buffer, offset, count);
            toApp.reset();
            toApp.write(pending, count, pending.length - count);
            return count;
        }
    }
}
