/*
 * Playback states of the ad video, from not started through finished or skipped.
 */
package com.app.pokktsdk.enums;

/**
 * State of the video in PlayVideoCampaignActivity; INCOMPLETE until the player first starts.
 */
public enum VideoPlayerState {
    INCOMPLETE,
    PLAYING,
    PAUSED,
    OBSCURED,
    COMPLETE,
    SKIPPED
}
