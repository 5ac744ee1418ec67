/*
 * Parses a VAST video-ad response into one serializable object, following wrapper documents until
 * an inline ad is reached. init fetches each document through RequestUtils, or takes its input as
 * the XML itself when it does not start with "http". It then picks a handler by the major version
 * number and loops while a wrapper points onward. The handlers share this instance's state:
 * impressions, tracking URLs and companion ads accumulate across the documents of the chain, the
 * ad ID comes only from the first document, and duration, media files and click-through come from
 * the inline ad. The nested CompanionAd and Card classes reuse this instance's XPath helpers, so
 * they work only after init has created the XPath object. getJsVpaidMedia turns the parsed result
 * into an HTML player page.
 */
package com.tellalin.VastAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * errorCode stays 0 on success. init sets 100 for XML that will not parse, 101 when the root is
 * not VAST, 102 for a missing or unsupported version, 301 for empty content and 302 when the
 * wrapper limit is passed. The version handlers set 303 for a missing Ad, 300 for a missing InLine
 * and 405 when no Linear has a playable file. Any nonzero code stops the wrapper loop in init.
 */
public class VastAd implements Serializable {
    /**
     * Read only after the loop in init, where it decides whether to set 302. The loop condition
     * itself compares wrapperCount with the literal 5, so the two must change together.
     */
    private static final int MAX_WRAPPER_REDIRECTS = 5;
    /**
     * Built once for the class with external entities and DTD loading switched off. Each init call
     * takes its own DocumentBuilder from it.
     */
    private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = newDocumentBuilderFactory();
    private static final XPathFactory X_PATH_FACTORY;
    private static final String[] SEARCH_STR = new String[]{"\n", "\r\n", "\r", " "};
    private static final String[] REPLACE_STR = new String[]{"", "", "", ""};
    /**
     * Companion attributes read as integers by CompanionAd. Any other attribute on a Companion
     * element is ignored.
     */
    private static final List<String> COMPANION_ATTRIBUTES;
    /**
     * Created in the static block with error code 303 and never passed to init. Its lists and maps
     * stay empty, and its xPath stays null.
     */
    public static final VastAd EMPTY_VAST_AD;
    /**
     * Holds the page last built by getVideoWAPView and is overwritten on each call.
     */
    private String VpaidHTML;

    private String adID;
    private String clickThrough;
    /**
     * transient, so it is not serialized. It is set only in init; a deserialized copy has null
     * here until init runs again.
     */
    private transient DocumentBuilder documentBuilder;
    private Duration duration;
    /**
     * Created per instance in init and used by every XPath helper, including those that
     * CompanionAd and Card call. Like documentBuilder, it is transient and null until init runs.
     */
    private transient XPath xPath;
    /**
     * Starts as init's input and is replaced by each wrapper's VASTAdTagURI. After the loop it
     * holds the last URL fetched, or the raw XML when no URL was used. getVideoWAPView reads it to
     * choose between a tag URL and inline XML.
     */
    private String vastTagURI;
    /**
     * Keyed by Tracking event name, plus "Impression" and "ClickTracking". Each of those two keys
     * is created, possibly with an empty list, whenever its update method runs. Lists only grow as
     * wrapper and inline documents add URLs.
     */
    private Map<String, List<String>> trackers = new HashMap<String, List<String>>();
    /**
     * Filled by position through addOrSetMediaFile, so an x-mp4 file can replace an mp4 file at
     * the same index.
     */
    private final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    private List<CompanionAd> companionAds = new ArrayList<CompanionAd>();
    /**
     * Keys are "complete", "start", "creativeType", "iconClickTracking" and "iconClickThrough",
     * filled by getImageAd. Values may be null when an icon or element is absent.
     */
    private final Map<String, String> iconMap = new HashMap<String, String>();
    /**
     * Cards from every Tellalin extension that updateExtensions reads are appended here, in
     * document order.
     */
    private List<Card> cards = new ArrayList<Card>();
    private String analytics = "";
    private String analyticsKey = "";
    private String analyticsData = "";

    private String nielsenKey = "";
    private String nielsenUrl = "";
    private String nielsenCI = "";
    private String nielsenCA = "";
    private String nielsenPlacementId = "";
    private String nielsenCreativeId = "";
    private String viewabilityAction = "";
    private String extraActions = "";
    private String invalidCachedOfferIds = "";
    private String gratificationInfo = "";
    private String gratificationTime = "";
    private String webViewBaseUrl = "";
    private String comscoreCampaignId = "";
    private String comscoreCreativeId = "";
    private String comscorePlacementId = "";
    private int errorCode = 0;
    /**
     * Milliseconds as a Double, set from the Linear skipoffset attribute or from the extension's
     * SkipOffset. It stays 0.0 when neither is present.
     */
    private Double skipOffsetMillis = 0.0;
    private double bid = 0.0;
    private double vc = 0.0;
    /**
     * Both flags are set only by getValidLinearNode and are never cleared afterwards.
     */
    private boolean jsVpaidPresent;
    private boolean flashVpaidPresent;
    /**
     * Private, so code outside this class can only get a zero error code through the public
     * constructor. The error-coded form is used for EMPTY_VAST_AD.
     */
    private VastAd(int error) {
        this.errorCode = error;
        this.jsVpaidPresent = this.flashVpaidPresent = false;
    }

    public VastAd() {
        this(0);
    }

    // The VAST XML comes from remote servers, so external entities and DTDs are not loaded.
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String[] features = new String[]{"http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
        for (String feature : features) {
            try {
                // A parser that does not know one of these features keeps its default for it. The
                // failure is only logged, so building the factory never fails here.
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException ex) {
                VastLogger.debug("XML feature not supported: {}", feature);
            }
        }
        return factory;
    }

    /**
     * A null item is ignored. When the list already has an entry at index, that entry is replaced;
     * otherwise the file is appended. For example, a list of size 2 with index 1 replaces the
     * second entry, while index 2 appends a third.
     */
    private void addOrSetMediaFile(Node item, int index) {
        if (item != null) {
            if (this.mediaFiles.size() > index) {
                this.mediaFiles.set(index, new MediaFile(item));
                return;
            }
            this.mediaFiles.add(new MediaFile(item));
        }
    }

    /**
     * The absolute path ignores the context node apart from its document. Only the first Ad is
     * used; any later Ad elements are never read.
     */
    private Node getAd(Node document) {
        return this.getFirstElementNode("/VAST/Ad[1]", document);
    }

    /**
     * Splits on ':' and '.' and uses the first three parts as hours, minutes and seconds, dropping
     * any fraction. For example, "01:02:30.500" gives 3750 s. "90" has fewer than three parts, and
     * null input likewise returns Duration.ZERO.
     */
    public static Duration getDurationFromString(String durationStr) {
        Duration dur = Duration.ZERO;
        if (durationStr != null) {
            String[] parts = durationStr.split(":|\\.");
            if (parts.length < 3) {
                dur = Duration.ZERO;
            } else {
                dur = Duration.ofHours(CommonUtils.parseLongFromString(parts[0], 0L)).plusMinutes(CommonUtils.parseLongFromString(parts[1], 0L)).plusSeconds(CommonUtils.parseLongFromString(parts[2], 0L));
                VastLogger.debug("Duration: {}", dur.getSeconds());
            }
        }
        return dur;
    }

