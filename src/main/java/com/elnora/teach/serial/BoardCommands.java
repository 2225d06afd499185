package com.elnora.teach.serial;

import java.util.List;

/**
 * The smart Go board's commands, in one place. Every frame, both ways, is
 * <pre>
 *   A5  command  lengthHigh lengthLow  payload...  checksum
 * </pre>
 * where length counts the payload bytes and checksum is the low byte of the sum of every byte
 * after the header A5. A frame the board sends back carries the request's command with bit 7 set
 * (REQUEST_ALL_CHESS 0x01 is answered by 0x81). Commands travel as hex text, two upper-case digits
 * a byte separated by one space ("A5 02 00 01 13 16"); toBytes/toHex are the one encoding used
 * between that text and the bytes on the wire.
 */
public final class BoardCommands {
    public static final int HEADER = 0xA5;
    /** Set on the command byte of every frame the board sends. */
    public static final int REPLY = 0x80;

    public static final int REQUEST_ALL_CHESS = 0x01;
    public static final int BOARD_SIZE = 0x02;
    public static final int LAMP = 0x03;
    public static final int CLOSE_ALL_LAMP = 0x04;
    public static final int WARNING = 0x05;
    public static final int AUTO_SEND_ALL_CHESS = 0x06;
    public static final int SECOND_WARNING = 0x07;
    public static final int BASE_TIME_WARNING = 0x08;
    public static final int LAMP_POSITION = 0x09;
    public static final int LAMP_POSITION_RGB = 0x0A;
    public static final int LAMP_MULTIPLE = 0x0B;
    public static final int SHOW_RIGHT = 0x0C;
    public static final int SHOW_ERROR = 0x0D;
    public static final int SHOW_OK = 0x0E;

    private BoardCommands() {
    }

    /** The whole frame of a command with its payload bytes (each value's low byte is sent). */
    public static String frame(int command, int... payload) {
        // Five bytes besides the payload: header, command, two length bytes and checksum.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) HEADER;
        frame[1] = (byte) command;
        // Length is sent high byte first, so payloads of up to 65535 bytes fit.
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        int sum = 0;
        // Sums from the command byte (index 1) up to, but not including, the checksum. For
        // boardSize(19): 02 + 00 + 01 + 13 = 0x16.
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        // Keeps only the low byte. A sum of 0x1A3 is sent as A3.
        frame[frame.length - 1] = (byte) sum;
        return toHex(frame, 0, frame.length);
    }

    /** The start of the board's answer to a command: what a response command waits for. */
    public static String reply(int command) {
        // reply(BOARD_SIZE) is "A5 82". It is matched as text, so it keeps toHex's spacing and
        // case.
        return toHex(new byte[]{(byte) HEADER, (byte) (command | REPLY)}, 0, 2);
    }

    public static String requestAllChess() {
        return frame(REQUEST_ALL_CHESS);
    }

    public static String boardSize(int boardSize) {
        return frame(BOARD_SIZE, boardSize);
    }

    /** bw: 1 black, 2 white: turns off the lamps under the stones of that colour. */
    public static String lamp(int bw) {
        return frame(LAMP, bw);
    }

    public static String closeAllLamp() {
        return frame(CLOSE_ALL_LAMP);
    }

    public static String warning() {
        return frame(WARNING);
    }

    public static String autoSendAllChess(boolean isSend) {
        return frame(AUTO_SEND_ALL_CHESS, isSend ? 1 : 0);
    }

    public static String secondWarning() {
        return frame(SECOND_WARNING);
    }

    public static String baseTimeWarning() {
        return frame(BASE_TIME_WARNING);
    }

    /** position: index of the point on the board (row * size + column), two bytes, high first. */
    public static String lampPosition(int position, int color) {
        // position 300 is sent as 01 2C. Only the low byte of color is sent.
        return frame(LAMP_POSITION, position >> 8, position, color);
    }

    public static String lampPositionRGB(int position, int colorR, int colorG, int colorB) {
        return frame(LAMP_POSITION_RGB, position >> 8, position, colorR, colorG, colorB);
    }

    /** Payload: boardSize, lightType, count (two bytes), then each [index, color] as index (two bytes) and color. */
    public static String lampMultiple(int boardSize, List<int[]> datas, int lightType) {
        // Four leading values plus three per point. Two points give 10 payload bytes.
        int[] payload = new int[4 + 3 * datas.size()];
        payload[0] = boardSize;
        payload[1] = lightType;
        payload[2] = datas.size() >> 8;
        payload[3] = datas.size();
        for (int i = 0; i < datas.size(); i++) {
            int[] data = datas.get(i);
            // Each entry needs at least two elements.
            payload[4 + 3 * i] = data[0] >> 8;
            payload[5 + 3 * i] = data[0];
            payload[6 + 3 * i] = data[1];
        }
        return frame(LAMP_MULTIPLE, payload);
    }

    public static String showRight() {
        return frame(SHOW_RIGHT);
    }

    public static String showError() {
        return frame(SHOW_ERROR);
    }

    public static String showOK() {
        return frame(SHOW_OK);
    }

    /** Hex text to bytes; spaces (any white space) between digits are ignored. */
    public static byte[] toBytes(String hex) {
        // An empty string gives an empty array. A non-hex pair throws NumberFormatException.
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Lower-case digits parse as well as upper-case ones.
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Bytes to hex text: two upper-case digits a byte, one space between bytes. */
    public static String toHex(byte[] bytes, int offset, int length) {
        // Three characters per byte covers the two digits and a space.
        StringBuilder hex = new StringBuilder(length * 3);
        for (int i = offset; i < offset + length; i++) {
            // A space goes before every byte but the first, so there is no leading or trailing
            // space. A length of 0 gives "".
            if (hex.length() > 0) hex.append(' ');
            // The mask drops the sign bits of a negative byte. 0xA5 is -91 as a byte, -91 >> 4 is
            // -6, and -6 & 0x0F is 0x0A.
            hex.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0x0F, 16)));
            hex.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0x0F, 16)));
        }
        return hex.toString();
    }
}
