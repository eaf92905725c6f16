/*
 * Builds the rows of a spinner that lists sort options, all from the row_sort_type layout, where a
 * row's position picks one of sixteen icons (sort type = position + 1). The closed spinner goes
 * through getView, which inflates a fresh row on each call, hides the label and shows only the
 * icon. The open list goes through getDropDownView into getViewList, which recycles rows through a
 * ViewHolder, shows the label from datos beside the icon and tints the row whose position equals
 * selected. Because selected is static, every instance of this adapter reads and writes the same
 * value, and the caller has to set it before the list is drawn for the tint to land on the right
 * row.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;

public class ArrayAdapterSortType extends ArrayAdapter<String> {

	/**
	 * Zero-based position of the row to tint in the open list; it is shared by all instances
	 * because it is static, and while left at 0 it tints the first row.
	 */
	public static int selected;
	
	/**
	 * Layout inflation and color lookups both go through this Activity; the constructor casts the
	 * Context it receives, so passing a Context that is not an Activity throws ClassCastException
	 * there.
	 */
	Activity context;
	/**
	 * Labels indexed by position; the same array is handed to the superclass, so the row count
	 * equals its length.
	 */
	String[] datos;
	
	public ArrayAdapterSortType(Context context, String[] datos) {
		super(context, R.layout.row_sort_type, datos);
		this.datos = datos;
		this.context = (Activity) context;
	}
	
	/**
	 * The open list takes the recycling path, which also shows the label and the selection tint.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getViewList(position, convertView, parent);
	}
	
	/**
	 * Face of the closed spinner: convertView is ignored and a new row is inflated on every call,
	 * so no earlier state needs undoing. Position 5, for example, gives sort type 6 and leaves
	 * only the InitDate icon visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sort types are numbered from 1
		int sortType = position+1;
		
		LayoutInflater inflater = context.getLayoutInflater();
		// With null as the parent, the layout parameters declared on the layout's root are not
		// applied to the inflated row.
		View item = inflater.inflate(R.layout.row_sort_type, null);
	    
	    ImageView SortTypeImageView_Name =(ImageView)item.findViewById(R.id.SortTypeImageView_Name);
	    ImageView SortTypeImageView_Series =(ImageView)item.findViewById(R.id.SortTypeImageView_Series);
	    ImageView SortTypeImageView_Percent =(ImageView)item.findViewById(R.id.SortTypeImageView_Percent);
	    ImageView SortTypeImageView_PercentBroken =(ImageView)item.findViewById(R.id.SortTypeImageView_PercentBroken);
	    ImageView SortTypeImageView_Tasks =(ImageView)item.findViewById(R.id.SortTypeImageView_Tasks);
	    ImageView SortTypeImageView_InitDate =(ImageView)item.findViewById(R.id.SortTypeImageView_InitDate);
	    ImageView SortTypeImageView_EndDate =(ImageView)item.findViewById(R.id.SortTypeImageView_EndDate);
	    ImageView SortTypeImageView_DueDate =(ImageView)item.findViewById(R.id.SortTypeImageView_DueDate);
	    ImageView SortTypeImageView_TimeLapse =(ImageView)item.findViewById(R.id.SortTypeImageView_TimeLapse);
	    ImageView SortTypeImageView_RemainingTime =(ImageView)item.findViewById(R.id.SortTypeImageView_RemainingTime);
	    ImageView SortTypeImageView_Budget =(ImageView)item.findViewById(R.id.SortTypeImageView_Budget);
	    ImageView SortTypeImageView_TotalCost =(ImageView)item.findViewById(R.id.SortTypeImageView_TotalCost);
	    ImageView SortTypeImageView_TotalTime =(ImageView)item.findViewById(R.id.SortTypeImageView_TotalTime);
	    ImageView SortTypeImageView_Events =(ImageView)item.findViewById(R.id.SortTypeImageView_Events);
	    ImageView SortTypeImageView_Photoshoots =(ImageView)item.findViewById(R.id.SortTypeImageView_Photoshoots);
	    ImageView SortTypeImageView_Prizes =(ImageView)item.findViewById(R.id.SortTypeImageView_Prizes);
	    TextView SortTypeTextView_TypeName =(TextView)item.findViewById(R.id.SortTypeTextView_TypeName);
	    
	    // Everything, label included, is hidden first so the switch below leaves exactly one icon
	    // showing; a position of 16 or more matches no case and the row stays blank.
	    SortTypeTextView_TypeName.setVisibility(View.GONE);
		SortTypeImageView_Name.setVisibility(View.GONE);
		SortTypeImageView_Series.setVisibility(View.GONE);
		SortTypeImageView_Percent.setVisibility(View.GONE);
		SortTypeImageView_PercentBroken.setVisibility(View.GONE);
		SortTypeImageView_Tasks.setVisibility(View.GONE);
		SortTypeImageView_InitDate.setVisibility(View.GONE);
		SortTypeImageView_EndDate.setVisibility(View.GONE);
		SortTypeImageView_DueDate.setVisibility(View.GONE);
		SortTypeImageView_TimeLapse.setVisibility(View.GONE);
		SortTypeImageView_RemainingTime.setVisibility(View.GONE);
		SortTypeImageView_Budget.setVisibility(View.GONE);
		SortTypeImageView_TotalCost.setVisibility(View.GONE);
		SortTypeImageView_TotalTime.setVisibility(View.GONE);
		SortTypeImageView_Events.setVisibility(View.GONE);
		SortTypeImageView_Photoshoots.setVisibility(View.GONE);
		SortTypeImageView_Prizes.setVisibility(View.GONE);
		
		switch (sortType) {
        	case 1:
        		SortTypeImageView_Name.setVisibility(View.VISIBLE);
        		break;
        	case 2:
        		SortTypeImageView_Series.setVisibility(View.VISIBLE);
        		break;
        	case 3:
        		SortTypeImageView_Percent.setVisibility(View.VISIBLE);
        		break;
        	case 4:
        		SortTypeImageView_PercentBroken.setVisibility(View.VISIBLE);
        		break;
        	case 5:
        		SortTypeImageView_Tasks.setVisibility(View.VISIBLE);
        		break;
        	case 6:
        		SortTypeImageView_InitDate.setVisibility(View.VISIBLE);
        		break;
        	case 7:
        		SortTypeImageView_EndDate.setVisibility(View.VISIBLE);
        		break;
        	case 8:
        		SortTypeImageView_DueDate.setVisibility(View.VISIBLE);
        		break;
        	case 9:
        		SortTypeImageView_TimeLapse.setVisibility(View.VISIBLE);
        		break;
        	case 10:
        		SortTypeImageView_RemainingTime.setVisibility(View.VISIBLE);
        		break;
        	case 11:
        		SortTypeImageView_Budget.setVisibility(View.VISIBLE);
        		break;
        	case 12:
        		SortTypeImageView_TotalCost.setVisibility(View.VISIBLE);
        		break;
        	case 13:
        		SortTypeImageView_TotalTime.setVisibility(View.VISIBLE);
        		break;
        	case 14:
        		SortTypeImageView_Events.setVisibility(View.VISIBLE);
        		break;
        	case 15:
        		SortTypeImageView_Photoshoots.setVisibility(View.VISIBLE);
        		break;
        	case 16:
        		SortTypeImageView_Prizes.setVisibility(View.VISIBLE);
        		break;
		}
		
		return item;
	}
	
	/**
	 * Row for the open list: the sort type is position + 1 as in getView, but views are reused and
	 * the label is filled in from datos[position].
	 */
	public View getViewList(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		ViewHolder holder;
		int sortType = position+1;
		
		// Only a null convertView costs an inflate and the eighteen lookups; the holder is stored
		// as the tag, and the else branch expects any recycled view to carry that tag, that is, to
		// have been made here.
		if(item == null) {
			item = context.getLayoutInflater().inflate(R.layout.row_sort_type, null);
			
			holder = new ViewHolder();
			holder.row = (LinearLayout)item.findViewById(R.id.SortTypeRow);
		    holder.imageName =(ImageView)item.findViewById(R.id.SortTypeImageView_Name);
		    holder.imageSeries =(ImageView)item.findViewById(R.id.SortTypeImageView_Series);
		    holder.imagePercent =(ImageView)item.findViewById(R.id.SortTypeImageView_Percent);
		    holder.imagePercentBroken =(ImageView)item.findViewById(R.id.SortTypeImageView_PercentBroken);
		    holder.imageTasks =(ImageView)item.findViewById(R.id.SortTypeImageView_Tasks);
		    holder.imageInitDate =(ImageView)item.findViewById(R.id.SortTypeImageView_InitDate);
		    holder.imageEndDate =(ImageView)item.findViewById(R.id.SortTypeImageView_EndDate);
		    holder.imageDueDate =(ImageView)item.findViewById(R.id.SortTypeImageView_DueDate);
		    holder.imageTimeLapse =(ImageView)item.findViewById(R.id.SortTypeImageView_TimeLapse);
		    holder.imageRemainingTime = (ImageView)item.findViewById(R.id.SortTypeImageView_RemainingTime);
		    holder.imageBudget =(ImageView)item.findViewById(R.id.SortTypeImageView_Budget);
		    holder.imageTotalTime = (ImageView)item.findViewById(R.id.SortTypeImageView_TotalTime);
		    holder.imageTotalCost = (ImageView)item.findViewById(R.id.SortTypeImageView_TotalCost);
		    holder.imageEvents = (ImageView)item.findViewById(R.id.SortTypeImageView_Events);
		    holder.imagePhotoshoots =(ImageView)item.findViewById(R.id.SortTypeImageView_Photoshoots);
		    holder.imagePrizes =(ImageView)item.findViewById(R.id.SortTypeImageView_Prizes);
		    holder.typeName =(TextView)item.findViewById(R.id.SortTypeTextView_TypeName);
			item.setTag(holder);
		}
		else
			holder = (ViewHolder)item.getTag();
		
		// A recycled row may still show the icon of the position it last displayed, so every icon
		// is hidden before one is turned on; skipping this would leave two icons visible. Unlike
		// getView, the label's visibility is left untouched here.
		holder.imageName.setVisibility(View.GONE);
		holder.imageSeries.setVisibility(View.GONE);
		holder.imagePercent.setVisibility(View.GONE);
		holder.imagePercentBroken.setVisibility(View.GONE);
		holder.imageTasks.setVisibility(View.GONE);
		holder.imageInitDate.setVisibility(View.GONE);
		holder.imageEndDate.setVisibility(View.GONE);
		holder.imageDueDate.setVisibility(View.GONE);
		holder.imageTimeLapse.setVisibility(View.GONE);
		holder.imageRemainingTime.setVisibility(View.GONE);
		holder.imageBudget.setVisibility(View.GONE);
		holder.imageTotalCost.setVisibility(View.GONE);
		holder.imageTotalTime.setVisibility(View.GONE);
		holder.imageEvents.setVisibility(View.GONE);
		holder.imagePhotoshoots.setVisibility(View.GONE);
		holder.imagePrizes.setVisibility(View.GONE);
		
		holder.typeName.setText(datos[position]);
		// Same mapping as getView: position 0 gives type 1 and the Name icon, position 15 gives
		// type 16 and the Prizes icon.
		switch (sortType) {
        	case 1:
        		holder.imageName.setVisibility(View.VISIBLE);
        		break;
        	case 2:
        		holder.imageSeries.setVisibility(View.VISIBLE);
        		break;
        	case 3:
        		holder.imagePercent.setVisibility(View.VISIBLE);
        		break;
        	case 4:
        		holder.imagePercentBroken.setVisibility(View.VISIBLE);
        		break;
        	case 5:
        		holder.imageTasks.setVisibility(View.VISIBLE);
        		break;
        	case 6:
        		holder.imageInitDate.setVisibility(View.VISIBLE);
        		break;
        	case 7:
        		holder.imageEndDate.setVisibility(View.VISIBLE);
        		break;
        	case 8:
        		holder.imageDueDate.setVisibility(View.VISIBLE);
        		break;
        	case 9:
        		holder.imageTimeLapse.setVisibility(View.VISIBLE);
        		break;
        	case 10:
        		holder.imageRemainingTime.setVisibility(View.VISIBLE);
        		break;
        	case 11:
        		holder.imageBudget.setVisibility(View.VISIBLE);
        		break;
        	case 12:
        		holder.imageTotalCost.setVisibility(View.VISIBLE);
        		break;
        	case 13:
        		holder.imageTotalTime.setVisibility(View.VISIBLE);
        		break;
        	case 14:
        		holder.imageEvents.setVisibility(View.VISIBLE);
        		break;
        	case 15:
        		holder.imagePhotoshoots.setVisibility(View.VISIBLE);
        		break;
        	case 16:
        		holder.imagePrizes.setVisibility(View.VISIBLE);
        		break;
		}
		// Both branches set a color, because a recycled row could otherwise keep the tint of a
		// previously selected position; with selected = 2, only the third row gets
		// spinner_selected.
		if (position == selected)
        	holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_selected));
        else
        	holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_backgroud));
		return item;
	}
	
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated; field order
	 * does not matter, as each field is filled by its own id.
	 */
	static class ViewHolder {
		LinearLayout row;
		ImageView imageName;
		ImageView imageSeries;
		ImageView imagePercent;
		ImageView imagePercentBroken;
		ImageView imageTasks;
		ImageView imageInitDate;
		ImageView imageEndDate;
		ImageView imageDueDate;
		ImageView imageTimeLapse;
		ImageView imageRemainingTime;
		ImageView imageBudget;
		ImageView imageTotalTime;
		ImageView imageTotalCost;
		ImageView imageEvents;
		ImageView imagePhotoshoots;
		ImageView imagePrizes;
		TextView typeName;
	}
}
