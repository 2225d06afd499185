/*
 * Stand-in for Herewhite's com.herewhite.sdk.domain.RoomPhase (the whiteboard SDK is not served):
 * the connection phases of a room.
 */
package com.herewhite.sdk.domain;

public enum RoomPhase {
    connecting,
    connected,
    disconnecting,
    disconnected,
}
