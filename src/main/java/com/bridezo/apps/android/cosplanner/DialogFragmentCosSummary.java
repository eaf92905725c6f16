/*
 * Builds a summary dialog for one cos from the seven values in the static dataSourceQueryResult
 * array. It fills the inflated layout's rows and hides one set of rows or the other depending on
 * cos.isComplete(). The element list is tallied into buy and make counts, buy cost, average
 * percent and summed make time, and the budget difference is coloured against that cost. The share
 * button snapshots the printable layout into a JPEG in the public Pictures folder, registers it
 * with the media scanner and opens a chooser; when the chooser returns, the same file is scanned
 * again with the delete flag so its media entry is removed. The host activity must implement
 * InterfaceCommunicator, which supplies the image loader used by loadPicture.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.bgwork.CosImageLoaderFragment;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Lifecycle order matters: onAttach stores the communicator, onActivityCreated binds every view
 * and then calls setContent, and setContent ends by starting the image load.
 */
public class DialogFragmentCosSummary extends DialogFragment {

	/**
	 * Static input shared by every instance, read by index in setContent: 0 the cos, 1 its
	 * elements, 2 events, 3 photoshoots, 4 prizes, 5 the cos carrying elapsed time, 6 the cos
	 * carrying remaining time. It must hold all seven entries before onActivityCreated runs, since
	 * each is cast without checks.
	 */
	public static Object[] dataSourceQueryResult;
	private SharedPreferences shPref;
	/**
	 * Set in onAttach and cleared in onDetach, so loadPicture only works while the fragment is
	 * attached.
	 */
	private InterfaceCommunicator mCommunicator;
	private Cos cos;
	private List<Element> elements;
	private List<Event> events; // Only if cos.isComplete > 0
	private List<Photoshoot> photoshoots; // Only if cos.isComplete > 0
	private List<Prize> prizes; // Only if cos.isComplete > 0
	
	private ImageView CharacterImg;
	private TextView Name;
	private TextView Series;
	private TextView Status;
	
	private LinearLayout RowProgress; // Only if cos.isComplete == 0
	private TextView TextProgress;
	private ProgressBar BarProgress;
	
	private TextView InitDate;
	private LinearLayout RowEndDate; // Only if cos.isComplete > 0
	private TextView EndDate;
	private TextView TimeElapsed;
	
	private LinearLayout RowDueDate; // Only if cos.isComplete == 0
	private TextView DueDate;
	private LinearLayout RowTimeRemaining; // Only if cos.isComplete == 0
	private TextView TimeRemaining;
	
	private LinearLayout RowElementsBuy; // Only if cos.isComplete == 0
	private TextView ElementsBuyComp;
	private TextView ElementsBuyUncomp;
	private TextView ElementsBuyTotal;
	
	private LinearLayout RowElementsMake; // Only if cos.isComplete == 0
	private TextView ElementsMakeComp;
	private TextView ElementsMakeUncomp;
	private TextView ElementsMakeTotal;
	
	private LinearLayout RowElementsBuyComp; // Only if cos.isComplete > 0
	private TextView ElementsBuyCompText;
	
	private LinearLayout RowElementsMakeComp; // Only if cos.isComplete > 0
	private TextView ElementsMakeCompText;
	
	private TextView ElementsTotalLeft;
	private TextView ElementsTotalRight;
	
	private TextView Budget;
	private TextView Cost;
	private TextView Difference;
	private TextView Time;
	
	private LinearLayout RowEvents; // Only if cos.isComplete
	private TextView Events;
	
	private LinearLayout RowPhotoshoots; // Only if cos.isComplete
	private TextView Photoshoots;
	
	private LinearLayout RowPrizes; // Only if cos.isComplete
	private TextView Prizes;
	
	private TextView ButtonShare;
	private TextView ButtonClose;
	
	/**
	 * Name of the JPEG written by the last share; onActivityResult rebuilds the file path from it
	 * to remove the media entry, and it stays null until a share writes a file.
	 */
	private String imageFileNameToShare;
	/**
	 * Request code that ties the share chooser to its result in onActivityResult.
	 */
	public static final int SHARE_SUMMARY_RC = 10002;
	
