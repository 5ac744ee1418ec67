// Stand-in for the Nexage VAST player (a video-ad player, not rebuilt): chooses which of an ad's
// MediaFile elements to play.
package org.nexage.sourcekit.vast.processor;

import org.w3c.dom.Element;

import java.util.List;

public interface VASTMediaPicker {
    /** One of mediaFiles, or null when none can be played. */
    Element pickVideo(List<Element> mediaFiles);
}
