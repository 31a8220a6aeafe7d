// Stand-in for Google Mobile Ads' NativeExpressAdView (not served by any registry here): see BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
