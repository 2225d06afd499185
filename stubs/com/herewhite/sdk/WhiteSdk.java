/*
 * Stand-in for Herewhite's com.herewhite.sdk.WhiteSdk (the whiteboard SDK is not served): a plain
 * whiteboard service with no network. Joining a room with a uuid and token connects at once and
 * hands the Room, bound to the WhiteboardView, to the promise.
 */
package com.herewhite.sdk;

import android.content.Context;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.SDKError;

public class WhiteSdk {
    private final WhiteboardView whiteboardView;
    private final Context context;
    private final WhiteSdkConfiguration configuration;
    private final CommonCallbacks commonCallbacks;

    public WhiteSdk(WhiteboardView whiteboardView, Context context, WhiteSdkConfiguration configuration,
                    CommonCallbacks commonCallbacks) {
        this.whiteboardView = whiteboardView;
        this.context = context;
        this.configuration = configuration;
        this.commonCallbacks = commonCallbacks;
    }

    public void joinRoom(RoomParams roomParams, AbstractRoomCallbacks roomCallbacks, Promise<Room> roomPromise) {
        if (roomParams.getUuid() == null || roomParams.getUuid().isEmpty()
                || roomParams.getRoomToken() == null || roomParams.getRoomToken().isEmpty()) {
            roomPromise.catchEx(new SDKError("room uuid and room token are needed to join"));
            return;
        }
        Room room = new Room(roomParams, roomCallbacks, whiteboardView);
        // Answers before returning, unlike the real SDK, which joins over the network first.
        room.connect();
        roomPromise.then(room);
    }
}