	/**
	 * Colours for due-date urgency and for the budget difference (green within budget, red over
	 * it).
	 */
	private final int green = Color.parseColor("#7db84d");
	private final int yellow = Color.parseColor("#ffdb31");
	private final int red = Color.parseColor("#ff6431");
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	// The cast is the only check that the host implements the interface; the rethrow keeps
        	// the exception type but names the activity.
        	mCommunicator = (InterfaceCommunicator) activity;
        } catch (ClassCastException cce) {
        	throw new ClassCastException(activity.toString() + " must implement InterfaceCommunicator functions");
        }
    }
	
	@Override
    public void onDetach() {
        super.onDetach();
        
        // Dropping the reference keeps the fragment from holding the activity after it detaches.
        mCommunicator = null;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment adds the returned view to its own
		// window.
		return inflater.inflate(R.layout.dialog_fragment_cos_summary, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The currency code saved in these preferences is read by stringWithCurrencyFormat, so
		// shPref must be set before setContent formats any amount.
		shPref = getActivity().getSharedPreferences("LastStateValues", Context.MODE_PRIVATE);
		
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated layout after onCreateView has returned.
		CharacterImg = (ImageView) getView().findViewById(R.id.FragmentCosSummary_CharacterImage);
		
		Name = (TextView) getView().findViewById(R.id.FragmentCosSummary_NameText);
		Series = (TextView) getView().findViewById(R.id.FragmentCosSummary_SeriesText);
		Status = (TextView) getView().findViewById(R.id.FragmentCosSummary_StatusText);
		
		RowProgress = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_Progress);
		TextProgress = (TextView) getView().findViewById(R.id.FragmentCosSummary_ProgressBar_Text);
		BarProgress = (ProgressBar) getView().findViewById(R.id.FragmentCosSummary_ProgressBar_Bar);
		
		InitDate = (TextView) getView().findViewById(R.id.FragmentCosSummary_InitDateText);
		RowEndDate = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_EndDate);
		EndDate = (TextView) getView().findViewById(R.id.FragmentCosSummary_EndDateText);
		TimeElapsed = (TextView) getView().findViewById(R.id.FragmentCosSummary_TimeElapsedText);
		
		RowDueDate = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_DueDate);
		DueDate = (TextView) getView().findViewById(R.id.FragmentCosSummary_DueDateText);
		RowTimeRemaining = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_TimeRemaining);
		TimeRemaining = (TextView) getView().findViewById(R.id.FragmentCosSummary_TimeRemainingText);
		
		RowElementsBuy = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_ElementsBuy);
		ElementsBuyComp = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsBuyTextComplete);
		ElementsBuyUncomp = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsBuyTextUncomplete);
		ElementsBuyTotal = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsBuyTextTotal);
		
		RowElementsMake = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_ElementsMake);
		ElementsMakeComp = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsMakeTextComplete);
		ElementsMakeUncomp = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsMakeTextUncomplete);
		ElementsMakeTotal = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsMakeTextTotal);
		
		RowElementsBuyComp = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_ElementsBuyComplete);
		ElementsBuyCompText = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsBuyCompleteText);
		
		RowElementsMakeComp = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_ElementsMakeComplete);
		ElementsMakeCompText = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsMakeCompleteText);
		
		ElementsTotalLeft = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsTotalTextLeft);
		ElementsTotalRight = (TextView) getView().findViewById(R.id.FragmentCosSummary_ElementsTotalTextRight);
		
		Budget = (TextView) getView().findViewById(R.id.FragmentCosSummary_BudgetText);
		
		Cost = (TextView) getView().findViewById(R.id.FragmentCosSummary_CostText);
		Difference = (TextView) getView().findViewById(R.id.FragmentCosSummary_DifferenceText);
		Time = (TextView) getView().findViewById(R.id.FragmentCosSummary_TimeText);
		
		
		RowEvents = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_Events);
		Events = (TextView) getView().findViewById(R.id.FragmentCosSummary_EventsText);
		
		RowPhotoshoots = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_Photoshoots);
		Photoshoots = (TextView) getView().findViewById(R.id.FragmentCosSummary_PhotoshootsText);
		
		RowPrizes = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_Prizes);
		Prizes = (TextView) getView().findViewById(R.id.FragmentCosSummary_PrizesText);
		
		ButtonShare = (TextView) getView().findViewById(R.id.FragmentCosSummary_ButtonShare);
		ButtonClose = (TextView) getView().findViewById(R.id.FragmentCosSummary_ButtonClose);
		
		// Button OnClickListener - Share
		ButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDialogShareSummary();
			}
		});
		
		// Button OnClickListener - Close
		ButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
		
		// Runs last so every view field above is bound before it is written.
		setContent();
	}
	
	/**
	 * Fills every view from dataSourceQueryResult. For a complete cos it shows end date and event,
	 * photoshoot and prize counts; otherwise it shows progress, buy and make breakdowns and, if
	 * present, the due date with time remaining. Elapsed time, budget, cost and time are shown in
	 * both cases.
	 */
	public void setContent() {
		String strYY;
		String strMM;
		String strDD;
		String tlRes = "";
		String rtRes = "";
		
		cos = (Cos) dataSourceQueryResult[0];
		elements = (List<Element>) dataSourceQueryResult[1];
		events = (List<Event>) dataSourceQueryResult[2];
		photoshoots = (List<Photoshoot>) dataSourceQueryResult[3];
		prizes = (List<Prize>) dataSourceQueryResult[4];
		Cos cosTL = (Cos) dataSourceQueryResult[5];
		Cos cosRT = (Cos) dataSourceQueryResult[6];
		
		Name.setText(cos.getName());
		Series.setText(cos.getSeries());
        
		// Format 2 is passed as is to the Cos date helpers, the same format for every date in the
		// dialog.
		InitDate.setText(cos.getInitDateStringWithFormat(2));
		EndDate.setText(cos.getEndDateStringWithFormat(2));
		
		if (cos.isComplete()) {
			RowProgress.setVisibility(View.GONE);
			RowElementsBuy.setVisibility(View.GONE);
			RowElementsMake.setVisibility(View.GONE);
			
			Status.setText(getResources().getString(R.string.sum_status_complete));
			
			// Counts of the lists at indexes 2 to 4; these lists are only read when the cos is
			// complete.
			Events.setText(new StringBuilder().append(events.size()).toString());
			Photoshoots.setText(new StringBuilder().append(photoshoots.size()).toString());
			Prizes.setText(new StringBuilder().append(prizes.size()).toString());
			
			RowDueDate.setVisibility(View.GONE);
			RowTimeRemaining.setVisibility(View.GONE);
		} else {
			// An incomplete cos hides the end date and every row that summarises finished work.
			RowEndDate.setVisibility(View.GONE);
			RowEvents.setVisibility(View.GONE);
			RowElementsBuyComp.setVisibility(View.GONE);
			RowElementsMakeComp.setVisibility(View.GONE);
			RowPhotoshoots.setVisibility(View.GONE);
			RowPrizes.setVisibility(View.GONE);
			
			Status.setText(getResources().getString(R.string.sum_status_uncomplete));
			
			if (cos.hasDueDate()) {
				DueDate.setText(cos.getDueDateStringWithFormat(2));
				
				String strRTYY;
				String strRTMM;
				String strRTDD;
				
				// A unit is singular only when its value is exactly 1; 0 and anything above 1 take
				// the plural.
				if (cosRT.getRTimeYY() == 1) {
					strRTYY = getResources().getString(R.string.year);
				} else {
					strRTYY = getResources().getString(R.string.years);
				}
				if (cosRT.getRTimeMM() == 1) {
					strRTMM = getResources().getString(R.string.month);
				} else {
					strRTMM = getResources().getString(R.string.months);
				}
				if (cosRT.getRTimeDD() == 1) {
					strRTDD = getResources().getString(R.string.day);
				} else {
					strRTDD = getResources().getString(R.string.days);
				}
				
				// Parts with a value above zero are joined with a newline only between present
				// parts. Example: years 1, months 0, days 3 gives "1 year\n3 days", because the
				// newline before days also fires when only years are present.
				if (cosRT.getRTimeYY() > 0) {
					rtRes += cosRT.getRTimeYY() + " " + strRTYY;
				}
				if (cosRT.getRTimeYY() > 0 && cosRT.getRTimeMM() > 0) {
					rtRes += "\n";
				}
				if (cosRT.getRTimeMM() > 0) {
					rtRes += cosRT.getRTimeMM() + " " + strRTMM;
				}
				if ( (cosRT.getRTimeMM() > 0 && cosRT.getRTimeDD() > 0) || (cosRT.getRTimeYY() > 0 && cosRT.getRTimeDD() > 0) ) {
					rtRes += "\n";
				}
				if (cosRT.getRTimeDD() > 0) {
					rtRes += cosRT.getRTimeDD() + " " + strRTDD;
				}
				
				// With every part at zero nothing was appended, and the fallback uses the plural
				// unit because days is 0, giving "0 days".
				if (rtRes == "") {
					rtRes = "0 " + strRTDD;
				}
				
				TimeRemaining.setText(rtRes);
				
				// Colour is only set when less than a month remains: more than 10 days green, 6 to
				// 10 yellow, 5 or fewer (including 0) red. Example: 7 days turns both texts
				// yellow; with any months or years left they keep the layout colour.
				if ( cosRT.getRTimeYY() <= 0 && cosRT.getRTimeMM() <= 0 ) {
					if (cosRT.getRTimeDD() > 10) {
						DueDate.setTextColor(green);
						TimeRemaining.setTextColor(green);
					} else if (cosRT.getRTimeDD() > 5) {
						DueDate.setTextColor(yellow);
						TimeRemaining.setTextColor(yellow);
					} else {
						DueDate.setTextColor(red);
						TimeRemaining.setTextColor(red);
					}
				}
			} else {
				RowDueDate.setVisibility(View.GONE);
				RowTimeRemaining.setVisibility(View.GONE);
			}
		}
		
		// Same singular/plural choice and joining as the remaining-time block, applied to the
		// elapsed time from index 5.
		if (cosTL.getTimeYY() == 1) {
			strYY = getResources().getString(R.string.year);
		} else {
			strYY = getResources().getString(R.string.years);
		}
		if (cosTL.getTimeMM() == 1) {
			strMM = getResources().getString(R.string.month);
		} else {
			strMM = getResources().getString(R.string.months);
		}
		if (cosTL.getTimeDD() == 1) {
			strDD = getResources().getString(R.string.day);
		} else {
			strDD = getResources().getString(R.string.days);
		}
		
		if (cosTL.getTimeYY() > 0) {
			tlRes += cosTL.getTimeYY() + " " + strYY;
		}
		if (cosTL.getTimeYY() > 0 && cosTL.getTimeMM() > 0) {
			tlRes += "\n";
		}
		if (cosTL.getTimeMM() > 0) {
			tlRes += cosTL.getTimeMM() + " " + strMM;
		}
		if ( (cosTL.getTimeMM() > 0 && cosTL.getTimeDD() > 0) || (cosTL.getTimeYY() > 0 && cosTL.getTimeDD() > 0) ) {
			tlRes += "\n";
		}
		if (cosTL.getTimeDD() > 0) {
			tlRes += cosTL.getTimeDD() + " " + strDD;
		}
		
		// No elapsed parts above zero gives "0 days".
		if (tlRes == "") {
			tlRes = "0 " + strDD;
		}
		
		TimeElapsed.setText(tlRes);
		
		// One pass over the elements gathers every figure both layouts need; the empty-list case
		// below sets the same views to zero.
		if (elements.size() > 0) {
			int numElementsBuy = 0;
			int numElementsBuyReady = 0;
			int numElementsBuyNotR = 0;
			int numElementsMake = 0;
			int numElementsMakeReady = 0;
			int numElementsMakeNotR = 0;
			int totalElements = 0;
			double totalCost = 0;
			double totalPercent = 0;
			double percentSum = 0;
			SumTime sumTime = new SumTime();
			
			Iterator<Element> itElements = elements.iterator();
			while (itElements.hasNext()) {
				Element e = itElements.next();
				
				// Buy
				if (e.getType() == 1) {
					if (e.getPercent() < 100) {
						numElementsBuyNotR++;
					} else {
						numElementsBuyReady++;
					}
					numElementsBuy++;
					totalCost += e.getCost();
				// Make
				} else {
					if (e.getPercent() < 100) {
						numElementsMakeNotR++;
					} else {
						numElementsMakeReady++;
					}
					numElementsMake++;
					// Hours and minutes are added separately so SumTime can carry full hours out
					// of the minutes.
					sumTime.addHrs(e.getTimeHH());
					sumTime.addMin(e.getTimeMM());
				}
				totalElements++;
				// The percent of every element, buy or make, feeds the overall average.
				percentSum += e.getPercent();
			}
			
			if (cos.isComplete()) {
				ElementsBuyCompText.setText(new StringBuilder().append(numElementsBuy).toString());
				ElementsMakeCompText.setText(new StringBuilder().append(numElementsMake).toString());
				ElementsTotalLeft.setText(new StringBuilder().append(totalElements).toString());
			} else {
				// elements.size() is above zero in this branch, so the division is defined.
				// Example: percents 100, 50 and 0 give 150 / 3 = 50.
				totalPercent = percentSum / elements.size();
				
				// The percent formatter expects a fraction, so 50 becomes 0.5 and is shown as
				// "50%" in the default locale.
				TextProgress.setText(NumberFormat.getPercentInstance(Locale.getDefault()).format(totalPercent*0.01));
				// The cast truncates, so an average of 49.9 sets the bar to 49.
				BarProgress.setProgress((int) (totalPercent));
				
				ElementsBuyComp.setText(new StringBuilder().append(numElementsBuyReady).toString());
				ElementsBuyUncomp.setText(new StringBuilder().append(numElementsBuyNotR).toString());
				ElementsBuyTotal.setText(new StringBuilder().append(numElementsBuy).toString());
				
				ElementsMakeComp.setText(new StringBuilder().append(numElementsMakeReady).toString());
				ElementsMakeUncomp.setText(new StringBuilder().append(numElementsMakeNotR).toString());
				ElementsMakeTotal.setText(new StringBuilder().append(numElementsMake).toString());
				
				ElementsTotalRight.setText(new StringBuilder().append(totalElements).toString());
			}
			
			// Difference is budget minus the cost of buy elements only. Example: budget 100 and
			// cost 120 give -20, coloured red; a positive or zero difference is green.
			Double diff = cos.getBudget() - totalCost;
			String strDiff;
			if (cos.getBudget() > 0) {
				Budget.setText(stringWithCurrencyFormat(cos.getBudget()));
				strDiff = stringWithCurrencyFormat(diff);
				if (diff < 0) {
					Difference.setTextColor(red);
				} else {
					Difference.setTextColor(green);
				}
			} else {
				// Without a positive budget the difference shows zero in the currency format and
				// its colour is left unchanged.
				Budget.setText(getResources().getString(R.string.sum_no_budget));
				strDiff = stringWithCurrencyFormat(0.0);
			}
			Cost.setText(stringWithCurrencyFormat(totalCost));
			Difference.setText(strDiff);
			
			String strHRS;
			String strMIN;
			// Units follow the same rule as the date parts: singular only for exactly 1.
			if (sumTime.getHrs() == 1) {
    			strHRS = getResources().getString(R.string.hour);
    		} else {
    			strHRS = getResources().getString(R.string.hours);
    		}
    		if (sumTime.getMin() == 1) {
    			strMIN = getResources().getString(R.string.minute);
    		} else {
    			strMIN = getResources().getString(R.string.minutes);
    		}
    		// Hours and minutes always appear on two lines, even when either is zero.
    		Time.setText(new StringBuilder().append(sumTime.getHrs()).append(" ").append(strHRS).append("\n").append(sumTime.getMin()).append(" ").append(strMIN).toString());
		} else {
			// With no elements both sets of counters are zeroed, whatever the completion state,
			// since only one set is visible.
			ElementsBuyComp.setText("0");
			ElementsBuyUncomp.setText("0");
			ElementsBuyTotal.setText("0");
			
			ElementsMakeComp.setText("0");
			ElementsMakeUncomp.setText("0");
			ElementsMakeTotal.setText("0");
			
			ElementsTotalRight.setText("0");
			// The counts that a completed cos shows instead.
			ElementsBuyCompText.setText("0");
			ElementsMakeCompText.setText("0");
			ElementsTotalLeft.setText("0");
			
			// With no elements the cost is zero, so the difference equals the whole budget.
			if (cos.getBudget() > 0) {
				Budget.setText(stringWithCurrencyFormat(cos.getBudget()));
				Difference.setText(stringWithCurrencyFormat(cos.getBudget()));
				Difference.setTextColor(green);
			} else {
				Budget.setText(getResources().getString(R.string.sum_no_budget));
				Difference.setText(stringWithCurrencyFormat(0.0));
			}
			
			Cost.setText(stringWithCurrencyFormat(0.0));
			
			Time.setText("0 " + getResources().getString(R.string.hours) + "\n" + 
					"0 " + getResources().getString(R.string.minutes));
			
			TextProgress.setText("0%");
			BarProgress.setProgress(0);
		}
		
        // The picture loads last, after all text is in place.
        loadPicture();
	}
	
	/**
	 * Asks the host's loader fragment for a task bound to CharacterImg with a sample size of 2 and
	 * runs it with the cos id and 1L; it needs mCommunicator, so it fails if called while
	 * detached.
	 */
	public void loadPicture() {
		int inSampleSize = 2;
		CosImageLoaderFragment cosImgFG = mCommunicator.getCosImageLoaderFragment();
		cosImgFG.runCosImageLoader(CharacterImg, inSampleSize)
		.execute(new Long[] {cos.getId(), 1L});
	}
	
	private void closeFragment() {
		// dismiss() closes the dialog and removes this fragment.
		this.dismiss();
	}
	
	// Crida al diàleg per compartir el resum
	private void startDialogShareSummary() {
		// First step of sharing: without writable external storage a long toast is shown and
		// nothing is written. A null snapshot gives a short toast, and an IOException is only
		// printed, so no chooser opens.
		if (Utils.isExternalStorageWritable()) { // Si es pot escriure en la SD
			// Bitmap amb informació de l'objecte
			Bitmap summary = takeSnapshoot();
			if (summary != null) {
				// Intent per compartir
		        Intent intent = new Intent(Intent.ACTION_SEND);
		        // Compartir imatge
		        intent.setType("image/jpeg");
		        
		        try {
					// Desar la imatge per poder compartir-la
					// SimpleDateFormat com yyyy-MM-dd_HHmmss (any-mes-dia_hora(24hs)minuts i segons.jpg)
		    		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault());
		    		
		    		// Nom del fitxer en format any-mes-dia_hora(24hs)minuts i segons.jpg
		    		imageFileNameToShare = sdFormat.format(new Date()) + ".jpg";
		    		
		    		// Path del fitxer
		    		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		    		// The result of mkdirs is ignored; if the folder still cannot be used, the
		    		// FileOutputStream below throws an IOException caught at the end.
		    		storageDir.mkdirs();
		    		
		    		File shareFile = new File(storageDir, imageFileNameToShare);
		    		
		    		OutputStream ops = new FileOutputStream(shareFile);
		            // Quality 100 is the highest JPEG quality Bitmap.compress accepts.
		            summary.compress(Bitmap.CompressFormat.JPEG, 100, ops);
		            // The stream is closed before scanning so the scanner reads the finished file.
		            ops.close();
					
		    		// Escanejar el fitxer per ser visible
					scanFile(shareFile.getAbsolutePath(), false);
					
					Uri screenshotUri = Uri.fromFile(shareFile);
					
					// Instanciem el intent
			        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sum_share_text));
			        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			        // Starting for a result is what lets onActivityResult remove the file once the
			        // chooser returns.
			        startActivityForResult(Intent.createChooser(intent, getString(R.string.sum_share_title)), SHARE_SUMMARY_RC);
			        // Si es crea el diàleg correctament, es borrarà desprès (onActivityResult)
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.share_bitmap_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.share_card_error), Toast.LENGTH_LONG).show();
		}
	}
	
	// Escanejar per fer visible el fitxer (un altre cop)
	private void scanFile(String path, final boolean isDelete) {
		try { // Mostrar la imatge a la galeria
			  // This callback may arrive after the fragment has detached, so it keeps the
			  // application's resolver rather than asking getActivity().
			  final ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
			  // Es passa el path, el mimetype i un OnScanCompletedListener (o null)
			  MediaScannerConnection.scanFile(getActivity(), new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
			        @Override
			        public void onScanCompleted(String path, Uri uri) {
			        	// Deletes only when asked to and when the scanner produced a Uri; a null
			        	// Uri leaves the entry in place.
			        	if (isDelete && uri != null) {
			        		resolver.delete(uri, null, null);
			        	}
			        }
			  });
			} catch (Exception e) {
			  // Any failure, such as getActivity() returning null, is printed and the scan is
			  // skipped.
			  e.printStackTrace();
			}
	}
	
	// Segon i últim pas per borrar el fitxer desprès de compartir
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SHARE CARD - FINISHED
    	if (requestCode == SHARE_SUMMARY_RC) {
    		// Skips removal when no share has written a file yet.
    		if (imageFileNameToShare != null && imageFileNameToShare!= "") {
	    		// Eliminar el fitxer de la galeria
	    		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    		File shareFile = new File(storageDir, imageFileNameToShare);
	    		// The delete flag makes the scan callback remove the entry once the scanner
	    		// reports its Uri.
	    		scanFile(shareFile.getAbsolutePath(), true);
    		}
    	}
    	// Passes every result on, including ones with other request codes.
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	// Devuelve un bitmap del layout especificado
    private Bitmap takeSnapshoot() {
    	int layoutWidth;
    	int layoutHeight;
    	
    	Bitmap b = null;
    	
    	LinearLayout printableLayout = (LinearLayout) getView().findViewById(R.id.FragmentCosSummary_PrintableContent);
    	if (printableLayout != null) {
    		// An explicit positive size in the layout params wins; match_parent and wrap_content
    		// are negative constants, so those fall back to the measured size.
    		if ((printableLayout.getLayoutParams().width) > 0) {
    			layoutWidth = printableLayout.getLayoutParams().width;
    		} else {
    			layoutWidth = printableLayout.getWidth();
    		}
    		
    		if ((printableLayout.getLayoutParams().height) > 0) {
    			layoutHeight = printableLayout.getLayoutParams().height;
    		} else {
    			layoutHeight = printableLayout.getHeight();
    		}
    		
    		// A zero width or height, as before layout, leaves b null and the caller shows a
    		// toast.
    		if (layoutWidth > 0 && layoutHeight > 0) {
    			// The drawing cache is copied out before it is disabled, since disabling the cache
    			// frees its bitmap.
    			printableLayout.setDrawingCacheEnabled(true);
    			printableLayout.buildDrawingCache(true);
    	        if (printableLayout.getDrawingCache() != null) {
    	        	b = Bitmap.createBitmap(printableLayout.getDrawingCache(), 0, 0, layoutWidth, layoutHeight);
    	        }
    	        printableLayout.setDrawingCacheEnabled(false);
    	        
    	        // Fallback when the cache gave no bitmap: lay the view out at the chosen size and
    	        // draw it onto a new ARGB_8888 canvas.
    	        if (b == null) {
    	        	b = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
    			    Canvas c = new Canvas(b);
    			    printableLayout.layout(0, 0, layoutWidth, layoutHeight);
    			    printableLayout.draw(c);
    	        }
    		}
    	}
		return b;
	}
	
    // Retorna un String amb format de moneda (o simbol), en base a una quantitat.
    // Per defecte, agafa el format de moneda segons el locale.
    // Si hi ha una moneda desada a les preferències, s'utilitza aquesta.
    private String stringWithCurrencyFormat(Double amount) {
    	String mCurrencyCode = shPref.getString("sharedPreferencesCurrencyKey", null);
    	
    	if (mCurrencyCode != null) {
    		Currency currency = Currency.getInstance(mCurrencyCode);
        	NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        	currencyFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        	currencyFormat.setCurrency(currency);
        	return currencyFormat.format(amount);
    	}
    	
    	return NumberFormat.getCurrencyInstance().format(amount);
    }
    
    /**
     * Sums make-element times as hours and minutes. Each addMin call carries one hour when minutes
     * reach 60: 45 plus 30 gives 75, stored as 15 with one more hour. Only 60 is taken off per
     * call, so minutes stay below 60 only while each added value is below 60.
     */
    private class SumTime {
    	private int hrs = 0;
    	private int min = 0;
    	
    	private void addHrs(int hh) {
    		this.hrs = this.hrs + hh;
    	}
    	
    	private void addMin(int mm) {
    		this.min = this.min + mm;
    		if (this.min >= 60) {
    			this.min = this.min - 60;
    			this.hrs++;
    		}
    	}
    	
    	private int getHrs() {
    		return this.hrs;
    	}
    	
    	private int getMin() {
    		return this.min;
    	}
    }
}
