/*
 * Stand-in for Herewhite's com.herewhite.sdk.Room (the whiteboard SDK is not served): a joined
 * whiteboard room with no network. It keeps the member state (partial states merge into it), the
 * writable flag, the view mode and the strokes drawn on the board; state changes and phases are
 * reported to the room callbacks. Once disconnected it takes no more changes.
 */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.ViewMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every change stays in this object and each callback or promise answer runs at once on the
 * caller's thread, inside the setter that caused it, so onPhaseChanged fires twice during connect
 * or disconnect and setWritable has answered by the time it returns. The real Herewhite room
 * shares these changes with the other members over its network connection and answers later.
 */
public class Room {

    /** One line drawn on the board: the pen it was drawn with and its points as x, y pairs. */
    public static class Stroke {
        public final String applianceName;
        public final int[] strokeColor;
        public final double strokeWidth;
        public final float[] points;

        Stroke(String applianceName, int[] strokeColor, double strokeWidth, float[] points) {
            this.applianceName = applianceName;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.points = points;
        }
    }

    private final RoomParams roomParams;
    private final AbstractRoomCallbacks callbacks;
    private final WhiteboardView whiteboardView;

    private RoomPhase roomPhase = RoomPhase.disconnected;
    private String applianceName = "pencil";
    private int[] strokeColor = {0, 0, 0};
    private double strokeWidth = 4;
    private boolean writable = true;
    private ViewMode viewMode = ViewMode.Freedom;
    private boolean cameraTransformDisabled;
    private int viewWidth;
    private int viewHeight;
    private final List<Stroke> strokes = new ArrayList<>();

    Room(RoomParams roomParams, AbstractRoomCallbacks callbacks, WhiteboardView whiteboardView) {
        this.roomParams = roomParams;
        this.callbacks = callbacks;
        this.whiteboardView = whiteboardView;
    }

    void connect() {
        setPhase(RoomPhase.connecting);
        whiteboardView.room = this;
        setPhase(RoomPhase.connected);
    }

    private void setPhase(RoomPhase phase) {
        roomPhase = phase;
        callbacks.onPhaseChanged(phase);
    }

    private boolean isDisconnected() {
        return roomPhase == RoomPhase.disconnecting || roomPhase == RoomPhase.disconnected;
    }

    public String getUuid() {
        return roomParams.getUuid();
    }

    public RoomPhase getRoomPhase() {
        return roomPhase;
    }

    public void setMemberState(MemberState memberState) {
        if (isDisconnected()) {
            return;
        }
        if (memberState.getCurrentApplianceName() != null) {
            applianceName = memberState.getCurrentApplianceName();
        }
        if (memberState.getStrokeColor() != null) {
            strokeColor = memberState.getStrokeColor().clone();
        }
        if (memberState.getStrokeWidth() != null) {
            strokeWidth = memberState.getStrokeWidth();
        }
        callbacks.onRoomStateChanged(new RoomState(getMemberState(), null));
    }

    public MemberState getMemberState() {
        MemberState state = new MemberState();
        state.setCurrentApplianceName(applianceName);
        state.setStrokeColor(strokeColor.clone());
        state.setStrokeWidth(strokeWidth);
        return state;
    }

    public void setWritable(boolean writable, Promise<Boolean> promise) {
        if (isDisconnected()) {
            promise.catchEx(new SDKError("room is disconnected"));
            return;
        }
        this.writable = writable;
        promise.then(this.writable);
    }

    public boolean getWritable() {
        return writable && !isDisconnected();
    }

    public void setViewMode(ViewMode viewMode) {
        if (isDisconnected()) {
            return;
        }
        this.viewMode = viewMode;
        callbacks.onRoomStateChanged(new RoomState(null, viewMode));
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void disableCameraTransform(boolean disableCameraTransform) {
        cameraTransformDisabled = disableCameraTransform;
    }

    public boolean isCameraTransformDisabled() {
        return cameraTransformDisabled;
    }

    /** Takes the board's current size from the view. */
    public void refreshViewSize() {
        viewWidth = whiteboardView.getWidth();
        viewHeight = whiteboardView.getHeight();
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    void addStroke(float[] points) {
        if (isDisconnected()) {
            return;
        }
        strokes.add(new Stroke(applianceName, strokeColor.clone(), strokeWidth, points));
    }

    public List<Stroke> getStrokes() {
        return Collections.unmodifiableList(strokes);
    }

    /** Clears the board's strokes; this room holds no slides, so retainPpt changes nothing. */
    public void cleanScene(boolean retainPpt) {
        if (isDisconnected()) {
            return;
        }
        strokes.clear();
    }

    public void disconnect() {
        if (isDisconnected()) {
            return;
        }
        setPhase(RoomPhase.disconnecting);
        if (whiteboardView.room == this) {
            whiteboardView.room = null;
        }
        setPhase(RoomPhase.disconnected);
    }
}
