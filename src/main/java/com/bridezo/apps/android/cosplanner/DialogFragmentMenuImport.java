/*
 * Lists cosplays from a remote exchange service and copies a chosen one, with its tasks, events,
 * photoshoots, prizes, elements and images, into the local database and private storage. onStart
 * loads the list once through a Volley POST. A tap asks for confirmation, then importCosplay
 * fetches the full record into vDataCos and starts a chain of five AsyncTasks, each starting the
 * next from onPostExecute. The tasks share vDataCos, newCosId and anyError, and the last one
 * closes the loading dialog and reports the result. isImporting blocks back presses and list taps
 * while the chain runs.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterCosListImport;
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
import com.bridezo.apps.android.cosplanner.objects.WebCos;
import com.bridezo.apps.android.cosplanner.utils.SessionData;
import com.bridezo.apps.android.cosplanner.utils.SingletonVolley;
import com.bridezo.apps.android.cosplanner.utils.Utils;
import com.bridezo.apps.android.cosplanner.utils.WebStructResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Retained dialog fragment whose host activity must implement InterfaceCommunicator. Network
 * callbacks and AsyncTask results land on its fields, so it keeps state across the asynchronous
 * steps.
 */
public class DialogFragmentMenuImport extends DialogFragment {
	
	/**
	 * Directory names passed to getDir, each followed by the new cosplay id, such as
	 * ELEMENT_PREFIX plus 12 giving "e_12". References, progress shots, photos and elements each
	 * get their own folder per cosplay.
	 */
	private static final String REFERENCE_PREFIX = "r_";
	private static final String PROGRESS_PREFIX = "w_";
	private static final String PHOTO_PREFIX = "p_";
	private static final String ELEMENT_PREFIX = "e_";
	
	/* Member variables */
	private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Host activity, told to refresh its list once an import finishes; set in onAttach and cleared
     * in onDetach.
     */
    private InterfaceCommunicator mCommunicator;
    /**
     * Single shared loading dialog, looked up by tag. The title and subtitle setters and
     * closeProgressDialog act on it only while it is visible.
     */
    private DialogFragmentGenericLoading mLoadingDialog;

    private ArrayAdapterCosListImport mAdapterCosListImport; 
    private TextView TextViewCosListEmpty;
    private ListView ListViewCosList;
    /**
     * RESULTDATA object of the chosen cosplay. Written once per import before the chain starts,
     * then only read by the five AsyncTasks.
     */
    private JSONObject vDataCos; 
    /**
     * Reset to false when an import starts, then only ever set to true by any step of the chain;
     * InsertPhotos reads it to choose the final message.
     */
    private boolean anyError;
    /**
     * Set after the first list response, success or failure, so onStart does not refetch after a
     * restart of the retained fragment.
     */
    private boolean dataLoaded = false;
    /**
     * Guards refreshCosListImport against a second request while one is in flight.
     */
    private boolean isLoadingData = false;
    /**
     * True from the moment an import request is sent; read by the back-press override and the list
     * click handler.
     */
    private boolean isImporting = false;
    /**
     * Local row id of the imported cosplay. 0 after a failed insertCosplay, and every later task
     * inserts its children only when it is positive.
     */
    private long newCosId;
    
    private int displayWidth;
	private int displayHeight;
	/**
	 * Longer screen side, used only to cap saved image size at three times this value. Example: on
	 * a 1080 by 1920 screen it is 1920, so images are kept up to 5760 pixels on their longest
	 * side.
	 */
	private int displayLargest;
    
    private SessionData sd;
	private Context mContext; 
	
