/*
 * Binds Event objects held in the public provider list to rows inflated from row_event. getView
 * reuses the row view it is handed and keeps that row's TextViews in a ViewHolder stored as the
 * row tag, so findViewById runs only when a new row is inflated. The numeric event type is shown
 * as a label from the event_type_values string array.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;
import com.bridezo.apps.android.cosplanner.objects.Event;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapterEvents extends BaseAdapter{

	private Activity context;
	/**
	 * Callers fill this list, and count, items and ids are all read straight from it, so any
	 * position passed in must be within its bounds.
	 */
	public List<Event> provider = new ArrayList<Event>();
	
    static class ViewHolder {
    	String[] eventType;
        TextView name;
        TextView date;
        TextView type;
        TextView place;
    }
    
    /**
     * The context must be an Activity, because the cast fails otherwise and getView uses its
     * layout inflater.
     */
    public BaseAdapterEvents(Context c) {
		context = (Activity)c;
	}

	@Override
	public int getCount() {
		return provider.size();
	}

	@Override
	public Event getItem(int position) {
		return provider.get(position);
	}

	@Override
	public long getItemId(int position) {
		return provider.get(position).getId();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.row_event, null);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.RowEvent_Name);
            holder.date = (TextView) row.findViewById(R.id.RowEvent_Date);
            holder.type = (TextView) row.findViewById(R.id.RowEvent_Type);
            holder.place = (TextView) row.findViewById(R.id.RowEvent_Place);
            holder.eventType = context.getResources().getStringArray(R.array.event_type_values);
            
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.name.setText(getItem(position).getName());
        holder.date.setText(getItem(position).getDate());
        // Types are 1-based: type 1 shows element 0 of the array, so getType() must lie between 1
        // and the array length.
        holder.type.setText(holder.eventType[getItem(position).getType()-1]);
        holder.place.setText(getItem(position).getPlace());
        row.setTag(holder);
        return row;
    }

	
}
