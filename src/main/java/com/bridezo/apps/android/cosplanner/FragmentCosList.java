package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterCosList;
import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterFilterStatus;
import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterOrderType;
import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterSortType;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.utils.ImageCache;
import com.bridezo.apps.android.cosplanner.utils.ImageCosListFetcher;
import com.bridezo.apps.android.cosplanner.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * List fragment that reloads the filter, sort and order choices from the "LastStateValues"
 * preferences, lets the user change them, and saves them back in onStop. The hosting activity must
 * implement InterfaceCommunicator.
 */
public class FragmentCosList extends Fragment
{
	private static final String IMAGE_CACHE_DIR = "images";
	private static final String DIALOG_L1 = "DialogFragmentLevel1";
	
	private ListView ListViewCosList;
	private Button ButtonMenu, ButtonAddCos;
	private EditText EditTextSearch;
	private Spinner SpinnerFilterStatus, SpinnerSortType, SpinnerOrderType;
	private InputMethodManager imm;
	private Context mContext;
	private SharedPreferences shPref;
	private TextView TextViewCosListEmpty;
	private String[] arrayFilterStatusValues, arraySortTypeValues,
					 arrayOrderTypeValues;
	private ArrayAdapterCosList mAdapterCosList;
	private ImageCosListFetcher mImageCosListFetcher;
	private InterfaceCommunicator mCommunicator;
	
	/**
	 * These are static, so every instance shares one state. They are reloaded from preferences in
	 * onActivityCreated and saved in onStop.
	 */
	private static int globalStatusFilter, globalSortType;
	private static boolean globalOrderType;
	
	// Flags to prevent Spinners to fire on first load
	// of the Fragment.
	private boolean firstLaunchFilterStatusFlag = false,
					firstLaunchSortTypeFlag = false,
					firstLaunchOrderTypeFlag = false;
	
