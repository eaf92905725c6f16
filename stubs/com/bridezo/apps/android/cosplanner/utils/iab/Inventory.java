// Stand-in for Google Play billing: the items owned when the inventory was queried.
package com.bridezo.apps.android.cosplanner.utils.iab;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> mOwnedSkus;

    Inventory(Set<String> ownedSkus) {
        mOwnedSkus = new HashSet<String>(ownedSkus);
    }

    // null when the item is not owned
    public Purchase getPurchase(String sku) {
        return mOwnedSkus.contains(sku) ? new Purchase(sku) : null;
    }
}
