package in.co.cc.nsdk.model.appconfig;

/**
 * Extra data an ad entry may carry; nothing reads any of it yet.
 */
public class AdMeta {
}
