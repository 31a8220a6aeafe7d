// Stand-in for the StartApp SDK's StartAppAd (not served by any registry here): shows no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }
}
