// Stand-in for the StartApp ad SDK, which no package registry here serves: it keeps only the
// members that PlayActivity calls and shows no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void disableAutoInterstitial() {
    }

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
