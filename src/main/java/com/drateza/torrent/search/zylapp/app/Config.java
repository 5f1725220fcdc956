/*
 * Static app-wide keys and ad settings; MainActivity reads POPUP_ID as its interstitial ad unit
 * id.
 */
package com.drateza.torrent.search.zylapp.app;

public class Config {

    public static String UMENG_KEY = "YOUR_UMENG_APP_KEY";

    public static String BMOB_KEY = "YOUR_BMOB_APP_KEY";

    // admob默认应用id
    public static String ADMOB_ID = "YOUR_ADMOB_APP_ID";

    public static int AD_COUNT=5;

    public static String POPUP_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
}
