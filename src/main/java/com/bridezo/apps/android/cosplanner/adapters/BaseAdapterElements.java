/*
 * Feeds a list of Element objects in which an element with id 0 stands for a section header and
 * any other id for a row. Callers rebuild mData through clearAllItems and addItem; neither
 * notifies the list, so the caller has to trigger the refresh. getView splits on the view type:
 * element rows are recycled through a ViewHolder and show a cost with a ready mark for type 1, or
 * time and percent otherwise, while headers are inflated fresh with text chosen by element type
 * and the complete flag. Costs are formatted with a currency code read from shared preferences.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;
import com.bridezo.apps.android.cosplanner.objects.Element;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

public class BaseAdapterElements extends BaseAdapter {
	
	/**
	 * getItemViewType must return a value below TYPE_MAX_COUNT, which getViewTypeCount reports, so
	 * the list keeps separate recycle pools for rows and headers.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private ArrayList<Element> mData = new ArrayList<Element>();
	private LayoutInflater mInflater;
	private Context mContext;
	private SharedPreferences shPref;
	
	private boolean isCosComplete;
	
	private Drawable notesOn, notesOff;
	private Drawable pictureOn, pictureOff;
	private int normalColor, highlightColor;

	public BaseAdapterElements(Context context) {
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This preferences file is read again on every cost format, so a currency change there
		// shows the next time a row is drawn.
		shPref = context.getSharedPreferences("LastStateValues", Context.MODE_PRIVATE);
		
		setComplete (false);
		
		notesOn = context.getResources().getDrawable(R.drawable.ic_row_notes_on);
		notesOff = context.getResources().getDrawable(R.drawable.ic_row_notes_off);
		
		pictureOn = context.getResources().getDrawable(R.drawable.ic_row_picture_on);
		pictureOff = context.getResources().getDrawable(R.drawable.ic_row_picture_off);
		
		normalColor = context.getResources().getColor(R.color.generic_row);
		highlightColor = context.getResources().getColor(R.color.selected_row);
	}
	
	public void setComplete (boolean b) {
		isCosComplete = b;
	}
	
	public void clearAllItems () {
		mData.clear();
	}

	public void addItem(final Element item) {
		mData.add(item);
	}
	
	public boolean isComplete () {
		return isCosComplete;
	}
    
    /**
     * Headers are reported as disabled, so the list does not make them clickable or selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType (position) == TYPE_ITEM;
    }
	
	/**
	 * Stricter than getItemViewType: a negative id counts as a row there but returns false here.
	 */
	public boolean isTypeItem (int position) {
		return mData.get(position).getId() > 0;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).getId() == 0 ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Element getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		int type = getItemViewType(position);
		ViewHolder holder = null;
		
		switch (type) {
			case TYPE_ITEM:
				// Because the type pools are separate, a recycled view reaching this branch was
				// made here and carries a ViewHolder tag.
				if (v == null) {
					v = mInflater.inflate(R.layout.row_element, null);
					
					holder = new ViewHolder();
					holder.row = (LinearLayout)v.findViewById(R.id.RowElement);
					holder.name = (TextView)v.findViewById(R.id.RowElement_Name);
					holder.iconNotes = (ImageView)v.findViewById(R.id.RowElement_IconNotes);
					holder.iconPicture = (ImageView)v.findViewById(R.id.RowElement_IconPicture);
					holder.cost = (TextView)v.findViewById(R.id.RowElement_Cost);
					holder.redy = (ImageView)v.findViewById(R.id.RowElement_Ready);
					holder.notReady = (ImageView)v.findViewById(R.id.RowElement_NotReady);
					holder.time = (TextView)v.findViewById(R.id.RowElement_Time);
					holder.percent = (TextView)v.findViewById(R.id.RowElement_Percent);
					
					holder.green = Color.parseColor("#7db84d");
					holder.yellow = Color.parseColor("#ffdb31");
					holder.red = Color.parseColor("#ff6431");
					
					v.setTag(holder);
				} else {
					holder = (ViewHolder)v.getTag();
				}
				
				// These lines and both branches below set their views on every pass, so nothing
				// from the element previously shown in a recycled row survives.
				holder.row.setBackgroundColor(getItem(position).isPriority() ? highlightColor : normalColor);
				holder.name.setText(getItem(position).getName());
				holder.iconNotes.setImageDrawable(getItem(position).getNotes().isEmpty() ? notesOff : notesOn);
				holder.iconPicture.setImageDrawable(getItem(position).hasPhoto() ? pictureOn : pictureOff);
				
				// Type 1: element to buy
				if (mData.get(position).getType() == 1) {
					// At 100 percent the cost turns white with the ready icon, otherwise gray with
					// the not-ready icon; time and percent are hidden so a row last used for
					// another type does not show them.
					holder.cost.setText(stringWithCurrencyFormat(getItem(position).getCost()));
					holder.cost.setVisibility(View.VISIBLE);
					if (getItem(position).getPercent() == 100) {
						holder.cost.setTextColor(Color.WHITE);
						holder.redy.setVisibility(View.VISIBLE);
						holder.notReady.setVisibility(View.GONE);
					} else {
						holder.cost.setTextColor(Color.GRAY);
						holder.redy.setVisibility(View.GONE);
						holder.notReady.setVisibility(View.VISIBLE);
					}
					holder.time.setVisibility(View.GONE);
					holder.percent.setVisibility(View.GONE);
				} else {
					// Minutes are padded only when a single digit: 2 h 5 min gives "2:05", while
					// 12 minutes stays "2:12".
					String timeMMVal = ""+getItem(position).getTimeMM();
					if (timeMMVal.length() == 1)
						timeMMVal = "0"+timeMMVal;
					holder.time.setText(""+getItem(position).getTimeHH()+":"+timeMMVal);
					holder.percent.setText(""+getItem(position).getPercent()+"%");
					
					// Percent color: 100 is green, 50 to 99 yellow, below 50 red, so 49 shows red
					// and 50 yellow.
					if (getItem(position).getPercent() == 100) {
						holder.time.setTextColor(Color.WHITE);
						holder.percent.setTextColor(holder.green);
					} else {
						holder.time.setTextColor(Color.GRAY);
						
						if (getItem(position).getPercent() >= 50)
							holder.percent.setTextColor(holder.yellow);
						else
							holder.percent.setTextColor(holder.red);
					}
					holder.time.setVisibility(View.VISIBLE);
					holder.percent.setVisibility(View.VISIBLE);
					holder.cost.setVisibility(View.GONE);
					holder.redy.setVisibility(View.GONE);
					holder.notReady.setVisibility(View.GONE);
				}
				break;
			// Headers ignore convertView and inflate anew on every call; type 1 takes the buy
			// header, any other type the make header, and the complete flag switches each header
			// to its done wording.
			case TYPE_SEPARATOR:
				if (mData.get(position).getType() == 1) {
					v = mInflater.inflate (R.layout.row_element_header_buy, null);
					TextView headerText = (TextView)v.findViewById(R.id.FragmentCosDetails_Data_HeaderElementsBuy_Text);
					if (isComplete())
						headerText.setText(mContext.getResources().getString(R.string.purchased_items));
					else
						headerText.setText(mContext.getResources().getString(R.string.items_to_buy));
				} else {
					v = mInflater.inflate (R.layout.row_element_header_make, null);
					TextView headerText = (TextView)v.findViewById(R.id.FragmentCosDetails_Data_HeaderElementsMake_Text);
					if (isComplete())
						headerText.setText(mContext.getResources().getString(R.string.made_items));
					else
						headerText.setText(mContext.getResources().getString(R.string.items_to_make));
				}
				break;
		}
		
	    return v;
	}
    
	//FORMATO DE MONEDA
    private String stringWithCurrencyFormat(Double value) {
    	// With a stored currency code the format uses that currency and its default number of
    	// decimals, so a code whose default is zero prints whole units; an unknown code makes
    	// Currency.getInstance throw IllegalArgumentException. Without a code, the default
    	// locale's currency format is used.
    	String currentCC = shPref.getString("sharedPreferencesCurrencyKey", null);
    	if (currentCC != null) {
    	Currency currency = Currency.getInstance(currentCC);
    	NumberFormat format = NumberFormat.getCurrencyInstance();
    	format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
    	format.setCurrency(currency);
    	return format.format(value);
    	} else {
    		return NumberFormat.getCurrencyInstance().format(value);
    	}
    }
    
	
	public static class ViewHolder {
		LinearLayout row;
		ImageView iconNotes;
		ImageView iconPicture;
		TextView name;
		TextView time;
		int green, yellow, red;
		TextView percent;
		TextView cost;
		ImageView redy;
		ImageView notReady;
	}

}
