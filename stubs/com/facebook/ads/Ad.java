/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.Ad (ad service, not served): the ad
 * that listeners are told about. This stand-in serves no ads (see NativeAdsManager).
 */
package com.facebook.ads;

/**
 * The real interface also declares loadAd and destroy.
 */
public interface Ad {
}
