// Stand-in for the Nexage VAST player (a video-ad player, not rebuilt): parses a VAST document and has
// the media picker choose among its MediaFile elements. process answers 0 when a file was picked,
// 2 for no document, 3 for XML that does not parse, 5 when no MediaFile can be played. Wrapper ads
// are not followed.
package org.nexage.sourcekit.vast.processor;

import org.nexage.sourcekit.vast.model.VASTModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class VASTProcessor {
    private final VASTMediaPicker mediaPicker;
    private VASTModel model;

    public VASTProcessor(VASTMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    public int process(String xml) {
        model = null;
        if (xml == null || xml.trim().isEmpty()) {
            return 2;
        }
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return 3;
        }
        NodeList nodes = document.getElementsByTagName("MediaFile");
        List<Element> mediaFiles = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            mediaFiles.add((Element) nodes.item(i));
        }
        Element picked = mediaPicker.pickVideo(mediaFiles);
        if (picked == null) {
            return 5;
        }
        model = new VASTModel(picked.getTextContent().trim());
        return 0;
    }

    /** The result of the last successful process, else null. */
    public VASTModel getModel() {
        return model;
    }
}
