/*
 * Adapts a plain array of strings to a spinner using the row_spinner layout, which holds two text
 * views. The closed spinner shows datos[position] in the Selected text and hides the List text,
 * inflating a new row every time. The open list recycles rows through a ViewHolder, does the
 * reverse, aligns the text by the centered flag and tints the row at selected, which here belongs
 * to each instance rather than being static.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;

public class ArrayAdapterSpinner extends ArrayAdapter<String> {

	/**
	 * Zero-based position tinted in the open list; it defaults to 0, so the first row is tinted
	 * until the caller sets it.
	 */
	public int selected;
	
	private boolean centered = false;
	
	private Activity context;
	private String[] datos;
	
	public ArrayAdapterSpinner(Context context, String[] datos, boolean centered) {
		super(context, R.layout.row_spinner, datos);
		this.datos = datos;
		this.context = (Activity) context;
		this.centered = centered;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getViewList(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = context.getLayoutInflater().inflate(R.layout.row_spinner, null);
	    
	    TextView SpinnerTextView_Selected = (TextView)item.findViewById(R.id.SpinnerTextView_Selected);
	    TextView SpinnerTextView_List =(TextView)item.findViewById(R.id.SpinnerTextView_List);
	    
	    SpinnerTextView_Selected.setText(datos[position]);
	    SpinnerTextView_List.setVisibility(View.GONE);
	    
		return item;
	}
	
	public View getViewList(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		ViewHolder holder;
		
		if(item == null) {
			item = context.getLayoutInflater().inflate(R.layout.row_spinner, null);
			
			holder = new ViewHolder();
			holder.row =(LinearLayout)item.findViewById(R.id.SpinnerRow);
		    holder.textValue =(TextView)item.findViewById(R.id.SpinnerTextView_Selected);
		    holder.textList =(TextView)item.findViewById(R.id.SpinnerTextView_List);
			item.setTag(holder);
		}
		else
			holder = (ViewHolder)item.getTag();
		
		holder.textValue.setVisibility(View.GONE);
		holder.textList.setText(datos[position]);
		
		// centered is fixed at construction, so every row of one instance gets the same alignment:
		// centered both ways, or left and vertically centered.
		if (centered)
			holder.textList.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		else
			holder.textList.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		
		if (position == selected)
        	holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_selected));
        else
        	holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_backgroud));
		return item;
	}
	
	static class ViewHolder {
		LinearLayout row;
		TextView textValue;
		TextView textList;
	}

}
