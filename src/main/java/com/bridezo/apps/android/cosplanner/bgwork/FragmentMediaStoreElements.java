/*
 * Does the picture work for an element off the main thread: it saves a picked or captured image,
 * loads a small version into a view, and deletes the file. getElementFile derives the file from
 * the cos and element ids, and a short-lived DAOElement sets or clears the element's has-photo
 * flag to match the file. Each task reads mContext in its constructor, so it must be built while
 * the fragment is attached. Results go back to the host activity through InterfaceCommunicator,
 * which is dropped on detach.
 */
package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bridezo.apps.android.cosplanner.ActivityCosplanner;
import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.utils.ImageResizer;
import com.bridezo.apps.android.cosplanner.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Saves, loads and deletes the picture of an element: e_<fkCos>/e_<fkCos>_<elementId>.jpg, with
 * the element's has-photo flag.
 */
public class FragmentMediaStoreElements extends Fragment {

	private static final String ELEMENT_PREFIX = "e_";

	private Context mContext;
	private InterfaceCommunicator mCommunicator;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mCommunicator = (InterfaceCommunicator) activity;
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
		mCommunicator = null;
	}

	/**
	 * For fkCos 7 and elementId 12 this is the file e_7_12.jpg in the private directory getDir
	 * opens, or creates, for the name e_7, so each cos keeps its element pictures apart.
	 */
	private static File getElementFile(Context context, long elementId, long fkCos) {
		return new File(context.getDir(ELEMENT_PREFIX + fkCos, Context.MODE_PRIVATE),
				ELEMENT_PREFIX + fkCos + "_" + elementId + ".jpg");
	}

	/**
	 * Opens and closes its own connection on every call, so the tasks need no database held open
	 * by the fragment.
	 */
	private static void setHasPhoto(Context context, long elementId, boolean hasPhoto) {
		DAOElement dao = new DAOElement(context);
		dao.open();
		dao.setHasPhoto(elementId, hasPhoto);
		dao.close();
	}

	/**
	 * isFromCamera is accepted; the camera file Uri and a gallery Uri are read the same way.
	 */
	public MediaStoreElementsSaver runMediaStoreElementsSaver(long elementId, long fkCos, boolean isFromCamera) {
		return new MediaStoreElementsSaver(elementId, fkCos);
	}

	public MediaStoreElementsLoader runMediaStoreElementsLoader(ImageView imageView, long elementId, long fkCos) {
		return new MediaStoreElementsLoader(imageView, elementId, fkCos);
	}

	public MediaStoreElementsDeleter runMediaStoreElementsDeleteOnlyPhoto(long elementId, long fkCos) {
		return new MediaStoreElementsDeleter(elementId, fkCos, true);
	}

	public MediaStoreElementsDeleter runMediaStoreElementsDeletePhotoWhenElementDelete(long elementId, long fkCos) {
		return new MediaStoreElementsDeleter(elementId, fkCos, false);
	}

	public class MediaStoreElementsSaver extends AsyncTask<Uri, Void, Void> {

		private final long elementId;
		private final long fkCos;
		private final Context context;
		private final int maxSide;

		public MediaStoreElementsSaver(long elementId, long fkCos) {
			this.elementId = elementId;
			this.fkCos = fkCos;
			// Captured now because doInBackground may run after onDetach has cleared mContext.
			context = mContext;
			// The same cap as the import: three times the longest screen side
			maxSide = 3 * Math.max(Utils.getDisplayWidth(mContext), Utils.getDisplayHeight(mContext));
		}

		@Override
		protected Void doInBackground(Uri... params) {
			try {
				// With a 1080x1920 screen the cap is 3 * 1920 = 5760 pixels on the longest side.
				Bitmap bitmap = ImageResizer.decodeBitmapFromUri(context.getContentResolver(), params[0], maxSide);
				if (bitmap != null) {
					ImageResizer.writeStoredImage(bitmap, 70, getElementFile(context, elementId, fkCos));
					// The flag is set only after a bitmap was decoded and written; a null decode
					// leaves both the file and the flag as they were.
					setHasPhoto(context, elementId, true);
				}
			} catch (Exception e) {
				// Any failure, a write error included, is only logged, and onPostExecute still
				// asks the activity to reload.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// The activity may have gone while the task ran (the fragment is then detached).
			if (mCommunicator == null) return;
			// The dialog's picture is reloaded first, then the element list, so both show the new
			// flag.
			mCommunicator.reloadElementPicture();
			mCommunicator.refreshElements();
		}
	}

	public class MediaStoreElementsLoader extends AsyncTask<Void, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private final File file;

		public MediaStoreElementsLoader(ImageView imageView, long elementId, long fkCos) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			// The path is resolved here, while mContext is set, because the task may run after
			// detach.
			file = getElementFile(mContext, elementId, fkCos);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			int size = ActivityCosplanner.PX_100DP;
			// Both requested sides are the same 100dp size in pixels.
			return ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), size, size, null);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Deletes the file; with updateElement also clears the flag and reloads the dialog's picture
	 * (the element itself is being deleted otherwise).
	 */
	public class MediaStoreElementsDeleter extends AsyncTask<Void, Void, Void> {

		private final long elementId;
		private final File file;
		private final Context context;
		private final boolean updateElement;

		public MediaStoreElementsDeleter(long elementId, long fkCos, boolean updateElement) {
			this.elementId = elementId;
			this.updateElement = updateElement;
			context = mContext;
			file = getElementFile(mContext, elementId, fkCos);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The result of delete is ignored, so a missing file still goes on to clear the flag.
			file.delete();
			if (updateElement) {
				setHasPhoto(context, elementId, false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (mCommunicator == null) return;
			// The delete that goes with removing the element reports nothing back.
			if (updateElement) {
				mCommunicator.reloadElementPicture();
				mCommunicator.refreshElements();
			}
		}
	}
}
