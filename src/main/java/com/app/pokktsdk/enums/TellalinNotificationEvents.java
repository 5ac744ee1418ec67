/*
 * The notification events with their numeric codes.
 */
package com.app.pokktsdk.enums;

/**
 * value is sent as the "event" of a notification event.
 */
public enum TellalinNotificationEvents {

    NOTIFICATION_SHOWN(1),
    NOTIFICATION_CLICKED(2);

    /**
     * Must match the server's event codes.
     */
    private int value;

    TellalinNotificationEvents(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
