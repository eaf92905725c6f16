/*
 * Hosts a cosplay planner screen in one of two layouts: a single pane, where the layout has
 * fragment_container, or a dual pane, where it does not. The activity is also the hub between UI
 * fragments and a set of headless background-work fragments. On a fresh start it adds each worker
 * under a fixed tag. After recreation it finds the same workers again by tag, so work already
 * running keeps its target. UI fragments reach workers through the InterfaceCommunicator getters,
 * and workers report back through the *Result callbacks, which are forwarded to the list or
 * details fragment only if it currently exists. Menu dialogs share the DIALOG_L1 tag, so only one
 * of them shows at a time.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bridezo.apps.android.cosplanner.bgwork.CosImageLoaderFragment;
import com.bridezo.apps.android.cosplanner.bgwork.CosImageSaverFragment;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncCos;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncElement;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncEvent;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPhoto;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPhotoshoot;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPrize;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncProgress;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncReference;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncTask;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreDeleter;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreElements;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreLoader;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreLoaderSaver;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.utils.PersistentCookieStore;
import com.bridezo.apps.android.cosplanner.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

/**
 * Implements InterfaceCommunicator so fragments talk only to the activity, never to each other;
 * currentCosId is the one piece of selection state they share through it.
 */
public class ActivityCosplanner extends FragmentActivity implements InterfaceCommunicator
{
	
	//================================================================================
	// Dependencies and Declaration
	//================================================================================
	
	// Ads
	private AdView adView;
		
	// DATA TRANSFER VARIABLES
	private long currentCosId = 0;
	
	// SHARED PREFERENCES
	private SharedPreferences shPref;
	/**
	 * Read from preferences in onCreate; false means the one-time defaults for filter, sort and
	 * order have not been written yet.
	 */
	private boolean flagUpdateForVersion_2_0_0 = false;
		
	// FRAGMENTS TAGS
    private static final String TAG_FRAGMENT_ASYNC_COS = "FragmentAsyncCos";
    /**
     * Each worker's tag must stay stable, because onCreate finds a retained instance only by this
     * exact string; a changed tag would make a second instance be added next to the old one.
     */
    private static final String TAG_FRAGMENT_ASYNC_ELEMENT = "FragmentAsyncElement";
    private static final String TAG_FRAGMENT_ASYNC_TASK = "FragmentAsyncTask";
    private static final String TAG_FRAGMENT_ASYNC_REFERENCE = "FragmentAsyncReference";
    private static final String TAG_FRAGMENT_ASYNC_PROGRESS = "FragmentAsyncProgress";
    private static final String TAG_FRAGMENT_ASYNC_EVENT = "FragmentAsyncEvent";
    private static final String TAG_FRAGMENT_ASYNC_PHOTOSHOOT = "FragmentAsyncPhotoshoot";
    private static final String TAG_FRAGMENT_ASYNC_PRIZE = "FragmentAsyncPrize";
    private static final String TAG_FRAGMENT_ASYNC_PHOTO = "FragmentAsyncPhoto";    
    private static final String TAG_COS_IMAGE_LOADER_FRAGMENT = "CosImageLoaderFragment";
    private static final String TAG_COS_IMAGE_SAVER_FRAGMENT = "CosImageSaverFragment";
    private static final String TAG_FRAGMENT_MS_DELETER = "FragmentMediaStoreDeleter";
    private static final String TAG_FRAGMENT_MS_LOADER = "FragmentMediaStoreLoader";
    private static final String TAG_FRAGMENT_MS_LOADER_SAVER = "FragmentMediaStoreLoaderSaver";
    private static final String TAG_FRAGMENT_MS_ELEMENTS = "FragmentMediaStoreElements";
    
    // FRAGMENTS REFERENCES
    private FragmentAsyncCos mDataSourceCosAsync;
    /**
     * Filled in onCreate, by lookup after recreation or by construction on a fresh start, and
     * handed out unchanged by the getters below.
     */
    private FragmentAsyncElement mDataSourceElementAsync;
    private FragmentAsyncTask mDataSourceTasksAsync;
    private FragmentAsyncReference mDataSourceReferenceAsync;
    private FragmentAsyncProgress mDataSourceProgressAsync;
	private FragmentAsyncEvent mDataSourceEventAsync;
	private FragmentAsyncPhotoshoot mDataSourcePhotoshootAsync;
	private FragmentAsyncPrize mDataSourcePrizesAsync;
	private FragmentAsyncPhoto mDataSourcePhotoAsync;	
	
	/**
	 * Same lifecycle as the data-source workers above: found by tag or created once, then exposed
	 * through getters.
	 */
	private CosImageLoaderFragment mCosImageLoader;
	private CosImageSaverFragment mCosImageSaver;
	private FragmentMediaStoreDeleter mMediaStoreDeleter;
	private FragmentMediaStoreLoader mMediaStoreLoader;
	private FragmentMediaStoreLoaderSaver mMediaStoreLoaderSaver;
	private FragmentMediaStoreElements mMediaStoreElements;
	
