/*
 * Shows a list of Cos records as rows and fills each row from the record's data. updateData stores
 * the chosen sort type and starts the matching asynchronous query through the host activity, seen
 * here as InterfaceCommunicator. getCount, getItem, getItemId and getView all read the public data
 * array, which starts empty, so the list stays blank until something assigns it. The stored
 * sortType is also read by getView to pick which of four info panels a non-planned row shows.
 * Currency values are formatted with a currency code read from the "LastStateValues" preferences
 * file.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.R;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.utils.ImageCosListFetcher;

import java.text.NumberFormat;

/**
 * Overrides getCount, getItem and getItemId to read the data array, so the list held by the
 * ArrayAdapter superclass is never used for rows.
 */
public class ArrayAdapterCosList extends ArrayAdapter<Cos>  {
	/**
	 * Same object as the Context passed to the constructor, kept as an Activity to reach its
	 * layout inflater and resources.
	 */
	private Activity   context;
    /**
     * Written by updateData and read by every getView call, so a sort change also changes which
     * panel all rows show.
     */
    private int 	sortType;
    private LayoutInflater inflater;
    /**
     * Starts as an empty array so getCount returns 0 before any data arrives; setting it to null
     * would make getCount throw.
     */
    public Cos[] 	data = new Cos[0];
    /**
     * Loads each row's image by the record id in getView.
     */
    private ImageCosListFetcher mImageCosListFetcher;
    /**
     * The constructor's Context cast to InterfaceCommunicator; it supplies the object whose
     * methods create the sort-specific queries.
     */
    private InterfaceCommunicator mCommunicator;
    /**
     * Read only by stringWithCurrencyFormat to look up a custom currency code.
     */
    private SharedPreferences shPref;
    
