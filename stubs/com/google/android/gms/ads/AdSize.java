// Stand-in for the mobile ads service, which is not served here and is not rebuilt: it
// requests nothing and its loads fill no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
