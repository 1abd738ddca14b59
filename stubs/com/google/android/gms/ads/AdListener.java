// Stand-in for the mobile ads service, which is not served here and is not rebuilt: it
// requests nothing and its loads fill no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }
}
