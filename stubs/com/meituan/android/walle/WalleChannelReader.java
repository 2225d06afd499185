// Stand-in for Walle's channel reader (com.meituan.android.walle.WalleChannelReader, not served):
// a small working replacement. It reads the installed APK (applicationInfo.sourceDir), finds the APK
// signing block ("APK Sig Block 42") just before the zip central directory, and returns the "channel"
// of the JSON value stored under Walle's id 0x71777777. Null when there is no context, APK, block,
// entry or channel, or on any error.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        if (context == null) return null;
        try {
            String path = context.getApplicationInfo().sourceDir;
            if (path == null || !new File(path).isFile()) return null;
            try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
                String json = readChannelJson(apk);
                return json == null ? null : new JSONObject(json).optString("channel", null);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelJson(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) return null;
        // End of central directory: last record of the zip, followed only by its comment (<= 65535 bytes).
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
        byte[] tail = new byte[tailSize];
        apk.seek(length - tailSize);
        apk.readFully(tail);
        ByteBuffer t = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = -1;
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (t.getInt(i) == EOCD_SIGNATURE && (t.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_MIN_SIZE - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) return null;
        long centralDirOffset = t.getInt(eocd + 16) & 0xFFFFFFFFL;
        // Signing block: size (u64), pairs, size (u64), magic (16 bytes), then the central directory.
        if (centralDirOffset < 32) return null;
        byte[] footer = new byte[24];
        apk.seek(centralDirOffset - 24);
        apk.readFully(footer);
        if (!SIG_BLOCK_MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) return null;
        long blockSize = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
        long blockStart = centralDirOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0) return null;
        byte[] pairs = new byte[(int) (blockSize - 24)];
        apk.seek(blockStart + 8);
        apk.readFully(pairs);
        // Each pair: length (u64, counting the id), id (u32), value.
        ByteBuffer p = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
        while (p.remaining() >= 12) {
            long pairLength = p.getLong();
            if (pairLength < 4 || pairLength > p.remaining()) return null;
            int id = p.getInt();
            int valueLength = (int) (pairLength - 4);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(pairs, p.position(), valueLength, StandardCharsets.UTF_8);
            }
            p.position(p.position() + valueLength);
        }
        return null;
    }
}
