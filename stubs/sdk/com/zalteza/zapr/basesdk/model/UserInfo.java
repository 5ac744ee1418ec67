// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): what the app tells about its user. The app
// never sets it, so it holds nothing.
package com.zalteza.zapr.basesdk.model;

public class UserInfo {
    private String gender;
    private int yob;

    public String getGender() {
        return gender;
    }

    /** Year of birth, 0 when unknown. */
    public int getYob() {
        return yob;
    }
}