	// DIALOGS TAGS
	private static final String DIALOG_L1 = "DialogFragmentLevel1";
    public final static String TAG_GENERIC_ALERT = "TagDialogFragmentGenericAlert";
    public final static String TAG_GENERIC_LOADING = "TagDialogFragmentGenericLoading";
    public final static String TAG_GENERIC_MESSAGE = "TagDialogFragmentGenericMessage";
    
    // PROPERTIES
    public static int PX_50DP = 0;
    /**
     * Static pixel sizes computed in onCreate from the current display density; they read 0 until
     * an instance of this activity has run onCreate.
     */
    public static int PX_64DP = 0;
    public static int PX_100DP = 0;
    public static int PX_200DP = 0;
    
    // NOTIFICATION POSSIBLE DATA
    public static final String EXTRA_TEXT_FROM_NOTIFICATION = "ExtraTextFromNotification";
    /**
     * Optional extras on the launching intent; a non-null title makes onCreate show an alert with
     * the title and text.
     */
    public static final String EXTRA_TITLE_FROM_NOTIFICATION = "ExtraTitleFromNotification";
    
    // DIALOG OF BILLING
    private DialogFragmentMenuStore dialogStore;
    
    // PROGRESS DIALOG
    private static ProgressDialog progressDialog; 
    
    // STATE FLAG
    public boolean isRestoringState;
	
	//================================================================================
	// Runtime Callbacks
	//================================================================================
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// super.onCreate runs first so that, with a saved state, the fragment manager re-attaches
		// the fragments before the tag lookups below.
		super.onCreate(savedInstanceState);
		// Which layout gets inflated decides single or dual pane, and isDualPane can only answer
		// correctly after this call.
		setContentView(R.layout.activity_cosplanner);
		
