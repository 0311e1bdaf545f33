/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (ad service, not served).
 * The stand-in's NativeAdsManager never fills, so no NativeAd is ever made: the members here are
 * only those the app's ad views call on one.
 */
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    /** Which media of the loaded ads to cache before they are reported. */
    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, ALL
    }

    /** An ad image at a web address. */
    public static class Image {
        private final String url;

        private Image(String url) {
            this.url = url;
        }
    }

    private final String adTitle;
    private final String adBody;
    private final Image adIcon;
    private AdListener adListener;
    private View registeredView;

    private NativeAd(String adTitle, String adBody, Image adIcon) {
        this.adTitle = adTitle;
        this.adBody = adBody;
        this.adIcon = adIcon;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub only keeps the view. The SDK also starts click and impression tracking on it,
     * which leads to the listener's onAdClicked and onLoggingImpression.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    /** There is no ad server to fetch from here: the view keeps what it shows. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
