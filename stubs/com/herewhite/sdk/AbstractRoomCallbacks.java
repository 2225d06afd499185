/*
 * Stand-in for Herewhite's com.herewhite.sdk.AbstractRoomCallbacks (the whiteboard SDK is not
 * served): what a room reports, each doing nothing unless overridden.
 */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public abstract class AbstractRoomCallbacks {
    public void onPhaseChanged(RoomPhase phase) {
    }

    public void onRoomStateChanged(RoomState modifyState) {
    }
}