	private AdView adView;
	private boolean hasRemoveAds;
		
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.mContext = activity;
		// Throws ClassCastException if the host activity does not implement InterfaceCommunicator.
		this.mCommunicator = (InterfaceCommunicator) activity;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so the fragment does not keep the activity alive after detach. Callbacks must
		// not run while detached.
		this.mContext = null;
		this.mCommunicator = null;
	}
	
	/**
	 * mContext comes from onAttach, which runs before onCreate, so it is already set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// -- START Create ImageFetcher fragments
		
		// Create cache params object.
		ImageCache.ImageCacheParams cacheParams =
			new ImageCache.ImageCacheParams(mContext, IMAGE_CACHE_DIR);

		// Set memory cache size in percentage of allowed RAM memory
		// for cache.
		cacheParams.setMemCacheSizePercent(0.30f);
				
		// The ImageFetcher takes care of loading images into our ImageView children
		// asynchronously.
		mImageCosListFetcher = new ImageCosListFetcher(mContext,
											ActivityCosplanner.PX_50DP);
		
		// Add an ImageCache to this fragment.
		mImageCosListFetcher.addImageCache(getActivity().
					getSupportFragmentManager(), cacheParams);
		
		// Set fade-in transition to false on image load. 
		mImageCosListFetcher.setImageFadeIn(false);
		
		// -- END Create ImageFetcher fragments
		
		// Create array adapter for COS List
		mAdapterCosList = new ArrayAdapterCosList(mContext, mImageCosListFetcher);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.imm = ((InputMethodManager)getActivity().
					getSystemService(Context.INPUT_METHOD_SERVICE));
		
		// Inflate the layout for this fragment 
		return inflater.inflate(R.layout.fragment_cos_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		
		// Load SharedPreferences
		shPref = mContext.getSharedPreferences(
						"LastStateValues",
						Activity.MODE_PRIVATE);
		
		// Load last filter/sort/order COS list values from preferences      
		globalStatusFilter = shPref.getInt("globalStatusFilter", 0);
		// Default 3 is stored 1-based, so the sort spinner starts at position 2.
		globalSortType = shPref.getInt("globalSortType", 3);
		// true means ascending (spinner position 0), false means descending (position 1).
		globalOrderType = shPref.getBoolean("globalOrderType", true);
		
		// getView() only returns a view once onCreateView has returned, so all lookups happen here
		// rather than in onCreate.
		ButtonMenu = (Button) getView().findViewById(
						R.id.FragmentCosList_ButtonMenu);
		ButtonMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getActivity().openOptionsMenu();
			}
		});
		
		ButtonAddCos = (Button) getView().findViewById(
						R.id.FragmentCosList_ButtonAddCos);
		ButtonAddCos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startDialogCosNew();
			}
		});
		
		// -- START EditTextSearch Listener Handlers --
		
		EditTextSearch = (EditText) getView().findViewById(
						R.id.FragmentCosList_EditTextSearch);
		EditTextSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the soft keyboard explicitly when the search field is tapped.
				imm.showSoftInput(EditTextSearch, 0);
			};
		});
		
		// Register an onEditorActionListener, so it is checked if
		// search key is pressed.
		EditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event)
			{
				boolean ret = false;
				
				// If the action is the "search" key of the keyboard
	            if ((actionId == EditorInfo.IME_ACTION_SEARCH))
	            {
	              // Hide keyboard
	            	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	            	 // A search runs only when the keyboard's search key is pressed, not on each
	            	 // keystroke.
	            	 refreshCosList();
	            	 
	            	 // Returning true consumes the event. Other editor actions fall through to the
	            	 // default handling.
	            	 ret = true;
	            }
	    		
	    		return ret;
			}
			
		});
		
		// -- END EditTextSearch Listener Handlers --
		
		// -- START SpinnerFilterStatus Listener Handlers --
		
		arrayFilterStatusValues =
					this.getResources().getStringArray(
						R.array.filter_status_values);

		SpinnerFilterStatus = (Spinner) getView().findViewById(
								R.id.FragmentCosList_SpinnerFilterStatus);  
		
		final ArrayAdapterFilterStatus adapterFilterStatus =
				new ArrayAdapterFilterStatus(mContext,
						arrayFilterStatusValues);    
		
		SpinnerFilterStatus.setAdapter(adapterFilterStatus);  
		
		SpinnerFilterStatus.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View v,
						int pos, long id) 
			{
				// Prevent the initial firing while loading
				if(firstLaunchFilterStatusFlag)
				{
					globalStatusFilter = pos;
					
					refreshCosList();
				}
				else
					firstLaunchFilterStatusFlag = true;
				
				// Set the colors of the chosen filter
				ArrayAdapterFilterStatus.selected = pos;
			}
			
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
		});
		
		// -- END SpinnerFilterStatus Listener Handlers --
		
		// -- START SpinnersortType Listener Handlers --
		
		arraySortTypeValues = this.getResources().getStringArray(R.array.sort_type_values);

		SpinnerSortType = (Spinner) getView().findViewById(
								R.id.FragmentCosList_SpinnerSortType);  

		final ArrayAdapterSortType adapterSortType =
				new ArrayAdapterSortType(mContext, arraySortTypeValues);
		
		SpinnerSortType.setAdapter(adapterSortType);  
		
		SpinnerSortType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long id) 
			{
				if(firstLaunchSortTypeFlag)
				{
					// The spinner is 0-based but the stored sort type is 1-based. Position 0
					// stores 1, position 2 stores 3. setSelection below subtracts 1 to match.
					globalSortType = pos+1;
					
					refreshCosList();
				}
				else
					firstLaunchSortTypeFlag = true;
				
				// Set the colors of the chosen sort type
				ArrayAdapterSortType.selected = pos;
			}
			
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
		});
		
		// -- END SpinnerSortType Listener Handlers --
		
		// -- START SpinnerOrderType Listener Handlers --
		
		arrayOrderTypeValues = this.getResources().getStringArray(R.array.order_type_values);  

		SpinnerOrderType = (Spinner) getView().findViewById(
								R.id.FragmentCosList_SpinnerOrderType);  
		
		final ArrayAdapterOrderType adapterOrderType = 
				new ArrayAdapterOrderType(mContext, arrayOrderTypeValues);   
		
		SpinnerOrderType.setAdapter(adapterOrderType); 
		
		SpinnerOrderType.setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View v,
						int pos, long id) 
			{
				if(firstLaunchOrderTypeFlag)
				{
					// As this setting is boolean type,
					// only ascending (0) or descending (1)
					globalOrderType = pos==0;
					
					refreshCosList();
				}
				else
					firstLaunchOrderTypeFlag = true;
				
				// Set the colors of the chosen order type
				ArrayAdapterOrderType.selected = pos;
			}
			
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
		});
		
		// -- END SpinnerOrderType Listener Handlers --
		
		TextViewCosListEmpty = (TextView)getView().findViewById(R.id.FragmentCosList_TextViewEmpty);
		
		// Create list view adapter
		ListViewCosList = (ListView)getView().findViewById(R.id.FragmentCosList_ListView);
		ListViewCosList.setEmptyView(TextViewCosListEmpty);
		ListViewCosList.setAdapter(mAdapterCosList);
		ListViewCosList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View view,
						int pos, long id)
			{
				// Prevent the initial firing while loading
				if(!mCommunicator.isDualPane())
				{
					firstLaunchFilterStatusFlag = false;
					firstLaunchSortTypeFlag = false;
					firstLaunchOrderTypeFlag = false;
				}
				
				// Passes the adapter's row id, not the position, as the cos id.
				mCommunicator.onCosSelected(mAdapterCosList.getItemId(pos));
			}
		});
		
		// Set the last state of the spinners ( and avoid their fire )
		SpinnerFilterStatus.setSelection(globalStatusFilter, false);
		// Subtract 1 to turn the 1-based stored sort type back into a spinner position.
		SpinnerSortType.setSelection(globalSortType-1, false);
		SpinnerOrderType.setSelection(globalOrderType ? 0:1, false);
		
		// -- START Loading Ad control --
		
		// Get existence of removeAds in preferences
		hasRemoveAds = shPref.getBoolean("removeAds", false);
		
		// Ads are shown only in single pane with ads enabled, and only to loading on Honeycomb or
		// later. Otherwise any ad view in the layout is removed.
		if(!hasRemoveAds && !mCommunicator.isDualPane())
		{			
			// Check if it is possible to set an ad banner
			if(Utils.hasHoneycomb())
			{
				adView = (AdView) getView().findViewById(R.id.mainSmartphoneAdView);
				
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
		else
			removeAds();
		
		// -- END Loading Ad control --
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Refresh on every start, so changes made elsewhere show up when returning.
		refreshCosList();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Lets image loading run again after onPause told it to stop early.
		mImageCosListFetcher.setExitTasksEarly(false);
		
		// Resume ad view
		if(adView != null)
			adView.resume();
	}
	
	@Override
	public void onPause()
	{
		// Pause ad view
		if(adView != null)
			adView.pause();
		
		// Tells pending image loads to quit early while the fragment is not visible.
		mImageCosListFetcher.setExitTasksEarly(true);
		
		super.onPause();
	}
	
	@Override
	public void onStop()
	{			
        // Save SharedPreferences information
        SharedPreferences.Editor editor = shPref.edit();
        editor.putInt("globalStatusFilter", globalStatusFilter);
        editor.putInt("globalSortType", globalSortType);
        editor.putBoolean("globalOrderType", globalOrderType);
        // commit() writes synchronously, so the values are stored before the fragment stops.
        editor.commit();
        
        super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		// Destroy ad view
		if(adView != null)
			adView.destroy();
		
		super.onDestroy();
	}
		
	/**
	 * Safe to call before the view exists: the search text falls back to "". Results arrive later
	 * through refreshCosListResult.
	 */
	public void refreshCosList()
	{
		String searchText;
		
		if(EditTextSearch != null)
			searchText = EditTextSearch.getText().toString().trim();
		else
			searchText = "";
		
		// Update array adapter data
		mAdapterCosList.updateData(searchText,
					globalStatusFilter, globalOrderType, globalSortType);
	}
	
	public void refreshCosListResult(Cos[] data)
	{
		// Replaces the whole array and notifies the list, which then shows the empty view if there
		// are no rows.
		mAdapterCosList.data = data;
		mAdapterCosList.notifyDataSetChanged();
	}
	
	/*
	 * Operations to perform when the app is
	 * launched with no Ads.
	 */
	public void removeAds()
	{
		//Remove ad view if there is
		adView = (AdView) getView().findViewById(R.id.mainSmartphoneAdView);
				
		if(adView != null)
		{
			adView.setVisibility(View.GONE);
			adView.destroy();
		}
	}
	
	private void startDialogCosNew()
    {
        // Create a new Cos object
    	DialogFragmentCos.cos = new Cos();
    	
    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		
		// Look for the previous DialogFragment within the FragmentManager
		Fragment prevDFElem =
				getActivity().getSupportFragmentManager().
					findFragmentByTag(DIALOG_L1);
		
		// Shows nothing if a dialog with this tag already exists, so double taps do not stack
		// dialogs.
		if (prevDFElem == null)
		{
	    	DialogFragmentCos dialogCosNew = new DialogFragmentCos();
	    	
	    	// Set the style of the Dialog
	    	dialogCosNew.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	    	
	        // Show the dialog fragment
			dialogCosNew.show(ft, DIALOG_L1);
		}
    }
	
	public void clearCosListImagesCache()
	{
		mImageCosListFetcher.clearCache();
	}
}
