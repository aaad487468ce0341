// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: a request for one ad, built by
// its Builder. ERROR_CODE_NO_FILL is the code the stand-in AdView reports.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /** Test devices only matter to a real ad server; none is asked here. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
