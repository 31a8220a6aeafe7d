// Stand-in for Google Mobile Ads' BaseAdView (not served by any registry here): a plain, empty
// view; with no ad server, nothing ever fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {
    BaseAdView(Context context) {
        super(context);
    }

    /** Empty, so it takes no room in its container. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
