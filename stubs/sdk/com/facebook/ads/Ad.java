// Stand-in for Facebook Audience Network's Ad (an ad service, not rebuilt): the ad an event is about.
package com.facebook.ads;

public interface Ad {
}
