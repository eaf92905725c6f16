/*
 * Shows a list of WebCos records as rows with a circular picture loaded from a URL, a name, a
 * series and a status icon. updateData replaces the list that getCount, getItem and getItemId
 * read. Pictures come through the shared Volley ImageLoader from SingletonVolley. Each row's
 * ViewHolder keeps its pending image request so that, when the row is rebound to another item,
 * getView can cancel it before starting the next one.
 */
package com.bridezo.apps.android.cosplanner.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bridezo.apps.android.cosplanner.R;
import com.bridezo.apps.android.cosplanner.objects.WebCos;
import com.bridezo.apps.android.cosplanner.utils.CircularNetworkImageView;
import com.bridezo.apps.android.cosplanner.utils.SingletonVolley;
import com.bridezo.apps.android.cosplanner.utils.Utils;

import java.util.ArrayList;

public class ArrayAdapterCosListImport extends ArrayAdapter<WebCos> {

    /**
     * Starts empty, so the list shows nothing until updateData is called; a null list would make
     * getCount throw.
     */
    public ArrayList<WebCos> data = new ArrayList<>();

    private Activity context;
    private LayoutInflater inflater;
    private ImageLoader mImageLoader;

    private Bitmap emptyBitmap;

    /**
     * The context must be an Activity for the cast and its inflater. The placeholder bitmap is
     * decoded once here and reused for every row instead of on each bind.
     */
    public ArrayAdapterCosListImport(Context context) {
        super(context, R.layout.row_cos_list_import);
        this.context = (Activity) context;
        inflater = this.context.getLayoutInflater();

        mImageLoader = SingletonVolley.getInstance(context.getApplicationContext()).getImageLoader();

        emptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_character);
    }

    /**
     * Keeps the caller's list object itself, so the adapter and the caller share one list.
     */
    public void updateData(ArrayList<WebCos> list) {
        data = list;

        notifyDataSetChanged();
    }

    static class ViewHolder {
        CircularNetworkImageView CosListImage;
        TextView CosListName;
        TextView CosListSeries;
        ImageView CosListIconPlanned;
        ImageView CosListIconInProcess;
        ImageView CosListIconCompleted;
        /**
         * The request started for the item this row last showed, or null when that item had no
         * picture or the row is new.
         */
        ImageLoader.ImageContainer CosListImageRequest;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WebCos getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            row = inflater.inflate(R.layout.row_cos_list_import, parent, false);

            holder = new ViewHolder();

            holder.CosListImage = (CircularNetworkImageView) row.findViewById(R.id.CosListImport_Image);
            holder.CosListName = (TextView) row.findViewById(R.id.CosListImport_Name);
            holder.CosListSeries = (TextView) row.findViewById(R.id.CosListImport_Series);
            holder.CosListIconPlanned = (ImageView) row.findViewById(R.id.CosListImport_OnlyPlanned);
            holder.CosListIconInProcess = (ImageView) row.findViewById(R.id.CosListImport_OnlyUncompleted);
            holder.CosListIconCompleted = (ImageView) row.findViewById(R.id.CosListImport_OnlyCompleted);

            // Honeycomb and later use the float View alpha. Older systems use the int ImageView
            // alpha, where 128 of 255 is about half.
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

        // Resets a recycled row to the placeholder first so the previous item's picture does not
        // show while the request runs or when this item has no image.
        // The request of the row's previous item is cancelled, so its picture can't arrive later.
        holder.CosListImage.setImageBitmap(emptyBitmap);
        if (holder.CosListImageRequest != null)
            holder.CosListImageRequest.cancelRequest();
        // Items without a picture start no request and keep the placeholder set above. Otherwise
        // the listener shows empty_character both while loading and on error, and the returned
        // container is kept so a later rebind can cancel it.
        holder.CosListImageRequest = !data.get(position).hasImage() ? null
                : mImageLoader.get(data.get(position).getUrlImage(), ImageLoader.getImageListener(holder.CosListImage, R.drawable.empty_character, R.drawable.empty_character));
        holder.CosListName.setText(data.get(position).getName());
        holder.CosListSeries.setText(data.get(position).getSeries());

        // 1 = planned, 2 = in process, 3 = complete
        switch (data.get(position).getStatus()) {
            // A status outside 1 to 3 matches no case, so the icons keep whatever visibility the
            // recycled row had.
            case 1:
                holder.CosListIconPlanned.setVisibility(View.VISIBLE);
                holder.CosListIconInProcess.setVisibility(View.GONE);
                holder.CosListIconCompleted.setVisibility(View.GONE);
                break;
            case 2:
                holder.CosListIconPlanned.setVisibility(View.GONE);
                holder.CosListIconInProcess.setVisibility(View.VISIBLE);
                holder.CosListIconCompleted.setVisibility(View.GONE);
                break;
            case 3:
                holder.CosListIconPlanned.setVisibility(View.GONE);
                holder.CosListIconInProcess.setVisibility(View.GONE);
                holder.CosListIconCompleted.setVisibility(View.VISIBLE);
                break;
        }

        return row;
    }

}
