/*
 * Shows the detail screen for one cos record: a header with the character image, name, series and
 * dates, eight tabs of lists and picture grids, and buttons that open dialogs to edit, start, end,
 * modify, annotate or summarise it. Data loads asynchronously: each refresh method asks a data
 * source reached through the InterfaceCommunicator activity, and the matching refresh…Result
 * method fills the adapter and records the item count that the add buttons check against their
 * limits. setContent picks the visible tabs and buttons from the cos status. The three picture
 * grids share static state (galleryPrefix, the delete-mode flag, delete type and position). Picked
 * or captured pictures go through onActivityResult to a media store saver fragment. onAttach must
 * run with an activity that implements InterfaceCommunicator before onCreate, and the views found
 * in onActivityCreated must exist before setContent runs.
 */
package com.bridezo.apps.android.cosplanner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.adapters.BaseAdapterElements;
import com.bridezo.apps.android.cosplanner.adapters.BaseAdapterEvents;
import com.bridezo.apps.android.cosplanner.adapters.BaseAdapterPhotoshoots;
import com.bridezo.apps.android.cosplanner.adapters.BaseAdapterPrizes;
import com.bridezo.apps.android.cosplanner.adapters.BaseAdapterTasks;
import com.bridezo.apps.android.cosplanner.bgwork.CosImageLoaderFragment;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreDeleter;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreLoaderSaver;
import com.bridezo.apps.android.cosplanner.database.DAOCos;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.utils.ImageCache;
import com.bridezo.apps.android.cosplanner.utils.ImageGalleryFetcher;
import com.bridezo.apps.android.cosplanner.utils.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FragmentCosDetails extends Fragment {

	/**
	 * Request codes for adding a new picture to the references, photos or progress grid;
	 * onActivityResult passes the same code to the saver fragment so it knows which kind of
	 * picture it stores.
	 */
	private final static int RESULT_LOAD_IMAGE_REFERENCE = 1;
	private final static int RESULT_LOAD_IMAGE_PHOTO = 2;
	private final static int RESULT_LOAD_IMAGE_PROGRESS = 3;

	/**
	 * Request codes for returning from ActivityImageDetail; onActivityResult reloads the matching
	 * grid whatever result code comes back.
	 */
	private final static int RESULT_CLOSE_IMAGE_REFERENCE = 11;
	private final static int RESULT_CLOSE_IMAGE_PHOTO = 12;
	private final static int RESULT_CLOSE_IMAGE_PROGRESS = 13;

	/**
	 * Caps used while the "extendLimits" preference is false. Each add handler tests count < cap,
	 * so with MIN_NUM_ELEMENTS 25 an add is allowed at 24 stored elements and refused with an
	 * alert at 25.
	 */
	private final static int MIN_NUM_ELEMENTS = 25;
	private final static int MIN_NUM_TASKS = 10;
	private final static int MIN_NUM_EVENTS = 10;
	private final static int MIN_NUM_PHOTOSHOOTS = 10;
	private final static int MIN_NUM_PRIZES = 10;
	private final static int MIN_NUM_PHOTOS = 10;
	private final static int MIN_NUM_REFERENCES = 10;
	private final static int MIN_NUM_PROGRESS = 10;

	/**
	 * Caps used while "extendLimits" is true; reaching one shows a toast instead of the alert used
	 * for the lower caps.
	 */
	private final static int MAX_NUM_ELEMENTS = 100;
	private final static int MAX_NUM_TASKS = 50;
	private final static int MAX_NUM_EVENTS = 50;
	private final static int MAX_NUM_PHOTOSHOOTS = 50;
	private final static int MAX_NUM_PRIZES = 50;
	private final static int MAX_NUM_PHOTOS = 50;
	private final static int MAX_NUM_REFERENCES = 50;
	private final static int MAX_NUM_PROGRESS = 50;

	/**
	 * Subdirectory name given to ImageCache.ImageCacheParams for the thumbnail cache.
	 */
	private final static String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Tag under which every dialog of this screen is shown. Each start method first looks it up
	 * and opens nothing while a fragment with this tag exists, so a second tap during an open
	 * dialog is ignored.
	 */
	private final static String DIALOG_L1 = "DialogFragmentLevel1";
	/**
	 * Prefixes that name which grid galleryPrefix refers to. They are compared with ==, which
	 * works because galleryPrefix is only ever assigned one of these same constants.
	 */
	private final static String PHOTO_PREFIX = "p_";
	private final static String PROGRESS_PREFIX = "w_";
	private final static String REFERENCE_PREFIX = "r_";
	/**
	 * Static, so it is shared by every instance of this fragment. Set by whichever of
	 * refreshReferencesResult, refreshProgressResult or refreshPhotosResult ran last, and it
	 * decides which grid the delete-mode toggles and the delete confirmation act on.
	 */
	private static String galleryPrefix;
	/**
	 * While true, thumbnails draw a delete overlay and a tap on a grid cell asks to delete the
	 * image instead of opening it.
	 */
	private static boolean imageGalleryDeleteMode;
	/**
	 * Kind of image to delete, set by the delete buttons: 1 references, 2 photos, 3 progress,
	 * matching ImageAdapter's type numbers.
	 */
	private static int imageDeleteType;
	/**
	 * Grid position held between the tap in deleteImageGallery and the confirmation click.
	 */
	private static int imagePosition;

	private Cos cos;
	/**
	 * Set once reloadCosIfNeeded has loaded the cos from the database, so that load happens at
	 * most once per instance.
	 */
	private boolean reloadReady = false;
	/**
	 * Tells onActivityResult whether to take the picture URI from capturedImageFileUri (camera) or
	 * from the returned intent (gallery). It is saved in the instance state so it survives
	 * re-creation while the other activity is open.
	 */
	private boolean isFromCamera = false;
	/**
	 * File the camera app is asked to write into; saved as a string in onSaveInstanceState and
	 * parsed back in onCreate.
	 */
	private Uri capturedImageFileUri;
	private SharedPreferences shPref;
	/**
	 * Tab index restored from saved state, or 0 on a fresh start; setContent may override it
	 * depending on the cos status.
	 */
	private int currentSelectedTab;
	private boolean extendLimits;
	/**
	 * Item counts from the last load of each tab, read by the add buttons' limit checks. They are
	 * static and only change in the matching refresh…Result, so a tab that has not been loaded
	 * keeps whatever value was there before (0 at first).
	 */
	private static int numElements;
	private static int numTasks;
	private static int numEvents;
	private static int numPhotoshoots;
	private static int numPrizes;
	private static int numPhotos;
	private static int numReferences;
	private static int numProgress;

	/**
	 * Thumbnail size in pixels from the thumb-size preference, read once in onCreate and used by
	 * the grids' first layout pass.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	/**
	 * One adapter per picture grid, built with type 1 (references), 2 (photos) and 3 (progress).
	 */
	private ImageAdapter mAdapterReferences;
	private ImageAdapter mAdapterPhotos;
	private ImageAdapter mAdapterProgress;
	private BaseAdapterElements mAdapterElements;
	private BaseAdapterTasks mAdapterTasks;
	private BaseAdapterEvents mAdapterEvents;
	private BaseAdapterPhotoshoots mAdapterPhotoshoots;
	private BaseAdapterPrizes mAdapterPrizes;
	private LayoutInflater mInflater;
	/**
	 * Cache settings given to all three fetchers, with 40% of the memory cache share requested.
	 */
	private ImageCache.ImageCacheParams mImageCacheParams;
	private ImageGalleryFetcher mImageFetcherReferences;
	private ImageGalleryFetcher mImageFetcherPhotos;
	private ImageGalleryFetcher mImageFetcherProgress;

	private LinearLayout LayoutEmpty;
	private LinearLayout LayoutData;
	private ListView ListViewElements;
	private ListView ListViewTasks;
	private ListView ListViewEvents;
	private ListView ListViewPhotoshoots;
	private ListView ListViewPrizes;
	private TextView TextViewElementsEmpty;
	private TextView TextViewTasksEmpty;
	private TextView TextViewEventsEmpty;
	private TextView TextViewPhotoshootsEmpty;
	private TextView TextViewPrizesEmpty;
	private TextView TextViewPhotosEmpty;
	private TextView TextViewProgressEmpty;
	private TextView TextViewReferencesEmpty;
	private ImageView ImageViewCharacter;
	private TextView TextViewName;
	private TextView TextViewSeries;
	private TextView TextViewInitDate;
	private TextView TextViewEndDateLabel;
	private TextView TextViewEndDate;
	private Button ButtonAddElement;
	private Button ButtonAddTask;
	private Button ButtonDelReference;
	private Button ButtonAddReference;
	private Button ButtonDelProgress;
	private Button ButtonAddProgress;
	private Button ButtonAddEvent;
	private Button ButtonAddPhotoshoot;
	private Button ButtonAddPrize;
	private Button ButtonDelPhoto;
	private Button ButtonAddPhoto;
	private ImageView ImageEmtpyElement;
	private GridView LayoutPhotos;
	private GridView LayoutReferences;
	private GridView LayoutProgress;
	private TextView ButtonEdit;
	private TextView ButtonStartCos;
	private TextView ButtonEndCos;
	private TextView ButtonModifyCos;
	private TextView ButtonNotes;
	private TextView ButtonSummary;
	private TabHost mTabHost;
	private InterfaceCommunicator mCommunicator;
	private Context mContext;

	public void setCos(Cos c) {
		this.cos = c;
	}

	public Cos getCos() {
		return this.cos;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mCommunicator = (InterfaceCommunicator) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
		mCommunicator = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shPref = mContext.getSharedPreferences("LastStateValues",
				Context.MODE_PRIVATE);

		// With no cos set from outside, an empty Cos is used; setContent treats an id that is not
		// above 0 as no record and shows the empty layout.
		if (cos == null) {
			cos = new Cos();
		}

		if (savedInstanceState != null) {
			currentSelectedTab = savedInstanceState
					.getInt("keyCurrentSelectedTab");
			isFromCamera = savedInstanceState.getBoolean("keyIsFromCamera");
			// The URI key is only present when a capture was pending at save time.
			if (savedInstanceState.containsKey("keyCapturedImageFileUriPath"))
				capturedImageFileUri = Uri.parse(savedInstanceState
						.getString("keyCapturedImageFileUriPath"));
		} else
			currentSelectedTab = 0;

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Needs shPref, so it must come after the preferences are fetched above.
		mImageThumbSize = getCurrentThumbSize();
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);

		// The type number picks the fetcher in getView and setItemHeight.
		mAdapterReferences = new ImageAdapter(mContext, 1);
		mAdapterPhotos = new ImageAdapter(mContext, 2);
		mAdapterProgress = new ImageAdapter(mContext, 3);

		mImageCacheParams = new ImageCache.ImageCacheParams(mContext,
				IMAGE_CACHE_DIR);
		mImageCacheParams.setMemCacheSizePercent(0.4f);

		// Each grid gets its own fetcher so pausing or resizing one grid does not touch the
		// others; all three register with the same cache params object.
		mImageFetcherReferences = new ImageGalleryFetcher(mContext,
				mImageThumbSize);
		mImageFetcherReferences.setLoadingImage(R.drawable.empty_photo);
		mImageFetcherReferences.addImageCache(getActivity()
				.getSupportFragmentManager(), mImageCacheParams);

		mImageFetcherPhotos = new ImageGalleryFetcher(mContext, mImageThumbSize);
		mImageFetcherPhotos.setLoadingImage(R.drawable.empty_photo);
		mImageFetcherPhotos.addImageCache(getActivity()
				.getSupportFragmentManager(), mImageCacheParams);

		mImageFetcherProgress = new ImageGalleryFetcher(mContext,
				mImageThumbSize);
		mImageFetcherProgress.setLoadingImage(R.drawable.empty_photo);
		mImageFetcherProgress.addImageCache(getActivity()
				.getSupportFragmentManager(), mImageCacheParams);

		mAdapterElements = new BaseAdapterElements(mContext);
		mAdapterTasks = new BaseAdapterTasks(mContext);
		mAdapterEvents = new BaseAdapterEvents(mContext);
		mAdapterPhotoshoots = new BaseAdapterPhotoshoots(mContext);
		mAdapterPrizes = new BaseAdapterPrizes(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cos_details, container, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Global layout objects
		LayoutEmpty = (LinearLayout) getView().findViewById(
				R.id.FragmentCosDetails_Empty);
		LayoutData = (LinearLayout) getView().findViewById(
				R.id.FragmentCosDetails_Data);

		// Layout objects
		ImageEmtpyElement = (ImageView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ImageEmptyElement);
		ButtonAddElement = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddElement);
		ButtonAddTask = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddTask);
		ButtonDelReference = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonDeleteReference);
		ButtonAddReference = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddReference);
		ButtonDelProgress = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonDeleteProgress);
		ButtonAddProgress = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddProgress);
		ButtonAddEvent = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddEvent);
		ButtonAddPhotoshoot = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddPhotoshoot);
		ButtonAddPrize = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddPrize);
		ButtonDelPhoto = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonDeletePhoto);
		ButtonAddPhoto = (Button) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonAddPhoto);
		ImageViewCharacter = (ImageView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ImageViewCharacter);
		TextViewName = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_TextViewName);
		TextViewSeries = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_TextViewSeries);
		TextViewInitDate = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_TextViewInitDate);
		TextViewEndDate = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_TextViewEndDate);
		TextViewEndDateLabel = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_TextViewEndDateLabel);
		TextViewElementsEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_LayoutElementsEmpty);
		ListViewElements = (ListView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ListViewElements);
		TextViewTasksEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_LayoutTasksEmpty);
		ListViewTasks = (ListView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ListViewTasks);
		TextViewReferencesEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_EmptyReference);
		LayoutReferences = (GridView) getView().findViewById(
				R.id.FragmentCosDetails_Data_GridLayoutReferences);
		TextViewProgressEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_EmptyProgress);
		LayoutProgress = (GridView) getView().findViewById(
				R.id.FragmentCosDetails_Data_GridLayoutProgress);
		TextViewEventsEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_LayoutEventsEmpty);
		ListViewEvents = (ListView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ListViewEvents);
		TextViewPhotoshootsEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_LayoutPhotoshootsEmpty);
		ListViewPhotoshoots = (ListView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ListViewPhotoshoots);
		TextViewPrizesEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_PrizesEmpty);
		ListViewPrizes = (ListView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ListViewPrizes);
		TextViewPhotosEmpty = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_EmptyPhoto);
		LayoutPhotos = (GridView) getView().findViewById(
				R.id.FragmentCosDetails_Data_GridLayoutPhotos);
		ButtonEdit = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonEditCos);
		ButtonStartCos = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonStartCos);
		ButtonEndCos = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonEndCos);
		ButtonModifyCos = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonModifyCos);
		ButtonNotes = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonNotes);
		ButtonSummary = (TextView) getView().findViewById(
				R.id.FragmentCosDetails_Data_ButtonSummary);

		{ // Setup tab host

			// Init host
			mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
			// A TabHost found by id must be set up before tabs can be added to it.
			mTabHost.setup();

			// Tab elements
			TabHost.TabSpec spec;
			// Tabs are added in a fixed order, tab0 to tab7; clearView, setContent, refreshTab and
			// the tab listener all rely on indices 0 to 7 meaning elements, tasks, references,
			// progress, events, photoshoots, prizes, photos.
			spec = mTabHost.newTabSpec("tab0");
			spec.setContent(R.id.FragmentCosDetails_Tab_Elements);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_elements, null));
			mTabHost.addTab(spec);

			// Tab tasks
			spec = mTabHost.newTabSpec("tab1");
			spec.setContent(R.id.FragmentCosDetails_Tab_Tasks);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_tasks, null));
			mTabHost.addTab(spec);

			// Tab references
			spec = mTabHost.newTabSpec("tab2");
			spec.setContent(R.id.FragmentCosDetails_Tab_References);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_references, null));
			mTabHost.addTab(spec);

			// Tab progress
			spec = mTabHost.newTabSpec("tab3");
			spec.setContent(R.id.FragmentCosDetails_Tab_Progress);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_progress, null));
			mTabHost.addTab(spec);

			// Tab events
			spec = mTabHost.newTabSpec("tab4");
			spec.setContent(R.id.FragmentCosDetails_Tab_Events);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_events, null));
			mTabHost.addTab(spec);

			// Tab photoshoots
			spec = mTabHost.newTabSpec("tab5");
			spec.setContent(R.id.FragmentCosDetails_Tab_Photoshoots);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_photoshoots, null));
			mTabHost.addTab(spec);

			// Tab prizes
			spec = mTabHost.newTabSpec("tab6");
			spec.setContent(R.id.FragmentCosDetails_Tab_Prizes);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_prizes, null));
			mTabHost.addTab(spec);

			// Tab photos
			spec = mTabHost.newTabSpec("tab7");
			spec.setContent(R.id.FragmentCosDetails_Tab_Photos);
			spec.setIndicator(LayoutInflater.from(mContext).inflate(
					R.layout.tab_photos, null));
			mTabHost.addTab(spec);

			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// Leaving delete mode first restores the open-picture click listener on the
					// grid that galleryPrefix names, before the newly chosen tab reloads.
					if (imageGalleryDeleteMode)
						disableImageGalleryDeleteMode();
					// Same index-to-refresh mapping as refreshTab; only the shown tab is reloaded.
					switch (mTabHost.getCurrentTab()) {
					case 0:
						refreshElements();
						break;
					case 1:
						refreshTasks();
						break;
					case 2:
						refreshReferences();
						break;
					case 3:
						refreshProgress();
						break;
					case 4:
						refreshEvents();
						break;
					case 5:
						refreshPhotoshoots();
						break;
					case 6:
						refreshPrizes();
						break;
					case 7:
						refreshPhotos();
						break;
					default:
						break;
					}
				}
			});
		}

		{ // prepare data views

			// Setup elements data view
			ListViewElements.setEmptyView(TextViewElementsEmpty);
			ListViewElements.setAdapter(mAdapterElements);
			ListViewElements
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> list, View view,
								int pos, long id) {
							// The element list holds header rows inserted by
							// refreshElementsResult; isTypeItem skips them so tapping a header
							// opens no dialog.
							if (mAdapterElements.isTypeItem(pos)) {
								startDialogElementEdit(mAdapterElements
										.getItem(pos));
							}
						}
					});

			// Setup tasks data view
			ListViewTasks.setEmptyView(TextViewTasksEmpty);
			ListViewTasks.setAdapter(mAdapterTasks);
			ListViewTasks
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> list, View view,
								int pos, long id) {
							startDialogTask(mAdapterTasks.getItem(pos));
						}
					});

			// Setup references data view
			LayoutReferences.setAdapter(mAdapterReferences);
			// getItemId returns the position, so extra_image is the tapped grid position; type 1
			// tells the detail screen these are references, and the request code makes
			// onActivityResult reload this grid on return.
			LayoutReferences
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							Intent i = new Intent(mContext,
									ActivityImageDetail.class);
							i.putExtra("extra_cos_id", cos.getId());
							i.putExtra("extra_type", 1);
							i.putExtra("extra_image", (int) id);
							startActivityForResult(i,
									RESULT_CLOSE_IMAGE_REFERENCE);
						}
					});
			LayoutReferences.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView,
						int scrollState) {
					// Pause fetcher to ensure smoother scrolling when flinging
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						// Before Honeycomb pause image loading on scroll to
						// help with performance
						if (!Utils.hasHoneycomb()) {
							mImageFetcherReferences.setPauseWork(true);
						}
					} else {
						mImageFetcherReferences.setPauseWork(false);
					}
				}

				@Override
				public void onScroll(AbsListView absListView,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			// Works out the column count once the grid has a width. Example: width 720, thumb 100,
			// spacing 8 gives 720 / 108 = 6 columns and a cell height of 720 / 6 − 8 = 112. While
			// the width is still 0 the count is 0 and the listener stays registered for the next
			// pass.
			LayoutReferences.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@TargetApi(VERSION_CODES.JELLY_BEAN)
						public void onGlobalLayout() {
							// getCount returns 0 until a column count is set, so the grid stays
							// blank until this or updatePictureGridMetrics runs.
							if (mAdapterReferences.getNumColumns() == 0) {
								// The division is already integer division, so Math.floor does not
								// change the result.
								final int numColumns = (int) Math
										.floor(LayoutReferences.getWidth()
												/ (mImageThumbSize + mImageThumbSpacing));
								if (numColumns > 0) {
									final int columnWidth = (LayoutReferences
											.getWidth() / numColumns)
											- mImageThumbSpacing;
									mAdapterReferences.setNumColumns(numColumns);
									mAdapterReferences.setItemHeight(columnWidth);
									// The listener removal method has a different name before
									// Jelly Bean, hence the version check.
									if (Utils.hasJellyBean()) {
										LayoutReferences
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(this);
									} else {
										LayoutReferences
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}
								}
							}
						}
					});

			// Setup progress data view
			LayoutProgress.setAdapter(mAdapterProgress);
			LayoutProgress
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							Intent i = new Intent(mContext,
									ActivityImageDetail.class);
							i.putExtra("extra_cos_id", cos.getId());
							// The detail screen numbers progress as type 2 and photos as type 3,
							// which differs from ImageAdapter's numbering where photos are 2 and
							// progress 3.
							i.putExtra("extra_type", 2);
							i.putExtra("extra_image", (int) id);
							startActivityForResult(i,
									RESULT_CLOSE_IMAGE_PROGRESS);
						}
					});
			LayoutProgress.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						if (!Utils.hasHoneycomb()) {
							mImageFetcherProgress.setPauseWork(true);
						}
					} else {
						mImageFetcherProgress.setPauseWork(false);
					}
				}

				@Override
				public void onScroll(AbsListView absListView,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			LayoutProgress.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@TargetApi(VERSION_CODES.JELLY_BEAN)
						public void onGlobalLayout() {
							// Same column computation as for references, applied to the progress
							// grid.
							if (mAdapterProgress.getNumColumns() == 0) {
								final int numColumns = (int) Math
										.floor(LayoutProgress.getWidth()
												/ (mImageThumbSize + mImageThumbSpacing));
								if (numColumns > 0) {
									final int columnWidth = (LayoutProgress
											.getWidth() / numColumns)
											- mImageThumbSpacing;
									mAdapterProgress.setNumColumns(numColumns);
									mAdapterProgress.setItemHeight(columnWidth);
									if (Utils.hasJellyBean()) {
										LayoutProgress
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(this);
									} else {
										LayoutProgress
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}
								}
							}
						}
					});

			// Setup events data view
			ListViewEvents.setEmptyView(TextViewEventsEmpty);
			ListViewEvents.setAdapter(mAdapterEvents);
			ListViewEvents
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> list, View view,
								int pos, long id) {
							startDialogEvent(mAdapterEvents.getItem(pos));
						}
					});

			// Setup photoshoots data view
			ListViewPhotoshoots.setEmptyView(TextViewPhotoshootsEmpty);
			ListViewPhotoshoots.setAdapter(mAdapterPhotoshoots);
			ListViewPhotoshoots
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> list, View view,
								int pos, long id) {
							startDialogPhotoshoot(mAdapterPhotoshoots
									.getItem(pos));
						}
					});

			// Setup prizes data view
			ListViewPrizes.setEmptyView(TextViewPrizesEmpty);
			ListViewPrizes.setAdapter(mAdapterPrizes);
			ListViewPrizes
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> list, View view,
								int pos, long id) {
							startDialogPrize(mAdapterPrizes.getItem(pos));
						}
					});

			// Setup photos data view
			LayoutPhotos.setAdapter(mAdapterPhotos);
			LayoutPhotos
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							Intent i = new Intent(mContext,
									ActivityImageDetail.class);
							i.putExtra("extra_cos_id", cos.getId());
							// Photos open the detail screen as type 3.
							i.putExtra("extra_type", 3);
							i.putExtra("extra_image", (int) id);
							startActivityForResult(i, RESULT_CLOSE_IMAGE_PHOTO);
						}
					});
			LayoutPhotos.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView,
						int scrollState) {
					// Pause fetcher to ensure smoother scrolling when flinging
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						// Before Honeycomb pause image loading on scroll to
						// help with performance
						if (!Utils.hasHoneycomb()) {
							mImageFetcherPhotos.setPauseWork(true);
						}
					} else {
						mImageFetcherPhotos.setPauseWork(false);
					}
				}

				@Override
				public void onScroll(AbsListView absListView,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			LayoutPhotos.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@TargetApi(VERSION_CODES.JELLY_BEAN)
						public void onGlobalLayout() {
							// Same column computation as for references, applied to the photos
							// grid.
							if (mAdapterPhotos.getNumColumns() == 0) {
								final int numColumns = (int) Math
										.floor(LayoutPhotos.getWidth()
												/ (mImageThumbSize + mImageThumbSpacing));
								if (numColumns > 0) {
									final int columnWidth = (LayoutPhotos
											.getWidth() / numColumns)
											- mImageThumbSpacing;
									mAdapterPhotos.setNumColumns(numColumns);
									mAdapterPhotos.setItemHeight(columnWidth);
									if (Utils.hasJellyBean()) {
										LayoutPhotos
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(this);
									} else {
										LayoutPhotos
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}
								}
							}
						}
					});
		}

		// Runs after all views and listeners exist, because setContent shows, hides and fills
		// them.
		setContent();
	}

	@Override
	public void onResume() {
		// Lets the fetchers run again, redraws the three grids, then loads the cos if the activity
		// chose one while this fragment held none.
		super.onResume();

		mImageFetcherReferences.setExitTasksEarly(false);
		mImageFetcherPhotos.setExitTasksEarly(false);
		mImageFetcherProgress.setExitTasksEarly(false);
		mAdapterReferences.notifyDataSetChanged();
		mAdapterPhotos.notifyDataSetChanged();
		mAdapterProgress.notifyDataSetChanged();

		reloadCosIfNeeded();
	}

	@Override
	public void onPause() {
		// Clears any fling pause and sets exit-early on all three fetchers while the fragment is
		// not in the foreground; onResume clears exit-early again.
		super.onPause();

		mImageFetcherReferences.setPauseWork(false);
		mImageFetcherReferences.setExitTasksEarly(true);

		mImageFetcherPhotos.setPauseWork(false);
		mImageFetcherPhotos.setExitTasksEarly(true);

		mImageFetcherProgress.setPauseWork(false);
		mImageFetcherProgress.setExitTasksEarly(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is written until the tab host exists, which is after onActivityCreated.
		if (mTabHost != null && outState != null) {
			outState.putInt("keyCurrentSelectedTab",
					mTabHost.getCurrentTab());
			outState.putBoolean("keyIsFromCamera", isFromCamera);
			if (capturedImageFileUri != null)
				outState.putString("keyCapturedImageFileUriPath",
						capturedImageFileUri.toString());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hides every layout, tab and action button and resets the character image to the placeholder,
	 * so setContent can show only what the current status needs.
	 */
	private void clearView() {
		LayoutEmpty.setVisibility(View.GONE);
		LayoutData.setVisibility(View.GONE);

		// Tab indicators are hidden by their index in the tab widget, in the order the tabs were
		// added.
		mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(4).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(5).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(6).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(7).setVisibility(View.GONE);

		ButtonEdit.setVisibility(View.GONE);
		ButtonStartCos.setVisibility(View.GONE);
		ButtonEndCos.setVisibility(View.GONE);
		ButtonModifyCos.setVisibility(View.GONE);
		ButtonNotes.setVisibility(View.GONE);
		ButtonSummary.setVisibility(View.GONE);

		ImageViewCharacter.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.empty_character));
	}

	/**
	 * Rebuilds the whole screen for the current cos. It clears the view, then for a stored record
	 * loads the image, texts and listeners and shows the tabs and buttons for its status before
	 * resizing the grids; otherwise it shows only the empty layout. Each call registers new
	 * listeners, replacing the previous ones.
	 */
	public void setContent() {
		clearView();
		if (cos.getId() > 0) {
			LayoutData.setVisibility(View.VISIBLE);
			// Leaving delete mode also gives the grid back its click listener that opens a picture.
			if (imageGalleryDeleteMode)
				disableImageGalleryDeleteMode();
			// Initial values
			loadPicture();
			// loadPicture runs asynchronously, so the character image may appear after the texts
			// are set.
			TextViewName.setText(cos.getName());
			TextViewSeries.setText(cos.getSeries());

			// Listeners
			ImageViewCharacter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDialogCosImage();
				}
			});
			ButtonAddElement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preference is read on each tap, so changing it takes effect without
					// rebuilding the screen.
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						// Example: extendLimits false and numElements 25 → alert with
						// elements_limit; extendLimits true and numElements 100 → toast; any lower
						// count opens the new-element dialog.
						if (numElements < MIN_NUM_ELEMENTS) {
							// The new element carries this cos's id and 0 as its own id.
							startDialogElementNew(new Element(0,
									getCos().getId(), 0, 50, "", 0, 0.0, 0, 0,
									0, "", false, false));
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.elements_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numElements < MAX_NUM_ELEMENTS) {
							startDialogElementNew(new Element(0,
									getCos().getId(), 0, 50, "", 0, 0.0, 0, 0,
									0, "", false, false));
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.elements_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			ButtonAddTask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						if (numTasks < MIN_NUM_TASKS) {
							// A new task carries id 0 and this cos's id; its date argument is
							// null.
							startDialogTask(new Task(0, getCos().getId(), "",
									0, null, 0, ""));
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.tasks_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numTasks < MAX_NUM_TASKS) {
							startDialogTask(new Task(0, getCos().getId(), "", 0,
									null, 0, ""));
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.tasks_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			// Toggles delete mode with type 1 and redraws the references grid so the overlays
			// appear or vanish. The grid that gets the delete listener is the one galleryPrefix
			// names, which is the last grid loaded.
			ButtonDelReference.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (imageGalleryDeleteMode)
						disableImageGalleryDeleteMode();
					else
						enableImageGalleryDeleteMode(1);
					mAdapterReferences.notifyDataSetChanged();
				}
			});
			// References are always picked from the gallery; photos and progress go through
			// addPicture, which may offer the camera.
			ButtonAddReference.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						if (numReferences < MIN_NUM_REFERENCES) {
							startImageGalleryIntent(RESULT_LOAD_IMAGE_REFERENCE);
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.references_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numReferences < MAX_NUM_REFERENCES) {
							startImageGalleryIntent(RESULT_LOAD_IMAGE_REFERENCE);
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.references_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			// Same toggle as for references, with delete type 3 for progress pictures.
			ButtonDelProgress.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (imageGalleryDeleteMode)
						disableImageGalleryDeleteMode();
					else
						enableImageGalleryDeleteMode(3);
					mAdapterProgress.notifyDataSetChanged();
				}
			});
			ButtonAddProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						if (numProgress < MIN_NUM_PROGRESS) {
							// addPicture offers camera or gallery when a camera exists.
							addPicture(RESULT_LOAD_IMAGE_PROGRESS);
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.progress_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numProgress < MAX_NUM_PROGRESS) {
							addPicture(RESULT_LOAD_IMAGE_PROGRESS);
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.progress_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			ButtonAddEvent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						if (numEvents < MIN_NUM_EVENTS) {
							// A new event carries id 0, this cos's id and a null date.
							startDialogEvent(new Event(0, getCos().getId(), "",
									0, "", null, 0, ""));
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.events_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numEvents < MAX_NUM_EVENTS) {
							startDialogEvent(new Event(0, getCos().getId(), "",
									0, "", null, 0, ""));
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.events_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			ButtonAddPhotoshoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						if (numPhotoshoots < MIN_NUM_PHOTOSHOOTS) {
							// A new photoshoot carries id 0, this cos's id and a null date.
							startDialogPhotoshoot(new Photoshoot(0, getCos()
									.getId(), "", 0, "", 0, null, 0, ""));
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.photoshoots_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numPhotoshoots < MAX_NUM_PHOTOSHOOTS) {
							startDialogPhotoshoot(new Photoshoot(0, getCos()
									.getId(), "", 0, "", 0, null, 0, ""));
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.photoshoots_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			ButtonAddPrize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						if (numPrizes < MIN_NUM_PRIZES) {
							// A new prize carries id 0, this cos's id and a null date.
							startDialogPrize(new Prize(0, getCos().getId(), "",
									"", null, 0, ""));
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.prizes_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numPrizes < MAX_NUM_PRIZES) {
							startDialogPrize(new Prize(0, getCos().getId(), "",
									"", null, 0, ""));
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.prizes_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			// Same toggle, with delete type 2 for photos.
			ButtonDelPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (imageGalleryDeleteMode)
						disableImageGalleryDeleteMode();
					else
						enableImageGalleryDeleteMode(2);
					mAdapterPhotos.notifyDataSetChanged();
				}
			});
			ButtonAddPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendLimits = shPref.getBoolean("extendLimits", false);
					if (!extendLimits) {
						if (numPhotos < MIN_NUM_PHOTOS) {
							addPicture(RESULT_LOAD_IMAGE_PHOTO);
						} else {
							AlertDialog.Builder bld = new AlertDialog.Builder(
									getActivity());
							bld.setMessage(getResources().getString(
									R.string.photos_limit));
							bld.setNeutralButton(
									getResources().getString(R.string.ok),
									null);
							bld.create().show();
						}
					} else {
						if (numPhotos < MAX_NUM_PHOTOS) {
							addPicture(RESULT_LOAD_IMAGE_PHOTO);
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.photos_max_limit_text),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			ButtonEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDialogEdit();
				}
			});
			ButtonStartCos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDialogStartCos();
				}
			});
			ButtonEndCos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDialogEndCos();
				}
			});
			ButtonModifyCos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDialogModifyCos();
				}
			});
			ButtonNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDialogNotes();
				}
			});
			ButtonSummary.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDialogSummary();
				}
			});

			// The three status checks are independent ifs, so if more than one is true they all
			// run in this order and the last one sets the tab and visibility. A planned cos shows
			// only the references tab, dashes for both dates and always opens tab 2, ignoring the
			// saved tab.
			if (cos.isPlanned()) {
				TextViewEndDateLabel.setText(getResources().getString(
						R.string.due_date));
				TextViewInitDate.setText("--");
				TextViewEndDate.setText("--");

				mTabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);

				ButtonEdit.setVisibility(View.VISIBLE);
				ButtonStartCos.setVisibility(View.VISIBLE);
				ButtonNotes.setVisibility(View.VISIBLE);

				mTabHost.setCurrentTab(2);
				refreshTab(2);
			}
			// An in-process cos shows tabs 0 to 4 with its start and due dates; elements can be
			// added, so the element adapter is told it is not complete.
			if (cos.isInProcess()) {
				TextViewEndDateLabel.setText(getResources().getString(
						R.string.due_date));
				TextViewInitDate.setText(cos
						.getInitDateStringWithFormat(DateFormat.MEDIUM));
				TextViewEndDate.setText(cos
						.getDueDateStringWithFormat(DateFormat.MEDIUM));

				mTabHost.getTabWidget().getChildAt(0).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(4).setVisibility(View.VISIBLE);

				ButtonEdit.setVisibility(View.VISIBLE);
				ButtonEndCos.setVisibility(View.VISIBLE);
				ButtonNotes.setVisibility(View.VISIBLE);
				ButtonSummary.setVisibility(View.VISIBLE);
				ImageEmtpyElement.setVisibility(View.VISIBLE);
				ButtonAddElement.setVisibility(View.VISIBLE);

				mAdapterElements.setComplete(false);

				// Tabs 5 to 7 are hidden in this status, so a saved index above 4 falls back to
				// the elements tab.
				if (currentSelectedTab > 4) {
					currentSelectedTab = 0;
				}

				mTabHost.setCurrentTab(currentSelectedTab);
				refreshTab(currentSelectedTab);
			}
			// A complete cos shows all eight tabs and its end date, hides the element add controls
			// and marks the element adapter complete.
			if (cos.isComplete()) {
				TextViewEndDateLabel.setText(getResources().getString(
						R.string.end_date));
				TextViewInitDate.setText(cos
						.getInitDateStringWithFormat(DateFormat.MEDIUM));
				TextViewEndDate.setText(cos
						.getEndDateStringWithFormat(DateFormat.MEDIUM));

				mTabHost.getTabWidget().getChildAt(0).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(4).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(5).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(6).setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().getChildAt(7).setVisibility(View.VISIBLE);

				ButtonEdit.setVisibility(View.VISIBLE);
				ButtonModifyCos.setVisibility(View.VISIBLE);
				ButtonNotes.setVisibility(View.VISIBLE);
				ButtonSummary.setVisibility(View.VISIBLE);
				ImageEmtpyElement.setVisibility(View.GONE);
				ButtonAddElement.setVisibility(View.GONE);

				mAdapterElements.setComplete(true);

				// Any saved index 0 to 7 is valid here because all tabs are visible.
				mTabHost.setCurrentTab(currentSelectedTab);
				refreshTab(currentSelectedTab);
			}
			// Recomputes grid columns and thumbnail sizes after the data layout is visible.
			updatePictureGridMetrics();
		} else {
			LayoutEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the async reload for one tab index, using the same mapping as the tab change
	 * listener; indices outside 0 to 7 do nothing.
	 */
	public void refreshTab(int selected) {
		switch (selected) {
		case 0:
			refreshElements();
			break;
		case 1:
			refreshTasks();
			break;
		case 2:
			refreshReferences();
			break;
		case 3:
			refreshProgress();
			break;
		case 4:
			refreshEvents();
			break;
		case 5:
			refreshPhotoshoots();
			break;
		case 6:
			refreshPrizes();
			break;
		case 7:
			refreshPhotos();
			break;
		default:
			break;
		}
	}

	private void startDialogElementNew(Element e) {
		// The element is handed over through a static field on the dialog class, so it is set
		// before the dialog is created. It is overwritten even when an existing dialog blocks a
		// new one.
		DialogFragmentElementNew.element = e;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentElementNew dialogElementNew = new DialogFragmentElementNew();
			dialogElementNew.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogElementNew.show(ft, DIALOG_L1);
		}
	}

	private void startDialogElementEdit(Element e) {
		// The edit dialog also receives whether the cos is complete.
		DialogFragmentElementEdit.element = e;
		DialogFragmentElementEdit.cosIsComplete = getCos().isComplete();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentElementEdit dialogElementEdit = new DialogFragmentElementEdit();
			dialogElementEdit.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogElementEdit.show(ft, DIALOG_L1);
		}
	}

	private void startDialogTask(Task t) {
		// The task dialog also receives the cos name and series.
		DialogFragmentTask.task = t;
		DialogFragmentTask.cosCharacter = getCos().getName();
		DialogFragmentTask.cosSeries = getCos().getSeries();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentTask dialogTask = new DialogFragmentTask();
			dialogTask.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogTask.show(ft, DIALOG_L1);
		}
	}

	private void startDialogEvent(Event e) {
		DialogFragmentEvent.event = e;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentEvent dialogEvent = new DialogFragmentEvent();
			dialogEvent.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogEvent.show(ft, DIALOG_L1);
		}
	}

	private void startDialogPhotoshoot(Photoshoot p) {
		DialogFragmentPhotoshoot.photoshoot = p;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentPhotoshoot dialogPhotoshoot = new DialogFragmentPhotoshoot();
			dialogPhotoshoot.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogPhotoshoot.show(ft, DIALOG_L1);
		}
	}

	private void startDialogPrize(Prize p) {
		DialogFragmentPrize.prize = p;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentPrize dialogPrize = new DialogFragmentPrize();
			dialogPrize.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogPrize.show(ft, DIALOG_L1);
		}
	}

	private void startDialogCosImage() {
		// The image dialog receives no data from here.
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentCosImage dialogCosImage = new DialogFragmentCosImage();
			dialogCosImage.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogCosImage.show(ft, DIALOG_L1);
		}
	}

	private void startDialogEdit() {
		// Edit, start, modify and notes dialogs all receive this cos object through a static
		// field.
		DialogFragmentCos.cos = cos;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentCos dialogCosEdit = new DialogFragmentCos();
			dialogCosEdit.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogCosEdit.show(ft, DIALOG_L1);
		}
	}

	private void startDialogStartCos() {
		DialogFragmentCosStart.cos = cos;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentCosStart dialogCosStart = new DialogFragmentCosStart();
			dialogCosStart.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogCosStart.show(ft, DIALOG_L1);
		}
	}

	/**
	 * Only starts the async query for the cos's total percent; startDialogEndCosResult handles the
	 * percent value.
	 */
	private void startDialogEndCos() {
		mCommunicator
				.getDataSourceCosAsync()
				.runGetTotalPercent()
				.execute(getCos().getId());
	}

	public void startDialogEndCosResult(double totalPercent) {
		// The end dialog opens only at 100 percent or more; for example 99.5 shows the
		// end_cos_error toast instead.
		if (totalPercent >= 100.0) {
			DialogFragmentEndCos.cos = cos;
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			Fragment exist = getActivity().getSupportFragmentManager()
					.findFragmentByTag(DIALOG_L1);
			if (exist == null) {
				DialogFragmentEndCos dialogEndCos = new DialogFragmentEndCos();
				dialogEndCos.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				dialogEndCos.show(ft, DIALOG_L1);
			}
		} else {
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.end_cos_error),
					Toast.LENGTH_LONG).show();
		}
	}

	private void startDialogModifyCos() {
		DialogFragmentCosModify.cos = cos;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentCosModify dialogCosModify = new DialogFragmentCosModify();
			dialogCosModify.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogCosModify.show(ft, DIALOG_L1);
		}
	}

	private void startDialogNotes() {
		DialogFragmentCosNotes.cos = cos;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentCosNotes dialogCosNotes = new DialogFragmentCosNotes();
			dialogCosNotes.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogCosNotes.show(ft, DIALOG_L1);
		}
	}

	private void startDialogSummary() {
		// Does nothing for an unsaved cos; otherwise queries summary data asynchronously for
		// startDialogSummaryResult.
		if (cos.getId() > 0)
			mCommunicator.getDataSourceCosAsync().runGetSummaryData()
					.execute(getCos().getId());
	}

	public void startDialogSummaryResult(Object[] res) {
		// The raw query result array is passed to the summary dialog through a static field.
		DialogFragmentCosSummary.dataSourceQueryResult = res;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentCosSummary dialogCosSummary = new DialogFragmentCosSummary();
			dialogCosSummary.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogCosSummary.show(ft, DIALOG_L1);
		}
	}

	public void refreshElements() {
		// Each refresh method skips the query for an unsaved cos, leaving that tab's adapter and
		// count as they were.
		if (cos.getId() > 0) {
			mCommunicator.getDataSourceElementAsync().runRefreshElements()
					.execute(getCos().getId());
		}
	}

	/**
	 * Rebuilds the element list with a header row before the first element of type 1 and another
	 * before the first element of any other type. Headers are added as elements are met, so a list
	 * ordered 1, 2, 1 becomes header-1, a, header-2, b, c, with c shown under the second header.
	 */
	public void refreshElementsResult(List<Element> elements) {
		boolean headerElementsBuy = false;
		boolean headerElementsMake = false;
		Element e;

		mAdapterElements.clearAllItems();
		// The count is taken from the loaded list, before headers are added, so the limit check
		// sees real elements only.
		numElements = elements.size();

		for (Iterator<Element> itElements = elements.iterator(); itElements
				.hasNext();) {
			e = itElements.next();
			if (e.getType() == 1) {
				if (!headerElementsBuy) {
					mAdapterElements.addItem(new Element(0, 0,
							1, 50, "", 0, 0.0, 0, 0, 0,
							"", false, false));
					headerElementsBuy = true;
				}
				mAdapterElements.addItem(e);
			} else {
				if (!headerElementsMake) {
					mAdapterElements.addItem(new Element(0, 0,
							2, 50, "", 0, 0.0, 0, 0, 0,
							"", false, false));
					headerElementsMake = true;
				}
				mAdapterElements.addItem(e);
			}
		}
		mAdapterElements.notifyDataSetChanged();
	}

	public void refreshTasks() {
		if (cos.getId() > 0) {
			mCommunicator.getDataSourceTaskAsync().runRefreshTasks()
					.execute(getCos().getId());
		}
	}

	public void refreshTasksResult(List<Task> res) {
		mAdapterTasks.provider = res;
		// The count is whatever the adapter reports for the new list.
		numTasks = mAdapterTasks.getCount();
		mAdapterTasks.notifyDataSetChanged();
	}

	public void refreshReferences() {
		if (cos.getId() > 0) {
			mCommunicator.getDataSourceReferenceAsync().runRefreshReferences()
					.execute(getCos().getId());
		}
	}

	public void refreshReferencesResult(CPImage[] res) {
		// Loading references makes them the target of the next delete-mode toggle.
		galleryPrefix = REFERENCE_PREFIX;
		numReferences = res.length;
		// An empty array shows the empty-references text; the grid itself has no empty view.
		if (numReferences > 0)
			displayEmptyReferences(false);
		else
			displayEmptyReferences(true);
		mAdapterReferences.imageProvider = res;
		mAdapterReferences.notifyDataSetChanged();
	}

	public void refreshProgress() {
		if (cos.getId() > 0) {
			mCommunicator.getDataSourceProgressAsync().runRefreshProgress()
					.execute(getCos().getId());
		}
	}

	public void refreshProgressResult(CPImage[] res) {
		// Loading progress pictures makes them the target of the next delete-mode toggle.
		galleryPrefix = PROGRESS_PREFIX;
		numProgress = res.length;
		if (numProgress > 0)
			displayEmptyProgress(false);
		else
			displayEmptyProgress(true);
		mAdapterProgress.imageProvider = res;
		mAdapterProgress.notifyDataSetChanged();
	}

	public void refreshEvents() {
		if (cos.getId() > 0) {
			mCommunicator.getDataSourceEventAsync().runRefreshEvents()
					.execute(getCos().getId());
		}
	}

	public void refreshEventsResult(List<Event> res) {
		mAdapterEvents.provider = res;
		numEvents = mAdapterEvents.getCount();
		mAdapterEvents.notifyDataSetChanged();
	}

	public void refreshPhotoshoots() {
		if (cos.getId() > 0) {
			mCommunicator.getDataSourcePhotoshootAsync()
					.runRefreshPhotoshoots().execute(getCos().getId());
		}
	}

	public void refreshPhotoshootsResult(List<Photoshoot> res) {
		mAdapterPhotoshoots.provider = res;
		numPhotoshoots = mAdapterPhotoshoots.getCount();
		mAdapterPhotoshoots.notifyDataSetChanged();
	}

	public void refreshPrizes() {
		if (cos.getId() > 0) {
			mCommunicator.getDataSourcePrizeAsync().runRefreshPrizes()
					.execute(getCos().getId());
		}
	}

	public void refreshPrizesResult(List<Prize> res) {
		mAdapterPrizes.provider = res;
		numPrizes = mAdapterPrizes.getCount();
		mAdapterPrizes.notifyDataSetChanged();
	}

	public void refreshPhotos() {
		if (cos.getId() > 0) {
			mCommunicator.getDataSourcePhotoAsync().runRefreshPhotos()
					.execute(getCos().getId());
		}
	}

	public void refreshPhotosResult(CPImage[] res) {
		// Loading photos makes them the target of the next delete-mode toggle.
		galleryPrefix = PHOTO_PREFIX;
		numPhotos = res.length;
		if (numPhotos > 0)
			displayEmptyPhotos(false);
		else
			displayEmptyPhotos(true);
		mAdapterPhotos.imageProvider = res;
		mAdapterPhotos.notifyDataSetChanged();
	}

	/**
	 * Loads the character image into the header asynchronously through the activity's loader
	 * fragment, with the cos id and 0 as the second argument.
	 */
	public void loadPicture() {
		if (cos.getId() > 0) {
			// An inSampleSize of 2 asks for an image decoded at half width and half height.
			int inSampleSize = 2;
			CosImageLoaderFragment fragment = mCommunicator
					.getCosImageLoaderFragment();
			fragment.runCosImageLoader(ImageViewCharacter, inSampleSize)
					.execute(getCos().getId(), (long) 0);
		}
	}

	/**
	 * Without a camera, goes straight to the gallery picker; otherwise offers camera or gallery in
	 * a dialog, keeping the same request code either way.
	 */
	private void addPicture(final int requestCode) {
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras > 0)
			showDialogFragmentGenericImagePicker(requestCode);
		else
			startImageGalleryIntent(requestCode);
	}

	private void showDialogFragmentGenericImagePicker(final int requestCode) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentGenericImagePicker frgDialog = new DialogFragmentGenericImagePicker();
			// Both choices dismiss the picker dialog before launching the next activity, so the
			// DIALOG_L1 tag is free again.
			frgDialog.setConstructInfo(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialogGenericImagePicker();
					startImageCaptureIntent(requestCode);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialogGenericImagePicker();
					startImageGalleryIntent(requestCode);
				}
			});
			frgDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			frgDialog.show(ft, DIALOG_L1);
		}
	}

	private void closeDialogGenericImagePicker() {
		// The cast assumes the fragment under DIALOG_L1 is the picker, which holds when called
		// from the picker's own buttons.
		DialogFragmentGenericImagePicker frgDialog = (DialogFragmentGenericImagePicker) getActivity()
				.getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
		if (frgDialog != null) {
			frgDialog.dismiss();
		}
	}

	/**
	 * Flags the camera path and points the camera app at a new timestamp-named JPEG in the public
	 * Pictures directory. The URI is kept because camera results with EXTRA_OUTPUT usually carry
	 * no data.
	 */
	private void startImageCaptureIntent(int requestCode) {
		isFromCamera = true;

		// Create a file to save the image
		String capturedImageFile = new SimpleDateFormat("yyyy-MM-dd_HHmmss",
				Locale.getDefault()).format(new Date()) + ".jpg";
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Creates the Pictures directory if it does not exist yet.
		dir.mkdirs();
		File file = new File(dir, capturedImageFile);
		capturedImageFileUri = Uri.fromFile(file);

		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageFileUri);
		startActivityForResult(i, requestCode);
	}

	private void startImageGalleryIntent(int requestCode) {
		// Flags the gallery path so onActivityResult reads the URI from the returned intent.
		isFromCamera = false;

		try {
			// try to pick an image
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, requestCode);

		} catch (Exception exception) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Runs first so the cos may be loaded before its id is used below.
		reloadCosIfNeeded();
		if (requestCode == RESULT_LOAD_IMAGE_REFERENCE
				|| requestCode == RESULT_LOAD_IMAGE_PHOTO
				|| requestCode == RESULT_LOAD_IMAGE_PROGRESS) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = null;
				// Camera results use the stored file URI; gallery results use the intent's data. A
				// null URI returns early, skipping the super call.
				if (isFromCamera) {
					selectedImage = capturedImageFileUri;
				} else {
					selectedImage = data.getData();
				}
				if (selectedImage == null) {
					return;
				}

				// Leaving delete mode restores the open-picture listener before the new image is
				// added.
				if (imageGalleryDeleteMode) {
					disableImageGalleryDeleteMode();
				}

				long cosId = 0;
				// An unsaved cos in this fragment falls back to the activity's current cos id.
				if (getCos().getId() > 0) {
					cosId = getCos().getId();
				} else {
					cosId = mCommunicator.getCurrentCosId();
				}
				FragmentMediaStoreLoaderSaver fragment = mCommunicator
						.getFragmentMediaStoreLoaderSaver();
				// The saver fragment gets the request code, so it knows which kind of picture to
				// store, plus the target cos and whether the file came from the camera.
				fragment.runMediaStoreLoaderSaver(requestCode, cosId,
						isFromCamera).execute(selectedImage);
			}
		}
		// Returns from the detail screen reload the matching grid, so edits or deletions made
		// there appear.
		if (requestCode == RESULT_CLOSE_IMAGE_REFERENCE) {
			refreshReferences();
		}
		if (requestCode == RESULT_CLOSE_IMAGE_PROGRESS) {
			refreshProgress();
		}
		if (requestCode == RESULT_CLOSE_IMAGE_PHOTO) {
			refreshPhotos();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the delete type and flag, then switches the grid named by galleryPrefix so a tap asks
	 * to delete. Any other prefix, including null before any grid has loaded, falls through to the
	 * progress grid.
	 */
	private void enableImageGalleryDeleteMode(int type) {
		imageDeleteType = type;
		imageGalleryDeleteMode = true;
		GridView gv = null;
		if (galleryPrefix == REFERENCE_PREFIX) {
			gv = LayoutReferences;
		} else if (galleryPrefix == PHOTO_PREFIX) {
			gv = LayoutPhotos;
		} else {
			gv = LayoutProgress;
		}
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				deleteImageGallery(position);
			}
		});
	}

	/**
	 * Clears the flag and gives the grid named by galleryPrefix back a listener that opens the
	 * detail screen. The listener decides the type and request code on each tap from
	 * galleryPrefix, using the detail screen's numbering: references 1, photos 3, progress 2.
	 */
	private void disableImageGalleryDeleteMode() {
		imageGalleryDeleteMode = false;
		GridView gv = null;
		if (galleryPrefix == REFERENCE_PREFIX) {
			gv = LayoutReferences;
		} else if (galleryPrefix == PHOTO_PREFIX) {
			gv = LayoutPhotos;
		} else {
			gv = LayoutProgress;
		}
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				int type;
				int requestCode;
				if (galleryPrefix == REFERENCE_PREFIX) {
					type = 1;
					requestCode = RESULT_CLOSE_IMAGE_REFERENCE;
				} else if (galleryPrefix == PHOTO_PREFIX) {
					type = 3;
					requestCode = RESULT_CLOSE_IMAGE_PHOTO;
				} else {
					type = 2;
					requestCode = RESULT_CLOSE_IMAGE_PROGRESS;
				}
				Intent i = new Intent(getActivity(), ActivityImageDetail.class);
				i.putExtra("extra_cos_id", getCos().getId());
				i.putExtra("extra_type", type);
				i.putExtra("extra_image", (int) id);
				startActivityForResult(i, requestCode);
			}
		});
	}

	/**
	 * Asks for confirmation before deleting the image at a grid position. On confirm, the image
	 * array of the grid named by galleryPrefix goes to the deleter fragment through a static
	 * field, and the deleter runs with the stored delete type and position. Both buttons cancel
	 * the dialog, and delete mode stays on afterwards.
	 */
	private void deleteImageGallery(int position) {
		imagePosition = position;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
		frgDialog.setConstructInfo(
				"",
				getResources().getString(R.string.image_delete_message),
				getResources().getString(R.string.delete),
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (galleryPrefix == REFERENCE_PREFIX) {
							FragmentMediaStoreDeleter.imageProvider = mAdapterReferences.imageProvider;
						} else if (galleryPrefix == PHOTO_PREFIX) {
							FragmentMediaStoreDeleter.imageProvider = mAdapterPhotos.imageProvider;
						} else {
							FragmentMediaStoreDeleter.imageProvider = mAdapterProgress.imageProvider;
						}
						FragmentMediaStoreDeleter fragment = mCommunicator
								.getFragmentMediaStoreDeleter();
						fragment.runMediaStoreDeleter(imageDeleteType).execute(
								imagePosition);
						dialog.cancel();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Shown under its own tag, not DIALOG_L1, so it is not blocked by another open dialog.
		frgDialog.show(fm, "fragment_reference_delete");
	}

	private void displayEmptyReferences(boolean show) {
		TextViewReferencesEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void displayEmptyPhotos(boolean show) {
		TextViewPhotosEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void displayEmptyProgress(boolean show) {
		TextViewProgressEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the cos only when this fragment has none saved, the activity reports a current one and
	 * no load has happened yet. The DAO read runs on the calling thread before setContent rebuilds
	 * the screen. After the first load reloadReady stays true, so later changes to the current id
	 * are not picked up here.
	 */
	private void reloadCosIfNeeded() {
		if (getCos().getId() == 0
				&& mCommunicator.getCurrentCosId() > 0
				&& !reloadReady) {
			DAOCos dao = mCommunicator.getDataSourceCosAsync()
					.getDataSourceCos();
			Cos currentCos = dao.getCos(mCommunicator.getCurrentCosId());
			setCos(currentCos);
			reloadReady = true;
			setContent();
		}
	}

	/**
	 * Caches a thumbnail's child views in the item tag so recycled cells skip the findViewById
	 * lookups.
	 */
	static class CustomImageViewHolder {
		ImageView mainImage;
		FrameLayout iconComments;
		FrameLayout overlayBack;
		ImageView overlayImage;
	}

	/**
	 * Grid adapter for one kind of picture. It hands thumbnail loading to the fetcher chosen by
	 * its type and sizes its cells from the column width computed by the fragment.
	 */
	private class ImageAdapter extends BaseAdapter {

		/**
		 * Replaced as a whole by the refresh…Result methods; it starts as an empty array so
		 * getCount never sees null.
		 */
		private CPImage[] imageProvider;
		private int type;
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private AbsListView.LayoutParams mImageViewLayoutParams;

		public ImageAdapter(Context context, int type) {
			this.type = type;
			imageProvider = new CPImage[0];
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			// Reports no items until a column count is set, so nothing is laid out before the cell
			// size is known.
			return getNumColumns() == 0 ? 0 : imageProvider.length;
		}

		@Override
		public Object getItem(int position) {
			return imageProvider[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the position; the grid click handlers pass it on as extra_image.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View item = convertView;
			CustomImageViewHolder holder;

			// A new cell is inflated with the current layout params and its holder stored as the
			// tag; a recycled cell reuses its holder.
			if (item == null) {
				item = mInflater.inflate(
						R.layout.image_thumb, container, false);
				item.setLayoutParams(mImageViewLayoutParams);
				holder = new CustomImageViewHolder();
				holder.mainImage = (ImageView) item
						.findViewById(R.id.Thumb_MainImage);
				holder.iconComments = (FrameLayout) item
						.findViewById(R.id.Thumb_IconComments);
				holder.overlayBack = (FrameLayout) item
						.findViewById(R.id.Thumb_OverlayBackground);
				holder.overlayImage = (ImageView) item
						.findViewById(R.id.Thumb_OverlayImage);
				holder.mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.setTag(holder);
			} else {
				holder = (CustomImageViewHolder) item.getTag();
			}

			// Reapplies the params when the cell's height differs from the adapter's current item
			// height, for example after setItemHeight changed it.
			if (item.getLayoutParams().height != mItemHeight) {
				item.setLayoutParams(mImageViewLayoutParams);
			}
			// The adapter's type picks which fetcher loads the image URL into the cell.
			if (type == 1) { // Reference
				mImageFetcherReferences.loadImage(
						imageProvider[position].getUrlImage(),
						holder.mainImage);
			} else if (type == 2) { // Photo
				mImageFetcherPhotos.loadImage(
						imageProvider[position].getUrlImage(), holder.mainImage);
			} else { // Progress
				mImageFetcherProgress.loadImage(
						imageProvider[position].getUrlImage(),
						holder.mainImage);
			}
			// The comment icon shows when the image's notes are non-empty after trimming.
			if (!((CPImage) getItem(position)).getNotes().trim().isEmpty()) {
				holder.iconComments.setVisibility(View.VISIBLE);
			} else {
				holder.iconComments.setVisibility(View.GONE);
			}
			// The overlay follows the shared delete-mode flag, which is why the delete buttons
			// call notifyDataSetChanged after toggling it.
			if (imageGalleryDeleteMode) {
				holder.overlayBack.setVisibility(View.VISIBLE);
				holder.overlayImage.setVisibility(View.VISIBLE);
			} else {
				holder.overlayBack.setVisibility(View.GONE);
				holder.overlayImage.setVisibility(View.GONE);
			}
			return item;
		}

		/**
		 * Does nothing when the height is unchanged; otherwise rebuilds the cell params, sets the
		 * fetcher's image size to the new height and redraws.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, mItemHeight);
			if (type == 1) { // Reference
				mImageFetcherReferences.setImageSize(height);
			} else if (type == 2) { // Photo
				mImageFetcherPhotos.setImageSize(height);
			} else { // Progress
				mImageFetcherProgress.setImageSize(height);
			}
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}
	}

	/**
	 * Maps the thumb-size preference to a dimension: 0 small, 1 normal, 2 big. The default is 1,
	 * and any other stored value also gives normal.
	 */
	private int getCurrentThumbSize() {
		int res = 0;
		int currentTS = shPref.getInt("sharedPreferencesThumbSizeKey", 1);
		switch (currentTS) {
		case 0: {
			res = getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size_small);
			break;
		}
		case 1: {
			res = getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size_normal);
			break;
		}
		case 2: {
			res = getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size_big);
			break;
		}
		default: {
			res = getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size_normal);
			break;
		}
		}
		return res;
	}

	/**
	 * Recomputes column count and cell height for all three grids from the current thumbnail
	 * preference. In dual-pane mode the width comes from the references grid, which is 0 before
	 * its first layout, giving 0 columns and no change; otherwise the display width is used.
	 * Example: width 1080, thumb 150, spacing 10 gives 1080 / 160 = 6 columns and a cell height of
	 * 1080 / 6 − 10 = 170.
	 */
	public void updatePictureGridMetrics() {
		int currentThumbSize = getCurrentThumbSize();
		int width = 0;
		if (mCommunicator.isDualPane()) {
			width = LayoutReferences.getWidth();
		} else {
			width = Utils.getDisplayWidth(mContext);
		}
		// The fetchers first get the thumbnail size. setItemHeight then replaces it with the
		// column width, but only when that width differs from the adapter's stored height.
		mImageFetcherReferences.setImageSize(currentThumbSize);
		mImageFetcherPhotos.setImageSize(currentThumbSize);
		mImageFetcherProgress.setImageSize(currentThumbSize);

		final int newNumberOfColumns = (int) Math.floor(width
				/ (mImageThumbSpacing + currentThumbSize));
		if (newNumberOfColumns > 0) {
			final int newColumnWidth = (width / newNumberOfColumns)
					- mImageThumbSpacing;

			mAdapterReferences.setNumColumns(newNumberOfColumns);
			mAdapterReferences.setItemHeight(newColumnWidth);
			// The grid's own column count is set to match the adapter's, and invalidateViews
			// redraws the cells already shown.
			LayoutReferences.setNumColumns(newNumberOfColumns);
			LayoutReferences.invalidateViews();

			mAdapterProgress.setNumColumns(newNumberOfColumns);
			mAdapterProgress.setItemHeight(newColumnWidth);
			mAdapterProgress.notifyDataSetChanged();
			LayoutProgress.setNumColumns(newNumberOfColumns);
			LayoutProgress.invalidateViews();

			mAdapterPhotos.setNumColumns(newNumberOfColumns);
			mAdapterPhotos.setItemHeight(newColumnWidth);
			mAdapterPhotos.notifyDataSetChanged();
			LayoutPhotos.setNumColumns(newNumberOfColumns);
			LayoutPhotos.invalidateViews();
		}
	}
}
