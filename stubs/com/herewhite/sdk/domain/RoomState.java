/*
 * Stand-in for Herewhite's com.herewhite.sdk.domain.RoomState (the whiteboard SDK is not served):
 * a change of a room's state; only the parts that changed are set, the others are null.
 */
package com.herewhite.sdk.domain;

public class RoomState {
    private final MemberState memberState;
    private final ViewMode viewMode;

    public RoomState(MemberState memberState, ViewMode viewMode) {
        this.memberState = memberState;
        this.viewMode = viewMode;
    }

    public MemberState getMemberState() {
        return memberState;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }
}
