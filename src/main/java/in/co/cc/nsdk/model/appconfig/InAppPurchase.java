package in.co.cc.nsdk.model.appconfig;

/**
 * A section of the app config that nothing reads yet; Gson skips its keys.
 */
public class InAppPurchase {
}
