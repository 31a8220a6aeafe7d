/*
 * Sets up ad loading for the app. getInstance lazily creates one shared object, and creating it
 * initializes the Google Mobile Ads SDK with the app id from string resources. The instance
 * methods each build an interstitial, native or banner ad with an ad unit id from resources and
 * start loading it with a default request. The interstitial is returned to the caller, and the
 * native and banner ads are attached to a container the caller passes in. A separate static method
 * initializes the StartApp SDK for an activity.
 */
package com.draronor.myholiphotoframes.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.draronor.myholiphotoframes.vq4.R;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class AdManager {
    private static AdManager instance;

    private final Context appContext;

    private AdManager(Context context) {
        this.appContext = context;
        MobileAds.initialize(context, appContext.getString(R.string.app_id));
    }

    /**
     * Only the first call's context is kept; later calls return the existing object and ignore
     * their argument.
     */
    public static AdManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new AdManager(context);
        return instance;
    }

    /**
     * Static and independent of the instance, so it needs no earlier getInstance call; it
     * initializes StartApp with the id from resources and constructs a StartAppAd for the
     * activity.
     */
    public static void initStartApp(Activity activity){
        StartAppSDK.init(activity,activity.getString(R.string.startapp_application_id),true);
        new StartAppAd(activity);
    }

    /**
     * Loading starts here, so the returned ad may still be loading when the caller receives it.
     */
    public InterstitialAd createInterstitialAd() {
        InterstitialAd interstitial = new InterstitialAd(appContext);
        interstitial.setAdUnitId(appContext.getString(R.string.admob_interstitial_id));
        interstitial.loadAd(new AdRequest.Builder().build());

        return interstitial;
    }

    public void addNativeAd(ViewGroup viewGroup) {
        NativeExpressAdView nativeAdView = new NativeExpressAdView(appContext);
        nativeAdView.setAdUnitId(appContext.getString(R.string.admob_native_id));
        // MATCH_PARENT is -1, the value AdSize reads as full width; 132 is the height in dp.
        nativeAdView.setAdSize(
                new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 132));
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAdView.loadAd(adRequest);
        viewGroup.addView(nativeAdView);
    }

    public void addBannerAd(AdSize adSize, RelativeLayout rlContainer) {
        AdView banner = new AdView(appContext);
        banner.setAdSize(adSize);
        banner.setAdUnitId(appContext.getString(R.string.admob_banner_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);
        rlContainer.addView(banner);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        instance.finalize();
    }
}
