// Stand-in for the Nexage VAST player (a video-ad player, not rebuilt): picks the video/mp4 MediaFile
// whose width is nearest the screen's (one without a width counts as 0).
package org.nexage.sourcekit.util;

import android.content.Context;

import org.nexage.sourcekit.vast.processor.VASTMediaPicker;
import org.w3c.dom.Element;

import java.util.List;

public class DefaultMediaPicker implements VASTMediaPicker {
    private final int screenWidth;

    public DefaultMediaPicker(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public Element pickVideo(List<Element> mediaFiles) {
        Element best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Element mediaFile : mediaFiles) {
            // Only video/mp4 counts and only width is compared, where the library's picker also
            // takes other video types and compares areas with the screen's.
            if (!"video/mp4".equalsIgnoreCase(mediaFile.getAttribute("type").trim())
                    || mediaFile.getTextContent().trim().isEmpty()) {
                continue;
            }
            int width;
            try {
                width = Integer.parseInt(mediaFile.getAttribute("width").trim());
            } catch (NumberFormatException e) {
                width = 0;
            }
            int distance = Math.abs(width - screenWidth);
            if (distance < bestDistance) {
                best = mediaFile;
                bestDistance = distance;
            }
        }
        return best;
    }
}
