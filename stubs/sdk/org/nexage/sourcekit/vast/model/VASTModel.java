// Stand-in for the Nexage VAST player (a video-ad player, not rebuilt): what VASTProcessor took from a
// VAST document.
package org.nexage.sourcekit.vast.model;

public class VASTModel {
    private final String pickedMediaFileURL;

    public VASTModel(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }

    /** The URL of the MediaFile the media picker chose. */
    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }
}
