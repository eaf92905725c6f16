/*
 * Shows a spinner of percentages whose entries are integer strings, formatted with the default
 * locale's percent format in the row_spinner_percent layout. The closed face inflates a fresh row
 * and uses the Selected text; the open list recycles rows through a ViewHolder, uses the List text
 * and tints the row at selected, a static field shared by every instance. Each entry goes through
 * Integer.valueOf, so a string that is not an integer throws NumberFormatException when its row is
 * drawn.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;

import java.text.NumberFormat;
import java.util.Locale;

public class ArrayAdapterSpinnerPercent extends ArrayAdapter<String> {

	/**
	 * Zero-based position tinted in the open list; being static, it is shared by all instances.
	 */
	public static int selected;
	
	Activity context;
	String[] datos;
	
	public ArrayAdapterSpinnerPercent(Context context, String[] datos) {
		super(context, R.layout.row_spinner_percent, datos);
		this.datos = datos;
		this.context = (Activity) context;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getViewList(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = context.getLayoutInflater().inflate(R.layout.row_spinner_percent, null);
	    
	    TextView SpinnerPercentTextView_Selected = (TextView)item.findViewById(R.id.SpinnerPercentTextView_Selected);
	    TextView SpinnerPercentTextView_List =(TextView)item.findViewById(R.id.SpinnerPercentTextView_List);
	    
	    
	    // The integer is scaled by 0.01 because the percent format multiplies by 100: "75" becomes
	    // 0.75 and prints as 75% in an English locale.
	    SpinnerPercentTextView_Selected.setText(NumberFormat.getPercentInstance(Locale.getDefault()).format((Integer.valueOf(datos[position])) * 0.01));
	    SpinnerPercentTextView_List.setVisibility(View.GONE);
	    
		return item;
	}
	
	public View getViewList(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		ViewHolder holder;
		
		if(item == null) {
			item = context.getLayoutInflater().inflate(R.layout.row_spinner_percent, null);
			
			holder = new ViewHolder();
			holder.row =(LinearLayout)item.findViewById(R.id.SpinnerPercentRow);
		    holder.percentValue =(TextView)item.findViewById(R.id.SpinnerPercentTextView_Selected);
		    holder.percentList =(TextView)item.findViewById(R.id.SpinnerPercentTextView_List);
			item.setTag(holder);
		}
		else
			holder = (ViewHolder)item.getTag();
		
		holder.percentValue.setVisibility(View.GONE);
		holder.percentList.setText(NumberFormat.getPercentInstance(Locale.getDefault()).format((Integer.valueOf(datos[position])) * 0.01));
		
		if (position == selected)
        	holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_selected));
        else
        	holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_backgroud));
		return item;
	}
	
	static class ViewHolder {
		LinearLayout row;
		TextView percentValue;
		TextView percentList;
	}
}
