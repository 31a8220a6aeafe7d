// Stand-in for Google Mobile Ads' AdSize (not served by any registry here): the ad views it is
// handed to stay empty, so the size is not kept.
package com.google.android.gms.ads;

public class AdSize {
    /** Full width (-1), height chosen by the ad service (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public AdSize(int width, int height) {
    }
}
