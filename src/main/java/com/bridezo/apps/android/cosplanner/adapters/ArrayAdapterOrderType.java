/*
 * Backs a sort-direction spinner whose zero-based positions map to order types starting at 1:
 * position 0 is type 1 with the most-to-least icon, and position 1 is type 2 with the
 * least-to-most icon. The closed spinner shows just the icon. The dropdown shows the icon and the
 * label and highlights the row whose position equals the static selected field, which is read here
 * but never written.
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

public class ArrayAdapterOrderType extends ArrayAdapter<String> {

    String[] datos;
    Activity context;

    /**
     * Compared with the zero-based position, not the order type. For example, 1 highlights the
     * second row, order type 2.
     */
    public static int selected;

    public ArrayAdapterOrderType(Context context, String[] datos) {
        super(context, R.layout.row_order_type, datos);
        this.datos = datos;
        this.context = (Activity) context;
    }

    /**
     * Dropdown rows come from getViewList, which recycles views and shows the label.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewList(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Order types start at 1
        position++;

        // Inflates a new view on every call without using convertView, and hides the label so only
        // the icon is shown.
        View item = context.getLayoutInflater().inflate(R.layout.row_order_type, null);

        ImageView imageMostToLeast = (ImageView) item.findViewById(R.id.OrderTypeImageView_MostToLeast);
        ImageView imageLeastToMost = (ImageView) item.findViewById(R.id.OrderTypeImageView_LeastToMost);

        TextView typeName = (TextView) item.findViewById(R.id.OrderTypeTextView_TypeName);

        typeName.setVisibility(View.GONE);
        imageMostToLeast.setVisibility(View.GONE);
        imageLeastToMost.setVisibility(View.GONE);

        // Positions past 1 give an order type above 2, match no case and show no icon.
        switch (position) {
            case 1:
                imageMostToLeast.setVisibility(View.VISIBLE);
                break;
            case 2:
                imageLeastToMost.setVisibility(View.VISIBLE);
                break;
        }

        return item;
    }

    static class ViewHolder {
        LinearLayout row;
        ImageView imageMostToLeast;
        ImageView imageLeastToMost;
        TextView typeName;
    }

    /**
     * Uses the raw position for the label and the highlight and orderType for the icon. For
     * example, position 1 shows datos[1], the least-to-most icon and the selected color when
     * selected is 1.
     */
    public View getViewList(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Order types start at 1
        int orderType = position + 1;

        if(row == null) {
            row = context.getLayoutInflater().inflate(R.layout.row_order_type, null);

            holder = new ViewHolder();

            holder.row = (LinearLayout) row.findViewById(R.id.OrderTypeRow);
            holder.imageMostToLeast = (ImageView) row.findViewById(R.id.OrderTypeImageView_MostToLeast);
            holder.imageLeastToMost = (ImageView) row.findViewById(R.id.OrderTypeImageView_LeastToMost);
            holder.typeName = (TextView) row.findViewById(R.id.OrderTypeTextView_TypeName);

            row.setTag(holder);
        } else
            holder = (ViewHolder)row.getTag();

        holder.typeName.setText(datos[position]);

        // Both icons are hidden first because a recycled row may still show the other direction's
        // icon.
        holder.imageMostToLeast.setVisibility(View.GONE);
        holder.imageLeastToMost.setVisibility(View.GONE);

        switch (orderType) {
            case 1:
                holder.imageMostToLeast.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.imageLeastToMost.setVisibility(View.VISIBLE);
                break;
        }

        //Cambiamos el color solo al elemento seleccionado del listView.
        if(position == selected)  holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_selected));
        else holder.row.setBackgroundColor(context.getResources().getColor(R.color.spinner_backgroud));

        return row;
    }

}
