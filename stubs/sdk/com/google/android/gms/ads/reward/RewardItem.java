// Stand-in for Google Play services' RewardItem (an ad service, not rebuilt): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public final class RewardItem {
    RewardItem() {
    }
}