    /**
     * The Context must be an Activity that also implements InterfaceCommunicator, otherwise one of
     * the casts below throws ClassCastException.
     */
    public ArrayAdapterCosList(Context c, ImageCosListFetcher iclf) {
        // The layout id given to the superclass matches the one getView inflates itself.
        super(c, R.layout.row_cos_list);
        context = (Activity)c;
        inflater = context.getLayoutInflater();
        mImageCosListFetcher = iclf;
        mCommunicator = (InterfaceCommunicator) c;
        // Opens the private "LastStateValues" preferences file once; later reads see its current
        // values.
        shPref = c.getSharedPreferences("LastStateValues", Context.MODE_PRIVATE);
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
     * rather than on every recycle.
     */
    static class ViewHolder{
    	ImageView               CosListImage;
		TextView                CosListName;
		TextView                CosListSeries;
		
		/**
		 * Four alternative panels; getView shows at most one of them for a row and hides the rest.
		 */
		LinearLayout			CosListViewPercent;
		TextView                CosListViewPercentTotalPercent;
		ProgressBar				CosListViewPercentProgresBar;
		LinearLayout			CosListViewBrokenPercent;
		TextView                CosListViewBrokenPercentBuy;
		TextView                CosListViewBrokenPercentMake;
		ProgressBar				CosListViewBrokenPercentProgresBarBuy;
		ProgressBar				CosListViewBrokenPercentProgresBarMake;
		LinearLayout			CosListViewDates;
		TextView				CosListViewDatesInit;
		TextView				CosListViewDatesEnd;
		LinearLayout			CosListViewGeneralInfo;
		TextView				CosListViewGeneralInfoText;
    }

    /** This should be called every time you want the view to be updated.
     * Starts the asynchronous query matching the given sort type.
     **/
    public void updateData(String nameFilter, int statusFilter, boolean orderType, int sortType) {
    	// Stored before the query starts, so rows redrawn before new results arrive already use
    	// the new panel with the old records.
    	this.sortType = sortType; //This is needed in the getView
    	
    	// Values 1 to 16 each start a different query, all given orderType, statusFilter and
    	// nameFilter in that order; any other value, such as 0 or 17, falls back to the by-name
    	// query.
    	switch(sortType) {
    	case 1:
    		 mCommunicator.getDataSourceCosAsync().runGetAllCosByName().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 2:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosBySeries().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 3:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByPercent().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 4:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByBrokenPercent().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 5:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByTasks().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 6:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByInitDate().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 7:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByEndDate().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 8:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByDueDate().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 9:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByTimeLapse().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 10:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByRemainingTime().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 11:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByBudget().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 12:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByTotalCost().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 13:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByTotalTime().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 14:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByEvents().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 15:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByPhotoshoots().execute(orderType, statusFilter, nameFilter);
    		break;
    	case 16:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByPrizes().execute(orderType, statusFilter, nameFilter);
    		break;
    	default:
    		mCommunicator.getDataSourceCosAsync().runGetAllCosByName().execute(orderType, statusFilter, nameFilter);
    		break;
    	}
    }
    
    @Override
    public int getCount() {
        // Row count follows the data array length, for example 3 records give 3 rows.
        return data.length;
    }

    @Override
    public  Cos getItem(int position) {
        // No bounds check, so a position outside the array throws ArrayIndexOutOfBoundsException.
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's own id rather than its position.
        return data[position].getId();
    }

	@Override
    public   View getView(int position, View convertView, ViewGroup parent) {
    	// A non-null convertView is a recycled row that already has a ViewHolder in its tag.
    	View item = convertView;
        // reuse views
        ViewHolder holder;
        if (item == null) {
        	// Inflating with attachToRoot false lets the ListView attach the row itself while the
        	// parent still supplies layout params.
        	item = inflater.inflate(R.layout.row_cos_list, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.CosListImage = (ImageView) item.findViewById(R.id.CosListImage);
            holder.CosListName = (TextView) item.findViewById(R.id.CosListName);
            holder.CosListSeries = (TextView) item.findViewById(R.id.CosListSeries);
            
            holder.CosListViewPercent = (LinearLayout) item.findViewById(R.id.CosListViewPercent);
            holder.CosListViewPercentTotalPercent = (TextView) item.findViewById(R.id.CosListViewPercentTotalPercent);
            holder.CosListViewPercentProgresBar = (ProgressBar) item.findViewById(R.id.CosListViewPercentProgresBar);
    		
    		holder.CosListViewBrokenPercent = (LinearLayout) item.findViewById(R.id.CosListViewBrokenPercent);
            holder.CosListViewBrokenPercentBuy = (TextView) item.findViewById(R.id.CosListViewBrokenPercentBuy);
            holder.CosListViewBrokenPercentMake = (TextView) item.findViewById(R.id.CosListViewBrokenPercentMake);
    		holder.CosListViewBrokenPercentProgresBarBuy = (ProgressBar) item.findViewById(R.id.CosListViewBrokenPercentProgresBarBuy);
    		holder.CosListViewBrokenPercentProgresBarMake = (ProgressBar) item.findViewById(R.id.CosListViewBrokenPercentProgresBarMake);
    		
    		holder.CosListViewDates = (LinearLayout) item.findViewById(R.id.CosListViewDates);
    		holder.CosListViewDatesInit = (TextView) item.findViewById(R.id.CosListViewDatesInit);
    		holder.CosListViewDatesEnd = (TextView) item.findViewById(R.id.CosListViewDatesEnd);
    		
    		holder.CosListViewGeneralInfo = (LinearLayout) item.findViewById(R.id.CosListViewGeneralInfo);
    		holder.CosListViewGeneralInfoText = (TextView) item.findViewById(R.id.CosListViewGeneralInfoText);
    		
    		// Storing the holder in the tag is what lets the else branch reuse it when this view
    		// is recycled.
    		item.setTag(holder);
        } else {
        	holder = (ViewHolder) item.getTag();
        }
        // set tag data
        // Set cos image
		  mImageCosListFetcher.loadImage(data[position].getId(), holder.CosListImage);
		  // set cos name
		  holder.CosListName.setText(data[position].getName());
		  // set cos series
		  holder.CosListSeries.setText(data[position].getSeries());
		  
			// Planned records hide all four panels whatever the sort type, so only image, name and
			// series remain.
			if(data[position].isPlanned()) {
				
				holder.CosListViewPercent.setVisibility(View.GONE);
				holder.CosListViewBrokenPercent.setVisibility(View.GONE);
				holder.CosListViewDates.setVisibility(View.GONE);
				holder.CosListViewGeneralInfo.setVisibility(View.GONE);
			} else {
				// Assigned only in the tasks case; the other cases call context.getResources()
				// directly.
				Resources res;
				
				// Because rows are recycled, each case sets the visibility of all four panels
				// explicitly; a panel left visible by a previous row would otherwise remain on
				// screen.
				switch(sortType) {
				  case 1:
				  case 2:
				  case 3:
					// Display cos progress
					holder.CosListViewPercent.setVisibility(View.VISIBLE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.GONE);
					
					holder.CosListViewPercentTotalPercent.setText(data[position].getTotalPercentString());
					// The cast truncates the percentage, so 67.8 sets the bar to 67 while the text
					// shows the value from getTotalPercentString.
					holder.CosListViewPercentProgresBar.setProgress((int)data[position].getTotalPercent());
					
					// Both branches set typeface and color, since a recycled row may still carry
					// the bold white style of a complete record.
					if(data[position].isComplete()) {
						holder.CosListViewPercentTotalPercent.setTypeface(null, Typeface.BOLD);
						holder.CosListViewPercentTotalPercent.setTextColor(Color.WHITE);
					} else {
						holder.CosListViewPercentTotalPercent.setTypeface(null, Typeface.NORMAL);
						holder.CosListViewPercentTotalPercent.setTextColor(Color.LTGRAY);
					}	
					
					break;
				  case 4:
					// Display cos progress detailed
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.VISIBLE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.GONE);
					
					// Buy and make progress are shown as separate texts and bars, each bar
					// truncated to an int like the total one.
					holder.CosListViewBrokenPercentBuy.setText(data[position].getTotalPercentBuyString());
					holder.CosListViewBrokenPercentMake.setText(data[position].getTotalPercentMakeString());
					
					holder.CosListViewBrokenPercentProgresBarBuy.setProgress((int)data[position].getTotalPercentBuy());
					holder.CosListViewBrokenPercentProgresBarMake.setProgress((int)data[position].getTotalPercentMake());
					
					// Only text color changes here; typeface is left as set on these views before.
					if(data[position].isComplete()) {
						holder.CosListViewBrokenPercentBuy.setTextColor(Color.WHITE);
						holder.CosListViewBrokenPercentMake.setTextColor(Color.WHITE);
					} else {
						holder.CosListViewBrokenPercentBuy.setTextColor(Color.LTGRAY);
						holder.CosListViewBrokenPercentMake.setTextColor(Color.LTGRAY);
					}
					
					break;
				  case 5:
					// Display cos assign tasks
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					res = context.getResources();
					
					 // Each line is a resource label, a space and a count, joined below with
					 // newlines into three lines.
					 String tasksPending = res.getString(R.string.pending)+" "+data[position].getTasksPending();
					 String tasksReady = res.getString(R.string.ready)+" "+data[position].getTasksReady();
					 String tasksTotal = res.getString(R.string.total)+" "+data[position].getTasksTotal();
					 
					 holder.CosListViewGeneralInfoText.setText(tasksPending+"\n"+tasksReady+"\n"+tasksTotal);
					 
					 if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					 } else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					 }
					 
					break;
				  case 6:
				  case 7:
					// Display cos dates
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.VISIBLE);
					holder.CosListViewGeneralInfo.setVisibility(View.GONE);
					
					// Both dates are always shown; only their colors depend on the sort type.
					holder.CosListViewDatesInit.setText(data[position].getInitDateStringWithFormat(3));
					holder.CosListViewDatesEnd.setText(data[position].getEndDateStringWithFormat(3));
					
					// The date the list is sorted by is shown in white and the other in gray: 6
					// highlights the start date, 7 the end date.
					if(sortType == 6) {
						holder.CosListViewDatesInit.setTextColor(Color.WHITE);
						holder.CosListViewDatesEnd.setTextColor(Color.GRAY);
					} else {
						holder.CosListViewDatesInit.setTextColor(Color.GRAY);
						holder.CosListViewDatesEnd.setTextColor(Color.WHITE);
					}
					
					break;
				  case 8:
   					// Display cos due date
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					// Due date text only; unlike case 10, no hasDueDate check is made here.
					holder.CosListViewGeneralInfoText.setText(data[position].getDueDateStringWithFormat(3));
					
					if(data[position].isComplete()) {
						holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 9:
					// Display time lapse
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					// Starts as the "" literal; the reference comparison further down depends on
					// this exact initial value.
					String resTL = "";
	                
					String strYY;
	                String strMM;
	                String strDD;
	                
	                // The singular label is used only for exactly 1; 0 and values above 1 get the
	                // plural.
	                if(data[position].getTimeYY()==1)
	                	strYY = context.getResources().getString(R.string.year);
	                else
	                	strYY = context.getResources().getString(R.string.years);
	                if(data[position].getTimeMM()==1)
	                	strMM = context.getResources().getString(R.string.month);
	                else
	                	strMM = context.getResources().getString(R.string.months);
	                if(data[position].getTimeDD()==1)
	                	strDD = context.getResources().getString(R.string.day);
	                else
	                	strDD = context.getResources().getString(R.string.days);
	               
	                // Parts with a count of zero are left out; newlines are added only between two
	                // parts that are both present.
	                if(data[position].getTimeYY() > 0) 
	                		resTL += data[position].getTimeYY() + " " + strYY;
	                if(data[position].getTimeYY() > 0 && data[position].getTimeMM()>0)
					resTL += "\n";
				if(data[position].getTimeMM() > 0) 
						resTL += data[position].getTimeMM() + " " + strMM;
				// Since && binds tighter than ||, this adds a newline before days when days is
				// present and either months or years is. Example: years 1, months 0, days 5 gives
				// year part, newline, day part.
				if(data[position].getTimeMM() > 0 && data[position].getTimeDD()>0 || data[position].getTimeYY() > 0 && data[position].getTimeDD()>0)
						resTL += "\n";
				if(data[position].getTimeDD() > 0) 
						resTL += data[position].getTimeDD() + " " + strDD;
				// This compares references, not contents, so it relies on resTL still being the
				// same "" literal it started as. Any append creates a new string, so the check
				// only matches when all three units are zero, which then shows "0" with the plural
				// day word.
				if(resTL=="")
						resTL = "0 " + strDD;
					
					// Result has one to three lines, or the zero-days fallback.
					holder.CosListViewGeneralInfoText.setText(resTL);
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 10:
					// Display remaining time
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					// Without a due date there is nothing to count down to, so "--" is shown.
					if(data[position].hasDueDate()) {
						String resRT = "";
						String strRTYY;
						String strRTMM;
						String strRTDD;
						
						// Same pluralization and part-joining rules as the time lapse case,
						// applied to the remaining-time values.
						if(data[position].getRTimeYY()==1)
							strRTYY = context.getResources().getString(R.string.year);
						else
							strRTYY = context.getResources().getString(R.string.years);
						if(data[position].getRTimeMM()==1)
							strRTMM = context.getResources().getString(R.string.month);
						else
							strRTMM = context.getResources().getString(R.string.months);
						if(data[position].getRTimeDD()==1)
							strRTDD = context.getResources().getString(R.string.day);
						else
							strRTDD = context.getResources().getString(R.string.days);
						
						if(data[position].getRTimeYY() > 0) 
								resRT += data[position].getRTimeYY() + " " + strRTYY;
						if(data[position].getRTimeYY() > 0 && data[position].getRTimeMM()>0)
							resRT += "\n";
						if(data[position].getRTimeMM() > 0) 
							resRT += data[position].getRTimeMM() + " " + strRTMM;
						// Same condition as in the time lapse case, written with explicit
						// parentheses.
						if((data[position].getRTimeMM() > 0 && data[position].getRTimeDD()>0) || (data[position].getRTimeYY() > 0 && data[position].getRTimeDD()>0))
							resRT += "\n";
						if(data[position].getRTimeDD() > 0) 
							resRT += data[position].getRTimeDD() + " " + strRTDD;
						
						// Same reference comparison against the initial "" literal as in the time
						// lapse case.
						if(resRT=="")
							resRT = "0 " + strRTDD;
						
						holder.CosListViewGeneralInfoText.setText(resRT);
					} else {
						holder.CosListViewGeneralInfoText.setText("--");
					}
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 11:
					// Display budget
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					// Only a positive budget is formatted as currency; zero or a negative value
					// shows the no-budget text.
					if(data[position].getBudget() > 0)
						holder.CosListViewGeneralInfoText.setText(stringWithCurrencyFormat(data[position].getBudget()));
					else
						holder.CosListViewGeneralInfoText.setText(context.getResources().getString(R.string.sum_no_budget));
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 12:
					// Display total cost
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					// Total cost is always formatted, so zero shows as a zero currency amount.
					holder.CosListViewGeneralInfoText.setText(stringWithCurrencyFormat(data[position].getTotalCost()));
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 13:
					// Display time incurred
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					String strHRS;
					String strMIN;
					
					// Hours and minutes are pluralized separately.
					if(data[position].getTimeHRS()==1)
						strHRS = context.getResources().getString(R.string.hour);
					else
						strHRS = context.getResources().getString(R.string.hours);
					if(data[position].getTimeMIN()==1)
						strMIN = context.getResources().getString(R.string.minute);
					else
						strMIN = context.getResources().getString(R.string.minutes);
					
					// Both parts are always shown, even at zero, for example 0 hours and 1 minute
					// on two lines.
					holder.CosListViewGeneralInfoText.setText(data[position].getTimeHRS() + " " + strHRS + "\n" + data[position].getTimeMIN() + " " + strMIN);
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 14:
					// Display number of events
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					String strEvents;
					
					// Singular label only for exactly one event.
					if(data[position].getNumberOfEvents()==1)
						strEvents = context.getResources().getString(R.string.event);
					else
						strEvents = context.getResources().getString(R.string.events);
					
					holder.CosListViewGeneralInfoText.setText(data[position].getNumberOfEvents() + " " + strEvents);
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 15:
					// Display number of photoshoots and photos
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
			
					String strPhotoshoots;
					String strPhotos;
					
					// Photoshoots and photos are pluralized separately and shown on two lines.
					if(data[position].getNumberOfPhotoshoots()==1)
						strPhotoshoots = context.getResources().getString(R.string.photoshoot);
					else
						strPhotoshoots = context.getResources().getString(R.string.photoshoots);
					if(data[position].getNumberOfPhotos()==1)
						strPhotos = context.getResources().getString(R.string.photo);
					else
						strPhotos = context.getResources().getString(R.string.photos);
					
					holder.CosListViewGeneralInfoText.setText(data[position].getNumberOfPhotoshoots() + " " + strPhotoshoots + "\n" + data[position].getNumberOfPhotos() + " " + strPhotos);
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  case 16:
					// Display number of prizes
					holder.CosListViewPercent.setVisibility(View.GONE);
					holder.CosListViewBrokenPercent.setVisibility(View.GONE);
					holder.CosListViewDates.setVisibility(View.GONE);
					holder.CosListViewGeneralInfo.setVisibility(View.VISIBLE);
					
					String strPrizes;
					
					// Singular label only for exactly one prize.
					if(data[position].getNumberOfPrizes()==1)
						strPrizes = context.getResources().getString(R.string.prize);
					else
						strPrizes = context.getResources().getString(R.string.prizes);
					
					holder.CosListViewGeneralInfoText.setText(data[position].getNumberOfPrizes() + " " + strPrizes);
					
					if(data[position].isComplete()) {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.WHITE);
					} else {
						 holder.CosListViewGeneralInfoText.setTextColor(Color.GRAY);
					}
					
					break;
				  // An unknown sort type changes no panel visibility, so a recycled row keeps
				  // whatever panel it showed before.
				  default:
					  break;
				}
			}
        // Returns the new or recycled view, now filled for this position.
        return item;
    }
    
    
    /**************************************************************************************
     * Formats a value as currency, using the currency code stored in the preferences
     * if there is one, or the default currency otherwise.
     * @param valueToFormat The value to format.
     * @return The formatted string of the provided value.
     *************************************************************************************/
	private String stringWithCurrencyFormat(Double valueToFormat) {
		// Both branches assign this value before it is returned.
		String formattedString = "";
		// A missing key returns null, which selects the default-currency branch.
		String customCurrencyCode = shPref.getString(
                "sharedPreferencesCurrencyKey", null);
		if (customCurrencyCode != null) {
            // Currency.getInstance throws IllegalArgumentException if the stored code is not a
            // valid ISO 4217 code.
            java.util.Currency currency =
                    java.util.Currency.getInstance(customCurrencyCode);
            // Starts from the default locale's currency format, so symbol placement and separators
            // still follow the device locale.
            NumberFormat numFormat = NumberFormat.getCurrencyInstance();
            // Limits decimals to the currency's usual count; for a zero-decimal currency such as
            // JPY, 12.99 formats as 13, and the minimum digits are lowered to match.
            numFormat.setMaximumFractionDigits(
                    currency.getDefaultFractionDigits());
            // Changes only the currency used for the symbol; grouping and decimal separators stay
            // those of the locale.
            numFormat.setCurrency(currency);
            formattedString = numFormat.format(valueToFormat);
		} else {
			// No stored code, so the amount uses the default locale's own currency.
			formattedString = NumberFormat.getCurrencyInstance()
                    .format(valueToFormat);
		}
		// Returns the formatted text ready for a TextView.
		return formattedString;
	}
}
