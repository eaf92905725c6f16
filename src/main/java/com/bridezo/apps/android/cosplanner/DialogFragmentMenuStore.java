package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.utils.iab.IabHelper;
import com.bridezo.apps.android.cosplanner.utils.iab.IabResult;
import com.bridezo.apps.android.cosplanner.utils.iab.Inventory;
import com.bridezo.apps.android.cosplanner.utils.iab.Purchase;

/**
 * Store dialog for the two in-app products. It asks IabHelper which products are owned, shows each
 * one as a buy button or a ready mark, stores it in the "LastStateValues" preferences, and
 * notifies the host through InterfaceCommunicator.
 */
public class DialogFragmentMenuStore extends DialogFragment {
	
	/**
	 * Set only by the setup callback. onDestroy disposes the helper only when this is true.
	 */
	private boolean setupSuccess = false;
    
    // SKUs for the products: remove ads and extend limits
    static final String SKU_REMOVE_ADS = "remove_ads";
    static final String SKU_EXTEND_LIMITS = "extend_limits";
    
    // Request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    // The helper object
    public IabHelper mHelper;
	
	// Components
	private Context mContext;
	
	// Shared Preferences
	private SharedPreferences shPref;
	
	// Components
	private Button buttonRemoveAds;
	private ImageView imageRemoveAds;
	private Button buttonExtendLimits;
	private ImageView imageExtendLimits;
	private TextView ButtonOk;
	
	// Data Payload
    static final String PAYLOAD = "cosplannerPurchaseToken";
    
