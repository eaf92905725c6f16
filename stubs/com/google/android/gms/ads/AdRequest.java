// Stand-in for the Google Play services ad request, which is not served here; no ad service is
// rebuilt. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
