/*
 * Stand-in for Herewhite's com.herewhite.sdk.RoomParams (the whiteboard SDK is not served): which
 * room to join and the token that admits to it.
 */
package com.herewhite.sdk;

public class RoomParams {
    private final String uuid;
    private final String roomToken;

    public RoomParams(String uuid, String roomToken) {
        this.uuid = uuid;
        this.roomToken = roomToken;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRoomToken() {
        return roomToken;
    }
}