    // Communicator
    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	mContext = activity;
    	// The host activity must implement InterfaceCommunicator, or this cast throws
    	// ClassCastException during attach.
    	mCommunicator = (InterfaceCommunicator) activity;
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// Cleared so the fragment keeps no reference to the activity once detached. The IAB
    	// listeners use mCommunicator, so they are meant to finish before this point.
    	mContext = null;
    	mCommunicator = null;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.dialog_fragment_menu_store, container, false);
        return V;
    }
    
    @Override
 	public void onActivityCreated(Bundle savedInstanceState) {
     	super.onActivityCreated(savedInstanceState);
     	
     	// Shared Preferences
     	shPref = mContext.getSharedPreferences("LastStateValues", Context.MODE_PRIVATE);
     	
     	// Components
     	ButtonOk = (TextView) getView().findViewById(R.id.FragmentMenuStore_ButtonOk);
     	buttonRemoveAds = (Button) getView().findViewById(R.id.FragmentMenuStore_RemoveAds_Price);
     	imageRemoveAds = (ImageView) getView().findViewById(R.id.FragmentMenuStore_RemoveAds_Ready);
     	buttonExtendLimits = (Button) getView().findViewById(R.id.FragmentMenuStore_ExtendLimits_Price);
     	imageExtendLimits = (ImageView) getView().findViewById(R.id.FragmentMenuStore_ExtendLimits_Ready);
     	
     	// Public key, assembled from parts (the seventh part is stored reversed)
     	String key1 = "YOUR_PUBLIC_KEY_PART_1"; 
     	String key2 = "YOUR_PUBLIC_KEY_PART_2"; 
     	String key3 = "YOUR_PUBLIC_KEY_PART_3"; 
     	String key4 = "YOUR_PUBLIC_KEY_PART_4"; 
     	String key5 = "YOUR_PUBLIC_KEY_PART_5"; 
     	String key6 = "YOUR_PUBLIC_KEY_PART_6"; 
     	String key7  = "YOUR_PUBLIC_KEY_PART_7";
     	StringBuffer key7buffer = new StringBuffer(key7);
     	key7buffer.reverse();
     	key7 = key7buffer.toString();
     	String key8 = "B";
     	// The parts join strictly in order key1 to key8, with key7 already flipped back.
     	// Reordering them changes the key used to verify signatures.
     	String base64EncodedPublicKey = key1+key2+key3+key4+key5+key6+key7+key8; 
     	
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
 		
 		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
 		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
 			public void onIabSetupFinished(IabResult result) {
 				if (!result.isSuccess()) {
 					setupSuccess = false;
 					Toast.makeText(getActivity(), getResources().getString(R.string.main_menu_store_load_error), Toast.LENGTH_SHORT).show();
 					return;
 				}

 				// Have we been disposed of in the meantime? If so, quit.
 				if (mHelper == null) return;
 				
 				// IAB is fully set up. Now, let's get an inventory of stuff we own.
 				setupSuccess = true;
				
 				// The inventory listener closes this progress dialog as its first step, whatever
 				// the query result.
 				mCommunicator.showProgressDialog();
 				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
 		});
 		
 		buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRemoveAdsButtonClicked(view);
			}
		});
 		
 		buttonExtendLimits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onExtendLimitsButtonClicked(view);
			}
		});
 		
 		ButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	closeFragment();
            }
        });
    }
    
    @Override
 	public void onResume() {
     	super.onResume();
    }
    
    @Override
 	public void onPause() {
     	super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper is disposed only after a successful setup. Setting mHelper to null afterwards
        // makes pending listeners hit their null check and return.
        if (mHelper != null && setupSuccess) { mHelper.dispose(); }
        mHelper = null;
    }
    
    // Closes the DialogFragment
 	private void closeFragment(){
 		this.dismiss();
 	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	// Closed before any early return, so the failure and disposed paths also remove the
        	// dialog.
        	mCommunicator.closeProgressDialog();
        		        	
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            
            // Is it a failure?
            if (result.isFailure()) {
            	Toast.makeText(getActivity(), getResources().getString(R.string.main_menu_store_product_error), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Each SKU is set both ways from the inventory. A product that is no longer owned
            // resets its preference to false and shows its buy button again.
            Purchase removeAds = inventory.getPurchase(SKU_REMOVE_ADS);
            if (removeAds != null) {
            	removeAds(true);
            } else {
            	removeAds(false);
            }
            
            Purchase extendLimits = inventory.getPurchase(SKU_EXTEND_LIMITS);
            if (extendLimits != null) {
            	extendLimits(true);
            } else {
            	extendLimits(false);
            }
        }
    };
    
    // User clicked the "Remove ads" button
    public void onRemoveAdsButtonClicked(View view) {
        // RC_REQUEST is the request code that can identify this purchase later.
        mHelper.launchPurchaseFlow(getActivity(), SKU_REMOVE_ADS, RC_REQUEST, mPurchaseFinishedListener, PAYLOAD);
    }
    
    // User clicked the "Extend limits" button
    public void onExtendLimitsButtonClicked(View view) {
        // RC_REQUEST is the request code that can identify this purchase later.
        mHelper.launchPurchaseFlow(getActivity(), SKU_EXTEND_LIMITS, RC_REQUEST, mPurchaseFinishedListener, PAYLOAD);
    }
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                // Nothing to provision on consumption
            }
        }
    };
    
    // Updates views on UI and stores the state
    void removeAds(boolean removeAds) {
    	if (removeAds) {
    		buttonRemoveAds.setVisibility(View.GONE);
    		imageRemoveAds.setVisibility(View.VISIBLE);

			// commit() writes synchronously, so the flag is stored before the activity is told to
			// remove ads.
			SharedPreferences.Editor editor = shPref.edit();
			editor.putBoolean("removeAds", true);
			editor.commit();
			
			// Only the owned case notifies the activity. The false branch updates the view and
			// preference but does not call the communicator.
			mCommunicator.removeAds();
    	} else {
    		buttonRemoveAds.setVisibility(View.VISIBLE);
    		imageRemoveAds.setVisibility(View.GONE);

			SharedPreferences.Editor editor = shPref.edit();
			editor.putBoolean("removeAds", false);
			editor.commit();
    	}
    }
    
    // Updates views on UI and stores the state
    void extendLimits(boolean extendLimits) {
    	if (extendLimits) {
    		buttonExtendLimits.setVisibility(View.GONE);
    		imageExtendLimits.setVisibility(View.VISIBLE);

			SharedPreferences.Editor editor = shPref.edit();
			editor.putBoolean("extendLimits", true);
			editor.commit();
    	} else {
    		buttonExtendLimits.setVisibility(View.VISIBLE);
    		imageExtendLimits.setVisibility(View.GONE);

			SharedPreferences.Editor editor = shPref.edit();
			editor.putBoolean("extendLimits", false);
			editor.commit();
    	}
    }
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On failure nothing changes, and the views and stored flags keep their previous
            // state.
            if (result.isFailure()) {
                return;
            }

            // A purchase for any SKU other than these two is ignored.
            if (purchase.getSku().equals(SKU_REMOVE_ADS)) {
            	removeAds(true);
            } else if (purchase.getSku().equals(SKU_EXTEND_LIMITS)) {
            	extendLimits(true);
            }
        }
    };
	
	// Listener that's called when we finish querying the items to consume
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isFailure()) {
            	// Only the remove-ads purchase is consumed, even when extend limits is also owned.
            	mHelper.consumeAsync(inventory.getPurchase(SKU_REMOVE_ADS), mConsumeFinishedListener);
        	}
        }
    };
    
    /**
     * Consumption happens in mReceivedInventoryListener once this query succeeds. mHelper must
     * exist, so this is valid only between onActivityCreated and onDestroy.
     */
    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }
}