    /**
     * "complete", "start" and both click keys are always written, with null when the icon or
     * element is missing. "creativeType" is written only when the complete icon has that
     * attribute, so an earlier value survives otherwise. Click tracking and click-through are read
     * from the complete icon only.
     */
    private void getImageAd(Node linear) {
        Node iconComplete = this.getFirstElementNode("Icons/Icon[@offset=\"complete\"]", linear);
        Node iconStart = this.getFirstElementNode("Icons/Icon[@offset=\"start\"]", linear);
        this.iconMap.put("complete", getFirstElementValue("StaticResource", iconComplete));
        if (iconComplete != null && iconComplete.getAttributes() != null && iconComplete.getAttributes().getNamedItem("creativeType") != null) {

            this.iconMap.put("creativeType", iconComplete.getAttributes().getNamedItem("creativeType").getTextContent());
        }
        this.iconMap.put("start", getFirstElementValue("StaticResource", iconStart));
        this.iconMap.put("iconClickTracking", getFirstElementValue("IconClicks/IconClickTracking", iconComplete));
        this.iconMap.put("iconClickThrough", getFirstElementValue("IconClicks/IconClickThrough", iconComplete));
    }

    private Node getInlineNode(Node adNode) {
        return this.getFirstElementNode("InLine", adNode);
    }

    /**
     * Returns null when the expression fails to evaluate, so callers check for null before
     * looping.
     */
    private NodeList getNodeList(String expr, Node from) {
        NodeList node_list = null;
        try {
            node_list = (NodeList) this.xPath.evaluate(expr, from, XPathConstants.NODESET);
        } catch (XPathExpressionException ex) {
            VastLogger.error("Exception: ", ex);
        }
        return node_list;
    }

    /**
     * Scans Linear elements in document order and returns the first one that has a video/mp4 file,
     * or failing that a video/x-mp4 file. An empty but present MediaFile counts, because only a
     * null value means no match. Returns null when no Linear qualifies or evaluation fails.
     */
    private Node getValidLinearNode(Node inline) {
        try {
            NodeList lis = (NodeList) this.xPath.evaluate("Creatives/Creative/Linear", inline, XPathConstants.NODESET);
            for (int i = 0; i < lis.getLength(); ++i) {
                Node linearNode = lis.item(i);
                String supportedMedia = this.getFirstElementValue("MediaFiles/MediaFile[@type=\"video/mp4\"]", linearNode);
                if (supportedMedia == null) {
                    supportedMedia = this.getFirstElementValue("MediaFiles/MediaFile[@type=\"video/x-mp4\"]", linearNode);
                }
                if (supportedMedia != null) {
                    VastLogger.debug("Valid linear node: {}", supportedMedia);
                    return linearNode;
                }

                // The VPAID checks run only for Linear nodes that had no mp4 file. They set flags
                // without stopping the scan, so a flag can be true even when a later node is
                // returned.
                String jsSupportedMedia = this.getFirstElementValue("MediaFiles/MediaFile[@type=\"application/javascript\" and @apiFramework=\"VPAID\" ]", linearNode);
                if (jsSupportedMedia != null) {
                    VastLogger.debug("Valid JS vpaid linearNode : {}", jsSupportedMedia);
                    this.jsVpaidPresent = true;
                }

                String flashsupportedMedia = this.getFirstElementValue("MediaFiles/MediaFile[@type=\"application/x-shockwave-flash\" and @apiFramework=\"VPAID\" ]", linearNode);
                if (flashsupportedMedia != null) {
                    VastLogger.debug("Vpaid type application/javascript : {}", flashsupportedMedia);
                    this.flashVpaidPresent = true;
                }
            }
            return null;
        } catch (XPathExpressionException ex) {
            VastLogger.error("Exception: ", ex);
            return null;
        }
    }

    /**
     * Absolute path, so it finds a root VAST element whatever node is passed. Returns null when
     * the root has another name.
     */
    private Node getVastNode(Node parent) {
        return this.getFirstElementNode("/VAST", parent);
    }

    /**
     * Surrounding whitespace is trimmed before the URI is used. A missing element yields null,
     * which makes the next pass of init read no content and set 301.
     */
    private String getVastTagURI(Node wrapperNode) {
        String uri = this.getFirstElementValue("VASTAdTagURI", wrapperNode);
        return uri == null ? null : uri.trim();
    }

    /**
     * Reads the version attribute of the VAST element. init treats an empty result as a missing
     * version and sets 102.
     */
    private Optional<Double> getVastVersion(Node root) {
        return CommonUtils.parseDoubleFromString(this.getFirstElementValue("@version", root));
    }

    /**
     * Fills the VpaidMedia template's placeholders and returns the page, also keeping it in
     * VpaidHTML. A null http or showCloseButton counts as false, and a null posterImage selects
     * the default poster under the script base.
     */
    private String getVideoWAPView(Boolean http, Boolean showCloseButton, String posterImage) {
        String isTellalinSDKJS = "";
        String vastXML = "";
        String vastUrl = "";


        String video_js_base = "http://vdo.cdn.example/video-js-4.12";
        String isEmptyURLJS = "";
        String closeButtonHtml = "";
        String vastClient = "";
        String videoHTML = VpaidMedia.getHtml();
        String videoWapBackgroundImage = "";

        // Requires vastTagURI to be non-null, as init leaves it after a successful chain. A value
        // starting with "http" is passed to the player as a tag URL; anything else is treated as
        // VAST XML to embed in the page.
        if (vastTagURI.startsWith("http")) {
            vastUrl = vastTagURI;
            vastXML = "";
        } else {
            vastXML = vastTagURI;
            vastUrl = "";
        }
        if (showCloseButton == null) {
            showCloseButton = false;
        }
        if (http == null) {
            http = false;
        }

        // A true value for http switches the script base to its https form. Both the poster
        // default and every {{VIDEO_JS_BASE}} in the template follow this choice.
        if (http) {
            video_js_base = "https://vdo.cdn.example/video-js-4.12";
        }

        if (posterImage == null) {
            videoWapBackgroundImage = video_js_base + "/poster.png";
        } else {
            videoWapBackgroundImage = posterImage;
        }
        if (showCloseButton) {
            isTellalinSDKJS = "            <script type=\"text/javascript\">                    function is_tellalin_sdk() {                        return true;                    }                    function tellalin_on_close() {                        $(\"#tellalin-video\").remove();                        if (typeof(Android) != \"undefined\" && Android.closeInterstitial) {                            Android.closeInterstitial();                        } else {                            if (window.external && window.external.notify) {                                window.external.notify(\"closeInterstitial\");                            }                        }                    }            </script>";
        }

        // With no URL, the XML is embedded as a JavaScript literal. requestVASTXML hands it to the
        // player's callback through setTimeout with a delay of 0. vastClient then names that
        // function under "adTagXML" instead of giving an "adTagUrl".
        if (StringUtils.isEmpty(vastUrl)) {
            isEmptyURLJS = "            <script type=\"text/javascript\">                    function requestVASTXML(callback) {                        setTimeout(function () {                            callback(null, "
                    + toJsStringLiteral(vastXML) + ");                        }, 0);                    }            </script>";
            vastClient = "\"adTagXML\": \"requestVASTXML\"";
        } else {
            // Quotes and backslashes would end the JSON string inside the data-setup attribute
            String safeVastUrl = vastUrl.replace("\\", "%5C").replace("\"", "%22").replace("'", "%27");
            vastClient = "\"" + "adTagUrl" + "\"" + ": " + "\"" + safeVastUrl + "\"";
        }

        if (showCloseButton) {
            closeButtonHtml = "            <span id=\"close\" onclick=\"tellalin_on_close()\"></span>";
        }

        // The two arrays are matched by index, so a new placeholder needs an entry at the same
        // position in both. A placeholder missing from the template is simply not substituted.
        VpaidHTML = StringUtils.replaceEach(videoHTML, new String[]{"{{VIDEO_JS_BASE}}", "{{showCloseButtonJS}}", "{{isEmptyURLJS}}", "{{closeButtonHtml}}", "{{vastClient}}", "{{videoWapBackgroundImage}}"}, new String[]{video_js_base, isTellalinSDKJS, isEmptyURLJS, closeButtonHtml, vastClient, videoWapBackgroundImage});
        return VpaidHTML;
    }

