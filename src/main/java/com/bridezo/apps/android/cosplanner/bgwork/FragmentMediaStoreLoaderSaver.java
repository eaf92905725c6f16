package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOImages;
import com.bridezo.apps.android.cosplanner.database.DAOPhoto;
import com.bridezo.apps.android.cosplanner.database.DAOProgress;
import com.bridezo.apps.android.cosplanner.database.DAOReference;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.utils.ImageResizer;
import com.bridezo.apps.android.cosplanner.utils.Utils;

import java.io.File;
import java.util.UUID;

/**
 * Stores a picked or captured picture as a reference (1), photo (2) or progress picture (3) of a
 * cos: the file <uuid>.jpg in r_/p_/w_<cosId> and its row, then the grid is refreshed.
 */
public class FragmentMediaStoreLoaderSaver extends Fragment {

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
		// Retained across configuration changes, so a task that is still running keeps this
		// instance, and the next onAttach points mCommunicator at the new activity.
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
		mCommunicator = null;
	}

	/**
	 * isFromCamera is accepted; the camera file Uri and a gallery Uri are read the same way.
	 */
	public MediaStoreLoaderSaver runMediaStoreLoaderSaver(int requestCode, long cosId, boolean isFromCamera) {
		return new MediaStoreLoaderSaver(requestCode, cosId);
	}

	public class MediaStoreLoaderSaver extends AsyncTask<Uri, Void, Void> {

		private final int type;
		private final long cosId;
		private final Context context;
		private final int maxSide;

		public MediaStoreLoaderSaver(int type, long cosId) {
			this.type = type;
			this.cosId = cosId;
			// Captured now because onDetach clears mContext while doInBackground may still be
			// running.
			context = mContext;
			// The same cap as the import: three times the longest screen side
			maxSide = 3 * Math.max(Utils.getDisplayWidth(mContext), Utils.getDisplayHeight(mContext));
		}

		@Override
		protected Void doInBackground(Uri... params) {
			try {
				Bitmap bitmap = ImageResizer.decodeBitmapFromUri(context.getContentResolver(), params[0], maxSide);
				if (bitmap == null) {
					// If the Uri cannot be decoded, nothing is stored, but onPostExecute still
					// refreshes the grid.
					return null;
				}
				// Any type other than 1 and 2 is a progress picture, here and in the DAO and
				// refresh choices below.
				String prefix = (type == 1) ? "r_" : (type == 2) ? "p_" : "w_";
				String path = context.getDir(prefix + cosId, Context.MODE_PRIVATE).getAbsolutePath();
				String filename = path + File.separator + UUID.randomUUID() + ".jpg";
				ImageResizer.writeStoredImage(bitmap, 80, new File(filename));
				DAOImages dao = (type == 1) ? new DAOReference(context) : (type == 2) ? new DAOPhoto(context) : new DAOProgress(context);
				dao.open();
				// The display order is the row count plus one, counted before the insert, so the
				// new image comes last.
				dao.create(new CPImage(0, cosId, null, filename, dao.getAll(cosId).length + 1, ""));
				dao.close();
			} catch (Exception e) {
				// A failure after the write leaves the file without a row.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// The activity may have gone while the task ran (the fragment is then detached).
			if (mCommunicator == null) return;
			if (type == 1) {
				mCommunicator.refreshReferences();
			} else if (type == 2) {
				mCommunicator.refreshPhotos();
			} else {
				mCommunicator.refreshProgress();
			}
		}
	}
}
