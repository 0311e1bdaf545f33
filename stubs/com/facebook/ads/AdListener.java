/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.AdListener (ad service, not served):
 * the callbacks of one ad. No ad is ever served, so none of them is called.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