    // Renders text as a double-quoted JavaScript string literal that can sit inside an inline script block.
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (char c : value.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == (char) 0x2028 || c == (char) 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private Node getWrapperLinearNode(Node wrapperNode) {
        return this.getFirstElementNode("Creatives/Creative/Linear[1]", wrapperNode);
    }

    private Node getWrapperNode(Node adNode) {
        return this.getFirstElementNode("Wrapper", adNode);
    }

    /**
     * Returns true when the chain should stop because an inline ad was handled, even if that left
     * an error code set. Returns false for a wrapper, which is another hop, or for a missing Ad;
     * init still stops in the second case because errorCode is then 303.
     */
    private boolean processVastVersion2(int wrapperCount, Node document) {
        boolean good_to_go = true;
        Node adNode = this.getAd(document);
        if (adNode != null) {
            VastLogger.debug("Ad element is present");
            // Only the first document of the chain sets adID. IDs on later wrapper or inline Ad
            // elements are ignored.
            if (wrapperCount == 1) {
                this.updateAdID(adNode);
                VastLogger.debug("AD ID updated to: {}", this.adID);
            }
            Node wrapperNode = this.getWrapperNode(adNode);
            if (wrapperNode == null) {
                VastLogger.debug("This is not a wrapper.");
                Node inlineNode = this.getInlineNode(adNode);
                if (inlineNode != null) {
                    VastLogger.debug("This is inline VAST");
                    this.updateImpressions(inlineNode);
                    Node linear = this.getValidLinearNode(inlineNode);
                    if (linear != null) {
                        this.updateDuration(linear);
                        this.updateTrackers(linear);
                        this.updateLinearClickThrough(linear);
                        this.updateMediaFiles(linear);
                        // For version 2, inline extensions are read only when a playable Linear
                        // was found. A wrapper's extensions are read below in every case.
                        this.updateExtensions(inlineNode);
                    } else if (isJsVpaidPresent()) {
                        VastLogger.error("JS Vpaid present");
                    } else
                    {
                        VastLogger.error("No compatible linear node");
                        this.errorCode = 405;
                    }
                    this.updateAllCompanionNodes(inlineNode);
                } else {
                    VastLogger.error("Inline Node Absent");
                    this.errorCode = 300;
                }
            } else {
                VastLogger.debug("This is a wrapper");
                // The wrapper's onward URI replaces vastTagURI here, so the next pass of init
                // fetches it. Impressions, trackers, companions and extensions gathered from this
                // wrapper stay in the accumulated state.
                this.vastTagURI = this.getVastTagURI(wrapperNode);
                VastLogger.debug("VastTagURI: {}", this.vastTagURI);
                this.updateImpressions(wrapperNode);
                Node linear = this.getWrapperLinearNode(wrapperNode);
                if (linear != null) {
                    this.updateTrackers(linear);
                }
                this.updateAllCompanionNodes(wrapperNode);
                this.updateExtensions(wrapperNode);
                good_to_go = false;
            }
        } else {
            VastLogger.error("Ad element is absent");
            this.errorCode = 303;
            good_to_go = false;
        }
        return good_to_go;
    }

    /**
     * Same flow as version 2, with three differences. Icons and skip offset are read from the
     * inline Linear. A wrapper's icons are read instead of its extensions. And good_to_go is set
     * to true on every inline path.
     */
    private boolean processVastVersion3(int wrapperCount, Node document) {
        Node adNode = this.getAd(document);
        VastLogger.debug("AdNode: {}", adNode == null ? null : adNode.getTextContent());
        boolean good_to_go;
        if (adNode != null) {
            VastLogger.debug("Ad element is present");
            if (wrapperCount == 1) {
                this.updateAdID(adNode);
                VastLogger.debug("AD ID updated to: {}", this.adID);
            }
            Node wrapperNode = this.getWrapperNode(adNode);
            if (wrapperNode == null) {
                VastLogger.debug("This is inline VAST");
                Node inlineNode = this.getInlineNode(adNode);
                VastLogger.debug("Inline node: {}", inlineNode == null ? null : inlineNode.getTextContent());
                if (inlineNode != null) {
                    VastLogger.debug("This is inline VAST");
                    this.updateImpressions(inlineNode);
                    Node linear = this.getValidLinearNode(inlineNode);
                    VastLogger.debug("Supported linear node: {}", linear == null ? null : linear.getTextContent());
                    if (linear != null) {
                        this.getImageAd(linear);
                        this.updateDuration(linear);
                        // Runs after updateDuration because a percentage skipoffset is scaled by
                        // the parsed duration. For example, "25%" of a 40 s ad gives 10000 ms.
                        this.updateSkipOffset(linear);
                        this.updateTrackers(linear);
                        this.updateLinearClickThrough(linear);
                        this.updateMediaFiles(linear);
                        // Runs after updateSkipOffset, so a SkipOffset in the Tellalin extension
                        // overrides the Linear skipoffset attribute.
                        this.updateExtensions(inlineNode);
                    } else if (isJsVpaidPresent()) {
                        VastLogger.error("JS Vpaid present");
                    } else
                    {
                        VastLogger.error("No compatible linear node");
                        this.errorCode = 405;
                    }
                    this.updateAllCompanionNodes(inlineNode);
                } else {
                    VastLogger.error("Inline Node Absent");
                    this.errorCode = 300;
                }
                // True even when InLine or a playable Linear was missing. In those cases errorCode
                // is already nonzero, which also ends the loop.
                good_to_go = true;
            } else {
                VastLogger.debug("This is a wrapper");
                this.vastTagURI = this.getVastTagURI(wrapperNode);
                VastLogger.debug("VastTagURI: {}", this.vastTagURI);
                this.updateImpressions(wrapperNode);
                Node wrapperLinearNode = this.getWrapperLinearNode(wrapperNode);
                if (wrapperLinearNode != null) {
                    this.updateTrackers(wrapperLinearNode);
                }
                this.updateAllCompanionNodes(wrapperNode);
                // Wrapper icons are stored as well. A later inline getImageAd overwrites every key
                // except "creativeType", which it replaces only when its own complete icon carries
                // the attribute.
                this.getImageAd(wrapperLinearNode);
                good_to_go = false;
            }
        } else {
            VastLogger.error("Ad element is absent");
            this.errorCode = 303;
            good_to_go = false;
        }
        return good_to_go;
    }

    /**
     * Leaves adID unchanged, possibly null, when the Ad has no id attribute.
     */
    private void updateAdID(Node item) {
        if (item != null && item.getAttributes() != null && item.getAttributes().getNamedItem("id") != null) {
            this.adID = item.getAttributes().getNamedItem("id").getTextContent();
        }
    }

    /**
     * Adds one CompanionAd per Companion, in document order, under every Creative of the given
     * InLine or Wrapper. Companions from all documents of the chain end up in the same list.
     */
    private void updateAllCompanionNodes(Node node) {
        try {
            NodeList companionList = (NodeList) this.xPath.evaluate("Creatives/Creative/CompanionAds/Companion", node, XPathConstants.NODESET);
            for (int i = 0; i < companionList.getLength(); ++i) {
                Node companionNode = companionList.item(i);
                VastLogger.debug("Processing Companion Node: {}", companionNode.getTextContent());
                this.updateCompanion(companionNode);
            }
        } catch (XPathExpressionException ex) {
            VastLogger.error("Exception: ", ex);
        }
        if (VastLogger.isDebugEnabled()) {
            VastLogger.debug("Companion Ads: {}", this.companionAds);
        }
    }

    private void updateCompanion(Node companionNode) {
        // The constructor receives this instance so it can use the shared xPath and helper
        // methods.
        CompanionAd companionAd = new CompanionAd(companionNode, this);
        this.companionAds.add(companionAd);
    }

    /**
     * A missing Duration element gives a null string and therefore Duration.ZERO.
     */
    private void updateDuration(Node linear) {
        this.duration = getDurationFromString(this.getFirstElementValue("Duration", linear));
    }

    /**
     * Only the first Tellalin extension is read. Each field is overwritten only when its element is
     * present, so a later document keeps earlier values for elements it lacks. Cards are appended
     * and never replaced.
     */
    private void updateExtensions(Node document) {
        // Only the first Tellalin element across all Extension elements is read. Other extensions
        // are skipped.
        Node tellalin = this.getFirstElementNode("Extensions/Extension/Tellalin", document);

        if (tellalin != null) {
            NodeList nodeList = getNodeList("Cards/Card", tellalin);
            VastLogger.debug("CardNodes are {}", nodeList);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    VastLogger.debug("Media Node is {}", nodeList.item(i));
                    cards.add(new Card(nodeList.item(i), this));
                }
            }

            // A present vc element always overwrites vc, with the 0.0 default passed to
            // CommonUtils for text that does not parse.
            Node vcNode = this.getFirstElementNode("vc", tellalin);
            if (vcNode != null) {
                vc = CommonUtils.parseDoubleFromString(vcNode.getTextContent(), 0.0);
            }

            // Parsed like the skipoffset attribute. Because updateExtensions runs after
            // updateDuration in the inline path, a percentage here uses the ad's duration.
            Node skipOffsetNode = this.getFirstElementNode("SkipOffset", tellalin);
            if (skipOffsetNode != null) {
                this.updateSkipOffsetFromText(skipOffsetNode.getTextContent());
            }

            Node analyticsNode = this.getFirstElementNode("Analytics", tellalin);
            if (analyticsNode != null) {
                this.analytics = analyticsNode.getTextContent();
            }

            Node analyticsKeyNode = this.getFirstElementNode("AnalyticsKey", tellalin);
            if (analyticsKeyNode != null) {
                this.analyticsKey = analyticsKeyNode.getTextContent();
            }

            Node analyticsDataNode = this.getFirstElementNode("AnalyticsData", tellalin);
            if (analyticsDataNode != null) {
                this.analyticsData = analyticsDataNode.getTextContent();
            }

            Node nielsenKeyNode = this.getFirstElementNode("NielsenKey", tellalin);
            if (nielsenKeyNode != null) {
                this.nielsenKey = nielsenKeyNode.getTextContent();
            }

            Node nielsenUrlNode = this.getFirstElementNode("NielsenUrl", tellalin);
            if (nielsenUrlNode != null) {
                this.nielsenUrl = nielsenUrlNode.getTextContent();
            }

            Node nielsenCINode = this.getFirstElementNode("NielsenCI", tellalin);
            if (nielsenCINode != null) {
                this.nielsenCI = nielsenCINode.getTextContent();
            }

            Node nielsenCANode = this.getFirstElementNode("NielsenCA", tellalin);
            if (nielsenCANode != null) {
                this.nielsenCA = nielsenCANode.getTextContent();
            }

            Node nielsenPlacementIdNode = this.getFirstElementNode("NielsenPlacementId", tellalin);
            if (nielsenPlacementIdNode != null) {
                this.nielsenPlacementId = nielsenPlacementIdNode.getTextContent();
            }

            Node nielsenCreativeIdNode = this.getFirstElementNode("NielsenCreativeId", tellalin);
            if (nielsenCreativeIdNode != null) {
                this.nielsenCreativeId = nielsenCreativeIdNode.getTextContent();
            }
            Node viewabilityActionNode = this.getFirstElementNode("ViewabilityAction", tellalin);
            if (viewabilityActionNode != null) {
                this.viewabilityAction = viewabilityActionNode.getTextContent();
            }

            Node extraActionsNode = this.getFirstElementNode("ExtraActions", tellalin);
            if (extraActionsNode != null) {
                this.extraActions = extraActionsNode.getTextContent();
            }
            Node invalidCachedOfferIdsNode = this.getFirstElementNode("InvalidCachedOfferIds", tellalin);
            if (invalidCachedOfferIdsNode != null) {
                this.invalidCachedOfferIds = invalidCachedOfferIdsNode.getTextContent();
            }
            Node gratificationInfoNode = this.getFirstElementNode("GratificationInfo", tellalin);
            if (gratificationInfoNode != null) {
                this.gratificationInfo = gratificationInfoNode.getTextContent();
            }
            Node gratificationTimeNode = this.getFirstElementNode("GratificationTime", tellalin);
            if (gratificationTimeNode != null) {
                this.gratificationTime = gratificationTimeNode.getTextContent();
            }
            Node webViewBaseUrlNode = this.getFirstElementNode("WebViewBaseUrl", tellalin);
            if (webViewBaseUrlNode != null) {
                this.webViewBaseUrl = webViewBaseUrlNode.getTextContent();
            }
            Node comscoreCampaignIdNode = this.getFirstElementNode("ComscoreCampaignId", tellalin);
            if (comscoreCampaignIdNode != null) {
                this.comscoreCampaignId = comscoreCampaignIdNode.getTextContent();
            }
            Node comscoreCreativeIdNode = this.getFirstElementNode("ComscoreCreativeId", tellalin);
            if (comscoreCreativeIdNode != null) {
                this.comscoreCreativeId = comscoreCreativeIdNode.getTextContent();
            }
            Node comscorePlacementIdNode = this.getFirstElementNode("ComscorePlacementId", tellalin);
            if (comscorePlacementIdNode != null) {
                this.comscorePlacementId = comscorePlacementIdNode.getTextContent();
            }
        }
    }

    /**
     * Creates the "Impression" list on first use and appends each non-blank Impression text. Blank
     * entries are dropped, and duplicates across documents are kept.
     */
    private void updateImpressions(Node document) {
        try {
            List<String> imp = this.trackers.get("Impression");
            if (imp == null) {
                imp = new ArrayList<String>();
                this.trackers.put("Impression", imp);
            }
            NodeList impNodes = (NodeList) this.xPath.evaluate("Impression", document, XPathConstants.NODESET);
            for (int i = 0; i < impNodes.getLength(); ++i) {
                String val = impNodes.item(i).getTextContent();
                if (StringUtils.isNotBlank(val)) {
                    imp.add(val);
                }
            }
            VastLogger.debug("Impressions: {}", imp);
        } catch (XPathExpressionException ex) {
            VastLogger.error("Exception: ", ex);
        }
    }

    /**
     * Overwritten on each call, so the inline Linear's value wins. The field becomes null when
     * that Linear has no ClickThrough.
     */
    private void updateLinearClickThrough(Node linear) {
        this.clickThrough = this.getFirstElementValue("VideoClicks/ClickThrough", linear);
        VastLogger.debug("Click Through: {}", this.clickThrough);
    }

    /**
     * Both passes write by position from index 0. For example, two mp4 files and one x-mp4 file
     * give the list [x-mp4, mp4 #2], because the x-mp4 file replaces index 0.
     */
    private void updateMediaFiles(Node linear) {
        try {
            NodeList nodeList = (NodeList) this.xPath.evaluate("MediaFiles/MediaFile[@type=\"video/mp4\"]", linear, XPathConstants.NODESET);
            VastLogger.debug("MediaNodes are {}", nodeList);
            for (int i = 0; i < nodeList.getLength(); ++i) {
                VastLogger.debug("Media Node is {}", nodeList.item(i));
                this.addOrSetMediaFile(nodeList.item(i), i);
            }

            nodeList = (NodeList) this.xPath.evaluate("MediaFiles/MediaFile[@type=\"video/x-mp4\"]", linear, XPathConstants.NODESET);
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node x = nodeList.item(i);
                // This changes the text in the parsed DOM itself, removing every line break and
                // space from the URL before MediaFile copies it.
                x.setTextContent(StringUtils.replaceEach(x.getTextContent(), SEARCH_STR, REPLACE_STR));
                this.addOrSetMediaFile(x, i);
            }

        } catch (XPathExpressionException ex) {
            VastLogger.error("Exception: ", ex);
        }
        if (VastLogger.isDebugEnabled()) {
            VastLogger.debug("Media Files: {}", this.mediaFiles);
        }
    }

    /**
     * Leaves skipOffsetMillis unchanged when the Linear has no skipoffset attribute.
     */
    private void updateSkipOffset(Node linear) {
        Node skip = linear.getAttributes() == null ? null : linear.getAttributes().getNamedItem("skipoffset");
        if (skip != null) {
            this.updateSkipOffsetFromText(skip.getTextContent());
        }
    }

    /**
     * A blank string gives 0. A trailing "%" scales the number by getDurationSeconds, so "50%" of
     * a 30 s ad gives 15000 ms. Otherwise the string is split on ':' and '.' like a duration:
     * "00:00:05.250" gives 5000 ms because the fraction is dropped, and fewer than three parts
     * gives 0.
     */
    private void updateSkipOffsetFromText(String offset) {
        if (StringUtils.isBlank(offset)) {
            this.skipOffsetMillis = (double) Duration.ZERO.toMillis();
        } else if (offset.endsWith("%")) {
            this.skipOffsetMillis = (CommonUtils.parseDoubleFromString(offset.substring(0, offset.length() - 1), 0.0) * this.getDurationSeconds() / 100.0 * 1000.0);
        } else {
            String[] parts = offset.split(":|\\.");
            if (parts.length < 3) {
                this.skipOffsetMillis = (double) Duration.ZERO.toMillis();
            } else {
                this.skipOffsetMillis = (double) Duration.ofHours(CommonUtils.parseLongFromString(parts[0], 0L)).plusMinutes(CommonUtils.parseLongFromString(parts[1], 0L)).plusSeconds(CommonUtils.parseLongFromString(parts[2], 0L)).toMillis();
            }
        }
    }

    /**
     * Appends tracking URLs from one Linear to the shared trackers map. Wrapper and inline
     * trackers for the same event end up in one list, in chain order.
     */
    private void updateTrackers(Node linear) {
        try {
            NodeList trackingEvents = (NodeList) this.xPath.evaluate("TrackingEvents/Tracking", linear, XPathConstants.NODESET);
            for (int trackerCount = 0; trackerCount < trackingEvents.getLength(); ++trackerCount) {
                Node item = trackingEvents.item(trackerCount);
                // Expects an event attribute on every Tracking element. Repeated events append to
                // the same list in document order.
                String eventName = item.getAttributes().getNamedItem("event").getTextContent();
                VastLogger.debug("Node event: {}", eventName);
                if (this.trackers.get(eventName) == null) {
                    this.trackers.put(eventName, new ArrayList<String>());
                }
                this.trackers.get(eventName).add(item.getTextContent());
            }
            // Click tracking URLs are collected under a single key
            if(this.trackers.get("ClickTracking")==null){
                this.trackers.put("ClickTracking",new ArrayList<String>());
            }
            NodeList clicks = (NodeList) this.xPath.evaluate("VideoClicks/ClickTracking", linear, XPathConstants.NODESET);
            for(int i=0; i<clicks.getLength(); i++) {
                String clickTracking = clicks.item(i).getTextContent();
                // Empty strings are skipped here, but whitespace-only ones are kept. Impressions,
                // by contrast, drop blank text.
                if(StringUtils.isNotEmpty(clickTracking)) {
                    this.trackers.get("ClickTracking").add(clickTracking);
                    VastLogger.debug("Click Tracking: {}", clickTracking);
                }
            }
        } catch (XPathExpressionException ex) {
            VastLogger.error("Exception: ", ex);
        }
        if (VastLogger.isDebugEnabled()) {
            VastLogger.debug("Trackers: {}", this.trackers);
        }
    }

    public String getAdID() {
        return this.adID;
    }

    public String getAnalytics() {
        return analytics;
    }

    public String getAnalyticsData() {
        return analyticsData;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public double getBid() {
        return this.bid;
    }

    /**
     * Returns the live list, so a caller's changes affect this ad. The same holds for the other
     * list and map getters.
     */
    public List<Card> getCards() {
        return cards;
    }

    public String getClickThrough() {
        return this.clickThrough;
    }

    public List<CompanionAd> getCompanionAds() {
        return this.companionAds;
    }

    public String getComscoreCampaignId() {
        return comscoreCampaignId;
    }

    public String getComscoreCreativeId() {
        return comscoreCreativeId;
    }

    public String getComscorePlacementId() {
        return comscorePlacementId;
    }

    /**
     * Whole seconds only. Gives 0 until updateDuration has set duration for an inline Linear.
     */
    public double getDurationSeconds() {
        return this.duration == null ? 0.0 : this.duration.getSeconds();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getExtraActions() {
        return extraActions;
    }

    /**
     * Returns the first node that the expression matches from root, or null when nothing matches
     * or evaluation throws. Any exception is caught and logged, including the one thrown when init
     * has not created xPath.
     */
    public Node getFirstElementNode(String expression, Node root) {
        Node n = null;
        try {
            NodeList node_list = (NodeList) this.xPath.evaluate(expression, root, XPathConstants.NODESET);
            if (node_list != null && node_list.getLength() > 0) {
                n = node_list.item(0);
            }
        } catch (Exception ex) {
            VastLogger.error("Exception: ", ex);
        }
        return n;
    }

    /**
     * Like getFirstElementNode but returns the node's text content. Null means no match, while an
     * empty string means an empty element or attribute.
     */
    public String getFirstElementValue(String expression, Node root) {
        String value = null;
        try {
            NodeList node_list = (NodeList) this.xPath.evaluate(expression, root, XPathConstants.NODESET);
            if (node_list != null && node_list.getLength() > 0) {
                VastLogger.debug("First element value: {}", node_list.item(0).getTextContent());
                value = node_list.item(0).getTextContent();
            }
        } catch (Exception ex) {
            VastLogger.error("Exception: ", ex);
        }
        return value;
    }

    public String getGratificationInfo() {
        return gratificationInfo;
    }

    public String getGratificationTime() {
        return gratificationTime;
    }

    public Map<String, String> getIconMap() {
        return this.iconMap;
    }

    public String getInvalidCachedOfferIds() {
        return invalidCachedOfferIds;
    }

    /**
     * Builds a new page on each call from the current vastTagURI, so it must be called after init.
     */
    public String getJsVpaidMedia(Boolean http, Boolean showCloseButton, String posterImage) {
        return this.getVideoWAPView(http, showCloseButton, posterImage);
    }

    public List<MediaFile> getMediaFiles() {
        return this.mediaFiles;
    }

    public String getNielsenCA() {
        return nielsenCA;
    }

    public String getNielsenCI() {
        return nielsenCI;
    }

    public String getNielsenCreativeId() {
        return nielsenCreativeId;
    }

    public String getNielsenKey() {
        return nielsenKey;
    }

    public String getNielsenPlacementId() {
        return nielsenPlacementId;
    }

    public String getNielsenUrl() {
        return nielsenUrl;
    }

    /**
     * A Double in milliseconds, never null through the shown code.
     */
    public Double getSkipOffsetMillis() {
        return this.skipOffsetMillis;
    }

    public Map<String, List<String>> getTrackers() {
        return this.trackers;
    }

    public double getVc() {
        return vc;
    }

    public String getViewabilityAction() {
        return viewabilityAction;
    }

    public String getWebViewBaseUrl() {
        return webViewBaseUrl;
    }

    public boolean isFlashVpaidPresent() {
        return this.flashVpaidPresent;
    }

    public boolean isJsVpaidPresent() {
        return this.jsVpaidPresent;
    }

    /**
     * Each pass reads one document: fetched when vastTagURI starts with "http", otherwise used as
     * XML text. The loop repeats only while a wrapper was handled, errorCode is still 0 and
     * wrapperCount is at most 5.
     */
    public void init(String vastRequest, RequestUtils requestUtils) {
        int wrapperCount = 0;
        try {
            DocumentBuilder documentBuilder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
            // A parser configuration failure returns before any parsing, leaving errorCode at 0
            // and every field empty.
            this.documentBuilder = documentBuilder;
            this.xPath = X_PATH_FACTORY.newXPath();
        } catch (ParserConfigurationException ex) {
            VastLogger.error("Could not initialize the document builder factory!!");
            return;
        }
        this.vastTagURI = vastRequest;
        boolean good_to_go;
        do {
            good_to_go = true;
            ++wrapperCount;
            String vastText;
            if (this.vastTagURI != null && this.vastTagURI.startsWith("http")) {
                vastText = requestUtils.reqGet(this.vastTagURI);
            } else {
                vastText = this.vastTagURI;
            }
            // Covers a fetch that returned null or "" and a wrapper with no VASTAdTagURI. The
            // break skips the 302 check with errorCode 301.
            if (StringUtils.isEmpty(vastText)) {
                VastLogger.error("Empty url content");
                this.errorCode = 301;
                break;
            }
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                // The text is converted back to UTF-8 bytes so the parser reads it from memory;
                // the stream is closed in the finally block.
                byteArrayInputStream = new ByteArrayInputStream(vastText.getBytes(Constants.UTF_8));
                Element documentElement = documentBuilder.parse(byteArrayInputStream).getDocumentElement();
                Node vastNode = this.getVastNode(documentElement);
                Optional<Double> vastVersion;
                if (vastNode == null) {
                    VastLogger.error("XML is not VAST");
                    this.errorCode = 101;
                } else {
                    VastLogger.debug("VAST element is present");
                    vastVersion = this.getVastVersion(vastNode);
                    if (vastVersion.isPresent()) {
                        VastLogger.debug("vast version ---- {}", vastVersion.get());
                        // Only the integer part of the version selects a handler. For example,
                        // "2.0" runs processVastVersion2, "3.0" runs processVastVersion3, and
                        // "4.0" or "1.0" sets 102.
                        switch (vastVersion.get().intValue()) {
                            case 3: {
                                good_to_go = this.processVastVersion3(wrapperCount, documentElement);
                                break;
                            }
                            case 2: {
                                good_to_go = this.processVastVersion2(wrapperCount, documentElement);
                                break;
                            }
                            default: {
                                VastLogger.error("incompatible vast version");
                                this.errorCode = 102;
                                break;
                            }
                        }
                    } else {
                        VastLogger.error("version is absent");
                        this.errorCode = 102;
                    }
                }
            } catch (SAXException ex) {
                VastLogger.error("Exception: ", ex);
                this.errorCode = 100;
            } catch (IOException ex) {
                VastLogger.error("Exception: ", ex);
                this.errorCode = 100;
            } finally {
                if (byteArrayInputStream != null) {
                    try {
                        byteArrayInputStream.close();
                    } catch (IOException ioe) {
                        VastLogger.error("Could not close input stream", ioe);
                    }
                }
            }
            // Traced chain: wrappers at passes 1 to 5 each continue. Pass 6 still runs; if it is
            // inline the loop ends normally, and if it is another wrapper wrapperCount is 6, the
            // loop breaks and 302 is set below. So at most six documents are parsed.
            if (wrapperCount <= 5 && !good_to_go && this.errorCode == 0) {
                continue;
            }
            break;
        } while (true);
        // The chain ended on a wrapper with no error, so the last document is past the limit.
        if (wrapperCount > MAX_WRAPPER_REDIRECTS && !good_to_go && this.errorCode == 0) {
            this.errorCode = 302;
        }
    }

    /**
     * One Companion element's attributes, static resource, alt text, tracking URLs and click URLs.
     * Missing integer attributes stay 0, and missing strings stay null.
     */
    public static class CompanionAd implements Serializable {
        private Map<String, List<String>> trackingEvents = new HashMap<String, List<String>>();
        private List<String> companionClickTrackingList = new ArrayList<String>();
        private int id;
        private int width;
        private int height;
        private int expandedWidth;
        private int expandedHeight;
        private String staticResource;
        private String creativeType;
        private String altText;
        private String CompanionClickThrough;

        public CompanionAd(Node companionNode, VastAd ad) {
            NamedNodeMap attributes = companionNode.getAttributes();
            // Attribute names are matched case-insensitively against the list. Each present
            // attribute is parsed with a default of 0 when it is not a number.
            for (String att : COMPANION_ATTRIBUTES) {
                Node attributeNode = attributes.getNamedItem(att);
                VastLogger.debug("Attribute Value: {}", attributeNode == null ? null : attributeNode.getTextContent());
                if (attributeNode != null) {
                    if ("id".equalsIgnoreCase(att)) {
                        this.id = CommonUtils.parseIntegerFromString(attributeNode.getTextContent(), 0);
                    } else if ("width".equalsIgnoreCase(att)) {
                        this.width = CommonUtils.parseIntegerFromString(attributeNode.getTextContent(), 0);
                    } else if ("height".equalsIgnoreCase(att)) {
                        this.height = CommonUtils.parseIntegerFromString(attributeNode.getTextContent(), 0);
                    } else if ("expandedWidth".equalsIgnoreCase(att)) {
                        this.expandedWidth = CommonUtils.parseIntegerFromString(attributeNode.getTextContent(), 0);

                    } else if ("expandedHeight".equalsIgnoreCase(att)) {
                        this.expandedHeight = CommonUtils.parseIntegerFromString(attributeNode.getTextContent(), 0);

                    }
                }
            }

            try {
                // Only the first StaticResource is read. creativeType stays null when that element
                // lacks the attribute.
                Node staticResourceNode = (Node) ad.xPath.evaluate("StaticResource", companionNode, XPathConstants.NODE);
                if (staticResourceNode != null) {
                    this.staticResource = staticResourceNode.getTextContent();
                    if (staticResourceNode.getAttributes() != null && staticResourceNode.getAttributes().getNamedItem("creativeType") != null) {
                        this.creativeType = staticResourceNode.getAttributes().getNamedItem("creativeType").getTextContent();
                    }
                }
            } catch (XPathExpressionException ex) {
                VastLogger.error("Exception: ", ex);
            }

            String altText = ad.getFirstElementValue("AltText", companionNode);
            if (altText != null) {
                this.altText = altText;
            }

            try {
                NodeList trackingEvents = (NodeList) ad.xPath.evaluate("TrackingEvents/Tracking", companionNode, XPathConstants.NODESET);
                for (int trackingCounter = 0; trackingCounter < trackingEvents.getLength(); ++trackingCounter) {
                    Node item = trackingEvents.item(trackingCounter);
                    // Expects an event attribute on each Tracking element. Repeated events collect
                    // in one list.
                    String eventName = item.getAttributes().getNamedItem("event").getTextContent();
                    if (this.trackingEvents.get(eventName) == null) {
                        this.trackingEvents.put(eventName, new ArrayList<String>());
                    }
                    this.trackingEvents.get(eventName).add(item.getTextContent());
                }
            } catch (XPathExpressionException ex) {
                VastLogger.error("Exception: ", ex);
            }

            String compClickThroughVal = ad.getFirstElementValue("CompanionClickThrough", companionNode);
            if (compClickThroughVal != null) {
                this.CompanionClickThrough = compClickThroughVal;
            }

            // Only the first CompanionClickTracking is stored, so the list holds at most one URL.
            String compClickTrackingVal = ad.getFirstElementValue("CompanionClickTracking", companionNode);
            if (compClickTrackingVal != null) {
                this.companionClickTrackingList.add(compClickTrackingVal);
            }
        }

        public String getAltText() {
            return this.altText;
        }

        public String getCompanionClickThrough() {
            return this.CompanionClickThrough;
        }

        public List<String> getCompanionClickTrackingList() {
            return this.companionClickTrackingList;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public int getExpandedHeight() {
            return this.expandedHeight;
        }

        public int getExpandedWidth() {
            return this.expandedWidth;
        }

        public int getHeight() {
            return this.height;
        }

        public int getId() {
            return this.id;
        }

        public String getStaticResource() {
            return this.staticResource;
        }

        public Map<String, List<String>> getTrackingEvents() {
            return this.trackingEvents;
        }

        public int getWidth() {
            return this.width;
        }
    }

    /**
     * One MediaFile element copied into strings. The URL is the element's text content, taken
     * after any whitespace removal done by updateMediaFiles.
     */
    public static class MediaFile implements Serializable {
        private String path;
        private String delivery;
        private String type;
        private String bitrate;
        private String width;
        private String height;
        private Boolean scalable;
        private Boolean maintainAspectRatio;

        MediaFile(Node n) {
            this.path = n.getTextContent();
            NamedNodeMap attributes = n.getAttributes();
            if (attributes.getNamedItem("delivery") != null) {
                this.delivery = attributes.getNamedItem("delivery").getTextContent();
            }
            // type, width and height are read without a presence check, while delivery, bitrate,
            // scalable and maintainAspectRatio stay null when absent.
            this.type = attributes.getNamedItem("type").getTextContent();
            if (attributes.getNamedItem("bitrate") != null) {
                this.bitrate = attributes.getNamedItem("bitrate").getTextContent();
            }
            this.width = attributes.getNamedItem("width").getTextContent();
            this.height = attributes.getNamedItem("height").getTextContent();
            if (attributes.getNamedItem("scalable") != null) {
                // Boolean.parseBoolean gives true only for "true" in any case. "1" or "yes" give
                // false.
                this.scalable = Boolean.parseBoolean(attributes.getNamedItem("scalable").getTextContent());
            }
            if (attributes.getNamedItem("maintainAspectRatio") != null) {
                this.maintainAspectRatio = Boolean.parseBoolean(attributes.getNamedItem("maintainAspectRatio").getTextContent());
            }
        }

        public String getBitrate() {
            return this.bitrate;
        }

        public String getDelivery() {
            return this.delivery;
        }

        public String getHeight() {
            return this.height;
        }

        public Boolean getMaintainAspectRatio() {
            return this.maintainAspectRatio;
        }

        public String getPath() {
            return this.path;
        }

        public Boolean getScalable() {
            return this.scalable;
        }

        public String getType() {
            return this.type;
        }

        public String getWidth() {
            return this.width;
        }
    }

    /**
     * One Card element from the Tellalin extension. String fields default to "" and lists to empty
     * rather than null, unlike CompanionAd.
     */
    public static class Card implements Serializable {
        private String url;
        private String creativeType;
        private List<String> clickTracking;
        private String clickThrough;
        private List<String> viewTracking;
        private String customData;
        private HashMap<String, List<String>> trackers;
        private String id;
        private Duration duration;
        private Duration offset;

        Card(Node cardNode, VastAd ad) {
            this.url = "";
            this.creativeType = "";
            this.clickTracking = new ArrayList<String>();
            this.clickThrough = "";
            this.viewTracking = new ArrayList<String>();
            this.customData = "";
            this.trackers = new HashMap<String, List<String>>();
            NamedNodeMap attributes = cardNode.getAttributes();
            // id, duration and offset attributes are read without a presence check. Durations use
            // getDurationFromString, so "00:00:10" gives 10 s and a malformed value gives zero.
            this.id = attributes.getNamedItem("id").getNodeValue();
            this.duration = getDurationFromString(attributes.getNamedItem("duration").getNodeValue());
            this.offset = getDurationFromString(attributes.getNamedItem("offset").getNodeValue());

            Node staticResource = ad.getFirstElementNode("StaticResource", cardNode);
            if (staticResource != null) {
                this.url = staticResource.getTextContent();
                // A StaticResource sets creativeType to "image" only when it has a creativeType
                // attribute, whatever that attribute's value is. HTMLResource is consulted only
                // when there is no StaticResource.
                if (staticResource.getAttributes().getNamedItem("creativeType") != null) {
                    this.creativeType = "image";
                }
            } else {
                Node htmlResource = ad.getFirstElementNode("HTMLResource", cardNode);
                if (htmlResource != null) {
                    this.url = htmlResource.getTextContent();
                    this.creativeType = "html";
                }
            }
            Node cardClicks = ad.getFirstElementNode("CardClicks", cardNode);
            if (cardClicks != null) {
                Node cardClickThrough = ad.getFirstElementNode("CardClickThrough", cardClicks);
                if (cardClickThrough != null) {
                    this.clickThrough = cardClickThrough.getTextContent();
                }
                // Every CardClickTracking inside the first CardClicks is kept, but only the first
                // CardClickThrough.
                NodeList nodeList = ad.getNodeList("CardClickTracking", cardClicks);
                if (nodeList != null) {
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        this.clickTracking.add(nodeList.item(j).getTextContent());
                    }
                }
            }
            NodeList cardViewTrackingNodes = ad.getNodeList("CardViewTracking", cardNode);
            if (cardViewTrackingNodes != null) {
                for (int i = 0; i < cardViewTrackingNodes.getLength(); i++) {
                    this.viewTracking.add(cardViewTrackingNodes.item(i).getTextContent());
                }
            }

            Node customData = ad.getFirstElementNode("CustomData", cardNode);
            if (customData != null) {
                this.customData = customData.getTextContent();
            }

            NodeList trackingNodes = ad.getNodeList("TrackingEvents/Tracking", cardNode);

            String event;
            if (trackingNodes != null) {
                for (int i = 0; i < trackingNodes.getLength(); i++) {
                    String value = trackingNodes.item(i).getTextContent();
                    NamedNodeMap nnm = trackingNodes.item(i).getAttributes();
                    // Tracking elements without an event attribute are grouped under the
                    // empty-string key rather than dropped.
                    if (nnm.getNamedItem("event") != null) {
                        event = nnm.getNamedItem("event").getTextContent();
                    } else {
                        event = "";
                    }
                    List<String> trackerList = this.trackers.get(event);
                    if (trackerList == null) {
                        this.trackers.put(event, new ArrayList<>(Collections.singletonList(value)));
                    } else {
                        trackerList.add(value);
                    }
                }
            }
        }

        public String getClickThrough() {
            return this.clickThrough;
        }

        public List<String> getClickTracking() {
            return this.clickTracking;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public String getCustomData() {
            return this.customData;
        }

        public Duration getDuration() {
            return this.duration;
        }

        public String getId() {
            return this.id;
        }

        public Duration getOffset() {
            return this.offset;
        }

        public HashMap<String, List<String>> getTrackers() {
            return this.trackers;
        }

        public String getUrl() {
            return this.url;
        }

        public List<String> getViewTracking() {
            return this.viewTracking;
        }

        @Override
        public String toString() {
            return "Card{" +
                    "id='" + id + '\'' +
                    ", duration=" + duration +
                    ", offset=" + offset +
                    ", url='" + url + '\'' +
                    ", creativeType='" + creativeType + '\'' +
                    ", clickTracking=" + clickTracking +
                    ", clickThrough='" + clickThrough + '\'' +
                    ", viewTracking=" + viewTracking +
                    ", customData='" + customData + '\'' +
                    ", trackers=" + trackers +
                    '}';
        }
    }

    /**
     * Holds the HTML template that getVideoWAPView fills. The {{...}} markers are the placeholders
     * it replaces, and the page's script calls an Android bridge or window.external.notify to
     * signal close and completion.
     */
    public static class VpaidMedia implements Serializable  {

        private static String html;

        static {
            // Built once in the static initializer and never changed afterwards. getHtml always
            // returns the same template string.
            html =
                    "<html>" +
                            "    <head>" +
                            "        <meta charset=\"utf-8\" />" +
                            "        <title>Ad Video</title>";
            html += "            <link href=\"{{VIDEO_JS_BASE}}/video-js.css\" rel=\"stylesheet\">"
                    + "            <script src=\"{{VIDEO_JS_BASE}}/video.dev.js\" type=\"text/javascript\"></script>"
                    + "            <link href=\"{{VIDEO_JS_BASE}}/vpaid/videojs.vast.vpaid.min.css\" rel=\"stylesheet\">" +
                    "            <script src=\"{{VIDEO_JS_BASE}}/vpaid/videojs_4.vast.vpaid.js\"></script>";


            html +=
                    "        <script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.12.0/jquery.min.js\"></script>" +
                            "        <script type=\"text/javascript\">" +
                            "                window.name = \"tellalin_video_window\";" +
                            "                console.log(window.name);" +
                            "        </script>";
            // Replaced with the close-handler script, or with "" when no close button is wanted.
            html += "{{showCloseButtonJS}}";
            // Replaced with the requestVASTXML script when inline XML is used, or with "" when a
            // tag URL is used.
            html += "{{isEmptyURLJS}}";
            html +=
                    "        <style type=\"text/css\">" +
                            "        .description {" +
                            "            background-color: #eee;" +
                            "            border: 1px solid #777;" +
                            "            padding: 10px;" +
                            "            font-size: .8em;" +
                            "            line-height: 1.5em;" +
                            "            font-family: Verdana, sans-serif;" +
                            "        }" +
                            "        .example-video-container {" +
                            "            display: inline-block;" +
                            "        }" +
                            "        #close {" +
                            "            display: block;" +
                            "            position: fixed;" +
                            "            width: 30px;" +
                            "            height: 30px;" +
                            "            top: 2px;" +
                            "            right: 2px;" +
                            "            background: url(http://icons.iconarchive.com/icons/kyo-tux/delikate/512/Close-icon.png);" +
                            "            background-size: 100% 100%;" +
                            "            background-repeat: no-repeat;" +
                            "            z-index: 1000000;" +
                            "        }" +
                            "        </style>" +
                            "    </head>" +
                            "    <body>";
            html += "{{closeButtonHtml}}";
            // In data-setup the template writes "{" followed by {{vastClient}}, so the inserted
            // "adTagUrl" or "adTagXML" pair becomes the first member of the vastClient object.
            // That text must therefore stay valid JSON inside a single-quoted attribute.
            html += "            <div class=\"tellalin-video-container\" id=\"tellalin-video-container\" style=\"opacity: 100\">" +
                    "                <video name=\"tellalin-video\" id=\"tellalin-video\" class=\"video-js vjs-default-skin vjs-fullscreen\" autoplay controls preload=\"auto\"" +
                    "                poster=\"{{videoWapBackgroundImage}}\"" +
                    "                data-setup='{\"plugins\": {\"vastClient\":{{{vastClient}},\"adsCancelTimeout\":200000,\"adsEnabled\":true,\"vpaidFlashLoaderPath\": \"{{VIDEO_JS_BASE}}/vpaid/VPAIDFlash.swf\"}}}'>";

            html += "                    <source src=\"{{VIDEO_JS_BASE}}/loading.mp4\" type='video/mp4' />";

            // tellalinOnComplete notifies the host through the Android bridge's
            // gratifyInterstitial when it exists, and otherwise through window.external.notify.
            html += "                    <source src=\"http://video-js.zencoder.com/oceans-clip.webm\" type='video/webm' />" +
                    "                    <source src=\"http://video-js.zencoder.com/oceans-clip.ogv\" type='video/ogg' />" +
                    "                    <p>Video Playback Not Supported</p>" +
                    "                </video>" +
                    "            </div>" +
                    "<script>" +
                    "                function tellalinOnComplete() {\n" +
                    "                    if (typeof(Android) != \"undefined\" && Android.gratifyInterstitial) {\n" +
                    "                        Android.gratifyInterstitial();\n" +
                    "                    }else{\n" +
                    "                        if(window && window.external && window.external.notify) {\n" +
                    "                            window.external.notify(\"gratifyInterstitial\");\n" +
                    "                        }\n" +
                    "                    }\n" +
                    "                }" +
                    "</script>" +
                    "    </body>" +
                    "</html>";
        }

        public static String getHtml() {
            return html;
        }
    }

    static {
        // Runs after the field initializers above it, so DOCUMENT_BUILDER_FACTORY already exists.
        // EMPTY_VAST_AD is created last and does not call init.
        X_PATH_FACTORY = XPathFactory.newInstance();
        COMPANION_ATTRIBUTES = Arrays.asList("id", "width", "height", "expandedWidth", "expandedHeight");
        EMPTY_VAST_AD = new VastAd(303);
    }

}
