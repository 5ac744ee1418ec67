/*
 * Holds the settings for one ad request: the screen (zone) name, whether it is rewarded, the ad
 * format, and the skip, mute, back-button and skip-confirmation texts that a player reads. The
 * no-argument constructor gives every field a default. The two-argument constructor and every
 * String setter overwrite a default only when TellalinAdManager.isValidString accepts the new
 * value, so a rejected value leaves the earlier one in place. Instances are Serializable so they
 * can travel as Intent extras; TellalinInterstitialActivity reads one under KEY_AdConfig. equals
 * and hashCode compare on screen name, rewarded flag and format, and clone gives each caller its
 * own copy.
 */
package com.app.pokktsdk;

import android.support.annotation.Keep;

import com.app.pokktsdk.enums.AdFormat;
import com.app.pokktsdk.util.TellalinAdManager;

import java.io.Serializable;

/**
 * AdConfig contains video configuration information for a playing video.
 * 
 */
@Keep
public class AdConfig implements Serializable,Cloneable
{
	/**
	 * Stream version for serialized instances. An object written with a different value fails to
	 * deserialize with InvalidClassException, so change it only when the serialized field layout
	 * changes in an incompatible way.
	 */
	private static final long serialVersionUID = 5L;
	private String screenName;
	private boolean isRewarded ;
	private boolean shouldAllowSkip;
	private boolean backButtonDisabled ;
    private boolean shouldAllowMute;
	/**
	 * Seconds to wait before SKIP becomes available, as setDefaultSkipTime describes. It is 0 by
	 * default and its setter does no range check, so a negative value is stored as given.
	 */
	private int defaultSkipTime;
	private String skipConfirmMessage;
	private boolean shouldSkipConfirm ;
	/**
	 * The default skip timer text carries a ## marker, and the default incentive text starts with
	 * a space. Replacements go through isValidString like the other String setters.
	 */
	private String skipTimerMessage, incentiveMessage;
    private String skipConfirmYesLabel , skipConfirmNoLabel;
    /**
     * Decides how equals compares: two BANNER configs compare by screen name alone. It defaults to
     * VIDEO, and setAdFormat stores whatever it is given without a check.
     */
    private AdFormat adFormat;

	/**
	 * Empty Constructor.
	 */
	public AdConfig() {
        // Every field gets a value here, so a config is usable without calling any setter. Out of
        // the box it has screen name "Default", is not rewarded, allows skipping after 0 seconds
        // with a confirmation dialog, and allows mute.
        this.screenName = "Default";
        this.isRewarded = false;
        this.shouldAllowSkip = true;
        this.defaultSkipTime = 0;
        this.skipConfirmMessage = "Skipping this video will earn you NO rewards. Are you sure?";
        this.backButtonDisabled = false;
        this.shouldAllowMute = true;
        this.shouldSkipConfirm = true;
        this.skipConfirmYesLabel = "Yes";
        this.skipConfirmNoLabel = "No";
        this.skipTimerMessage = "You can skip video in ## seconds";
        this.incentiveMessage = " more seconds only for your reward !";
        this.adFormat = AdFormat.VIDEO;
	}
	
	/**
	 * Constructor, accepting zone name and whether the video is incentivized.
	 */
	public AdConfig(String screenName, boolean isRewarded)
	{
	    // Defaults are applied first, so an invalid screenName leaves "Default" in place rather
	    // than an unset field. isRewarded is always taken as given.
	    this();
        if(TellalinAdManager.isValidString(screenName))
            this.screenName = screenName;
        this.isRewarded = isRewarded;
	}

	/**
	 * Getter for AdFormat.
	 * @return adFormat
	 */
    public AdFormat getAdFormat() {
        return this.adFormat;
    }

	/**
	 * Getter for defaultSkipTime.
	 * @return defaultSkipTime
	 */
    public int getDefaultSkipTime() {
        return this.defaultSkipTime;
    }

	/**
	 * Getter for incentiveMessage. Please check {@link AdConfig#setIncentiveMessage(String)}
	 * @return incentiveMessage
	 */
    public String getIncentiveMessage() {
        return this.incentiveMessage;
    }

