// Stand-in for Google Play billing: an owned item.
package com.bridezo.apps.android.cosplanner.utils.iab;

public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
