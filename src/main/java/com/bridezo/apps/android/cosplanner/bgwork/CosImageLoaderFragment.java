/*
 * Loads a cos's stored main picture from the app's private files off the main thread, decodes it
 * at a sample size the caller chooses, and shows it in an ImageView that is held only weakly. The
 * retained fragment supplies the context, so runCosImageLoader must be called while the fragment
 * is attached, and the caller then executes the returned task with the cos id.
 */
package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bridezo.apps.android.cosplanner.utils.ImageResizer;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Loads the main picture of a cos (cosImg_<id>.jpg) into the view it is handed.
 */
public class CosImageLoaderFragment extends Fragment {

	private Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read only by the CosImageLoader constructor and cleared in onDetach, so loaders can only
		// be built between onAttach and onDetach.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance outlives a rotation; the new activity's onAttach sets mContext again.
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	public CosImageLoader runCosImageLoader(ImageView imageView, int inSampleSize) {
		return new CosImageLoader(imageView, inSampleSize);
	}

	/**
	 * params[0] is the cos id; params[1] (0 or 1, by caller) is not used.
	 */
	public class CosImageLoader extends AsyncTask<Long, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private final int inSampleSize;
		private final Context context;

		public CosImageLoader(ImageView imageView, int inSampleSize) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.inSampleSize = inSampleSize;
			// The application context is kept rather than the activity, so a running decode does
			// not hold on to a closed screen; mContext is null once the fragment is detached, and
			// this call would then throw.
			context = mContext.getApplicationContext();
		}

		@Override
		protected Bitmap doInBackground(Long... params) {
			try {
				byte[] data = ImageResizer.readStoredImage(context.openFileInput("cosImg_" + params[0] + ".jpg"));
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A factor of 4 decodes a 2000x1500 picture as 500x375; values of 1 or less decode
				// it at full size.
				options.inSampleSize = inSampleSize;
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (IOException e) {
				// No picture yet: the view keeps what it shows
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// This is null if the view was collected while the task ran, and the bitmap is then
			// dropped.
			ImageView imageView = imageViewReference.get();
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
