/*
 * Shows Prize objects from the public provider list as rows inflated from row_prize, each with a
 * title, place and date. A recycled row carries a ViewHolder in its tag, so the three TextViews
 * are looked up only when a row is first inflated. Count, item and id all come from the provider
 * list by position.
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
import com.bridezo.apps.android.cosplanner.objects.Prize;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapterPrizes extends BaseAdapter{
	
	private Activity context;
	public List<Prize> provider = new ArrayList<Prize>();
	
	static class ViewHolder{
		TextView PrizeTitle;
		TextView PrizePlace;
		TextView PrizeDate;
	}
	
	public BaseAdapterPrizes(Context c) {
		// Throws ClassCastException unless the context is an Activity, whose layout inflater
		// getView uses.
		context = (Activity)c;
	}

	@Override
	public int getCount() {
		return provider.size();
	}

	@Override
	public Prize getItem(int position) {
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
            row = inflater.inflate(R.layout.row_prize, null);
            holder = new ViewHolder();
            holder.PrizeTitle = (TextView) row.findViewById(R.id.RowPrize_Title);
            holder.PrizePlace = (TextView) row.findViewById(R.id.RowPrize_Place);
            holder.PrizeDate = (TextView) row.findViewById(R.id.RowPrize_Date);
            
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // All three fields are set on each bind, so a recycled row never keeps text from the item
        // it showed before.
        holder.PrizeTitle.setText(getItem(position).getTitle());
        holder.PrizePlace.setText(getItem(position).getPlace());
        holder.PrizeDate.setText(getItem(position).getDate());
        return row;
	}

}