		// On a fresh start every lookup below returns null and the creation branch fills the
		// fields. After recreation they return the instances the fragment manager restored.
		FragmentManager fm = getSupportFragmentManager();
		// Get the Fragments those work out of UI
        mDataSourceCosAsync = (FragmentAsyncCos) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_COS);
        mDataSourceElementAsync = (FragmentAsyncElement) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_ELEMENT);
        mDataSourceTasksAsync = (FragmentAsyncTask) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_TASK);
        mDataSourceReferenceAsync = (FragmentAsyncReference) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_REFERENCE);
        mDataSourceProgressAsync = (FragmentAsyncProgress) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_PROGRESS);
        mDataSourceEventAsync = (FragmentAsyncEvent) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_EVENT);
        mDataSourcePhotoshootAsync = (FragmentAsyncPhotoshoot) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_PHOTOSHOOT);
        mDataSourcePrizesAsync = (FragmentAsyncPrize) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_PRIZE);
        mDataSourcePhotoAsync = (FragmentAsyncPhoto) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_PHOTO);
        mCosImageLoader = (CosImageLoaderFragment) fm.findFragmentByTag(TAG_COS_IMAGE_LOADER_FRAGMENT);
        mCosImageSaver = (CosImageSaverFragment) fm.findFragmentByTag(TAG_COS_IMAGE_SAVER_FRAGMENT);
        mMediaStoreDeleter = (FragmentMediaStoreDeleter) fm.findFragmentByTag(TAG_FRAGMENT_MS_DELETER);
        mMediaStoreLoader = (FragmentMediaStoreLoader) fm.findFragmentByTag(TAG_FRAGMENT_MS_LOADER);
        mMediaStoreLoaderSaver = (FragmentMediaStoreLoaderSaver) fm.findFragmentByTag(TAG_FRAGMENT_MS_LOADER_SAVER);
        mMediaStoreElements = (FragmentMediaStoreElements) fm.findFragmentByTag(TAG_FRAGMENT_MS_ELEMENTS);
        
     // Get a convert values from dp to px        
	    PX_50DP = dpToPx(50);
	    PX_64DP = dpToPx(64);
	    PX_100DP = dpToPx(100);
	    PX_200DP = dpToPx(200);
	      
		// Create the Progress Dialog
	    progressDialog = new ProgressDialog(this);
        
		// But if it's the first time, then create it and start it
        if (savedInstanceState == null) 
        {
        	// false makes onStart ask for the number of cosplays, which can open the no-cosplay
        	// dialog.
        	isRestoringState = false;
        	
            // CosAsync
            FragmentTransaction ftAsyncCos;
            // The null check keeps a second fragment from being added under the same tag. Each
            // worker gets its own transaction, and commitAllowingStateLoss avoids an exception if
            // state was already saved.
            if (mDataSourceCosAsync == null)
            {
            	// Create
            	mDataSourceCosAsync = new FragmentAsyncCos();
            	ftAsyncCos = fm.beginTransaction();
            	ftAsyncCos.add(mDataSourceCosAsync, TAG_FRAGMENT_ASYNC_COS).commitAllowingStateLoss(); 
            } 
            
            // ElementAsync
            FragmentTransaction ftAsyncElement;
            if (mDataSourceElementAsync == null)
            {
            	// Create
            	mDataSourceElementAsync = new FragmentAsyncElement();
            	ftAsyncElement = fm.beginTransaction();
            	ftAsyncElement.add(mDataSourceElementAsync, TAG_FRAGMENT_ASYNC_ELEMENT).commitAllowingStateLoss(); 
            }
            
            // TaskAsync
            FragmentTransaction ftAsyncTask;
            if (mDataSourceTasksAsync == null)
            {
            	// Create
            	mDataSourceTasksAsync = new FragmentAsyncTask();
            	ftAsyncTask = fm.beginTransaction();
            	ftAsyncTask.add(mDataSourceTasksAsync, TAG_FRAGMENT_ASYNC_TASK).commitAllowingStateLoss(); 
            }
            
            // ReferenceAsync
            FragmentTransaction ftAsyncReference;
            if (mDataSourceReferenceAsync == null)
            {
            	// Create
            	mDataSourceReferenceAsync = new FragmentAsyncReference();
            	ftAsyncReference = fm.beginTransaction();
            	ftAsyncReference.add(mDataSourceReferenceAsync, TAG_FRAGMENT_ASYNC_REFERENCE).commitAllowingStateLoss(); 
            }
            
            // ProgressAsync
            FragmentTransaction ftAsyncProgress;
            if (mDataSourceProgressAsync == null)
            {
                    // Create
                    mDataSourceProgressAsync = new FragmentAsyncProgress();
                    ftAsyncProgress = fm.beginTransaction();
                    ftAsyncProgress.add(mDataSourceProgressAsync, TAG_FRAGMENT_ASYNC_PROGRESS).commitAllowingStateLoss(); 
            }
            
            // Event Async
            FragmentTransaction ftAsyncEvent;
            if (mDataSourceEventAsync == null)
            {
        	// Create
        	mDataSourceEventAsync = new FragmentAsyncEvent();
        	ftAsyncEvent = fm.beginTransaction();
        	ftAsyncEvent.add(mDataSourceEventAsync, TAG_FRAGMENT_ASYNC_EVENT).commitAllowingStateLoss(); 
            }
            
            // PhotoshootAsync
            FragmentTransaction ftAsyncPhotoshoot;
            if (mDataSourcePhotoshootAsync == null)
            {
        	// Create
        	mDataSourcePhotoshootAsync = new FragmentAsyncPhotoshoot();
        	ftAsyncPhotoshoot = fm.beginTransaction();
        	ftAsyncPhotoshoot.add(mDataSourcePhotoshootAsync, TAG_FRAGMENT_ASYNC_PHOTOSHOOT).commitAllowingStateLoss(); 
            }
            
            // PrizeAsync
            FragmentTransaction ftAsyncPrize;
            if (mDataSourcePrizesAsync == null)
            {
        	// Create
        	mDataSourcePrizesAsync = new FragmentAsyncPrize();
        	ftAsyncPrize = fm.beginTransaction();
        	ftAsyncPrize.add(mDataSourcePrizesAsync, TAG_FRAGMENT_ASYNC_PRIZE).commitAllowingStateLoss(); 
            }
            
            // PhotoAsync
            FragmentTransaction ftAsyncPhoto;
            if (mDataSourcePhotoAsync == null)
            {
        	// Create
        	mDataSourcePhotoAsync = new FragmentAsyncPhoto();
        	ftAsyncPhoto = fm.beginTransaction();
        	ftAsyncPhoto.add(mDataSourcePhotoAsync, TAG_FRAGMENT_ASYNC_PHOTO).commitAllowingStateLoss(); 
            }   
            
            // CosImageLoader
            FragmentTransaction ftCosImageLoader;
            // The image and MediaStore workers follow the same find-or-create rule as the
            // data-source workers, so each tag maps to exactly one instance.
            if (mCosImageLoader == null)
            {
                    // Create
                    mCosImageLoader = new CosImageLoaderFragment();
                    ftCosImageLoader = fm.beginTransaction();
                    ftCosImageLoader.add(mCosImageLoader, TAG_COS_IMAGE_LOADER_FRAGMENT).commitAllowingStateLoss(); 
            }
            
            // CosImageSaver
            FragmentTransaction ftCosImageSaver;
            if (mCosImageSaver == null)
            {
        	    // Create
        	    mCosImageSaver = new CosImageSaverFragment();
        	    ftCosImageSaver = fm.beginTransaction();
        	    ftCosImageSaver.add(mCosImageSaver, TAG_COS_IMAGE_SAVER_FRAGMENT).commitAllowingStateLoss(); 
            }
            
            // FragmentMediaStoreDeleter
            FragmentTransaction ftMediaStoreDeleter;
            if (mMediaStoreDeleter == null)
            {        	    
        	    mMediaStoreDeleter = new FragmentMediaStoreDeleter();
        	    ftMediaStoreDeleter = fm.beginTransaction();
        	    ftMediaStoreDeleter.add(mMediaStoreDeleter, TAG_FRAGMENT_MS_DELETER).commitAllowingStateLoss(); 
            }
            
            // FragmentMediaStoreLoader
            FragmentTransaction ftMediaStoreLoader;
            if (mMediaStoreLoader == null)
            {
        	mMediaStoreLoader = new FragmentMediaStoreLoader();
        	ftMediaStoreLoader = fm.beginTransaction();
        	ftMediaStoreLoader.add(mMediaStoreLoader, TAG_FRAGMENT_MS_LOADER).commitAllowingStateLoss(); 
            }
            
            // FragmentMediaStoreLoaderSaver
            FragmentTransaction ftMediaStoreLoaderSaver;
            if (mMediaStoreLoaderSaver == null)
            {
        	mMediaStoreLoaderSaver = new FragmentMediaStoreLoaderSaver();
        	ftMediaStoreLoaderSaver = fm.beginTransaction();
        	ftMediaStoreLoaderSaver.add(mMediaStoreLoaderSaver, TAG_FRAGMENT_MS_LOADER_SAVER).commitAllowingStateLoss(); 
            }
            
            // FragmentMediaStoreElements
            FragmentTransaction ftMediaStoreElements;
            if (mMediaStoreElements == null)
            {
        	mMediaStoreElements = new FragmentMediaStoreElements();
        	ftMediaStoreElements = fm.beginTransaction();
        	ftMediaStoreElements.add(mMediaStoreElements, TAG_FRAGMENT_MS_ELEMENTS).commitAllowingStateLoss(); 
            }   
            
            // Only the single-pane layout needs the list added by code, under the tag
            // "FlyerCosList" that getFragmentCosList searches for. The dual-pane layout declares
            // its list with id FrgCosList. After recreation the fragment manager re-adds the list,
            // so this runs only on a fresh start.
            if (!isDualPane())
            {
            	// Create the initial UI
                FragmentCosList firstFragment = new FragmentCosList();
                // Add the fragment to the 'fragment_container' FrameLayout
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment, "FlyerCosList").commitAllowingStateLoss();
            }
        }
        else
        {
        	// Marks recreation so onStart does not repeat the initial cosplay count query.
        	isRestoringState = true;
        }
        
     // When a notification has been clicked, show its data
        Intent intent = getIntent();
        // The title extra decides whether the alert appears; the message joins the title and the
        // text on separate lines.
        if (intent.getStringExtra(EXTRA_TITLE_FROM_NOTIFICATION) != null)
        {
        	AlertDialog.Builder bld = new AlertDialog.Builder(this);
    		
    		bld.setMessage(intent.getStringExtra(EXTRA_TITLE_FROM_NOTIFICATION) + "\n" + intent.getStringExtra(EXTRA_TEXT_FROM_NOTIFICATION));

    		bld.setNeutralButton(getResources().getString(R.string.ok), null);
    		bld.create().show(); 
        }
        
     // SHARED PREFERENCES
    	shPref = getSharedPreferences("LastStateValues", MODE_PRIVATE);
    	// Check if it is the first execution of the new update since 2.0.0
    	flagUpdateForVersion_2_0_0 = shPref.getBoolean("keyFlagUpdateForVersion_2_0_0", false);
    	// One-time default setup. When the flag key is absent, it writes status filter 0, sort
    	// type 3 and order true, then stores the flag as true so later launches skip this block.
    	// commit writes synchronously.
    	if (!flagUpdateForVersion_2_0_0)
    	{
    	    // Put values
    	    SharedPreferences.Editor editor = shPref.edit();
    	    editor.putBoolean("keyFlagUpdateForVersion_2_0_0", true);
    	    
    	    editor.putInt("globalStatusFilter", 0);
    	    editor.putInt("globalSortType", 3);	    
    	    editor.putBoolean("globalOrderType", true);
    	    editor.commit();
    	}  
    	
    	// Installs a process-wide default cookie handler backed by PersistentCookieStore. It
    	// accepts cookies only from the server that set them, and each onCreate replaces the
    	// previous handler.
    	CookieManager cookieManager = new CookieManager(new PersistentCookieStore (this), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		CookieHandler.setDefault(cookieManager);
	}
	
	@Override
    public void onStart() 
	{
        super.onStart();

        // In dual pane the orientation is locked to landscape, and the stored removeAds flag
        // decides whether the tablet ad is hidden or loaded.
        if (isDualPane())
	        {
	        	// Put the activity in horizontal mode
	        	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	              
	        	
	        	// Initialize flags
	        	shPref = getSharedPreferences("LastStateValues", 0);
	    		// Defaults to false, so ads load until the flag has been stored as true.
	    		boolean hasRemoveAds = shPref.getBoolean("removeAds", false);
	    		
	        	// ADS
	        	if (hasRemoveAds)
	    		{
	    			removeAds();
	    		}
	    		else
	    		{
		    		// Ads load only on Honeycomb and later; on older systems adView stays null,
		    		// and the resume, pause and destroy calls skip it.
		    		if (Utils.hasHoneycomb())
		    		{
		    			// Obtain the AdView
			            adView = (AdView) findViewById(R.id.mainTabletAdView);
	
			            // Request the ad
			            AdRequest adRequest = new AdRequest.Builder().build();
	
			            // Start loading the ad.
			            adView.loadAd(adRequest);	    			
		    		}		            			
	    		}       	    	
	        }
	        
	    // If it's not restoring state get the number of Cosplays
        if (!isRestoringState)
        {        	
    		// mDataSourceCosAsync is non-null here because the fresh-start branch created it. The
    		// count comes back through getNumberOfCosplaysResult. isRestoringState changes only in
    		// onCreate, so this query repeats on every onStart of an instance that was not
    		// recreated.
    		mDataSourceCosAsync.runGetNumberOfCosplays().execute();        
        }        
    }
	
	@Override
	public void onResume() 
	{		
		super.onResume();
		
		// ADS
		if (adView != null) {
            adView.resume();
        }			
	}
	
	@Override
	public void onPause() 
	{
		// Close the progress dialog in case it is open
		closeProgressDialog();
		
		// ADS
		if (adView != null) {
            adView.pause();
        }
		
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
        super.onStop();
    }
	
	@Override
    public void onDestroy() 
	{
        // Destroy the AdView.
        if (adView != null) {
            // The AdView is destroyed before super.onDestroy so its resources are released while
            // the activity still exists.
            adView.destroy();
        }
        super.onDestroy();
    }
	
	//================================================================================
	// MainMenu events
	//================================================================================
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		// Each handled menu id opens its dialog or intent and returns true to consume the event;
		// unknown ids fall through to the default handling.
		switch (item.getItemId()) 
		{
			case R.id.MainMenu_About:
				startDialogAbout();
				return true;
			case R.id.MainMenu_ImpExp:
				startDialogImportExport();
				return true;
			case R.id.MainMenu_Settings:
				startDialogSettings();
				return true;
			case R.id.MainMenu_Store:		
				startDialogStore();
				return true;
			case R.id.MainMenu_Rate:
				startDialogRate();
				return true;
			case R.id.MainMenu_Share:
				startDialogShare();
				return true;
			case R.id.MainMenu_Contact:
				startDialogEmail();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate (R.menu.main_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean isDualPane()
	{
		// The phone layout has fragment_container and the tablet layout does not, so a missing
		// container means dual pane.
		if (findViewById(R.id.fragment_container)==null) // if it is a tablet
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void showProgressDialog()
	{
		// A new dialog is created and shown only when the current one is not already showing. The
		// static field then points at the visible dialog, so closeProgressDialog dismisses that
		// one.
		if (progressDialog != null)
		{
			if (!progressDialog.isShowing())
			{
				progressDialog = ProgressDialog.show(this, getString(R.string.loading_title), getString(R.string.loading_message));
			}
		}
	}
	
	@Override
	public void closeProgressDialog()
	{
		if (progressDialog != null)
		{
			// Also called from onPause when nothing is showing; dismissing a dialog that is not
			// showing has no effect.
			progressDialog.dismiss();
		}
	}

	@Override
	public void getNumberOfCosplaysResult(int n) 
	{
		// Only an empty collection triggers the prompt, e.g. n = 3 does nothing and n = 0 opens
		// the no-cosplay dialog.
		if (n == 0)
    	{
    		// Start the DialogFragment automatically without question
    		startDialogNoCos();
    	}
	}

	@Override
	public void removeAds() 
	{
		// Disable ads
		if (isDualPane())
    	{
            // Obtain the AdView, disable it, and remove it
    		adView = (AdView) findViewById(R.id.mainTabletAdView);
    		
    		// The tablet ad view may be missing from the layout; when present it is hidden and
    		// destroyed in place.
    		if (adView != null)
    		{
    			adView.setVisibility(View.GONE);
        		adView.destroy();	    			            
    		}                		
    	}
    	else
    	{
    		// Call
    		if (getFragmentCosList() != null && getFragmentCosList().getView() != null)
    		{
    			// In single pane mode the list fragment owns its own ad view; on the back stack it
    			// has none and hides the ad itself when it is shown again.
    			getFragmentCosList().removeAds();
    		}           		
    	}
	}
	
	//================================================================================
	// Interface implementation
	//================================================================================
	
	@Override
	public void setCurrentCosId (long id)
	{
		// 0 stands for no selection; onBackPressed sets it, and instance state carries the value
		// across recreation.
		currentCosId = id;
	}
	
	@Override
	public long getCurrentCosId() 
	{
		return currentCosId;
	} 
	
	/**
	 * The getters return the references set in onCreate, so fragments must not call them before
	 * the activity has finished onCreate.
	 */
	@Override
	public FragmentAsyncCos getDataSourceCosAsync()
	{
		return mDataSourceCosAsync;
	}
	
	@Override
	public FragmentAsyncElement getDataSourceElementAsync()
	{
		return mDataSourceElementAsync;
	}
	
	@Override
	public FragmentAsyncTask getDataSourceTaskAsync()
	{
		return mDataSourceTasksAsync;
	}
	
	@Override
	public FragmentAsyncReference getDataSourceReferenceAsync()
	{
		return mDataSourceReferenceAsync;
	}
	
	@Override
	public FragmentAsyncProgress getDataSourceProgressAsync()
	{
		return mDataSourceProgressAsync;
	}
	
	@Override
	public FragmentAsyncEvent getDataSourceEventAsync()
	{
		return mDataSourceEventAsync;
	}
	
	@Override
	public FragmentAsyncPhotoshoot getDataSourcePhotoshootAsync()
	{
		return mDataSourcePhotoshootAsync;
	}
	
	@Override
	public FragmentAsyncPrize getDataSourcePrizeAsync()
	{
		return mDataSourcePrizesAsync;
	}
	
	@Override
	public FragmentAsyncPhoto getDataSourcePhotoAsync()
	{
		return mDataSourcePhotoAsync;
	}	
	
	@Override
	public CosImageLoaderFragment getCosImageLoaderFragment() 
	{
		return this.mCosImageLoader;
	}
	
	@Override
	public CosImageSaverFragment getCosImageSaverFragment() 
	{
		return this.mCosImageSaver;
	}
	
	@Override
	public FragmentMediaStoreDeleter getFragmentMediaStoreDeleter() 
	{
		return this.mMediaStoreDeleter;
	}
	
	@Override
	public FragmentMediaStoreLoader getFragmentMediaStoreLoader()
	{
		return this.mMediaStoreLoader;
	}
	
	@Override
	public FragmentMediaStoreLoaderSaver getFragmentMediaStoreLoaderSaver()
	{
		return this.mMediaStoreLoaderSaver;
	}
	
	@Override
	public FragmentMediaStoreElements getFragmentMediaStoreElements()
	{
		return mMediaStoreElements;
	}
	
	@Override	
	public void onCosSelected(long pkCos)
	{
		// Asynchronous: the worker loads the cosplay by primary key and answers through
		// onCosSelectedResult.
		mDataSourceCosAsync.runGetCos().execute(pkCos);
	}
	
	@Override	
	public void onCosSelectedResult(Cos c)
	{
		// Retain the currentItem parameter (ID)
		setCurrentCosId(c.getId());
		
		// Looks up by the layout id FrgCosDetails, which only the dual-pane layout declares. In
		// dual pane the existing details fragment is updated in place; otherwise a new one
		// replaces the list.
		FragmentCosDetails frgCosDetails = (FragmentCosDetails) getSupportFragmentManager().findFragmentById(R.id.FrgCosDetails);
		//Si existe el frgmento -> cambiamos el valor del item mediante el metodo del objeto
		if (frgCosDetails != null)
		{
			frgCosDetails.setCos(c);
			frgCosDetails.setContent();			
		}
		else
		{
			// Else, then we are in portrait mode
			// Then create the Fragment
			FragmentCosDetails newFragment = new FragmentCosDetails();		 
			// Set the item to show info from
			newFragment.setCos(c);		
			// Create the transaction
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		 
			// Replace the existing Fragment by this one, and add it to the back stack history
			transaction.replace(R.id.fragment_container, newFragment, "FlyerCosDetails");		 
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The back-stack entry makes Back return from the details to the list, and
			// onBackPressed then clears the current id.
			transaction.addToBackStack(null);		 
			// The result can arrive from background work after state has been saved, where a plain
			// commit would throw.
			transaction.commitAllowingStateLoss(); 			
		}
	}
	
	@Override
	public void refreshCosListResult(Cos[] res)
	{
		// Worker results are delivered only if the list fragment exists at that moment; otherwise
		// they are dropped.
		FragmentCosList fl = getFragmentCosList();

    	if (fl != null)
    	{
    		fl.refreshCosListResult(res);
    	}
	}
	
	@Override
	public void refreshCosListAfterCreate()
	{
		FragmentCosList fl = getFragmentCosList();
		if (fl != null)
	    {
	    	fl.refreshCosList();
	    }
	}
	
	@Override
	public void refreshCosListAfterUpdate()
	{
		// Only dual pane refreshes the list after an update; in single pane this call does
		// nothing.
		if (isDualPane())
		{
			FragmentCosList fl = getFragmentCosList();
			if (fl != null)
		    {
		    	fl.refreshCosList();
		    }
		}		
	}
	
	@Override
	public void clearCosListCache()
	{
		FragmentCosList fl;
		
		// Clears the list's image cache only if the list fragment exists.
		if (getFragmentCosList() != null)
		{
			fl = getFragmentCosList();
			
			fl.clearCosListImagesCache();
		}
	}
	
	@Override
	public void refreshCosDetails(Cos c)
	{	
		// The id is stored before the fragment is touched, so the selection follows the refreshed
		// cosplay even when no details fragment is found.
		setCurrentCosId(c.getId());
		
		// find the fragment
        FragmentCosDetails frag = getFragmentCosDetails();
        // Update the real values
    	if (frag != null)
    	{
    		frag.setCos(c);
    		
    		if (isDualPane())
    		{
    			frag.setContent();
    		}
    		else
    		{
    			// In single pane an id of 0 or less makes the details screen leave. For example,
    			// id 0 pops the back stack synchronously and returns to the list instead of
    			// showing empty content.
    			if (c.getId() > 0)
        		{
    				frag.setContent();
        		}
        		else
        		{
        			// Delete the FragmentCosDetails
        			getSupportFragmentManager().popBackStackImmediate();
        		}
    		}
    	}
	}
	
	@Override
	public void refreshPicture()
	{		
		if (getFragmentCosDetails() != null)
    	{
    		// This and the forwarders below work the same way: the call reaches the details
    		// fragment only if getFragmentCosDetails finds one, otherwise it is silently ignored.
    		getFragmentCosDetails().loadPicture();			
    	}
	}
	
	@Override
	public void refreshReferences()
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshReferences();			
    	}
	}

	@Override
	public void refreshReferencesResult(CPImage[] res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshReferencesResult(res);			
    	}
	}
		
	@Override
	public void refreshTasksResult(List<Task>res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshTasksResult(res);
    	}
	}
	
	@Override
	public void refreshElements()
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshElements();			
    	}
	}
	
	@Override
	public void refreshElementsResult(List<Element>res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshElementsResult(res);			
    	}
	}
	
	@Override
	public void refreshProgress()
	{		
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshProgress();			
    	}
	}

	@Override
	public void refreshProgressResult(CPImage[] res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshProgressResult(res);			
    	}
	}

	@Override
	public void refreshEventsResult(List<Event> res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshEventsResult(res);
    	}
	}

	@Override
	public void refreshPhotoshootsResult(List<Photoshoot> res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshPhotoshootsResult(res);
    	}
	}

	@Override
	public void refreshPrizesResult(List<Prize> res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshPrizesResult(res);
    	}
	}
	
	@Override
	public void refreshPhotos()
	{		
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshPhotos();			
    	}
	}

	@Override
	public void refreshPhotosResult(CPImage[] res)
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().refreshPhotosResult(res);			
    	}
	}
	
	@Override
	public void updatePictureGridMetrics()
	{
		if (getFragmentCosDetails() != null)
    	{
    		getFragmentCosDetails().updatePictureGridMetrics();
    	}		
	}
	
	@Override
	public void closeDialogFragmentCosImage()
	{
		// Precondition: whatever is shown under DIALOG_L1 when this runs must be a
		// DialogFragmentCosImage, because the cast is unchecked.
		DialogFragmentCosImage df = (DialogFragmentCosImage)getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
		if (df != null) 
		{
            df.dismiss();
        }
	}

	@Override
	public void startDialogEndCosResult(double totalPercent)
	{
		if (getFragmentCosDetails() != null)
	    {
	    	// The percent computed in the background is handed to the details fragment, which
	    	// opens the end-of-cosplay dialog with it.
	    	getFragmentCosDetails().startDialogEndCosResult(totalPercent);		    	
	    }
	}	
	
	@Override
	public void startDialogSummaryResult(Object[] result)
	{
		if (getFragmentCosDetails() != null)
	    {
	    	getFragmentCosDetails().startDialogSummaryResult(result);
	    }
	}
	
	/*
	 * To reload the element picture if we are currently in the FrgDialog
	 */
	@Override
	public void reloadElementPicture()
	{
		DialogFragment df = (DialogFragment)getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
	    if (df != null)
	    {
	    	// The instanceof test lets other dialogs sharing DIALOG_L1 pass untouched; only an
	    	// open element editor reloads its picture.
	    	if (df instanceof DialogFragmentElementEdit)
	    	{
	    		((DialogFragmentElementEdit)df).loadPicture();
	    	}
	    }
	}

	//================================================================================
	// Private Methods
	//================================================================================
	
	private int dpToPx (int dp)
	{
	    Resources r = getResources();
	    // applyDimension multiplies dp by the density, and the cast truncates, e.g. density 1.5
	    // turns 64 into 96.0, which becomes 96, and density 1.33 turns 50 into 66.5, which becomes
	    // 66.
	    int px = (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	    return px;
	}
	
	public FragmentCosList getFragmentCosList()
	{
		FragmentCosList fl;
		// Dual pane finds the list by its layout id; single pane finds it by the tag given in
		// onCreate. Either path can return null.
		if (isDualPane())
		{
			fl = (FragmentCosList) getSupportFragmentManager().findFragmentById(R.id.FrgCosList);
		}
		else
		{
			fl = (FragmentCosList) getSupportFragmentManager().findFragmentByTag("FlyerCosList");		
		}
		return fl;
	}	
	
	public FragmentCosDetails getFragmentCosDetails()
	{
		FragmentCosDetails fd;
		// Single pane uses the "FlyerCosDetails" tag given in onCosSelectedResult, so the result
		// is null while only the list is showing.
		if (isDualPane())
		{
			fd = (FragmentCosDetails) getSupportFragmentManager().findFragmentById(R.id.FrgCosDetails);
		}
		else
		{
			fd = (FragmentCosDetails) getSupportFragmentManager().findFragmentByTag("FlyerCosDetails");
		}
		return fd;
	}
	
	private void startDialogNoCos()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	    
	    // Every level-1 dialog shares DIALOG_L1; if one is already open, the request is dropped
	    // rather than stacking a second dialog.
	    Fragment exist = getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
	    if (exist == null)
	    {
	    	 // Create and show the dialog
		    DialogFragmentNoCosMessage dialogMenu = new DialogFragmentNoCosMessage();
		    dialogMenu.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		    // show adds the dialog to the transaction and commits it under the shared tag.
		    dialogMenu.show(ft, DIALOG_L1);  
	    }	   		
	}
	
	private void startDialogAbout()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	    
	    Fragment exist = getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
	    if (exist == null)
	    {
	    	 // About Dialog
		    DialogFragmentMenuAbout dialogMenu = new DialogFragmentMenuAbout();
		    dialogMenu.setStyle(DialogFragment.STYLE_NO_TITLE, 0);	         
		    dialogMenu.show(ft, DIALOG_L1); 
	    }
	   		
	}
	
	private void startDialogImportExport()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	    
	    Fragment exist = getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
	    if (exist == null)
	    {
	    	// Create and show the dialog
	 		DialogFragmentMenuImpExp dialogImpExp = new DialogFragmentMenuImpExp();
	 	    dialogImpExp.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	 	    dialogImpExp.show(ft, DIALOG_L1);
	    }		
	}
	
	private void startDialogSettings()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	    
	    Fragment exist = getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
	    if (exist == null)
	    {
	    	 // Create and show the dialog
		    DialogFragmentMenuSettings dialogSettings = new DialogFragmentMenuSettings();
		    dialogSettings.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		    dialogSettings.show(ft, DIALOG_L1);
	    }
	   		
	}
	
	private void startDialogStore()
	{	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	    
	    Fragment exist = getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
	    if (exist == null)
	    {	    	
		    // Create and show the dialog
		    dialogStore = new DialogFragmentMenuStore();
		    dialogStore.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		    dialogStore.show(ft, DIALOG_L1);
	    }	   	   		
	}	

	private void startDialogRate()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	    
	    Fragment exist = getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
	    if (exist == null)
	    {
	    	DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();		    	
	    	// The rate prompt is a generic message dialog with two listeners; each listener first
	    	// cancels the dialog.
	    	frgDialog.setConstructInfo(getResources().getString(R.string.main_menu_rate), getResources().getString(R.string.main_menu_rate_text), getResources().getString(R.string.rate), getResources().getString(R.string.cancel),			    							
	    		new DialogInterface.OnClickListener() 
				{								                
					@Override
	            	public void onClick (DialogInterface dialog, int which) 
	            	{
	                    dialog.cancel(); // cancel the dialog
						try 
	            		{
	            			String pkgName = getPackageName();
	            			// Opens the store page for this package. Any exception is swallowed,
	            			// e.g. when no app handles the market scheme, so the tap then does
	            			// nothing.
	            			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
	            		} 
	            		catch (Exception e) 
	            		{
	            			// could not launch market
	            		}	                
	            	}
				},
				new DialogInterface.OnClickListener() 
				{								                
					@Override
	            	public void onClick (DialogInterface dialog, int which) 
	            	{
	                    dialog.cancel();			                
	            	}
				}			    		
	    	);		    	

	    	frgDialog.show(ft, DIALOG_L1);
	    }	    		
	}
	
	private void startDialogShare()
	{
	    // The share intent always carries the text. The image from resources is written to the
	    // external cache as a JPEG at quality 100 and attached as a file URI. If writing fails,
	    // only the text is shared.
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("image/*");
	    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_menu_share_text));

	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_to_share);

	    final File cache = getApplicationContext().getExternalCacheDir();
	    final File sharefile = new File(cache, "imagetoshare.jpg");

	    try 
	    {
	    	FileOutputStream out = new FileOutputStream (sharefile);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        out.flush();
	        out.close();

	        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));

	    } 
	    catch (IOException e) 
	    {
	    }
	    
	    startActivity (intent);
	}	

	private void startDialogEmail() 
	{	    
	    // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser lets
	    // the user pick one.
	    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_menu_contact_mail_subject));
	    startActivity(Intent.createChooser(emailIntent, getString(R.string.main_menu_contact_mail_subject)));
	}
	
	//================================================================================
	// InstanceState Callbacks
	//================================================================================
	
	@Override 
	protected void onActivityResult (int requestCode, int resultCode, Intent data) 
	{
	    // The store dialog's billing helper gets the first chance at the result. super receives it
	    // when dialogStore is null, when its helper is null, or when the helper reports the result
	    // as not handled.
	    if (dialogStore != null) 
	    {
	    	if (dialogStore.mHelper != null)
	    	{
	    		if (!dialogStore.mHelper.handleActivityResult(requestCode, resultCode, data))
		    	{
	    			super.onActivityResult(requestCode, resultCode, data);
		    	}
	    	}
	    	else
	    	{
	    		super.onActivityResult(requestCode, resultCode, data);
	    	}
	    }
	    else 
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
	{
    	// Save the current Cos id
		savedInstanceState.putLong("keyCurrentCosId", getCurrentCosId());
		
        super.onSaveInstanceState(savedInstanceState);
    }	
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
        super.onRestoreInstanceState(savedInstanceState);
        // getLong returns 0 when the key is absent, which means no selection.
        setCurrentCosId(savedInstanceState.getLong("keyCurrentCosId"));
    }
	
	@Override
	public void onBackPressed()
	{
		// Clears the selection before the default Back handling, which pops the details entry or
		// finishes the activity.
		setCurrentCosId(0);
		
		super.onBackPressed();
	}
}