	/**
	 * Relies on onAttach having already run, since mContext is read here. Retaining the instance
	 * keeps the adapter, flags and pending callbacks alive across configuration changes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without retention, a rotation would create a fresh fragment with dataLoaded false and
		// isImporting false, refetching the list and letting taps through mid-import.
		setRetainInstance(true);
		mAdapterCosListImport = new ArrayAdapterCosListImport(mContext);
		
		displayWidth = Utils.getDisplayWidth(mContext);
        displayHeight = Utils.getDisplayHeight(mContext);
        // Picks the larger of the two sides so the cap is the same in portrait and landscape.
        displayLargest = (displayHeight > displayWidth) ? displayHeight : displayWidth;
        
		sd = SessionData.getInstance(mContext.getApplicationContext());
	}
	
	@Override
	public void onDestroyView() {
	    // For a retained instance, clearing the dismiss message stops the view teardown on
	    // rotation from delivering a dismiss that would close the dialog.
	    if (getDialog() != null && getRetainInstance())
	    	getDialog().setDismissMessage(null);
	    super.onDestroyView();
	}
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the activity as the context for resources, DAOs, file access and the Volley
		// queue; this must happen before onCreate uses it.
		this.mContext = activity;
		// Throws ClassCastException if the host activity does not implement InterfaceCommunicator.
		mCommunicator = (InterfaceCommunicator) activity;
	}
	
	@Override
    public void onDetach() {
		super.onDetach();
		// Dropped on detach so the retained fragment holds no reference to a destroyed activity.
		this.mContext = null;
		mCommunicator = null;
	}
 
    @Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// Uses a plain Dialog subclass only to intercept the back key.
		return new Dialog(getActivity(), getTheme()) {
			@Override
            public void onBackPressed() {
                // While an import runs, back shows the progress toast instead of closing, so the
                // chain's final alert and list refresh still have a live fragment.
                if (isImporting) {
                	showProgressDialogToast();
                }
                else {
                	super.onBackPressed();
                }
            }
		};
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate( R.layout.dialog_fragment_menu_import, container, false );
    }
	 
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

        // Views are looked up here rather than in onCreateView because getView() returns the
        // inflated layout only after onCreateView has returned.
        TextViewCosListEmpty = (TextView) getView().findViewById(R.id.FragmentMenuImport_TextViewEmpty);
        ListViewCosList = (ListView) getView().findViewById(R.id.FragmentMenuImport_ListView);
        // The empty-state text shows whenever the adapter has no rows, including after a failed or
        // empty list load.
        ListViewCosList.setEmptyView(TextViewCosListEmpty);
		ListViewCosList.setAdapter(mAdapterCosListImport);
		ListViewCosList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
				if (isImporting) {
					showProgressDialogToast();
				}
				else {
					// The adapter's item id is the remote cosplay id; importCosplay sends it as
					// the "uid" parameter.
					showImportConfirmation(mAdapterCosListImport.getItemId(pos));
				}
			}
		});
	}
	
	@Override
    public void onStart(){
    	super.onStart();
    	// First start only; later starts of the retained fragment reuse the data already in the
    	// adapter.
    	if (!dataLoaded) {
    		refreshCosListImport();
    	}
    }
 
	
	private void showImportConfirmation(final long cosId) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The tag lookup keeps repeated taps from stacking several confirmation dialogs.
		Fragment exist = getFragmentManager().findFragmentByTag("TagDialogFragmentGenericMessage");
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();			
			frgDialog.setConstructInfo(
					getResources().getString(R.string.main_menu_import),
					getResources().getString(R.string.main_menu_import_alert),
					getResources().getString(R.string.copy),
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
			            // The positive button closes the confirmation first, then starts the
			            // network request for the chosen id.
			            public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                importCosplay(cosId);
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
	
	/**
	 * Shows a one-off alert under a fixed tag; if an alert with that tag is already showing, the
	 * new one is dropped, not queued.
	 */
	private void buildAndShowAlert(String title, String message) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment exist = getFragmentManager().findFragmentByTag("TagDialogFragmentGenericAlert");
		if (exist == null) {
			DialogFragmentGenericAlert alert = new DialogFragmentGenericAlert();
			alert.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			alert.setTitleAndMessage(title, message);
	    	alert.show(ft, "TagDialogFragmentGenericAlert");
		}
    }
	
	private void createAndShowProgressDialog(String title) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Reuses a loading dialog already in the fragment manager, for example one left after
		// recreation. The given title is applied only when a new dialog is built.
		mLoadingDialog = (DialogFragmentGenericLoading) getFragmentManager()
				.findFragmentByTag("TagDialogFragmentGenericLoading");
		if (mLoadingDialog == null){
			mLoadingDialog = new DialogFragmentGenericLoading();
			mLoadingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			// Not cancelable, so back cannot close the loading dialog; the flows here close it
			// themselves on success or error.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setTitleString(title);
		}
		// Showing only when not visible keeps a second transaction from adding the same fragment
		// twice.
		if (!mLoadingDialog.isVisible()) {
			mLoadingDialog.show(ft, "TagDialogFragmentGenericLoading");
		}
	}
	
	private void setTitleToProgressDialog(String s) {
		// Silently ignored when no loading dialog is visible, so the AsyncTasks may call this at
		// any time.
		if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
			mLoadingDialog.setTitleString(s);
			mLoadingDialog.refreshTitle();
		}
	}
	
	private void setSubtitleToProgressDialog(String s) {
		if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
			mLoadingDialog.setSubtitleString(s);
			mLoadingDialog.refreshSubtitle();
		}
	}
	
	private void showProgressDialogToast() {
		// Builds "<loading>", then " - <title>" and " (<subtitle>)" when these are non-empty.
		// During the elements step this reads like "<loading> - <receiving files> (<elements>)".
		String message = getString(R.string.loading_title);
		if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
			String title = mLoadingDialog.getCurrentTitle();
			String subtitle = mLoadingDialog.getCurrentSubtitle();
			if (title != null && !title.isEmpty()) {
				message += " - " + title;
			}
			if (subtitle != null && !subtitle.isEmpty()) {
				message += " (" + subtitle + ")";
			}
		}
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	private void closeProgressDialog() {
		// Only a visible dialog is dismissed; a null or hidden one is left alone.
		if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
			mLoadingDialog.dismiss();
		}
	}
    
    /* Refresh methods */
    public void refreshCosListImport() {
    	// A call made while a request is pending does nothing; the flag is cleared in both the
    	// success and error listeners.
    	if (!isLoadingData) {
    		isLoadingData = true;	
    		createAndShowProgressDialog(getResources().getString(R.string.receiving_data));
    		// Filled only by the success path; both listeners pass it to the adapter, so a failure
    		// replaces the list with an empty one.
    		final ArrayList<WebCos> data = new ArrayList<WebCos>();
    		final WebStructResult res = new WebStructResult();
    		StringRequest stringRequest = new StringRequest(Request.Method.POST, 
    				"https://www.sample-host.example/handlers-m/Exchange.cfc?method=getCosplayList",
    		    new Response.Listener<String>() {
    		        @Override
    		        public void onResponse(String response) {
    		        	// The loading dialog is closed before parsing, so the alerts below appear
    		        	// on their own.
    		        	closeProgressDialog();
    		        	try {
							JSONObject obj = new JSONObject(response);
							int resultCode = obj.getInt("RESULTCODE");
							// A positive RESULTCODE means success. Each array entry is re-parsed
							// from its string form into a JSONObject before its fields are read.
							if (resultCode > 0) {
								JSONArray resultData = obj.getJSONArray("RESULTDATA");
								for (int i = 0; i < resultData.length(); i++) {
									JSONObject objCosplay = new JSONObject(resultData.getString(i));
									int id = objCosplay.getInt("ID");
									String name = objCosplay.getString("NAME");
									String series = objCosplay.getString("SERIES");
									int status = objCosplay.getInt("STATUS");
									int hasImage = objCosplay.getInt("HASIMAGE");
									String urlImage = objCosplay.getString("URLIMAGE");
									// HASIMAGE is stored as a number; only 1 counts as having an
									// image.
									WebCos cos = new WebCos(id, name, series, status, hasImage == 1, urlImage);
									data.add(cos);
								}
							}
							else {
								// Non-positive codes keep the server's RESULTMESSAGE, except -3,
								// which is replaced by the localized update-app message.
								res.setResultCode(resultCode);
								res.setResultMessage(resultCode == -3 ? getResources().getString(R.string.error_update_app) : obj.getString("RESULTMESSAGE"));
							}
						} catch(Exception e) {
							// Any parse failure, such as a missing key or a non-numeric ID,
							// collapses into code -1 with the generic error text.
							res.setResultCode(-1);
							res.setResultMessage(getResources().getString(R.string.error_unknown));
						}
    		        	// Only negative codes raise an alert. A code of 0 lands in the else branch
    		        	// above but shows no alert, just an empty list.
    		        	if (res.getResultCode() < 0) {
    		        		buildAndShowAlert(
        	    	    			getResources().getString(R.string.error),
        	    	    			res.getResultMessage()
        	    	    			);
        	    	    	if (res.getResultCode() == -2) {
        	    	    		// Code -2 also clears the stored session, after the alert has been
        	    	    		// queued.
        	    	    		sd.resetSessionData();
        	    	    	}
    		        	}
    		        	// Runs on every path through the success listener, so the list or empty
    		        	// view always reflects the latest response.
    		        	mAdapterCosListImport.updateData(data);
    		    		dataLoaded = true;
    		    		isLoadingData = false;
    		        }
    		    }, 
    		    new Response.ErrorListener() {
    		        @Override
    		        public void onErrorResponse(VolleyError error) {
    		        	// Network failures and timeouts end here; the list is emptied and
    		        	// dataLoaded still becomes true, so onStart will not retry.
    		        	closeProgressDialog();
    		        	buildAndShowAlert(
    	    	    			getResources().getString(R.string.error),
    	    	    			getResources().getString(R.string.error_network)
    	    	    			);
    		        	mAdapterCosListImport.updateData(data);
        		    	dataLoaded = true;
        		    	isLoadingData = false;
    		        }
    		    }
    		) {
    		    @Override
    		    protected Map<String, String> getParams() throws AuthFailureError {
    		        Map<String, String>  params = new HashMap<String, String>();
    		        params.put("token", sd.getSessionToken());
    		        params.put("dbVersion", "3");
    		        return params;
    		    }
    		};
    		// 30-second timeout and zero retries, so each request is tried exactly once before the
    		// error listener runs.
    		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
    				30000, //timeout
    				0,
    		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
    		// Uses the application context so the app-wide queue never holds on to the activity.
    		SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
    	}
	}
    
    private void importCosplay(long id) {
    	// Set before the request leaves, so taps and back presses during the wait already show the
    	// toast.
    	isImporting = true;
    	// Captured as a final string for getParams, which Volley calls later on its own thread.
    	final String cosId = String.valueOf(id);
    	createAndShowProgressDialog(getResources().getString(R.string.receiving_data));
		final WebStructResult res = new WebStructResult();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, 
				"https://www.sample-host.example/handlers-m/Exchange.cfc?method=getCosplay",
		    new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						int resultCode = obj.getInt("RESULTCODE");
						if (resultCode > 0) {
							// On success the loading dialog stays open; the AsyncTask chain
							// updates its text and InsertPhotos closes it.
							vDataCos = obj.getJSONObject("RESULTDATA");
							anyError = false;
							(new InsertCosplay()).execute();
							// Recording the positive code here keeps the negative-code branch
							// below from running.
							res.setResultCode(resultCode);
						}
						else {
							res.setResultCode(resultCode);
							// Same mapping as the list request: -3 gets the update message, other
							// codes keep the server text.
							res.setResultMessage(resultCode == -3 ? getResources().getString(R.string.error_update_app) : obj.getString("RESULTMESSAGE"));
						}
					} catch(Exception e) {
						res.setResultCode(-1);
						res.setResultMessage(getResources().getString(R.string.error_unknown));
					}
					if (res.getResultCode() < 0) {
						// A failed fetch ends the import here; no AsyncTask is started.
						isImporting = false;
						closeProgressDialog();
	    		    	buildAndShowAlert(
		    	    			getResources().getString(R.string.error),
		    	    			res.getResultMessage()
		    	    			);
		    	    	if (res.getResultCode() == -2) {
		    	    		sd.resetSessionData();
		    	    	}
		        	}
		        }
		    }, 
		    new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// Network failure of the import request: the flag is cleared and the loading
		        	// dialog closed before the alert.
		        	isImporting = false;
		        	closeProgressDialog();
		        	buildAndShowAlert(
	    	    			getResources().getString(R.string.error),
	    	    			getResources().getString(R.string.error_network)
	    	    			);
		        }
		    }
		) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		        Map<String, String>  params = new HashMap<String, String>();
		        params.put("token", sd.getSessionToken());
		        params.put("dbVersion", "3");
		        // Identifies the cosplay to fetch, alongside the same token and version fields as
		        // the list request.
		        params.put("uid", cosId);
		        return params;
		    }
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, //timeout
				0,
		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
		SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
    }
    
    /**
     * Runs on the background thread of InsertCosplay. It builds a Cos from the JSON, inserts it,
     * then tries to save its cover image. It returns the new row id, or 0 if anything before or
     * during the insert throws.
     */
    private long insertCosplay(JSONObject data) {
    	long cosId;
    	try {
    		Cos cos = new Cos();
    		String dateInitString, dateDueString, dateEndString;
    		String[] dateInit, dateDue, dateEnd;
    		dateInitString = data.getString("INITDATE");
    		dateDueString = data.getString("DUEDATE");
    		dateEndString = data.getString("ENDDATE");
    		
    		// Dates come as three "/"-separated parts, passed as day, month, year, the same order
    		// as the fallback calls with today's date. An empty string means no date.
    		dateInit = !dateInitString.isEmpty() ? dateInitString.split("/") : null;
    		dateDue = !dateDueString.isEmpty() ? dateDueString.split("/") : null;
    		dateEnd = !dateEndString.isEmpty() ? dateEndString.split("/") : null;
    		
    		Calendar now = Calendar.getInstance();
    		int year = now.get(Calendar.YEAR);
        	// Calendar.MONTH is zero-based, so 1 is added to match the month numbering of the
        	// parsed dates.
        	int month = now.get(Calendar.MONTH) + 1;
        	int day = now.get(Calendar.DAY_OF_MONTH);
    		
    		// Blank or whitespace-only names fall back to fixed placeholder text; this and the
    		// series below are stored trimmed.
    		cos.setName(!data.getString("NAME").trim().isEmpty() ? data.getString("NAME").trim() : "Character");
			cos.setSeries(!data.getString("SERIES").trim().isEmpty() ? data.getString("SERIES").trim() : "Series");
			int status = data.getInt("STATUS");
			// Maps server status 1..3 to 0..2; anything outside that range maps to 1. Example: 3
			// becomes 2, 0 becomes 1 and 7 becomes 1.
			status = status < 1 || status > 3 ? 1 : status-1;
			cos.setStatus(status);
			// Per stored status: 0 sets only the start date to today; 1 sets the start date, or
			// today, plus a due date if given; 2 sets the start date, or today, plus an end date
			// if given.
			switch(cos.getStatusForDB()) {
				case 0:
					cos.setInitDate(day, month, year);
				break;
				case 1:
					if (dateInit != null) {
						cos.setInitDate(
		    					Integer.valueOf(dateInit[0]), 
		    					Integer.valueOf(dateInit[1]),
		    					Integer.valueOf(dateInit[2]));
					}
					else {
						cos.setInitDate(day, month, year);
					}
					if (dateDue != null) {
						cos.setDueDate(
		    					Integer.valueOf(dateDue[0]), 
		    					Integer.valueOf(dateDue[1]),
		    					Integer.valueOf(dateDue[2]));
					}
				break;
				case 2:
					if (dateInit != null) {
						cos.setInitDate(
		    					Integer.valueOf(dateInit[0]), 
		    					Integer.valueOf(dateInit[1]),
		    					Integer.valueOf(dateInit[2]));
					}
					else {
						cos.setInitDate(day, month, year);
					}
					if (dateEnd != null) {
						cos.setEndDate(
		    					Integer.valueOf(dateEnd[0]), 
		    					Integer.valueOf(dateEnd[1]),
		    					Integer.valueOf(dateEnd[2]));
					}
				break;
			}
    		cos.setNotes(data.getString("NOTES").trim());
    		String budgetVal = data.getString("BUDGET").trim();
    		// A blank budget leaves the Cos default. A non-numeric one throws
    		// NumberFormatException before the insert, so the method returns 0 and nothing is
    		// stored.
    		if (budgetVal != null && !budgetVal.isEmpty()) {
    			cos.setBudget(Double.valueOf(budgetVal));
    		}
    		String imageUrl = data.getString("URLIMAGE"); 
    		DAOCos mDataSourceCos = new DAOCos(mContext);
    		mDataSourceCos.open();
    		// Opened and closed around this single insert; the returned id becomes the owner of
    		// every child row and image folder.
    		cosId = mDataSourceCos.insertCos(cos);
    		mDataSourceCos.close();
    		
    		// The image step sits after the insert in its own try, so a failed download or decode
    		// only prints a trace and the cosplay id is still returned.
    		if (imageUrl != null && !imageUrl.isEmpty()) {
    			try {
    				// Download image using HTTP GET request
    				URL url = new URL(imageUrl);
    				URLConnection conn = url.openConnection();
    				InputStream in = conn.getInputStream();
    				Bitmap downloadedBitmap = BitmapFactory.decodeStream(in);
    				in.close();
    				
    				// Save image to internal storage
    				String filename = "cosImg_" + cosId + ".jpg";
    				FileOutputStream out = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
    				ObjectOutputStream oos = new ObjectOutputStream(out);
    				downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oos);
    				oos.close();
    				out.close();
    			}
    			catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	catch(Exception e) {
    		// Any exception in parsing or the insert yields 0, which makes the later tasks skip
    		// their inserts.
    		cosId = 0;
    	}
		return cosId;
    }
    
    /**
     * Inserts each ELEMENTS entry for cosId, with order equal to its one-based array position, and
     * saves an image when URLIMAGE is set. It returns false as soon as any entry's fields fail to
     * parse; rows already inserted stay. Image errors are only printed.
     */
    private boolean insertElements(long cosId, JSONArray data) {
    	DAOElement mDataSourceElement = new DAOElement(mContext);
    	mDataSourceElement.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objElement = new JSONObject(data.getString(i));
    			Element element = new Element();
    			element.setFkCos(cosId);
    			// Blank names get a placeholder; the other fields are copied as given, and a
    			// non-numeric field throws and aborts the loop.
    			element.setName(!objElement.getString("NAME").trim().isEmpty() ? objElement.getString("NAME").trim() : "Element");
    			element.setType(objElement.getInt("TYPE"));
    			element.setWeight(objElement.getInt("WEIGHT"));
    			String costVal = objElement.getString("COST");
    			if (costVal != null && !costVal.isEmpty()) {
    				element.setCost(Double.valueOf(costVal));
    			}
    			element.setTimeMM(objElement.getInt("TIMEMM"));
    			element.setTimeHH(objElement.getInt("TIMEHH"));
    			element.setPercent(objElement.getInt("PERCENT"));
    			element.setOrder(i+1);
    			element.setPriority(objElement.getInt("PRIORITY") == 1);
    			element.setNotes(objElement.getString("NOTES"));	
    			String imageUrl = objElement.getString("URLIMAGE"); 
    			// The element row is created before the image is handled, so its id can go into
    			// the file name and a failed download still leaves the element.
    			long elementId = mDataSourceElement.createElement(element);
    			if (imageUrl != null && !imageUrl.isEmpty()) {
        			try {
        				// Download image using HTTP GET request
        				URL url = new URL(imageUrl);
        				URLConnection conn = url.openConnection();
        				InputStream in = conn.getInputStream();
        				Bitmap decodedBitmap = BitmapFactory.decodeStream(in);
        				in.close();
        				
        				Bitmap bitmapImageToSave;
        				int longestSide;
        				// Images are only shrunk, never enlarged. Example: with displayLargest
        				// 1920 the cap is 5760, so a 6000 by 4000 image is scaled and a 4000 by
        				// 3000 one is kept as is.
        				int requiredLongestSide = displayLargest*3;
        				
        				longestSide = (decodedBitmap.getWidth() > decodedBitmap.getHeight()) ?
        						decodedBitmap.getWidth() : decodedBitmap.getHeight();
    					
        				if (longestSide > requiredLongestSide) {
    						bitmapImageToSave = getScaledBitmapToRequiredLongestSide(decodedBitmap, requiredLongestSide);
    					}
    					else {
    						bitmapImageToSave = decodedBitmap;
    					}
        				
        				// Save image to internal storage
        				try {
        					String path;
        					String filename;
        					File file;
        					// Creating app private directory
        					path = mContext.getDir(ELEMENT_PREFIX+cosId, Context.MODE_PRIVATE).getAbsolutePath();
        					// Filename format: e_cosId_elementId.jpg
        					filename = ELEMENT_PREFIX+cosId+"_"+elementId+".jpg";
        					// Saved as e_<cosId>_<elementId>.jpg inside the per-cosplay "e_"
        					// directory, at JPEG quality 70.
        					file = new File(path + File.separator + filename);
        					FileOutputStream out;
        					ObjectOutputStream oos;
        					out = new FileOutputStream(file);
        					oos = new ObjectOutputStream(out);
        					bitmapImageToSave.compress(Bitmap.CompressFormat.JPEG, 70, oos);
        					oos.close();
        					out.close();
        					
        					// The photo flag is set only after the file is written, so a write
        					// failure leaves the element without it.
        					mDataSourceElement.setHasPhoto(elementId, true);
        				}
        				catch(Exception e) {
        					e.printStackTrace();
        				}
        			}
        			catch(Exception e) {
        				e.printStackTrace();
        			}
    			}
        	}
    	}
    	catch(Exception e) {
    		// The DAO is closed on both exits; the failure path returns false so the task marks
    		// anyError.
    		mDataSourceElement.close();
    		return false;
    	}
    	mDataSourceElement.close();
		return true;
    }
    
    /**
     * Inserts each TASKS entry in array order, with one-based order values and a placeholder for
     * blank names. It returns false on the first entry that fails, keeping the ones already
     * inserted.
     */
    private boolean insertTasks(long cosId, JSONArray data) {
    	DAOTask mDataSourceTask = new DAOTask(mContext);
    	mDataSourceTask.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objTask = new JSONObject(data.getString(i));
    			Task task = new Task();
    			task.setFkCos(cosId);
    			task.setName(!objTask.getString("NAME").trim().isEmpty() ? objTask.getString("NAME").trim() : "Task");
    			// The server's status number goes straight to setStatusFromDB, unlike the
    			// range-checked cosplay status.
    			task.setStatusFromDB(objTask.getInt("STATUS"));
    			task.setNotes(objTask.getString("NOTES"));
    			task.setOrder(i+1);
    			mDataSourceTask.createTask(task);
        	}
    	}
    	catch(Exception e) {
    		mDataSourceTask.close();
    		return false;
    	}
    	mDataSourceTask.close();
		return true;
    }
    
    /**
     * Inserts each EVENTS entry with placeholders for blank name and place. It returns false on
     * the first failure, keeping the rows already inserted.
     */
    private boolean insertEvents(long cosId, JSONArray data) {
    	DAOEvent mDataSourceEvent = new DAOEvent(mContext);
    	mDataSourceEvent.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objEvent = new JSONObject(data.getString(i));
    			Event event = new Event();
    			event.setFkCos(cosId);
    			event.setName(!objEvent.getString("NAME").trim().isEmpty() ? objEvent.getString("NAME").trim() : "Event");
    			event.setPlace(!objEvent.getString("PLACE").trim().isEmpty() ? objEvent.getString("PLACE").trim() : "Place");
    			event.setType(objEvent.getInt("TYPE"));
    			event.setNotes(objEvent.getString("NOTES"));	
    			event.setOrder(i+1);
    			
    			String dateString = objEvent.getString("DATE");
    			String[] dateArray = null;
    			// An empty DATE becomes today's date. A malformed one, such as fewer than three
    			// parts or a non-number, throws and stops the loop with false.
    			if (!dateString.isEmpty()) {
    				dateArray = dateString.split("/");
    			}
    			
    			if (dateArray != null) {
    				event.setDate(
	    					Integer.valueOf(dateArray[0]), 
	    					Integer.valueOf(dateArray[1]),
	    					Integer.valueOf(dateArray[2]));
    			}
    			else {
    				Calendar now = Calendar.getInstance();
    				int year = now.get(Calendar.YEAR);
    		    	int month = now.get(Calendar.MONTH) + 1;
    		    	int day = now.get(Calendar.DAY_OF_MONTH);
    				event.setDate(day, month, year);
    			}
    			mDataSourceEvent.createEvent(event);
        	}
    	}
    	catch(Exception e) {
    		mDataSourceEvent.close();
    		return false;
    	}
    	mDataSourceEvent.close();
		return true;
    }
    
    /**
     * Same pattern as events, for PHOTOSHOOTS: a placeholder for a blank CAMEKO or PLACE, the
     * count of photos copied, and a missing date replaced by today.
     */
    private boolean insertPhotoshoots(long cosId, JSONArray data) {
    	DAOPhotoshoot mDataSourcePhotoshoot = new DAOPhotoshoot(mContext);
    	mDataSourcePhotoshoot.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objPhotoshoot = new JSONObject(data.getString(i));
    			Photoshoot photoshoot = new Photoshoot();
    			photoshoot.setFkCos(cosId);
    			photoshoot.setCameko(!objPhotoshoot.getString("CAMEKO").trim().isEmpty() ? objPhotoshoot.getString("CAMEKO").trim() : "Photographer");
    			photoshoot.setPlace(!objPhotoshoot.getString("PLACE").trim().isEmpty() ? objPhotoshoot.getString("PLACE").trim() : "Place");
    			photoshoot.setType(objPhotoshoot.getInt("TYPE"));
    			photoshoot.setPhotos(objPhotoshoot.getInt("PHOTOS"));
    			photoshoot.setNotes(objPhotoshoot.getString("NOTES"));	
    			photoshoot.setOrder(i+1);
    			
    			String dateString = objPhotoshoot.getString("DATE");
    			String[] dateArray = null;
    			if (!dateString.isEmpty()) {
    				dateArray = dateString.split("/");
    			}
    			
    			if (dateArray != null) {
    				photoshoot.setDate(
	    					Integer.valueOf(dateArray[0]), 
	    					Integer.valueOf(dateArray[1]),
	    					Integer.valueOf(dateArray[2]));
    			}
    			else {
    				Calendar now = Calendar.getInstance();
    				int year = now.get(Calendar.YEAR);
    		    	int month = now.get(Calendar.MONTH) + 1;
    		    	int day = now.get(Calendar.DAY_OF_MONTH);
    				photoshoot.setDate(day, month, year);
    			}
    			mDataSourcePhotoshoot.createPhotoshoot(photoshoot);
        	}
    	}
    	catch(Exception e) {
    		mDataSourcePhotoshoot.close();
    		return false;
    	}
    	mDataSourcePhotoshoot.close();
		return true;
    }
    
    /**
     * Same pattern for PRIZES, with placeholders for a blank TITLE or PLACE and today's date when
     * DATE is empty.
     */
    private boolean insertPrizes(long cosId, JSONArray data) {
    	DAOPrize mDataSourcePrize = new DAOPrize(mContext);
    	mDataSourcePrize.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objPrize = new JSONObject(data.getString(i));
    			Prize prize = new Prize();
    			prize.setFkCos(cosId);
    			prize.setTitle(!objPrize.getString("TITLE").trim().isEmpty() ? objPrize.getString("TITLE").trim() : "Title");
    			prize.setPlace(!objPrize.getString("PLACE").trim().isEmpty() ? objPrize.getString("PLACE").trim() : "Place");
    			prize.setNotes(objPrize.getString("NOTES"));	
    			prize.setOrder(i+1);
    			
    			String dateString = objPrize.getString("DATE");
    			String[] dateArray = null;
    			if (!dateString.isEmpty()) {
    				dateArray = dateString.split("/");
    			}
    			
    			if (dateArray != null) {
    				prize.setDate(
	    					Integer.valueOf(dateArray[0]), 
	    					Integer.valueOf(dateArray[1]),
	    					Integer.valueOf(dateArray[2]));
    			}
    			else {
    				Calendar now = Calendar.getInstance();
    				int year = now.get(Calendar.YEAR);
    		    	int month = now.get(Calendar.MONTH) + 1;
    		    	int day = now.get(Calendar.DAY_OF_MONTH);
    				prize.setDate(day, month, year);
    			}
    			mDataSourcePrize.createPrize(prize);
        	}
    	}
    	catch(Exception e) {
    		mDataSourcePrize.close();
    		return false;
    	}
    	mDataSourcePrize.close();
		return true;
    }
    
    /**
     * Downloads every REFERENCES image into the per-cosplay "r_" directory and records it. Entries
     * with an empty URLIMAGE, or whose download or save fails, get no row. The order value is the
     * entry's position in the JSON, so gaps can appear.
     */
    private boolean insertReferences(long cosId, JSONArray data) {
    	DAOReference mDataSourceReference = new DAOReference(mContext);
    	mDataSourceReference.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objReference = new JSONObject(data.getString(i));
    			String imageNotes = objReference.getString("NOTES");
    			String imageUrl = objReference.getString("URLIMAGE"); 
    			if (imageUrl != null && !imageUrl.isEmpty()) {
        			try {
        				// Download image using HTTP GET request
        				URL url = new URL(imageUrl);
        				URLConnection conn = url.openConnection();
        				InputStream in = conn.getInputStream();
        				Bitmap decodedBitmap = BitmapFactory.decodeStream(in);
        				in.close();
        				
        				Bitmap bitmapImageToSave;
        				int longestSide;
        				int requiredLongestSide = displayLargest*3;
        				
        				longestSide = (decodedBitmap.getWidth() > decodedBitmap.getHeight()) ?
        						decodedBitmap.getWidth() : decodedBitmap.getHeight();
    					
        				if (longestSide > requiredLongestSide) {
    						bitmapImageToSave = getScaledBitmapToRequiredLongestSide(decodedBitmap, requiredLongestSide);
    					}
    					else {
    						bitmapImageToSave = decodedBitmap;
    					}
        				
        				// Save image to internal storage
        				try {
        					String tpath = "";
        					String path;
        					String filename, tfilename, uuid;
        					
        					path = mContext.getDir(REFERENCE_PREFIX+cosId, Context.MODE_PRIVATE).getAbsolutePath();
        					// A random UUID names each file, so entries never overwrite one
        					// another within the folder.
        					uuid = UUID.randomUUID().toString();
        					filename = uuid + ".jpg";
        					tfilename = uuid + "t.png";
        					
        					File file = new File(path + File.separator + filename);
        					FileOutputStream out = new FileOutputStream(file);
        					ObjectOutputStream oos = new ObjectOutputStream(out);
        					bitmapImageToSave.compress(Bitmap.CompressFormat.JPEG, 80, oos);
        					oos.close();
        					out.close();
        					// The row is created only after the JPEG is written. Its first path is
        					// built from the empty tpath, so it is the separator followed by
        					// "<uuid>t.png"; this method writes only the JPEG at quality 80.
        					CPImage objCPImage = new CPImage(
        							0, cosId, 
        							tpath + File.separator + tfilename,
			        				path + File.separator + filename, 
			        				i+1, 
			        				imageNotes);
        					mDataSourceReference.createReference(objCPImage);
        				}
        				catch(Exception e) {
        					e.printStackTrace();
        				}
        			}
        			catch(Exception e) {
        				e.printStackTrace();
        			}
    			}
        	}
    	}
    	catch(Exception e) {
    		mDataSourceReference.close();
    		return false;
    	}
    	mDataSourceReference.close();
		return true;
    }
    
    /**
     * Same flow as insertReferences, for PROGRESS entries saved under the "w_" directory prefix
     * and stored through DAOProgress.
     */
    private boolean insertProgress(long cosId, JSONArray data) {
    	DAOProgress mDataSourceProgress = new DAOProgress(mContext);
    	mDataSourceProgress.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objProgress = new JSONObject(data.getString(i));
    			String imageNotes = objProgress.getString("NOTES");
    			String imageUrl = objProgress.getString("URLIMAGE"); 
    			if (imageUrl != null && !imageUrl.isEmpty()) {
        			try {
        				// Download image using HTTP GET request
        				URL url = new URL(imageUrl);
        				URLConnection conn = url.openConnection();
        				InputStream in = conn.getInputStream();
        				Bitmap decodedBitmap = BitmapFactory.decodeStream(in);
        				in.close();
        				
        				Bitmap bitmapImageToSave;
        				int longestSide;
        				int requiredLongestSide = displayLargest*3;
        				
        				longestSide = (decodedBitmap.getWidth() > decodedBitmap.getHeight()) ?
        						decodedBitmap.getWidth() : decodedBitmap.getHeight();
    					
        				if (longestSide > requiredLongestSide) {
    						bitmapImageToSave = getScaledBitmapToRequiredLongestSide(decodedBitmap, requiredLongestSide);
    					}
    					else {
    						bitmapImageToSave = decodedBitmap;
    					}
        				
        				// Save image to internal storage
        				try {
        					String tpath = "";
        					String path;
        					String filename, tfilename, uuid;
        					
        					path = mContext.getDir(PROGRESS_PREFIX+cosId, Context.MODE_PRIVATE).getAbsolutePath();
        					uuid = UUID.randomUUID().toString();
        					filename = uuid + ".jpg";
        					tfilename = uuid + "t.png";
        					
        					File file = new File(path + File.separator + filename);
        					FileOutputStream out = new FileOutputStream(file);
        					ObjectOutputStream oos = new ObjectOutputStream(out);
        					bitmapImageToSave.compress(Bitmap.CompressFormat.JPEG, 80, oos);
        					oos.close();
        					out.close();
        					CPImage objCPImage = new CPImage(
        							0, cosId, 
        							tpath + File.separator + tfilename,
			        				path + File.separator + filename, 
			        				i+1, 
			        				imageNotes);
        					mDataSourceProgress.createProgress(objCPImage);
        				}
        				catch(Exception e) {
        					e.printStackTrace();
        				}
        			}
        			catch(Exception e) {
        				e.printStackTrace();
        			}
    			}
        	}
    	}
    	catch(Exception e) {
    		mDataSourceProgress.close();
    		return false;
    	}
    	mDataSourceProgress.close();
		return true;
    }
    
    /**
     * Same flow as insertReferences, for PHOTOS entries saved under the "p_" directory prefix and
     * stored through DAOPhoto.
     */
    private boolean insertPhotos(long cosId, JSONArray data) {
    	DAOPhoto mDataSourcePhoto = new DAOPhoto(mContext);
    	mDataSourcePhoto.open();
    	try {
    		for(int i = 0; i < data.length(); i++) {
    			JSONObject objPhoto = new JSONObject(data.getString(i));
    			String imageNotes = objPhoto.getString("NOTES");
    			String imageUrl = objPhoto.getString("URLIMAGE"); 
    			if (imageUrl != null && !imageUrl.isEmpty()) {
        			try {
        				// Download image using HTTP GET request
        				URL url = new URL(imageUrl);
        				URLConnection conn = url.openConnection();
        				InputStream in = conn.getInputStream();
        				Bitmap decodedBitmap = BitmapFactory.decodeStream(in);
        				in.close();
        				
        				Bitmap bitmapImageToSave;
        				int longestSide;
        				int requiredLongestSide = displayLargest*3;
        				
        				longestSide = (decodedBitmap.getWidth() > decodedBitmap.getHeight()) ?
        						decodedBitmap.getWidth() : decodedBitmap.getHeight();
    					
        				if (longestSide > requiredLongestSide) {
    						bitmapImageToSave = getScaledBitmapToRequiredLongestSide(decodedBitmap, requiredLongestSide);
    					}
    					else {
    						bitmapImageToSave = decodedBitmap;
    					}
        				
        				// Save image to internal storage
        				try {
        					String tpath = "";
        					String path;
        					String filename, tfilename, uuid;
        					
        					// Creating app private directory
        					path = mContext.getDir(PHOTO_PREFIX+cosId, Context.MODE_PRIVATE).getAbsolutePath();
        					uuid = UUID.randomUUID().toString();
        					filename = uuid + ".jpg";
        					tfilename = uuid + "t.png";
        					
        					File file = new File(path + File.separator + filename);
        					FileOutputStream out = new FileOutputStream(file);
        					ObjectOutputStream oos = new ObjectOutputStream(out);
        					bitmapImageToSave.compress(Bitmap.CompressFormat.JPEG, 80, oos);
        					oos.close();
        					out.close();
        					CPImage objCPImage = new CPImage(
        							0, cosId, 
        							tpath + File.separator + tfilename,
			        				path + File.separator + filename, 
			        				i+1, 
			        				imageNotes);
        					mDataSourcePhoto.createPhoto(objCPImage);
        				}
        				catch(Exception e) {
        					e.printStackTrace();
        				}
        			}
        			catch(Exception e) {
        				e.printStackTrace();
        			}
    			}
        	}
    	}
    	catch(Exception e) {
    		mDataSourcePhoto.close();
    		return false;
    	}
    	mDataSourcePhoto.close();
		return true;
    }
    
	/**
	 * Callers only pass bitmaps larger than the cap. A square becomes size by size. Otherwise the
	 * long side becomes the cap and the short side is scaled by a whole-number percent. If memory
	 * runs out, the unscaled bitmap is returned.
	 */
	private Bitmap getScaledBitmapToRequiredLongestSide(Bitmap originalBitmap, int requiredLongestSize) {
		try {
			int originalWidth = originalBitmap.getWidth();
			int originalHeight = originalBitmap.getHeight();
	    	// Check for squared images
			if (originalWidth == originalHeight) {
				originalBitmap = Bitmap.createScaledBitmap(originalBitmap, requiredLongestSize, requiredLongestSize, false);
			}
			else {
				int longest = (originalWidth > originalHeight) ? originalWidth : originalHeight;
				// Integer division truncates the percent. Example: cap 3240 and a 4000 by 3000
				// image give 81, so the short side is round(3000 times 0.81) = 2430. A 5000 by
				// 2000 image gives 64, not 64.8, so 1280.
				int redimensionPercent = (requiredLongestSize*100)/longest;
				
				if (originalWidth > originalHeight) {
		    		int requiredShortestSize = Math.round((float)originalHeight*((float)redimensionPercent*0.01f));
		    		originalBitmap = Bitmap.createScaledBitmap(originalBitmap, requiredLongestSize, requiredShortestSize, false);
				}
				else {
	    			int requiredShortestSize = Math.round((float)originalWidth*((float)redimensionPercent*0.01f));
	    			originalBitmap = Bitmap.createScaledBitmap(originalBitmap, requiredShortestSize, requiredLongestSize, false);
				}
			}
		}
		catch(OutOfMemoryError e1) {}
		return originalBitmap;
	}
    
    /**
     * First task in the import chain. In the background it reads the four child arrays, inserts
     * the cosplay, then the tasks, events, photoshoots and prizes.
     */
    public class InsertCosplay extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Parse the JSON
				JSONArray vDataTask = vDataCos.getJSONArray("TASKS");
				JSONArray vDataEvent = vDataCos.getJSONArray("EVENTS");
				JSONArray vDataPhShoot = vDataCos.getJSONArray("PHOTOSHOOTS");
				JSONArray vDataPrize = vDataCos.getJSONArray("PRIZES");
				
				
				// Inserting cosplay data in the database
				newCosId = insertCosplay(vDataCos);
	    		if (newCosId > 0) {
	    			// Each insert runs even if an earlier one failed, because the results are
	    			// stored separately and only combined afterwards.
	    			boolean successTasks = insertTasks(newCosId, vDataTask);
	    			boolean successEvents = insertEvents(newCosId, vDataEvent);
	    			boolean successPhotoshoots = insertPhotoshoots(newCosId, vDataPhShoot);
	    			boolean successPrizes = insertPrizes(newCosId, vDataPrize);
	    			
	    			if (!successTasks || !successEvents || !successPhotoshoots || !successPrizes) {
	    				anyError = true;
	    			}
	    		}
	    		else {
	    			anyError = true;
	    		}
			}
			catch(Exception e) {
				anyError = true;
				return false;
			}
			return true;
		}
		
		/**
		 * Starts the next task whatever the result, so the chain always reaches InsertPhotos,
		 * which closes the dialog and reports.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			(new InsertElements()).execute();
		}
    }
    
    /**
     * Second step: inserts elements and their images on a background thread.
     */
    public class InsertElements extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the loading dialog text can be changed here
			// before the downloads start.
			setTitleToProgressDialog(getResources().getString(R.string.receiving_files));
			setSubtitleToProgressDialog(getResources().getString(R.string.label_elements));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Parse the JSON
				JSONArray vDataElem = vDataCos.getJSONArray("ELEMENTS");
				
				if (newCosId > 0) {
	    			boolean success = insertElements(newCosId, vDataElem);
	    			if (!success) {
	    				anyError = true;
	    			}
	    		}
			}
			catch(Exception e) {
				anyError = true;
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			(new InsertReferences()).execute();
		}
    }
    
    /**
     * Third step: reference images. Only the subtitle changes; the title set by InsertElements
     * stays.
     */
    public class InsertReferences extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			setSubtitleToProgressDialog(getResources().getString(R.string.label_references));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Parse the JSON
				JSONArray vDataRef = vDataCos.getJSONArray("REFERENCES");
				
				if (newCosId > 0) {
	    			boolean success = insertReferences(newCosId, vDataRef);
	    			if (!success) {
	    				anyError = true;
	    			}
	    		}
			}
			catch(Exception e) {
				anyError = true;
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			(new InsertProgress()).execute();
		}
    }
    
    /**
     * Fourth step: progress images, with the subtitle switched to the progress label.
     */
    public class InsertProgress extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			setSubtitleToProgressDialog(getResources().getString(R.string.label_progress));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Parse the JSON
				JSONArray vDataProg = vDataCos.getJSONArray("PROGRESS");
				
				if (newCosId > 0) {
	    			boolean success = insertProgress(newCosId, vDataProg);
	    			if (!success) {
	    				anyError = true;
	    			}
	    		}
			}
			catch(Exception e) {
				anyError = true;
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			(new InsertPhotos()).execute();
		}
    }
    
    /**
     * Last step: gallery photos, then the final report on the UI thread.
     */
    public class InsertPhotos extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			setSubtitleToProgressDialog(getResources().getString(R.string.label_photos));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Parse the JSON
				JSONArray vDataPhotos = vDataCos.getJSONArray("PHOTOS");
				
				if (newCosId > 0) {
	    			boolean success = insertPhotos(newCosId, vDataPhotos);
	    			if (!success) {
	    				anyError = true;
	    			}
	    		}
			}
			catch(Exception e) {
				anyError = true;
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog opened by importCosplay closes only here once an import is under
			// way, after every step has run.
			closeProgressDialog();
			
    		// A single failure in any of the five steps switches to the partial-success message;
    		// the data already inserted is kept either way.
    		if (anyError) {
    			buildAndShowAlert(
    	    			getResources().getString(R.string.main_menu_import),
    	    			getResources().getString(R.string.main_menu_import_success_error));
    		}
    		else {
    			buildAndShowAlert(
    	    			getResources().getString(R.string.main_menu_import),
    	    			getResources().getString(R.string.main_menu_import_success));
    		}
    		// Lets the host activity reload its own list so the new copy appears.
    		mCommunicator.refreshCosListAfterCreate();
    		// Cleared here and when getCosplay fails, so back presses and list taps keep showing
    		// the progress toast until the whole chain has finished or failed.
    		isImporting = false;
		}
    }
    

	/* Sets the listener notified when this dialog is dismissed */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
		this.onDismissListener = onDismissListener;
	}
	
	/* Forwards the dismiss event to the registered listener */
	@Override
	public void onDismiss(DialogInterface dialog){
		super.onDismiss(dialog);
		// The listener is optional, so a dismissal without one just runs the default behavior.
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}
  
}
