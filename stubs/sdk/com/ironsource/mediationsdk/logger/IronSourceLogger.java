// Stand-in for IronSource's IronSourceLogger (an ad service, not rebuilt): only the tags of its log lines; the
// stand-in logs its API calls under API.
package com.ironsource.mediationsdk.logger;

public final class IronSourceLogger {
    private IronSourceLogger() {
    }

    public enum IronSourceTag {
        API
    }
}
