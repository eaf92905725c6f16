/*
 * Renders Task objects from the public provider list as rows from row_task, showing a title, a
 * notes icon, an alarm icon with a due date, and a ready or not-ready marker. The four icon
 * drawables are loaded once in the constructor and shared by all rows, while each row caches its
 * views in a ViewHolder stored as its tag. On every bind, each visual state is set in both
 * branches, so a recycled row does not carry over an earlier task's icons, text or visibility.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;
import com.bridezo.apps.android.cosplanner.objects.Task;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapterTasks extends BaseAdapter{
	
	private Activity context;
	public List<Task> provider = new ArrayList<Task>();
	/**
	 * Loaded once and reused for every row, so they are not fetched again on each getView call.
	 */
	private Drawable notesOn, notesOff, alarmOn, alarmOff;
	
	static class ViewHolder{
		
		TextView title;
		ImageView iconNotes;
		ImageView iconAlarm;
		TextView date;
		ImageView ready;
		ImageView notReady;
		/**
		 * Colour for overdue dates, parsed once when the row is inflated.
		 */
		int red;
	}
	
	public BaseAdapterTasks(Context c) {
		context = (Activity)c;
		notesOn = context.getResources().getDrawable(R.drawable.ic_row_notes_on);
		notesOff = context.getResources().getDrawable(R.drawable.ic_row_notes_off);
		alarmOn = context.getResources().getDrawable(R.drawable.ic_row_alarm_on);
		alarmOff = context.getResources().getDrawable(R.drawable.ic_row_alarm_off);
	}

	@Override
	public int getCount() {
		return provider.size();
	}

	@Override
	public Task getItem(int position) {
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
            row = inflater.inflate(R.layout.row_task, null);
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.RowTask_Title);
            holder.iconNotes = (ImageView) row.findViewById(R.id.RowTask_IconNotes);
            holder.iconAlarm = (ImageView) row.findViewById(R.id.RowTask_IconAlarm);
            holder.date = (TextView) row.findViewById(R.id.RowTask_Date);
            holder.ready = (ImageView) row.findViewById(R.id.RowTask_Ready);
            holder.notReady = (ImageView) row.findViewById(R.id.RowTask_NotReady);
            holder.red = Color.parseColor("#ff6431");
            
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.title.setText(getItem(position).getName());
        // getNotes() must not return null; an empty string selects the off icon.
        holder.iconNotes.setImageDrawable((getItem(position).getNotes().isEmpty())? notesOff : notesOn);
        if(getItem(position).hasDate()){
        	holder.iconAlarm.setImageDrawable(alarmOn);
        	holder.date.setText(getItem(position).getDateTime());
            // A due date before now is drawn in the holder's red and any other in white; the
            // colour is set again on each bind because the row may be reused.
            holder.date.setTextColor((getItem(position).dateIsBeforeNow())? holder.red : Color.WHITE);
        }
        else{
        	holder.iconAlarm.setImageDrawable(alarmOff);
        	// Clears date text left behind by an earlier task that used this row.
        	holder.date.setText(null);
        }
        if(getItem(position).isReady()){
        	holder.ready.setVisibility(View.VISIBLE);
        	holder.notReady.setVisibility(View.GONE);
        }
        else{
        	holder.ready.setVisibility(View.GONE);
        	holder.notReady.setVisibility(View.VISIBLE);
        }
        return row;
        
	}

}
