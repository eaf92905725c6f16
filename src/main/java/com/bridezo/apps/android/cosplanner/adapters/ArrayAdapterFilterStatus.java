/*
 * Backs a status-filter spinner with four entries by position: all, only planned, only uncompleted
 * and only completed. The closed spinner, built by getView, shows just the icon for the current
 * position. The dropdown, built by getViewList, shows the icon and the text label and highlights
 * the entry whose index equals the static selected field. selected is shared by every instance and
 * is read here but never written.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;

public class ArrayAdapterFilterStatus extends ArrayAdapter<String> {

    /**
     * Labels indexed by position; the same array is handed to the super constructor, so the item
     * count follows its length.
     */
    String[] datos;
    Activity context;

    /**
     * Holds a zero-based position, and getViewList compares it with each dropdown row. It stays 0,
     * which highlights the first entry, until other code sets it.
     */
    public static int selected;

    public ArrayAdapterFilterStatus(Context context, String[] datos) {
        super(context, R.layout.row_filter_status, datos);
        this.datos = datos;
        this.context = (Activity) context;
    }

    /**
     * Dropdown rows go through getViewList, which recycles convertView and also shows the text
     * label.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewList(position, convertView, parent);
    }

    /**
     * Inflates a new view on every call without using convertView, and hides the label so only the
     * icon shows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = context.getLayoutInflater().inflate(R.layout.row_filter_status, null);

        ImageView imageAllCosplays = (ImageView) item.findViewById(R.id.FilterStatusImageView_AllCosplays);
        ImageView imageOnlyPlanned = (ImageView) item.findViewById(R.id.FilterStatusImageView_OnlyPlanned);
        ImageView imageOnlyUncompleted = (ImageView) item.findViewById(R.id.FilterStatusImageView_OnlyUncompleted);
        ImageView imageOnlyCompleted = (ImageView) item.findViewById(R.id.FilterStatusImageView_OnlyCompleted);

        TextView filterName = (TextView) item.findViewById(R.id.FilterStatusTextView_FilterName);

        imageAllCosplays.setVisibility(View.GONE);
        imageOnlyPlanned.setVisibility(View.GONE);
        imageOnlyUncompleted.setVisibility(View.GONE);
        imageOnlyCompleted.setVisibility(View.GONE);

        filterName.setVisibility(View.GONE);

        // A position above 3 matches no case and leaves all four icons hidden.
        switch (position) {
            case 0:
                imageAllCosplays.setVisibility(View.VISIBLE);
                break;
            case 1:
                imageOnlyPlanned.setVisibility(View.VISIBLE);
                break;
            case 2:
                imageOnlyUncompleted.setVisibility(View.VISIBLE);
                break;
            case 3:
                imageOnlyCompleted.setVisibility(View.VISIBLE);
                break;
        }

        return item;
    }

    static class ViewHolder {
        LinearLayout row;
        ImageView imageAllCosplays;
        ImageView imageOnlyPlanned;
        ImageView imageOnlyUncompleted;
        ImageView imageOnlyCompleted;
        TextView filterName;
    }

    /**
     * Builds one dropdown row, reusing convertView through the ViewHolder in its tag when one is
     * given.
     */
    public View getViewList(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            row = context.getLayoutInflater().inflate(R.layout.row_filter_status, null);

            holder = new ViewHolder();

            holder.row = (LinearLayout) row.findViewById(R.id.FilterStatusRow);
            holder.imageAllCosplays = (ImageView) row.findViewById(R.id.FilterStatusImageView_AllCosplays);
            holder.imageOnlyPlanned = (ImageView) row.findViewById(R.id.FilterStatusImageView_OnlyPlanned);
            holder.imageOnlyUncompleted = (ImageView) row.findViewById(R.id.FilterStatusImageView_OnlyUncompleted);
            holder.imageOnlyCompleted = (ImageView) row.findViewById(R.id.FilterStatusImageView_OnlyCompleted);
            holder.filterName = (TextView) row.findViewById(R.id.FilterStatusTextView_FilterName);

            row.setTag(holder);
        } else
            holder = (ViewHolder)row.getTag();

        // The label comes from datos at the same index, so position must be below datos.length.
        holder.filterName.setText(datos[position]);

        // All icons are hidden first because a recycled row may still show the icon of the
        // position it held before.
        holder.imageAllCosplays.setVisibility(View.GONE);
        holder.imageOnlyPlanned.setVisibility(View.GONE);
        holder.imageOnlyUncompleted.setVisibility(View.GONE);
        holder.imageOnlyCompleted.setVisibility(View.GONE);

        switch (position) {
            case 0:
                holder.imageAllCosplays.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.imageOnlyPlanned.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.imageOnlyUncompleted.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.imageOnlyCompleted.setVisibility(View.VISIBLE);
                break;
        }

        //Cambiamos el color solo al elemento seleccionado del listView.
        if(position == selected)  holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_selected));
        else holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_backgroud));

        return row;
    }

}