	/**
	 * Getter for zone name.
	 * @return screenName
	 */
    public String getScreenName() {
        return this.screenName;
    }

	/**
	 * Getter for shouldSkipConfirm. Please check {@link AdConfig#setShouldSkipConfirm(boolean)}
	 * @return shouldSkipConfirm
	 */
    public boolean getShouldSkipConfirm() {
        return this.shouldSkipConfirm;
    }

	/**
	 * Getter for skipConfirmMessage.
	 * @return skipConfirmMessage
	 */
    public String getSkipConfirmMessage() {
        return this.skipConfirmMessage;
    }

	/**
	 * Getter for skipConfirmNoLabel.
	 * @return skipConfirmNoLabel
	 */
    public String getSkipConfirmNoLabel() {
        return this.skipConfirmNoLabel;
    }

	/**
	 * Getter for skipConfirmYesLabel.
	 * @return skipConfirmYesLabel
	 */
    public String getSkipConfirmYesLabel() {
        return this.skipConfirmYesLabel;
    }
	
	/**
	 * Getter for skipTimerMessage. Please check {@link AdConfig#setSkipTimerMessage(String)}
	 * @return skipTimerMessage
	 */
    public String getSkipTimerMessage() {
        return this.skipTimerMessage;
    }

	/**
     * Getter for isAllowMute.
     * @return isAllowMute
	 */
    public boolean isAllowMute() {
        return this.shouldAllowMute;
    }

    /**
     * Getter for isBackButtonDisabled.
     * @return backButtonDisabled
     */
    public boolean isBackButtonDisabled() {
        return this.backButtonDisabled;
    }
    
	/**
	 * Getter for rewarded.
	 * @return isRewarded
	 */
    public boolean isRewarded() {
        return this.isRewarded;
    }
	
	/**
	 * Getter for shouldAllowSkip.
	 * @return shouldAllowSkip
	 */
    public boolean isShouldAllowSkip() {
        return this.shouldAllowSkip;
    }

    /**
     * Setter for AdFormat
     * @param adFormat Adformats
     */
    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    /**
     * Pass true if you want to disable back button and false if you want to enable it.
     * @param backButtonDisabled backButtonDisabled
     */
    public void setBackButtonDisabled(boolean backButtonDisabled) {
        this.backButtonDisabled = backButtonDisabled;
    }

    /**
     * A number that corresponds the number of seconds to wait before making the video skippable.
     * @param defaultSkipTime in seconds
     */
    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    /**
     * Use this to set incentiveMessage that shall be shown when video is incentivised.
     * @param incentiveMessage Text Message
     */
    public void setIncentiveMessage(String incentiveMessage) {
        // Like every String setter here, a value that isValidString rejects is dropped silently
        // and the current text stays; the caller gets no signal that nothing changed.
        if(TellalinAdManager.isValidString(incentiveMessage))
            this.incentiveMessage = incentiveMessage;
    }

    /**
     * Whether the mute and unmute icon is allowed. True by default.
     * @param isAllowMute is Allow Mute
     */
    public void setIsAllowMute(boolean isAllowMute) {
        this.shouldAllowMute = isAllowMute;
    }

    /**
     * A boolean value that sets if the video is incentivised or not. Set true if video is incentivised, default value is false.
     * @param isRewarded Is Rewarded
     */
    public void setIsRewarded(boolean isRewarded) {
        this.isRewarded = isRewarded;
    }

    /**
     * Zone name for which you would like to show ad.
     * @param screenName Screen Name
     */
    public void setScreenName(String screenName) {
        // The two-argument constructor applies the same guard, so the screen name can only ever
        // hold "Default" or a value isValidString accepted.
        if(TellalinAdManager.isValidString(screenName))
            this.screenName = screenName;
    }

    /**
     * Whether the SKIP button should appear or not.
     * @param shouldAllowSkip true or false
     */
    public void setShouldAllowSkip(boolean shouldAllowSkip) {
        this.shouldAllowSkip = shouldAllowSkip;
    }

    /**
     * Whether to ask for confirmation when a user clicks on SKIP.
     * @param shouldSkipConfirm true or false
     */
    public void setShouldSkipConfirm(boolean shouldSkipConfirm) {
        this.shouldSkipConfirm = shouldSkipConfirm;
    }

