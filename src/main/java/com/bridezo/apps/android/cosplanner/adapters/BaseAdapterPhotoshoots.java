/*
 * Feeds Photoshoot objects from the public provider list into rows inflated from row_photoshoot.
 * The row view handed back by the list is reused, and its five TextViews are cached in a
 * ViewHolder kept as the row tag. Each bind fills photographer, type, place, photo count and date
 * from the item at that position.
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
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapterPhotoshoots extends BaseAdapter{
	
	private Activity context;
	public List<Photoshoot> provider = new ArrayList<Photoshoot>();
	
	static class ViewHolder{
		String[] shootType;
		TextView photog;
		TextView type;
		TextView place;
		TextView photos;
		TextView date;
	}
	
	public BaseAdapterPhotoshoots(Context c) {
		context = (Activity)c;
	}

	@Override
	public int getCount() {
		return provider.size();
	}

	@Override
	public Photoshoot getItem(int position) {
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
            row = inflater.inflate(R.layout.row_photoshoot, null);
            holder = new ViewHolder();
            holder.photog = (TextView) row.findViewById(R.id.RowPhotoshoot_Photog);
            holder.type = (TextView) row.findViewById(R.id.RowPhotoshoot_Type);
            holder.place = (TextView) row.findViewById(R.id.RowPhotoshoot_Place);
            holder.photos = (TextView) row.findViewById(R.id.RowPhotoshoot_Photos);
            holder.date = (TextView) row.findViewById(R.id.RowPhotoshoot_Date);
            // Read once for each inflated row and kept in the holder, so type labels can be looked
            // up by index on every bind.
            holder.shootType = context.getResources().getStringArray(R.array.photoshoot_type_values);
            
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.photog.setText(getItem(position).getCameko());
        // getType() is 1-based: a type of 2 shows element 1 of photoshoot_type_values, so it must
        // run from 1 to the array length.
        holder.type.setText(holder.shootType[getItem(position).getType()-1]);
        holder.place.setText(getItem(position).getPlace());
        // Concatenating with an empty string turns the photo count into text, so the CharSequence
        // setText is called rather than the int overload, which would treat the number as a
        // resource id.
        holder.photos.setText(""+getItem(position).getPhotos());
        holder.date.setText(getItem(position).getDate());
        row.setTag(holder);
        return row;
	}
	
}
