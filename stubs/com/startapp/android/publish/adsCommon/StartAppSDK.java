// Stand-in for the StartApp ad SDK, which no package registry here serves: it keeps only the
// member that PlayActivity calls and contacts no ad service.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