    /**
     * The text message that you can display on the dialog box when the user skips on Skip video button.
     * @param skipConfirmMessage text Message
     */
    public void setSkipConfirmMessage(String skipConfirmMessage) {
        if(TellalinAdManager.isValidString(skipConfirmMessage))
            this.skipConfirmMessage = skipConfirmMessage;
    }

    /**
     * Label of Skip confirmation no label.
     * @param skipConfirmNoLabel No button label
     */
    public void setSkipConfirmNoLabel(String skipConfirmNoLabel) {
        if(TellalinAdManager.isValidString(skipConfirmNoLabel))
            this.skipConfirmNoLabel = skipConfirmNoLabel;
    }

    /**
     * Label of Skip confirmation yes label.
     * @param skipConfirmYesLabel Yes Confirmation Label
     */
    public void setSkipConfirmYesLabel(String skipConfirmYesLabel) {
        if(TellalinAdManager.isValidString(skipConfirmYesLabel))
            this.skipConfirmYesLabel = skipConfirmYesLabel;
    }

    /**
     * The text message for the timer that appears on screen informing the time left in seconds so that user can skip the video. Ex. "You can skip video in ## seconds"
     * @param skipTimerMessage Time Message
     */
    public void setSkipTimerMessage(String skipTimerMessage) {
        if(TellalinAdManager.isValidString(skipTimerMessage))
            this.skipTimerMessage = skipTimerMessage;
    }

    @Override
    public boolean equals(Object obj) {

        // The same instance is equal. Null or any other runtime class, including a subclass, is
        // not equal, because the check compares getClass rather than using instanceof.
        if(this == obj)
            return true;
        else if(obj == null || this.getClass() != obj.getClass())
            return false;

        AdConfig o = (AdConfig)obj;
        // Worked cases: BANNER "Home" rewarded and BANNER "Home" not rewarded are equal, because
        // banners ignore the rewarded flag. VIDEO "Home" rewarded and VIDEO "Home" not rewarded
        // differ. VIDEO "Home" and BANNER "Home" differ because the formats do not match.
        if((o.getAdFormat() == AdFormat.BANNER) && (this.getAdFormat() == AdFormat.BANNER)){
            //If both are banners, only the zone name has to match.
            return this.getScreenName().equals(o.getScreenName());
        }else if((o.getAdFormat() == this.getAdFormat()) && (this.getAdFormat() == this.getAdFormat()) && (this.isRewarded() == o.isRewarded())){
            //else match zonename + isrewarded + adformat
            return this.getScreenName().equals(o.getScreenName());
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the screen name's hash with one bit for the rewarded flag; adFormat is not
        // mixed in. For example, a name hashing to 10 gives 310 when not rewarded and 311 when
        // rewarded.
        int result = getScreenName().hashCode();
        result = 31 * result + (isRewarded() ? 1 : 0);
        return result;
    }

    @Override
    public AdConfig clone() throws CloneNotSupportedException {
        // super.clone already copies every field of this flat object. The setter calls that follow
        // assign the same values again, and for String fields the isValidString check can only
        // keep the copied value, so the result matches this instance field for field. Strings and
        // the enum are immutable, so the copy and the original share them without one changing the
        // other.
        AdConfig adConfig = (AdConfig) super.clone();
        adConfig.setScreenName(screenName);
        adConfig.setIsRewarded(isRewarded);
        adConfig.setShouldAllowSkip(shouldAllowSkip);
        adConfig.setDefaultSkipTime(defaultSkipTime);
        adConfig.setSkipConfirmMessage(skipConfirmMessage);
        adConfig.setBackButtonDisabled(backButtonDisabled);
        adConfig.setIsAllowMute(shouldAllowMute);
        adConfig.setShouldSkipConfirm(shouldSkipConfirm);
        adConfig.setSkipConfirmYesLabel(skipConfirmYesLabel);
        adConfig.setSkipConfirmNoLabel(skipConfirmNoLabel);
        adConfig.setSkipTimerMessage(skipTimerMessage);
        adConfig.setIncentiveMessage(incentiveMessage);
        adConfig.setAdFormat(adFormat);
        return adConfig;
    }
}
