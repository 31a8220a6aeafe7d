// Stand-in for the StartApp SDK's StartAppSDK (not served by any registry here): no ad service is reached.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String applicationId, boolean returnAdsEnabled) {
    }
}
