/*
 * Robolectric tests of the whiteboard bridge calls on a 680x1000 mdpi portrait screen.
 * initWhiteBoard stores the room, token, role and four size fractions in NativeModuleWhiteBoard's
 * static fields, and joinWhiteBoardRoom then shows a WhiteBoardDialog and joins its Room. setTool
 * and setColor change the pen, while clearWhiteBoard and leaveRoom end the session. The tests
 * inspect the Room through the dialog's mRoom field and draw by sending touches to the board view.
 */
package com.elnora.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.WindowManager;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.ViewMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import common.NativeModuleWhiteBoard;

/** Whiteboard. Screen 680x1000 px, so the landscape screen is 1000 x 680. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w680dp-h1000dp-port-mdpi")
public class WhiteBoardTest {

    @Before
    public void start() {
        // These statics outlive a test, so they are cleared to keep a dialog or room details from
        // an earlier test out of this one.
        NativeModuleWhiteBoard.whiteBoardDialog = null;
        NativeModuleWhiteBoard.uuid = NativeModuleWhiteBoard.roomToken = NativeModuleWhiteBoard.role = NativeModuleWhiteBoard.uid = null;
        NativeModuleWhiteBoard.rateW = NativeModuleWhiteBoard.rateH = NativeModuleWhiteBoard.xRate = NativeModuleWhiteBoard.yRate = 0;
        TestApp.startMain();
    }

    private static WhiteBoardDialog join(String role) {
        TestApp.call("initWhiteBoard [\"room-1\", \"rtok\", \"" + role + "\", 0.5, 0.25, 0.125, 0.25]");
        TestApp.call("joinWhiteBoardRoom []");
        return NativeModuleWhiteBoard.whiteBoardDialog;
    }

    private static Room room(WhiteBoardDialog dialog) {
        return ReflectionHelpers.getField(dialog, "mRoom");
    }

    private static void draw(WhiteboardView view) {
        // A down at (10,10) and an up at (40,30) five milliseconds later make one stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 40, 30, 0));
    }

    @Test
    public void teacherJoinsASizedBoardDrawsWithToolAndColourClearsAndLeaves() {
        WhiteBoardDialog dialog = join("teacher");
        assertTrue(dialog.isShowing());
        // 1000 x 680: 0.5 x 0.25 at 0.125, 0.25
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        // The landscape screen is 1000 x 680. Width is 0.5*1000 = 500, height 0.25*680 = 170, x
        // 0.125*1000 = 125 and y 0.25*680 = 170.
        assertArrayEquals(new int[]{500, 170, 125, 170}, new int[]{window.width, window.height, window.x, window.y});
        Room room = room(dialog);
        assertEquals("room-1", room.getUuid());
        assertEquals(RoomPhase.connected, room.getRoomPhase());
        // A teacher gets a writable broadcaster room with a red pen of width 5.
        assertTrue(room.getWritable());
        assertEquals(ViewMode.Broadcaster, room.getViewMode());
        assertArrayEquals(new int[]{255, 0, 0}, room.getMemberState().getStrokeColor());
        assertEquals(5.0, room.getMemberState().getStrokeWidth(), 0);

        TestApp.call("setTool [\"rectangle\"]");
        // Colour type 2 is blue, matching the table in the colour test.
        TestApp.call("setColor [2]");
        WhiteboardView board = dialog.findViewById(R.id.id_white_board);
        draw(board);
        assertEquals(1, room.getStrokes().size());
        assertEquals("rectangle", room.getStrokes().get(0).applianceName);
        assertArrayEquals(new int[]{0, 0, 255}, room.getStrokes().get(0).strokeColor);

        // Clearing empties the strokes, disconnects, dismisses the dialog, destroys the board and
        // drops the static dialog. The pen calls right after it must not fail with no dialog
        // present.
        TestApp.call("clearWhiteBoard []");
        assertTrue(room.getStrokes().isEmpty());
        assertEquals(RoomPhase.disconnected, room.getRoomPhase());
        assertFalse(dialog.isShowing());
        assertTrue(board.isDestroyed());
        assertNull(NativeModuleWhiteBoard.whiteBoardDialog);
        TestApp.call("setTool [\"eraser\"]");
        TestApp.call("setColor [1]");

        // A rejoin without initWhiteBoard reuses the stored room details in a new dialog, and its
        // pen is back to pencil: the eraser set while no dialog existed was not kept.
        TestApp.call("joinWhiteBoardRoom []");
        WhiteBoardDialog again = NativeModuleWhiteBoard.whiteBoardDialog;
        assertNotSame(dialog, again);
        Room second = room(again);
        assertEquals(RoomPhase.connected, second.getRoomPhase());
        assertEquals("pencil", second.getMemberState().getCurrentApplianceName());
        TestApp.call("leaveRoom []");
        assertEquals(RoomPhase.disconnected, second.getRoomPhase());
        assertFalse(again.isShowing());
        assertFalse(TestApp.heard().toString().contains("error"));

        // the cleared dialog itself joins again on a fresh board
        dialog.show();
        dialog.joinRoom("room-1", "rtok", "teacher", null);
        draw(dialog.findViewById(R.id.id_white_board));
        assertEquals(1, room(dialog).getStrokes().size());
    }

    @Test
    public void colourTypesMapToStrokesAndOnlyTheTeacherMayChangeThePen() {
        // A tool set before any dialog exists is exercised here ahead of joining.
        TestApp.call("setTool [\"eraser\"]");
        WhiteBoardDialog dialog = join("teacher");
        // The row index is the colour type passed to setColor.
        int[][] colours = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}, {255, 255, 0}, {0, 0, 1}, {255, 255, 255}, {0, 0, 0}};
        for (int type = 0; type < colours.length; type++) {
            TestApp.call("setColor [" + type + "]");
            assertArrayEquals("type " + type, colours[type], room(dialog).getMemberState().getStrokeColor());
        }
        TestApp.call("leaveRoom []");

        // A student follows read-only. setTool and setColor leave the pen as a black pencil, and
        // touches leave no stroke.
        WhiteBoardDialog student = join("student");
        Room room = room(student);
        assertEquals(ViewMode.Follower, room.getViewMode());
        assertFalse(room.getWritable());
        TestApp.call("setTool [\"rectangle\"]");
        TestApp.call("setColor [2]");
        MemberState pen = room.getMemberState();
        assertEquals("pencil", pen.getCurrentApplianceName());
        assertArrayEquals(new int[]{0, 0, 0}, pen.getStrokeColor());
        draw(student.findViewById(R.id.id_white_board));
        assertTrue(room.getStrokes().isEmpty());
        assertFalse(TestApp.heard().toString().contains("error"));
    }
}
