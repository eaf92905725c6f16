// Stand-in for the Google Play billing helper, which is not served here; no billing service is
// rebuilt. It answers unpaid: setup succeeds, the inventory owns nothing and every purchase flow
// fails. Only a test may mark an item owned, through markOwnedForTest.
package com.bridezo.apps.android.cosplanner.utils.iab;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final int NO_REQUEST = Integer.MIN_VALUE;

    private static final Set<String> ownedForTest = new HashSet<String>();

    private int mRequestCode = NO_REQUEST;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The key is not checked: no purchase is ever verified here.
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    // For tests only: no app code calls these.
    public static void markOwnedForTest(String sku) {
        ownedForTest.add(sku);
    }

    public static void clearOwnedForTest() {
        ownedForTest.clear();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(ownedForTest));
    }

    // Stands for the Play purchase screen: it says billing is unavailable and the flow fails.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable: purchases cannot be made here.");
        Toast.makeText(act, result.getMessage(), Toast.LENGTH_SHORT).show();
        listener.onIabPurchaseFinished(result, null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (purchase == null || !ownedForTest.remove(purchase.getSku())) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            return;
        }
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume."));
    }

    // Claims only a result that carries this helper's purchase request code.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mRequestCode != NO_REQUEST && requestCode == mRequestCode;
    }

    public void dispose() {
        mRequestCode = NO_REQUEST;
    }
}
