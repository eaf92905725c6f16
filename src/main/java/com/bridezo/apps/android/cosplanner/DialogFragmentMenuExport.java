/*
 * Shows a dialog listing the locally stored cosplays and, when the user confirms a pick, uploads
 * that cosplay to a web service as a chain of form POST requests. On first start,
 * ArrayAdapterAsyncData reads the list from the database into the adapter. A confirmed click runs
 * exportCosplay, which resets the shared counters and starts ExportCosplay. Each export task
 * builds its JSON on a background thread, posts it in onPostExecute, and its response listener
 * starts the next task: cosplay, elements, references, progress, then photos. Image stages go in
 * batches sized by Utils.checkMemoryLimitForDeviceAndHttpPost, with the exported/total counters
 * marking how far each stage has got. A cosplay whose status is 0 goes straight from the cosplay
 * request to references and ends there, and isExporting blocks back presses and new picks until
 * the chain stops.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterCosListExport;
import com.bridezo.apps.android.cosplanner.database.DAOCos;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.database.DAOEvent;
import com.bridezo.apps.android.cosplanner.database.DAOPhoto;
import com.bridezo.apps.android.cosplanner.database.DAOPhotoshoot;
import com.bridezo.apps.android.cosplanner.database.DAOPrize;
import com.bridezo.apps.android.cosplanner.database.DAOProgress;
import com.bridezo.apps.android.cosplanner.database.DAOReference;
import com.bridezo.apps.android.cosplanner.database.DAOTask;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.utils.ImageCache;
import com.bridezo.apps.android.cosplanner.utils.ImageCosListFetcher;
import com.bridezo.apps.android.cosplanner.utils.ImageResizer;
import com.bridezo.apps.android.cosplanner.utils.SessionData;
import com.bridezo.apps.android.cosplanner.utils.SingletonVolley;
import com.bridezo.apps.android.cosplanner.utils.Utils;
import com.bridezo.apps.android.cosplanner.utils.WebStructResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared by the outer fragment and every inner AsyncTask, so one export's
 * progress lives here rather than in the tasks.
 */
public class DialogFragmentMenuExport extends DialogFragment {

	/**
	 * Folder name handed to the ImageCache parameters for the thumbnails in the list.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Used twice per element image: for the private directory "e_<cosId>" and for the file
	 * "e_<cosId>_<elementId>.jpg", e.g. cosplay 7 and element 12 give directory e_7 and file
	 * e_7_12.jpg.
	 */
	private static final String ELEMENT_PREFIX = "e_";
	private ListView ListViewCosList;
	private TextView TextViewCosListEmpty;

	private ArrayAdapterCosListExport mAdapterCosListExport;
	private Context mContext;
	/**
	 * One loading dialog serves both the list load and the export; it is looked up by tag, so one
	 * that outlived a configuration change is reused.
	 */
	private DialogFragmentGenericLoading mLoadingDialog;
	private DialogInterface.OnDismissListener onDismissListener;
	private ImageCosListFetcher mImageCosListFetcher;

	/**
	 * True once the list has been filled, so onStart does not reload it when the retained fragment
	 * starts again.
	 */
	private boolean dataLoaded = false;
	/**
	 * Set while a list load runs, so refreshCosListExport ignores a second call until
	 * onPostExecute clears it.
	 */
	private boolean isLoadingData = false;
	/**
	 * Set from exportCosplay until the chain stops, either on an error or on the final step; while
	 * true, back presses and list clicks only show a toast.
	 */
	private boolean isExporting = false;
	
	private SessionData sd;
	private SharedPreferences shPref;
	/**
	 * Read once in onCreate from the "extendLimits" preference; it picks the value sent as CONTROL
	 * in every request body.
	 */
	private boolean hasExtendLimits;
	/**
	 * Sent as CONTROL when hasExtendLimits is true; otherwise each request body gets a fresh
	 * random number below 9999999.
	 */
	private String codeExtendedLimits = "<EXTENDED_LIMITS_CODE>";
	
	/**
	 * Items of each kind already placed in a batch; each counter is the start index of that kind's
	 * next batch and grows by that batch's size.
	 */
	private int exportedElements;
	private int exportedReferences;
	private int exportedProgress;
	private int exportedPhotos;
	/**
	 * Full item counts, written by each stage's doInBackground after building a batch and compared
	 * with the exported counters to decide whether to repeat the stage.
	 */
	private int totalElements;
	private int totalReferences;
	private int totalProgress;
	private int totalPhotos;
	/**
	 * Id of the uploaded cosplay as returned by the server in RESULTID; every later batch sends it
	 * as ID to link itself to that cosplay.
	 */
	private long cosIdWeb;
	private long cosIdToExport;
	/**
	 * Status of the cosplay being exported as given by getStatusForDB; 0 skips the elements,
	 * progress and photos stages.
	 */
	private long statusToExport;
	/**
	 * Each flag is set when building a batch of that kind throws; it stops that stage from
	 * repeating and turns the final success alert into the warning version.
	 */
	private boolean internalErrorElements;
	private boolean internalErrorReferences;
	private boolean internalErrorProgress;
	private boolean internalErrorPhotos;
	
	private Random random;
	/**
	 * Screen size in pixels, read once; the largest side bounds both width and height when images
	 * are decoded for upload.
	 */
	private int displayWidth;
	private int displayHeight;
	private int displayLargest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs after onAttach, so mContext is already set when the cache, fetcher, preferences and
		// session data are built from it.
		super.onCreate(savedInstanceState);
		
		//Allows persist the fragment between activity recreating (configurations change)
		setRetainInstance(true);

