/*
 * The store a purchase came from, with its numeric code.
 */
package com.app.pokktsdk.enums;

import android.support.annotation.Keep;

/**
 * The store of an in-app purchase; value is sent as "productStore".
 */
@Keep
public enum PurchaseStore {

    GOOGLE_PLAY(1);

    /**
     * Sent as-is, so it must match the server's code.
     */
    private int value;

    PurchaseStore(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
