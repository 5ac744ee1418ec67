/*
 * Playback stages: the quartile progress points plus user controls such as skip, mute and pause.
 */
package com.app.pokktsdk.enums;

public enum PlaybackStage {
    START,
    FIRST_QUARTILE,
    MID_POINT,
    THIRD_QUARTILE,
    COMPLETE,
    SKIP,
    MUTE,
    UNMUTE,
    PAUSE,
    REWIND,
    RESUME
}