		// ImageCache params for CosList images
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, IMAGE_CACHE_DIR);

		// Set memory cache to 30% of app memory
		cacheParams.setMemCacheSizePercent(0.30f);

		// The ImageFetcher, handles loading and caching images
		mImageCosListFetcher = new ImageCosListFetcher(mContext, ActivityCosplanner.PX_50DP);
		// The cache is registered with the activity's fragment manager, so it is tied to the
		// activity rather than to this dialog.
		mImageCosListFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		// Thumbnails appear without a fade animation.
		mImageCosListFetcher.setImageFadeIn(false);
		
		// Set the Adapter
		mAdapterCosListExport = new ArrayAdapterCosListExport(mContext, mImageCosListFetcher);

		//Set the SharedPreferences
		shPref = mContext.getSharedPreferences("LastStateValues", 0);
		// The preference file is opened with mode 0, which is Context.MODE_PRIVATE.
		hasExtendLimits = shPref.getBoolean("extendLimits", false);
		
		//get the screen size
		random = new Random();
		displayWidth = Utils.getDisplayWidth(mContext);
		displayHeight = Utils.getDisplayHeight(mContext);
		// Takes the larger side, e.g. 1080 x 1920 gives 1920, so decoded images fit that size
		// whichever way they are oriented.
		displayLargest = (displayHeight > displayWidth) ? displayHeight : displayWidth;
		
		//get the session data for export
		sd = SessionData.getInstance(mContext.getApplicationContext());
	}
	
	@Override
	public void onDestroyView() {
		// With a retained instance, clearing the dismiss message keeps the view teardown during a
		// configuration change from dismissing the dialog and removing the fragment.
		if (getDialog() != null && getRetainInstance()) { 
			getDialog().setDismissMessage(null); 
		} 
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept until onDetach sets it to null; every DAO, cache and Volley call here reads it, so
		// they need the fragment to be attached.
		mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Wraps the dialog so the back key cannot close it during an export; it shows the progress
		// toast instead.
		return new Dialog(getActivity(), getTheme()){
			@Override
			public void onBackPressed() {
				if(isExporting)
					showProgressDialogToast();
				else
					super.onBackPressed();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_fragment_menu_export, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//get the widgets
		TextViewCosListEmpty = (TextView) getView().findViewById(R.id.FragmentMenuExport_TextViewEmpty);
		ListViewCosList = (ListView) getView().findViewById(R.id.FragmentMenuExport_ListView);

		// config widgets
		ListViewCosList.setEmptyView(TextViewCosListEmpty);
		// The list shows TextViewCosListEmpty whenever the adapter is empty, including before the
		// first load ends.
		ListViewCosList.setAdapter(mAdapterCosListExport);

		// While an export runs a click only reports progress; otherwise the chosen cosplay goes to
		// the confirmation dialog.
		ListViewCosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
				if(isExporting) {
					showProgressDialogToast();
				}
				else
					showExportConfirmation( mAdapterCosListExport.getItem(pos) );
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only the first time; after a configuration change the retained adapter keeps its
		// data.
		if(!dataLoaded)
            refreshCosListExport();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the fetcher finish image loads again after onPause told it to exit its tasks early.
		mImageCosListFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		mImageCosListFetcher.setExitTasksEarly(true);
		super.onPause();
	}

	public void refreshCosListExport() {

		// Ignores calls while a load is running; isLoadingData is cleared in
		// ArrayAdapterAsyncData.onPostExecute.
		if(!isLoadingData) {
			isLoadingData = true;
			// The three arguments reach getAllCosByName as Boolean, Integer and String, cast by
			// position, so their order and types must match the casts in doInBackground.
			new ArrayAdapterAsyncData().execute(true, 0, "");
		}
	}
	
	private void showExportConfirmation(Cos cos) {
		// Id and status are copied into finals so the confirm listener can use them after the
		// adapter data changes.
		final long cosId = cos.getId();
		final int status = cos.getStatusForDB();
		// load dialog
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Create and show the dialog.
		Fragment exist = getFragmentManager().findFragmentByTag("TagDialogFragmentGenericMessage");      
		// If a dialog with this tag already exists nothing is shown, so a double tap does not
		// stack two confirmations.
		if(exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog.setConstructInfo
			(
					getResources().getString(R.string.main_menu_export), 
					getResources().getString(R.string.main_menu_export_alert), 
					getResources().getString(R.string.copy), 
					getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// The confirmation closes first, then exportCosplay opens the progress
							// dialog and starts the upload chain.
							exportCosplay( cosId, status );
						}
					}, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}
					);
			frgDialog.show(ft, "TagDialogFragmentGenericMessage");
		}
	}
	
	private void buildAndShowAlert(String title, String message) {
		// load dialog
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Create and show the dialog.
		Fragment exist = getFragmentManager().findFragmentByTag("TagDialogFragmentGenericAlert");      
		// A second alert raised while one is shown is dropped rather than queued.
		if(exist == null) {
			DialogFragmentGenericAlert alert = new DialogFragmentGenericAlert();
			alert.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			alert.setTitleAndMessage(title, message);
			alert.show(ft, "TagDialogFragmentGenericAlert");
		}
	}
	
	private void createAndShowProgressDialog(String title)
	{
		// load dialog
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// An existing dialog found by tag keeps its own title; the title argument only applies
		// when a new dialog is created.
		mLoadingDialog = (DialogFragmentGenericLoading) getFragmentManager().findFragmentByTag("TagDialogFragmentGenericLoading");
		if (mLoadingDialog == null) {
			mLoadingDialog = new DialogFragmentGenericLoading();
			mLoadingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			// Not cancelable, so only closeProgressDialog removes it, which keeps it up for the
			// whole export.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setTitleString(title);
		}
		// The show call is skipped when the reused dialog is already visible.
		if(!mLoadingDialog.isVisible())
			mLoadingDialog.show(ft, "TagDialogFragmentGenericLoading");
	}
	
	private void setTitleToProgressDialog(String s)
	{
		// Does nothing when the dialog is missing or hidden, so title changes made while it is not
		// shown are lost.
		if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
			mLoadingDialog.setTitleString(s);
			mLoadingDialog.refreshTitle();
		}
	}
	
	private void setSubtitleToProgressDialog(String s)
	{
		if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
			mLoadingDialog.setSubtitleString(s);
			mLoadingDialog.refreshSubtitle();
		}
	}
	
	private void showProgressDialogToast()
	{
		// Starts from the loading title and adds " - title" and " (subtitle)" from the visible
		// dialog only when each is non-empty.
		String message = getString(R.string.loading_title);
		if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
			String title = mLoadingDialog.getCurrentTitle();
			String subtitle = mLoadingDialog.getCurrentSubtitle();
			if (title != null && !title.isEmpty())
				message += " - " + title;
			if (subtitle != null && !subtitle.isEmpty())
				message += " (" + subtitle + ")";
		}
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	private void closeProgressDialog()
	{
		//close the loading dialog
		if (mLoadingDialog != null && mLoadingDialog.isVisible())
			mLoadingDialog.dismiss();
	}

	/**
	 * Every counter, flag and id is reset here because they are fields that keep the values of the
	 * previous export.
	 */
	private void exportCosplay( long id, int status ) {
		cosIdToExport = id;
		statusToExport = status;
		cosIdWeb = 0;
		totalElements = 0;
		totalReferences = 0;
		totalProgress = 0;
		totalPhotos = 0;
		exportedElements = 0;
		exportedReferences = 0;
		exportedProgress = 0;
		exportedPhotos = 0;
		internalErrorElements = false;
		internalErrorReferences = false;
		internalErrorProgress = false;
		internalErrorPhotos = false;
		// Set before any request so back presses and clicks are blocked from the start.
		isExporting = true;
		//create loading progress alert
		createAndShowProgressDialog( getResources().getString(R.string.sending_data) );
		//send the cosplay data; the next steps are chained from each request response
		new ExportCosplay().execute();
	}
	
	private JSONObject getJSONObjectCosplay( long cosId ) {
		// Opens, reads and closes the DAO in one step; this runs on the ExportCosplay background
		// thread.
		DAOCos mDataSourceCos = new DAOCos(mContext);
		mDataSourceCos.open();
		Cos cos = mDataSourceCos.getCos( cosId );
		mDataSourceCos.close();
		JSONObject objCosplay = new JSONObject();
		try {
			// CONTROL is either the fixed code string or a random integer, so its JSON type varies
			// with hasExtendLimits.
			objCosplay.put("CONTROL", (hasExtendLimits) ? codeExtendedLimits : random.nextInt(9999999));
			objCosplay.put("ORIGIN", 3);
			objCosplay.put("NAME", cos.getName());
			objCosplay.put("SERIES", cos.getSeries());
			objCosplay.put("INITDATE", ((cos.hasInitDate()) ? cos.getInitDateString() : ""));
			objCosplay.put("ENDDATE", ((cos.hasEndDate()) ? cos.getEndDateString() : ""));
			objCosplay.put("DUEDATE", ((cos.hasDueDate()) ? cos.getDueDateString() : ""));
			objCosplay.put("BUDGET", cos.getBudget());
			objCosplay.put("NOTES", cos.getNotes());
			// The server value is the local status plus one, e.g. local status 0 is sent as 1.
			objCosplay.put("STATUS", cos.getStatusForDB() + 1);
			//retrieves the local image
			String filename = "cosImg_" + cosId + ".jpg";
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Sample size 1 decodes the picture at full size, unlike the other images, which are
			// scaled to displayLargest.
			options.inSampleSize = 1; //1 -> 100%
			FileInputStream fis;
			try {
				fis = mContext.openFileInput(filename);
				// The file is read through an ObjectInputStream; if building it throws, the error
				// is only printed and is remains null.
				ObjectInputStream is = null;
				try {
					is = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Bitmap b = BitmapFactory.decodeStream(is, null, options);
				//close everything
				try {
					if (is != null)
						is.close();
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				//set the image data
				// A file that holds no picture is sent as no image.
				objCosplay.put("IMAGEDATA", (b != null) ? Utils.getStringBase64(b) : "");
				// Recycled right after encoding to free the pixel memory on the background thread.
				if (b != null)
					b.recycle();
			} catch (FileNotFoundException e) {
				// A missing picture file is not an error; the cosplay is sent with an empty
				// IMAGEDATA.
				objCosplay.put("IMAGEDATA", "");
			}
			
		} catch (JSONException e) {}
		return objCosplay;
	}

	private List<Element> getElementList( long cosId ) {
		DAOElement mDataSourceElement = new DAOElement( mContext );
		mDataSourceElement.open();
		List<Element> elements = mDataSourceElement.getAllElements(cosId);
		mDataSourceElement.close();
		return elements;
	}

	//get the total allowed elements size and the total memory allocated
	//for each element build the Json Object and increment the total sizes
	//continue while element total sizes less than allowed size and least one processed
	private JSONArray getJSONArrayElements( long cosId, List<Element> elements ) {
		//total sizes
		long currentImagesDataSize = 0;
		long imageDataSize;
		//start and end loop index
		int startIdx = exportedElements;
		int endIdx = elements.size()-1;
		//get the file list
		File dirElements = getActivity().getDir(ELEMENT_PREFIX + cosId, Context.MODE_PRIVATE);
		String path = dirElements.getAbsolutePath();
		JSONArray objArrayElements = new JSONArray();
		for( int idx = startIdx; idx <= endIdx; idx++ ) {
			try {
				JSONObject objElement = new JSONObject();
				objElement.put("NAME", elements.get(idx).getName());
				objElement.put("TYPE", elements.get(idx).getType());
				objElement.put("WEIGHT", elements.get(idx).getWeight());
				objElement.put("PERCENT", elements.get(idx).getPercent());
				objElement.put("COST", elements.get(idx).getCost());
				objElement.put("TIMEHH", elements.get(idx).getTimeHH());
				objElement.put("TIMEMM", elements.get(idx).getTimeMM());
				objElement.put("NOTES", elements.get(idx).getNotes());
				objElement.put("PRIORITY", ((elements.get(idx).isPriority()) ? "1" : "0"));
				// DISPORDER is the 1-based position in the full list, not in the batch, so order
				// holds across batches.
				objElement.put("DISPORDER", idx + 1);
				//retrieves the element image
				if( elements.get(idx).hasPhoto() ) {
					// The image file name uses the element's own cosplay key and id, inside the
					// directory built from cosId.
					String filename = path + File.separator + ELEMENT_PREFIX + elements.get(idx).getFkCos() + "_" + elements.get(idx).getId() + ".jpg";
					// Decoded scaled down to fit displayLargest in both directions to limit memory
					// and upload size.
					Bitmap b = ImageResizer.decodeSampledBitmapFromFile(filename, displayLargest, displayLargest, null);
					String imageData = Utils.getStringBase64(b);
					b.recycle();
					imageDataSize = Utils.getStringSizeInBytes(imageData);
					objElement.put("IMAGEDATA", imageData);
				}
				else {
					imageDataSize = 0;
					objElement.put("IMAGEDATA", "");
				}
				// An item joins when the size check allows it, or when the batch is still empty,
				// so every call sends at least one item even if its image alone exceeds the limit;
				// otherwise the batch ends and that item is rebuilt next time.
				if( Utils.checkMemoryLimitForDeviceAndHttpPost( currentImagesDataSize, imageDataSize ) 
						|| objArrayElements.length() == 0 ) {
					objArrayElements.put( objElement );
					currentImagesDataSize += imageDataSize;
				}
				else
					break;
			} catch (Exception | OutOfMemoryError e) {
				internalErrorElements = true;
				break;
			}
		}
	    //increment the exported elements amount
		exportedElements += objArrayElements.length();
		return objArrayElements;
	}
	
	/**
	 * Tasks hold no images, so all of them go in one array inside the cosplay request with no size
	 * check.
	 */
	private JSONArray getJSONArrayTasks(long cosId) {
		DAOTask mDataSourceTask = new DAOTask(mContext);
		mDataSourceTask.open();
		List<Task> tasks = mDataSourceTask.getAllTasks(cosId);
		mDataSourceTask.close();
		JSONArray objArrayTasks = new JSONArray();
		//get the tasks data and add to JSONArray
		for(Task task : tasks) {
			try {
				JSONObject objTask = new JSONObject();
				objTask.put("NAME", task.getName());
				// The ready flag is sent as the string "1" or "0".
				objTask.put("STATUS", ((task.isReady()) ? "1" : "0"));
				objTask.put("NOTES", task.getNotes());
				objArrayTasks.put(objTask);
			} catch (JSONException e) {}
		}
		return objArrayTasks;
	}
	
	private CPImage[] getArrayReferences( long cosId ) {
		DAOReference mDataSourceReference = new DAOReference( mContext );
		mDataSourceReference.open();
		CPImage[] references = mDataSourceReference.getAllReferences( cosId );
		mDataSourceReference.close();
		return references;
	}

	/**
	 * Same batching as getJSONArrayElements, but every entry carries an image, read from the path
	 * given by getUrlImage.
	 */
	private JSONArray getJSONArrayReferences( CPImage[] references ) {
		//total sizes
		long currentImagesDataSize = 0;
		long imageDataSize;
		//start and end loop index
		int startIdx = exportedReferences;
		int endIdx = references.length-1;
		JSONArray objArrayReferences = new JSONArray();
		for( int idx = startIdx; idx <= endIdx; idx++ ) {
			try {
				JSONObject objReference = new JSONObject();
				// A failed decode or encode here is caught below and ends the references stage
				// with internalErrorReferences set.
				Bitmap b = ImageResizer.decodeSampledBitmapFromFile(references[idx].getUrlImage(), displayLargest, displayLargest, null);
				String imageData = Utils.getStringBase64(b);
				b.recycle();
				imageDataSize = Utils.getStringSizeInBytes(imageData);
				objReference.put("IMAGEDATA", imageData);
				objReference.put("NOTES", references[idx].getNotes());
				if( Utils.checkMemoryLimitForDeviceAndHttpPost( currentImagesDataSize, imageDataSize ) 
						|| objArrayReferences.length() == 0 ) {
					objArrayReferences.put( objReference );
					currentImagesDataSize += imageDataSize;
				}
				else
					break;
			} catch (Exception | OutOfMemoryError e) {
				internalErrorReferences = true;
				break;
			}
		}
		//increment the exported references amount
		exportedReferences += objArrayReferences.length();
		return objArrayReferences;
	}
	
	private CPImage[] getArrayProgress( long cosId ) {
		DAOProgress mDataSourceProgress = new DAOProgress( mContext );
		mDataSourceProgress.open();
		CPImage[] progress = mDataSourceProgress.getAllProgress( cosId );
		mDataSourceProgress.close();
		return progress;
	}

	/**
	 * Same batching as getJSONArrayReferences, continuing from exportedProgress and setting
	 * internalErrorProgress on failure.
	 */
	private JSONArray getJSONArrayProgress( CPImage[] progress ) {
		//total sizes
		long currentImagesDataSize = 0;
		long imageDataSize;
		//start and end loop index
		int startIdx = exportedProgress;
		int endIdx = progress.length-1;
		JSONArray objArrayProgress = new JSONArray();
		for( int idx = startIdx; idx <= endIdx; idx++ ) {
			try {
				JSONObject objProgress = new JSONObject();
				Bitmap b = ImageResizer.decodeSampledBitmapFromFile(progress[idx].getUrlImage(), displayLargest, displayLargest, null);
				String imageData = Utils.getStringBase64(b);
				b.recycle();
				imageDataSize = Utils.getStringSizeInBytes(imageData);
				objProgress.put("IMAGEDATA", imageData);
				objProgress.put("NOTES", progress[idx].getNotes());
				if( Utils.checkMemoryLimitForDeviceAndHttpPost( currentImagesDataSize, imageDataSize ) 
						|| objArrayProgress.length() == 0 ) {
					objArrayProgress.put( objProgress );
					currentImagesDataSize += imageDataSize;
				}
				else
					break;
			} catch (Exception | OutOfMemoryError e) {
				internalErrorProgress = true;
				break;
			}
		}
		//increment the exported progress amount
		exportedProgress += objArrayProgress.length();
		return objArrayProgress;
	}
	
	private JSONArray getJSONArrayEvents(long cosId) {
		DAOEvent mDataSourceEvent = new DAOEvent(mContext);
		mDataSourceEvent.open();
		List<Event> events = mDataSourceEvent.getAllEvents(cosId);
		mDataSourceEvent.close();
		JSONArray objArrayEvents = new JSONArray();
		//get the events data and add to JSONArray
		for(Event event : events) {
			try {
				JSONObject objEvent = new JSONObject();
				objEvent.put("NAME", event.getName());
				objEvent.put("TYPE", event.getType());
				// A null date is sent as an empty string; other fields go as the getters return
				// them.
				objEvent.put("DATE", ((event.getDate() != null) ? event.getDate() : ""));
				objEvent.put("PLACE", event.getPlace());
				objEvent.put("NOTES", event.getNotes());
				objArrayEvents.put(objEvent);
			} catch (JSONException e) {}
		}
		return objArrayEvents;
	}
	
	private JSONArray getJSONArrayPhotoshoots(long cosId) {
		DAOPhotoshoot mDataSourcePhotoshoot = new DAOPhotoshoot(mContext);
		mDataSourcePhotoshoot.open();
		List<Photoshoot> photoshoots = mDataSourcePhotoshoot.getAllPhotoshoots(cosId);
		mDataSourcePhotoshoot.close();
		JSONArray objArrayPhotoshoots = new JSONArray();
		//get the photoshoot data and add to JSONArray
		for(Photoshoot photoshoot : photoshoots) {
			try {
				JSONObject objPhotoshoot = new JSONObject();
				objPhotoshoot.put("CAMEKO", photoshoot.getCameko());
				objPhotoshoot.put("TYPE", photoshoot.getType());
				objPhotoshoot.put("PLACE", photoshoot.getPlace());
				objPhotoshoot.put("PHOTOS", photoshoot.getPhotos());
				// Same null-date rule as events; PHOTOS is whatever getPhotos returns.
				objPhotoshoot.put("DATE", ((photoshoot.getDate() != null) ? photoshoot.getDate() : ""));
				objPhotoshoot.put("NOTES", photoshoot.getNotes());
				objArrayPhotoshoots.put(objPhotoshoot);
			} catch (JSONException e) {}
		}
		return objArrayPhotoshoots;
	}
	
	private JSONArray getJSONArrayPrizes(long cosId) {
		DAOPrize mDataSourcePrize = new DAOPrize(mContext);
		mDataSourcePrize.open();
		List<Prize> prizes = mDataSourcePrize.getAllPrizes(cosId);
		mDataSourcePrize.close();
		JSONArray objArrayPrizes = new JSONArray();
		//get the prizes data and add to JSONArray
		for(Prize prize : prizes) {
			try {
				JSONObject objPrize = new JSONObject();
				objPrize.put("TITLE", prize.getTitle());
				objPrize.put("PLACE", prize.getPlace());
				// Same null-date rule; prizes, like events and photoshoots, ride in the cosplay
				// request unbatched.
				objPrize.put("DATE", ((prize.getDate() != null) ? prize.getDate() : ""));
				objPrize.put("NOTES", prize.getNotes());
				objArrayPrizes.put(objPrize);
			} catch (JSONException e) {}
		}
		return objArrayPrizes;
	}
	
	private CPImage[] getArrayPhotos( long cosId ) {
		DAOPhoto mDataSourcePhoto = new DAOPhoto( mContext );
		mDataSourcePhoto.open();
		CPImage[] photos = mDataSourcePhoto.getAllPhotos( cosId );
		mDataSourcePhoto.close();
		return photos;
	}
	
	/**
	 * Same batching as the other image lists, continuing from exportedPhotos and setting
	 * internalErrorPhotos on failure.
	 */
	private JSONArray getJSONArrayPhotos( CPImage[] photos ) {
		//total sizes
		long currentImagesDataSize = 0;
		long imageDataSize;
		//start and end loop index
		int startIdx = exportedPhotos;
		int endIdx = photos.length-1;
		JSONArray objArrayPhotos = new JSONArray();
		for( int idx = startIdx; idx <= endIdx; idx++ ) {
			try {
				JSONObject obPhoto = new JSONObject();
				Bitmap b = ImageResizer.decodeSampledBitmapFromFile(photos[idx].getUrlImage(), displayLargest, displayLargest, null);
				String imageData = Utils.getStringBase64(b);
				b.recycle();
				imageDataSize = Utils.getStringSizeInBytes(imageData);
				obPhoto.put("IMAGEDATA", imageData);
				obPhoto.put("NOTES", photos[idx].getNotes());
				if( Utils.checkMemoryLimitForDeviceAndHttpPost( currentImagesDataSize, imageDataSize ) 
						|| objArrayPhotos.length() == 0 ) {
					objArrayPhotos.put( obPhoto );
					currentImagesDataSize += imageDataSize;
				}
				else
					break;
			} catch (Exception | OutOfMemoryError e) {
				internalErrorPhotos = true;
				break;
			}
		}
		//increment the exported photos amount
		exportedPhotos += objArrayPhotos.length();
		return objArrayPhotos;
	}
	
	/**
	 * Lets the host learn when this dialog closes; the listener is called from onDismiss after the
	 * fragment's own handling.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null)
			onDismissListener.onDismiss(dialog);
	}
	
	/**
	 * Async task to load the cosplay list from the database
	 */
	public class ArrayAdapterAsyncData extends AsyncTask<Object, Integer, Cos[]> {

		@Override
		protected void onPreExecute() {
			//show loading dialog
			createAndShowProgressDialog( getResources().getString(R.string.loading_title) );
		}

		@Override
		protected Cos[] doInBackground(Object... params) {

			DAOCos mDataSourceCos = new DAOCos(mContext);
			mDataSourceCos.open();
			// The arguments come from refreshCosListExport and are cast in the order Boolean,
			// Integer, String.
			Cos[] result = mDataSourceCos.getAllCosByName((Boolean) params[0], (Integer) params[1], (String) params[2]);
			mDataSourceCos.close();
			return result;
		}

		@Override
		protected void onPostExecute(Cos[] result) {
			//fills out the data
			closeProgressDialog();
			mAdapterCosListExport.updateData(result);
			dataLoaded = true;
			isLoadingData = false;
		}
	}
	
	/**
	 * Async task to get the Cosplay data and export it to web server
	 */
	public class ExportCosplay extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// Runs off the main thread because it reads several tables and decodes the cosplay
			// picture.
			JSONObject jsonCosplay = getJSONObjectCosplay( cosIdToExport );
			//sets the expanded info
			try {
				// Tasks, events, photoshoots and prizes are small, so they go whole with the
				// cosplay instead of in their own requests.
				jsonCosplay.put("TASKS", getJSONArrayTasks(cosIdToExport));
				jsonCosplay.put("EVENTS", getJSONArrayEvents(cosIdToExport));
				jsonCosplay.put("PHOTOSHOOTS", getJSONArrayPhotoshoots(cosIdToExport));
				jsonCosplay.put("PRIZES", getJSONArrayPrizes(cosIdToExport));
			} catch (JSONException e) {}
			return jsonCosplay;
		}

		@Override
		protected void onPostExecute(final JSONObject jsonCosplay) {
			// res is only filled on failure; the check after the try decides on a negative code.
			final WebStructResult res = new WebStructResult();
			//export the data
			// Request a string response from the provided URL.
			final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.planner-backend.example/handlers-m/Exchange.cfc?method=saveCosplay",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						int resultCode = obj.getInt("RESULTCODE");
						// A positive code means the cosplay was saved; the returned RESULTID is
						// needed by every later batch.
						if( resultCode > 0 ) {
                            cosIdWeb = obj.getInt("RESULTID");
                            // Status 0 goes straight to references; otherwise the elements stage
                            // comes next.
                            if( statusToExport == 0 )
                                new ExportReferences().execute(); //status 0 skips the elements
                            else
								new ExportElements().execute();
						}
						else {
							res.setResultCode( resultCode );
							// Code -3 gets the update-app text; any other non-positive code shows
							// the server's RESULTMESSAGE.
							res.setResultMessage( (resultCode == -3) ? 
		        					getResources().getString(R.string.error_update_app) :
		        						obj.getString("RESULTMESSAGE") );
						}
					} catch (Exception e) {
						// A response that is not valid JSON, or lacks RESULTCODE, becomes code -1
						// with the unknown-error text.
						res.setResultCode( -1 );
						res.setResultMessage(getResources().getString(R.string.error_unknown));
					}
					if(res.getResultCode() < 0) {
						//close the loading dialog
						closeProgressDialog();
						isExporting = false;
						//shows the Alert
						buildAndShowAlert( getResources().getString(R.string.error), res.getResultMessage() );
						// Code -2 also clears the stored session data after the alert is shown.
						if( res.getResultCode() == -2 ) 
							sd.resetSessionData();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					//close the loading dialog
					closeProgressDialog();
					isExporting = false;
					//shows the Alert
					buildAndShowAlert( 
							getResources().getString(R.string.error),
							getResources().getString(R.string.error_network)
							);
				}
			})
			{
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {
					Map<String,String> params = new HashMap<String,String>();
			          // Sent as form fields: the session token, dbVersion "3" and the JSON text of
			          // the cosplay.
			          params.put("token", sd.getSessionToken());
			          params.put("dbVersion", "3");
			          params.put("cosplayData", jsonCosplay.toString());
			          return params;
				}
			};
			// 60000 ms timeout, 0 retries and backoff 1.0, so Volley sends each upload once and a
			// slow server ends in onErrorResponse.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				    60000, 
				    0, 
				    1.0f));
			// Add the request to the RequestQueue.
			SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
		}

	}
	
	/**
	 * Async task to get the elements from the database and export it to web server
	 */
	public class ExportElements extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			//set the progress dialog title
			setTitleToProgressDialog( getResources().getString(R.string.sending_files) );
			//set the progress dialog subtitle
			setSubtitleToProgressDialog( getResources().getString(R.string.label_elements) );
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			List<Element> elements = getElementList( cosIdToExport );
			// Builds the next batch starting at exportedElements and advances that counter before
			// totalElements is read below.
			JSONArray jsonElements = getJSONArrayElements( cosIdToExport, elements );
			//get the info about the elements size
			totalElements = elements.size();
			JSONObject objData = new JSONObject();
			try {
				objData.put("ID", cosIdWeb);
				objData.put("CONTROL", (hasExtendLimits) ? codeExtendedLimits : random.nextInt(9999999));
		    	objData.put("ELEMENTS", jsonElements);
			} catch (JSONException e) {}
			return objData;
		}

		@Override
		protected void onPostExecute(final JSONObject jsonData) {
			final WebStructResult res = new WebStructResult();
			//export the data
			// Request a string response from the provided URL.
			final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.planner-backend.example/handlers-m/Exchange.cfc?method=saveElements",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						int resultCode = obj.getInt("RESULTCODE");
						if( resultCode > 0 ) {
							//there are elements left to export
							if(exportedElements < totalElements && !internalErrorElements)
								new ExportElements().execute();
							else
								new ExportReferences().execute(); //move to the references
						}
						else {
							res.setResultCode( resultCode );
							res.setResultMessage( (resultCode == -3) ? 
		        					getResources().getString(R.string.error_update_app) :
		        						obj.getString("RESULTMESSAGE") );
						}
					} catch (Exception e) {
						res.setResultCode( -1 );
						res.setResultMessage(getResources().getString(R.string.error_unknown));
					}
					if(res.getResultCode() < 0) {
						//close the loading dialog
						closeProgressDialog();
						isExporting = false;
						//shows the Alert
						buildAndShowAlert( getResources().getString(R.string.error), res.getResultMessage() );
						if( res.getResultCode() == -2 ) 
							sd.resetSessionData();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					//close the loading dialog
					closeProgressDialog();
					isExporting = false;
					//shows the Alert
					buildAndShowAlert( 
							getResources().getString(R.string.error),
							getResources().getString(R.string.error_network)
							);
				}
			})
			{
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {
					Map<String,String> params = new HashMap<String,String>();
			          params.put("token", sd.getSessionToken());
			          params.put("dbVersion", "3");
			          params.put("elementsData", jsonData.toString());
			          return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				    60000, 
				    0, 
				    1.0f));
			// Add the request to the RequestQueue.
			SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
		}

	}

	/**
	 * Async task to get the references from the database and export it to web server
	 */
	public class ExportReferences extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			//set the progress dialog title (not yet set when the elements were skipped)
			if(statusToExport == 0)
				setTitleToProgressDialog( getResources().getString(R.string.sending_files) );
			//set the progress dialog subtitle
			setSubtitleToProgressDialog( getResources().getString(R.string.label_references) );
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			CPImage[] references = getArrayReferences( cosIdToExport );
			JSONArray jsonReferences = getJSONArrayReferences( references );
			//get the info about the references size
			totalReferences = references.length;
			JSONObject objData = new JSONObject();
			try {
				objData.put("ID", cosIdWeb);
				objData.put("CONTROL", (hasExtendLimits) ? codeExtendedLimits : random.nextInt(9999999));
		    	objData.put("REFERENCES", jsonReferences);
			} catch (JSONException e) {}
			return objData;
		}

		@Override
		protected void onPostExecute(final JSONObject jsonData) {
			final WebStructResult res = new WebStructResult();
			//export the data
			// Request a string response from the provided URL.
			final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.planner-backend.example/handlers-m/Exchange.cfc?method=saveReferences",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					boolean exportingComplete = false;
					try {
						JSONObject obj = new JSONObject(response);
						int resultCode = obj.getInt("RESULTCODE");
						if( resultCode > 0 ) {
							//there are references left to export
							if(exportedReferences < totalReferences && !internalErrorReferences)
								new ExportReferences().execute();
							else if ( statusToExport > 0 ) { //move to the progress
								new ExportProgress().execute();
							}
							else if ( statusToExport == 0 )
								exportingComplete = true;
						}
						else {
							res.setResultCode( resultCode );
							res.setResultMessage( (resultCode == -3) ? 
		        					getResources().getString(R.string.error_update_app) :
		        						obj.getString("RESULTMESSAGE") );
						}
					} catch (Exception e) {
						res.setResultCode( -1 );
						res.setResultMessage(getResources().getString(R.string.error_unknown));
					}
					if(res.getResultCode() < 0) {
						//close the loading dialog
						closeProgressDialog();
						isExporting = false;
						//shows the Alert
						buildAndShowAlert( getResources().getString(R.string.error), res.getResultMessage() );
						if( res.getResultCode() == -2 ) 
							sd.resetSessionData();
					}
					else if( exportingComplete ) {
						//close the loading dialog if it's the final step
						closeProgressDialog();
						isExporting = false;
						//show the alert
						if(!internalErrorReferences && res.getResultCode() != 2) {
							buildAndShowAlert( 
									getResources().getString(R.string.main_menu_export),
									getResources().getString(R.string.main_menu_export_success)
									);
						}
						else { //shows warning
							buildAndShowAlert( 
									getResources().getString(R.string.main_menu_export),
									getResources().getString(R.string.main_menu_export_success_error)
									);
						}
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					//close the loading dialog
					closeProgressDialog();
					isExporting = false;
					//shows the Alert
					buildAndShowAlert( 
							getResources().getString(R.string.error),
							getResources().getString(R.string.error_network)
							);
				}
			})
			{
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {
					Map<String,String> params = new HashMap<String,String>();
			          params.put("token", sd.getSessionToken());
			          params.put("dbVersion", "3");
			          params.put("referencesData", jsonData.toString());
			          return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				    60000, 
				    0, 
				    1.0f));
			// Add the request to the RequestQueue.
			SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
		}

	}

	/**
	 * Async task to get the progress from the database and export it to web server
	 */
	public class ExportProgress extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			//set the progress dialog subtitle
			setSubtitleToProgressDialog( getResources().getString(R.string.label_progress) );
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			CPImage[] progress = getArrayProgress( cosIdToExport );
			JSONArray jsonProgress = getJSONArrayProgress( progress );
			//get the info about the progress size
			totalProgress = progress.length;
			JSONObject objData = new JSONObject();
			try {
				objData.put("ID", cosIdWeb);
				objData.put("CONTROL", (hasExtendLimits) ? codeExtendedLimits : random.nextInt(9999999));
		    	objData.put("PROGRESS", jsonProgress);
			} catch (JSONException e) {}
			return objData;
		}

		@Override
		protected void onPostExecute(final JSONObject jsonData) {
			final WebStructResult res = new WebStructResult();
			//export the data
			// Request a string response from the provided URL.
			final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.planner-backend.example/handlers-m/Exchange.cfc?method=saveProgress",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						int resultCode = obj.getInt("RESULTCODE");
						if( resultCode > 0 ) {
							//there is progress left to export
							if(exportedProgress < totalProgress && !internalErrorProgress)
								new ExportProgress().execute();
							else
								new ExportPhotos().execute(); 
						}						
						else {
							res.setResultCode( resultCode );
							res.setResultMessage( (resultCode == -3) ? 
		        					getResources().getString(R.string.error_update_app) :
		        						obj.getString("RESULTMESSAGE") );
						}
					} catch (Exception e) {
						res.setResultCode( -1 );
						res.setResultMessage(getResources().getString(R.string.error_unknown));
					}
					if(res.getResultCode() < 0) {
						//close the loading dialog
						closeProgressDialog();
						isExporting = false;
						//shows the Alert
						buildAndShowAlert( getResources().getString(R.string.error), res.getResultMessage() );
						if( res.getResultCode() == -2 ) 
							sd.resetSessionData();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					//close the loading dialog
					closeProgressDialog();
					isExporting = false;
					//shows the Alert
					buildAndShowAlert( 
							getResources().getString(R.string.error),
							getResources().getString(R.string.error_network)
							);
				}
			}) 
			{
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {
					Map<String,String> params = new HashMap<String,String>();
			          params.put("token", sd.getSessionToken());
			          params.put("dbVersion", "3");
			          params.put("progressData", jsonData.toString());
			          return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				    60000, 
				    0, 
				    1.0f));
			// Add the request to the RequestQueue.
			SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
		}

	}

	/**
	 * Async task to get the photos from the database and export it to web server
	 */
	public class ExportPhotos extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			//set the progress dialog subtitle
			setSubtitleToProgressDialog( getResources().getString(R.string.label_photos) );
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// Photos are the last stage for any status other than 0.
			CPImage[] photos = getArrayPhotos( cosIdToExport );
			JSONArray jsonPhotos = getJSONArrayPhotos( photos );
			//get the info about the photos size
			totalPhotos = photos.length;
			JSONObject objData = new JSONObject();
			try {
				objData.put("ID", cosIdWeb);
				objData.put("CONTROL", (hasExtendLimits) ? codeExtendedLimits : random.nextInt(9999999));
		    	objData.put("PHOTOS", jsonPhotos);
			} catch (JSONException e) {}
			return objData;
		}

		@Override
		protected void onPostExecute(final JSONObject jsonData) {
			final WebStructResult res = new WebStructResult();
			//export the data
			// Request a string response from the provided URL.
			final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.planner-backend.example/handlers-m/Exchange.cfc?method=savePhotos",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					boolean exportingComplete = false;
					try {
						JSONObject obj = new JSONObject(response);
						int resultCode = obj.getInt("RESULTCODE");
						if( resultCode > 0 ) {
							//there are photos left to export
							if(exportedPhotos < totalPhotos && !internalErrorPhotos)
								new ExportPhotos().execute();
							else
								exportingComplete = true;
						}						
						else {
							res.setResultCode( resultCode );
							res.setResultMessage( (resultCode == -3) ? 
		        					getResources().getString(R.string.error_update_app) :
		        						obj.getString("RESULTMESSAGE") );
						}
					} catch (Exception e) {
						res.setResultCode( -1 );
						res.setResultMessage(getResources().getString(R.string.error_unknown));
					}
					if(res.getResultCode() < 0) {
						//close the loading dialog
						closeProgressDialog();
						isExporting = false;
						//shows the Alert
						buildAndShowAlert( getResources().getString(R.string.error), res.getResultMessage() );
						if( res.getResultCode() == -2 ) 
							sd.resetSessionData();
					}
					else  if(exportingComplete) {
						//close the loading dialog if it's the final step
						closeProgressDialog();
						isExporting = false;
						//show the alert
						if(!internalErrorElements && !internalErrorReferences && !internalErrorProgress && !internalErrorPhotos && res.getResultCode() != 2) {
							buildAndShowAlert( 
									getResources().getString(R.string.main_menu_export),
									getResources().getString(R.string.main_menu_export_success)
									);
						}
						else { //shows warning
							buildAndShowAlert( 
									getResources().getString(R.string.main_menu_export),
									getResources().getString(R.string.main_menu_export_success_error)
									);
						}
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					//close the loading dialog
					closeProgressDialog();
					isExporting = false;
					//shows the Alert
					buildAndShowAlert( 
							getResources().getString(R.string.error),
							getResources().getString(R.string.error_network)
							);
				}
			}) 
			{
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {
					Map<String,String> params = new HashMap<String,String>();
			          params.put("token", sd.getSessionToken());
			          params.put("dbVersion", "3");
			          params.put("photosData", jsonData.toString());
			          return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				    60000, 
				    0, 
				    1.0f));
			// Add the request to the RequestQueue.
			SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
		}

	}
	
}
