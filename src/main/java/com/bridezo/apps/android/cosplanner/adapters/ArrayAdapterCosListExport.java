/*
 * Shows an array of Cos records as list rows, each with a picture, a name, a series and one status
 * icon. The array is held in the public data field, not in ArrayAdapter's own storage, which the
 * super constructor leaves empty. updateData swaps that array and asks the list to redraw.
 * getCount, getItem and getItemId read the same array. getView reuses rows through a ViewHolder
 * kept in each row's tag and hands picture loading to the ImageCosListFetcher given at
 * construction.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.R;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.utils.ImageCosListFetcher;
import com.bridezo.apps.android.cosplanner.utils.Utils;

public class ArrayAdapterCosListExport extends ArrayAdapter<Cos> {

    /**
     * Starts as an empty array, so getCount returns 0 until updateData is called; a null array
     * would make getCount throw.
     */
    public Cos[] data = new Cos[0];

    private Activity context;
    private LayoutInflater inflater;
    private ImageCosListFetcher mImageCosListFetcher;

    private ProgressDialog mProgressDialog;

    /**
     * The context must be an Activity, because the cast fails otherwise and its inflater is kept
     * for getView. The progress dialog is set up non-cancelable at progress 0 with the loading
     * title and message.
     */
    public ArrayAdapterCosListExport(Context context, ImageCosListFetcher imageCosListFetcher) {
        super(context, R.layout.row_cos_list_export);
        this.context = (Activity) context;
        this.inflater = this.context.getLayoutInflater();
        mImageCosListFetcher = imageCosListFetcher;

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgress(0);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(context.getString(R.string.loading_title));
        mProgressDialog.setMessage(context.getString(R.string.loading_message));
    }

    /**
     * Keeps the caller's array by reference, so later changes to it show on the next redraw.
     */
    public void updateData(Cos[] cosArray) {
        data = cosArray;

        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    static class ViewHolder {
        ImageView CosListImage;
        TextView CosListName;
        TextView CosListSeries;
        ImageView CosListIconPlanned;
        ImageView CosListIconInProcess;
        ImageView CosListIconCompleted;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Cos getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the Cos id, the same key getView passes to the image fetcher.
        return data[position].getId();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            row = inflater.inflate(R.layout.row_cos_list_export, parent, false);

            holder = new ViewHolder();

            holder.CosListImage = (ImageView) row.findViewById(R.id.CosListExport_Image);
            holder.CosListName = (TextView) row.findViewById(R.id.CosListExport_Name);
            holder.CosListSeries = (TextView) row.findViewById(R.id.CosListExport_Series);
            holder.CosListIconPlanned = (ImageView) row.findViewById(R.id.CosListExport_OnlyPlanned);
            holder.CosListIconInProcess = (ImageView) row.findViewById(R.id.CosListExport_OnlyUncompleted);
            holder.CosListIconCompleted = (ImageView) row.findViewById(R.id.CosListExport_OnlyCompleted);

            // From Honeycomb on, the float View alpha is used, and the NewApi suppression covers
            // that call. Older systems take the int ImageView alpha out of 255, so 128 is about
            // 0.5.
            if (Utils.hasHoneycomb()) {
                holder.CosListIconPlanned.setAlpha(0.5f);
                holder.CosListIconInProcess.setAlpha(0.5f);
                holder.CosListIconCompleted.setAlpha(0.5f);
            } else {
                holder.CosListIconPlanned.setAlpha(128);
                holder.CosListIconInProcess.setAlpha(128);
                holder.CosListIconCompleted.setAlpha(128);
            }

            row.setTag(holder);
        } else
            holder = (ViewHolder)row.getTag();

        // The picture is requested by Cos id into this row's ImageView on every bind, including
        // for recycled rows.
        mImageCosListFetcher.loadImage(data[position].getId(), holder.CosListImage);
        holder.CosListName.setText(data[position].getName());
        holder.CosListSeries.setText(data[position].getSeries());

        // The three checks run in order, and each true one overwrites all three visibilities, so
        // the last true flag wins. If no flag is true, the icons keep the visibility the row had
        // before.
        if (data[position].isPlanned()) {
            holder.CosListIconPlanned.setVisibility(View.VISIBLE);
            holder.CosListIconInProcess.setVisibility(View.GONE);
            holder.CosListIconCompleted.setVisibility(View.GONE);
        }

        if (data[position].isInProcess()) {
            holder.CosListIconPlanned.setVisibility(View.GONE);
            holder.CosListIconInProcess.setVisibility(View.VISIBLE);
            holder.CosListIconCompleted.setVisibility(View.GONE);
        }

        if (data[position].isComplete()) {
            holder.CosListIconPlanned.setVisibility(View.GONE);
            holder.CosListIconInProcess.setVisibility(View.GONE);
            holder.CosListIconCompleted.setVisibility(View.VISIBLE);
        }

        return row;
    }

}
