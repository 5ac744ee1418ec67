// Stand-in for Nexage SourceKit MRAID (the SDK calls a customised fork that is not served): the native
// features a creative asks for through "mraid://" links.
package org.nexage.sourcekit.mraid;

public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureOpenCamera();

    void mraidNativeFeatureOpenIntent(String intent);

    void mraidNativeFeaturePlayAudio(String url);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureSendMail(String url);

    void mraidNativeFeatureSendSms(String url);

    void mraidNativeFeatureStorePicture(String url);

    void mraidNativeFeatureSetLocationProperties(double accuracy, double interval);

    void mraidNativeFeatureSetTiltProperties(double interval, double sensitivity);

    void mraidNativeFeatureSetHeadingProperties(double interval, double sensitivity);

    void mraidNativeFeatureSetShakeProperties(double intensity, double interval);
}
