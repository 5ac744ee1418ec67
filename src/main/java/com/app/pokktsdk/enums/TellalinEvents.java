/*
 * A catalogue of ad lifecycle events, each carrying a numeric id and a tracker type string that
 * callers read through the two getters.
 */
package com.app.pokktsdk.enums;

import android.support.annotation.Keep;

/**
 * value is a numeric id. description is the tracker type string that SendEventTrackerTask compares
 * against offer tracker keys. It is empty for events without one.
 */
@Keep
public enum TellalinEvents {

    /**
     * Ids run 0 to 38 in declaration order, and the empty descriptions mark events that have no
     * tracker type.
     */
    VIDEO_EVENT_REQUEST_SUCCESS(0, ""),
    VIDEO_EVENT_FIRSTQUARTILE(1, "firstQuartile"),
    VIDEO_EVENT_MIDPOINT(2, "midpoint"),
    VIDEO_EVENT_THIRDQUARTILE(3, "thirdQuartile"),
    VIDEO_EVENT_COMPLETE(4, "complete"),
    VIDEO_EVENT_CLOSE(5, "close"),
    VIDEO_EVENT_IMPRESSION(6, "Impression"),
    VIDEO_EVENT_START(7, "start"),
    /**
     * clickTracking here and ClickTracking on the next line differ only in case, so an exact
     * string comparison treats end-card clicks and view clicks as different tracker keys.
     */
    VIDEO_EVENT_END_CARD_CLICK(8, "clickTracking"),
    VIDEO_EVENT_VIEW_CLICK(9, "ClickTracking"),
    VIDEO_EVENT_REQUEST_FAILURE(10, ""),
    VIDEO_EVENT_PLAY_BUTTON_CLICK(11, "playButtonClick"),
    VIDEO_EVENT_PLAY_ERROR(12, "playError"),
    VIDEO_EVENT_FILE_ERROR(13, "fileError"),
    VIDEO_EVENT_SKIP(14, "skip"),
    APP_INSTALLED_SUCCESS(15, ""),
    VIDEO_EVENT_DSP_REQUESTED(16, ""),
    VIDEO_EVENT_DSP_INVALID_RESPONSE(17, ""),
    VIDEO_EVENT_OPENRTB_DSP_REQUESTED(18, ""),
    VIDEO_EVENT_OPENRTB_DSP_DEFAULTED(19, ""),
    OFFER_WALL_VISIT(20, ""),
    VIDEO_EVENT_END_CARD_CALENDAR_ADDED(21, "calenderAdded"),
    /**
     * creativeView is shared by four events (end card, companion, creative and start card view),
     * so a lookup from description back to an event is ambiguous; close, clickTracking,
     * calenderAdded and preFetch are each shared as well.
     */
    VIDEO_EVENT_END_CARD_VIEW(22, "creativeView"),
    SERVER_GRATIFICATION_CALLED(23, ""),
    IN_APP_PURCHASE(24, ""),
    VIDEO_EVENT_END_CARD_FETCH(25, "preFetch"),
    VIDEO_EVENT_MUTE(26, "mute"),
    VIDEO_EVENT_UNMUTE(27, "unmute"),
    VIDEO_EVENT_COMPANION_CREATIVE_VIEW(28, "creativeView"),
    VIDEO_EVENT_AD_AVAILABLE(29, ""),
    VIDEO_EVENT_GRATIFICATION(30, "adGratify"),
    VIDEO_EVENT_CREATIVE_VIEW(31, "creativeView"),
    VIDEO_EVENT_SUCCESS(32, ""),
    VIDEO_EVENT_START_CARD_VIEW(33, "creativeView"),
    VIDEO_EVENT_START_CARD_CLICK(34, "clickTracking"),
    VIDEO_EVENT_START_CARD_CALENDAR_ADDED(35, "calenderAdded"),
    VIDEO_EVENT_START_CARD_FETCH(36, "preFetch"),
    VIDEO_EVENT_START_CARD_CLOSE(37, "close"),
    VIDEO_EVENT_END_CARD_CLOSE(38, "close"),
    /**
     * PAUSE breaks the sequence with id -1, so any code that uses ids as array indexes or ranges
     * must handle it separately.
     */
    VIDEO_EVENT_PAUSE(-1, "pause");

    private int value;
    /**
     * The empty default is always replaced, because the only constructor assigns description.
     */
    private String description = "";

    TellalinEvents(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }
}
