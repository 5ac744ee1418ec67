// Stand-in for Facebook Audience Network's RewardData (an ad service, not rebuilt): the user and currency of a
// server-side reward; the stand-in has no reward server to send them to.
package com.facebook.ads;

public final class RewardData {
    public RewardData(String userId, String currency) {
    }
}
