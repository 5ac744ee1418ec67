/*
 * A plain serializable bean with no validation. The only defaults are offerWallAssetValue, which
 * starts as "", and closeOnSuccessFlag, which starts as false. clone gives a separate copy, so
 * changes the app makes to its own instance later do not reach a copy already taken.
 */
package com.app.pokktsdk;

import android.support.annotation.Keep;

import com.app.pokktsdk.enums.AnalyticsType;

import java.io.Serializable;

/**
 * The app's settings for the SDK: its credentials, the user details sent with requests, and the
 * analytics library to report to. TellalinState keeps a clone, and the offerwall receives it as an
 * intent extra. Only the values the app sets have setters; the rest stay unset (null).
 */
@Keep
public class TellalinConfig implements Serializable, Cloneable {

    /**
     * Fixed so that a copy passed as an intent extra deserializes as this class; change it only
     * when the field set changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private String applicationId;
    private String securityKey;
    private String thirdPartyUserId;
    /**
     * Starts as "" rather than null, and with no setter it always stays "".
     */
    private String offerWallAssetValue = "";
    /**
     * There is no setter, so this is always false.
     */
    private boolean closeOnSuccessFlag;
    /**
     * These and the profile fields below have getters only, so they are always null here.
     */
    private String emailAddress, maturityRating, mobileNo;
    private String name, age, sex, location, maritalStatus, birthday;
    private String facebookId, twitterHandle, education, nationality, employment;
    /**
     * Keys for the analytics libraries; selectedAnalyticsType decides which one matters.
     */
    private String flurryApplicationKey, googleAnalyticsID, mixPanelProjectToken;
    private AnalyticsType selectedAnalyticsType;

    @Override
    public TellalinConfig clone() throws CloneNotSupportedException {
        return (TellalinConfig) super.clone();
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Not checked here; AdRequestParams.load throws PokktException when isValidString rejects it.
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    /**
     * Hashed with the device id and application id into the request token.
     */
    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    public String getOfferWallAssetValue() {
        return offerWallAssetValue;
    }

    public boolean isCloseOnSuccessFlag() {
        return closeOnSuccessFlag;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getMaturityRating() {
        return maturityRating;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getLocation() {
        return location;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public String getEducation() {
        return education;
    }

    public String getNationality() {
        return nationality;
    }

    public String getEmployment() {
        return employment;
    }

    public String getFlurryApplicationKey() {
        return flurryApplicationKey;
    }

    public void setFlurryApplicationKey(String flurryApplicationKey) {
        this.flurryApplicationKey = flurryApplicationKey;
    }

    public String getGoogleAnalyticsID() {
        return googleAnalyticsID;
    }

    public void setGoogleAnalyticsID(String googleAnalyticsID) {
        this.googleAnalyticsID = googleAnalyticsID;
    }

    public String getMixPanelProjectToken() {
        return mixPanelProjectToken;
    }

    public void setMixPanelProjectToken(String mixPanelProjectToken) {
        this.mixPanelProjectToken = mixPanelProjectToken;
    }

    /**
     * null means no analytics library is reported to.
     */
    public AnalyticsType getSelectedAnalyticsType() {
        return selectedAnalyticsType;
    }

    public void setSelectedAnalyticsType(AnalyticsType selectedAnalyticsType) {
        this.selectedAnalyticsType = selectedAnalyticsType;
    }
}
