package in.co.cc.nsdk.ad;

/**
 * The ad an AdCallback event concerns. AdCallback only passes it on, so it holds nothing yet.
 */
public class AdInfo {
}
