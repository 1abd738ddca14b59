// Stand-in for the mobile ads service, which is not served here and is not rebuilt: it
// requests nothing and its loads fill no ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
