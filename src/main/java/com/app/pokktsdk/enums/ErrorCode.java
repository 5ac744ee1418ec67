/*
 * A fixed catalogue of SDK failure codes. Each code pairs a coarse group string with a readable
 * message, and callers read both through the two getters.
 */
package com.app.pokktsdk.enums;

import android.support.annotation.Keep;

@Keep
public enum ErrorCode {

    /**
     * The five PERMISSION entries share one group string and differ only in the manifest
     * permission their message names, so matching on the group alone treats them all alike.
     */
    PERMISSSION_ERROR_INTERNET("PERMISSION", "Please add android.permission.INTERNET permission in manifest"),
    PERMISSSION_ERROR_READ_PHONE_STATE("PERMISSION", "Please add android.permission.READ_PHONE_STATE permission in manifest"),
    PERMISSSION_ERROR_ACCESS_NETWORK_STATE("PERMISSION", "Please add android.permission.ACCESS_NETWORK_STATE permission in manifest"),
    PERMISSSION_ERROR_WAKE_LOCK("PERMISSION", "Please add android.permission.WAKE_LOCK permission in manifest"),
    PERMISSSION_ERROR_WRITE_EXTERNAL_STORAGE("PERMISSION", "Please add android.permission.WRITE_EXTERNAL_STORAGE permission in manifest"),
    ERROR_NO_CONNECTION("INTERNET", "Problem connecting to the internet. Please Check your Internet connection."),
    ERROR_GOOGLEPLAY_UNAVAILABLE("GOOGLE_PLAY", "Google play services not available"),
    ERROR_GOOGLEPLAY_API_EXCEPTION("GOOGLE_PLAY", "Google play services APIs not working"),
    ERROR_APPLICATION_ID("TELLALIN_CONFIG", "Please set the Application id in TellalinConfig."),
    ERROR_SECURITY_KEY("TELLALIN_CONFIG", "Please set the security Key in TellalinConfig."),
    ERROR_TELLALIN_UNINITIALIZED("TELLALIN_MANAGER", "Please intialize the tellalin manager."),
    ERROR_RESOURCE_UNAVAILABLE("TELLALIN_MANAGER", "Please intialize the resources for Activity."),
    /**
     * ERROR_NONE means no failure yet sits in the TELLALIN_MANAGER group, so the group alone cannot
     * tell success from failure.
     */
    ERROR_NONE("TELLALIN_MANAGER", "No Error"),
    /**
     * The DATABASE entries cover opening the database and insert or update failures on the local
     * tables.
     */
    ERROR_OFFER_TABLE_UPDATE("DATABASE", "Failed To Update Offer Table !!"),
    ERROR_OFFER_TABLE_INSERT("DATABASE", "Failed To Insert Into Offer Table !!"),
    ERROR_NOTIFICATION_TABLE_INSERT("DATABASE", "Failed To Insert Into Notification Table !!"),
    ERROR_DATABASE_OPEN("DATABASE", "Failed To Open Database !!"),
    ERROR_TRANSACTION_TABLE_INSERT("DATABASE", "Failed To Insert Into Transaction Table !!"),;

    /**
     * These fields are package-private and are set once by the constructor; the getters return
     * them unchanged.
     */
    String description;
    String errorGroup;

    /**
     * The group comes first and the message second, matching every constant above; swapping them
     * would put messages where groups are expected.
     */
    ErrorCode(String group, String value) {
        errorGroup = group;
        description = value;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getErrorGroup() {
        return errorGroup;
    }
}
