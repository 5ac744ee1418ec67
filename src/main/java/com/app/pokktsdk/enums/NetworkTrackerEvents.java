/*
 * The two mediation outcomes, each with the event number it is reported under.
 */
package com.app.pokktsdk.enums;

/**
 * Mediation events counted per network in the session and sent to the network event tracker next
 * to TellalinEvents values, so they take the numbers of the matching TellalinEvents.
 */
public enum NetworkTrackerEvents {

    MEDIATION_NETWORK_SUCCESS(32),
    MEDIATION_NETWORK_DEFAULTED(19);

    /**
     * These numbers must stay equal to the matching TellalinEvents values.
     */
    private int value;

    NetworkTrackerEvents(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
