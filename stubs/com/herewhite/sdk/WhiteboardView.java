/*
 * Stand-in for Herewhite's com.herewhite.sdk.WhiteboardView (the whiteboard SDK is not served; the
 * real one is a web view): a plain view that shows the room's board. While its room is writable,
 * a touch from down to up becomes one stroke in the room, drawn with the room's member state.
 */
package com.herewhite.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class WhiteboardView extends FrameLayout {
    Room room;
    private float[] points;
    private int pointCount;
    private boolean destroyed;

    public WhiteboardView(Context context) {
        super(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        room = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Strokes are only kept in the Room; nothing is drawn on screen, unlike the real board.
        if (destroyed || room == null || !room.getWritable()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points = new float[16];
                pointCount = 0;
                addPoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (points != null) {
                    addPoint(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (points != null) {
                    addPoint(event.getX(), event.getY());
                    float[] stroke = new float[pointCount * 2];
                    System.arraycopy(points, 0, stroke, 0, stroke.length);
                    room.addStroke(stroke);
                    points = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                points = null;
                return true;
            default:
                return true;
        }
    }

    private void addPoint(float x, float y) {
        if (pointCount * 2 + 2 > points.length) {
            float[] bigger = new float[points.length * 2];
            System.arraycopy(points, 0, bigger, 0, points.length);
            points = bigger;
        }
        points[pointCount * 2] = x;
        points[pointCount * 2 + 1] = y;
        pointCount++;
    }
}
