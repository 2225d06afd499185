/*
 * Stand-in for Herewhite's com.herewhite.sdk.domain.ViewMode (the whiteboard SDK is not served):
 * how a member's view moves: on its own, following the broadcaster, or as the broadcaster.
 */
package com.herewhite.sdk.domain;

public enum ViewMode {
    Freedom,
    Follower,
    Broadcaster,
}
