/*
 * Holds the fixed ad identifiers and the content rating setting used for the app's ads.
 */
package com.dalteno.ncsmusic.activity;

public class AdsConfig {
    public final static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * This is the highest content rating allowed for AdMob ads.
     */
    public final static String ADMOB_MAX_CONTENT_RATING = "T";

    public final static String FB_BANNER_HOME = "YOUR_FB_BANNER_HOME_PLACEMENT_ID";
    public final static String FB_BANNER_PLAYER = "YOUR_FB_BANNER_PLAYER_PLACEMENT_ID";
    public final static String FB_INTERSTITIAL = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
}
