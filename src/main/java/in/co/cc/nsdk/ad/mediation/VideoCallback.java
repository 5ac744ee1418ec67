/*
 * One method per video ad step: request sent, download completed, shown, started, skipped,
 * finished or completed, closed, and errors, all given the same kind of event map.
 */
package in.co.cc.nsdk.ad.mediation;

import java.util.HashMap;

/**
 * The host's video events from MediationManager, whichever network sent them. Each gets the
 * network's event map (Ad Network, Ad type, Action, ...), which is reused for the next event, so
 * copy it to keep it.
 */
public interface VideoCallback {
    void onShowVideo(HashMap<String, String> ad);
    void onAdRequestSend(HashMap<String, String> ad);
    void onDownloadCompleted(HashMap<String, String> ad);
    void onAdStarted(HashMap<String, String> ad);
    void onClosed(HashMap<String, String> ad);
    void onAdFinished(HashMap<String, String> ad);
    void onErrorReceived(HashMap<String, String> ad);
    void onAdCompleted(HashMap<String, String> ad);
    void onAdSkipped(HashMap<String, String> ad);
}
