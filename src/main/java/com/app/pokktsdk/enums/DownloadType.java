/*
 * Each download kind carries a readable description.
 */
package com.app.pokktsdk.enums;

/**
 * What DownloadTask fetches, which decides the folder it is saved in.
 */
public enum DownloadType {

    VIDEO_DOWNLOAD("video"),
    IMAGE_DOWNLOAD("image"),
    MRAID_IMAGE_DOWNLOAD("mraid image"),
    NOTIFICATION_IMAGE_DOWNLOAD("notification image");

    /**
     * Readable text such as "mraid image"; it contains spaces.
     */
    private String description;

    DownloadType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
