/*
 * Decodes an image given by Uri off the main thread, at most reqMaxSide pixels on its longest
 * side, and shows it in an ImageView that is held only weakly. The retained fragment keeps the
 * activity context from onAttach to onDetach. runMediaStoreLoader must be called while the
 * fragment is attached, and the caller then executes the returned task with the Uri.
 */
package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bridezo.apps.android.cosplanner.utils.ImageResizer;

import java.lang.ref.WeakReference;

/**
 * Decodes a picked image Uri, at most reqMaxSide on its longest side, into the view it is handed.
 */
public class FragmentMediaStoreLoader extends Fragment {

	private Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	public MediaStoreLoader runMediaStoreLoader(ImageView imageView, int reqMaxSide) {
		return new MediaStoreLoader(imageView, reqMaxSide);
	}

	public class MediaStoreLoader extends AsyncTask<Uri, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private final int reqMaxSide;
		private final ContentResolver resolver;

		public MediaStoreLoader(ImageView imageView, int reqMaxSide) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.reqMaxSide = reqMaxSide;
			// The resolver is taken now, so doInBackground needs no context even if the fragment
			// is detached by then.
			resolver = mContext.getContentResolver();
		}

		@Override
		protected Bitmap doInBackground(Uri... params) {
			try {
				return ImageResizer.decodeBitmapFromUri(resolver, params[0], reqMaxSide);
			} catch (Exception e) {
				// Any decode failure yields null, which leaves the view as it was.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// This is null if the view was collected during the decode; the bitmap is then not
			// shown.
			ImageView imageView = imageViewReference.get();
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
