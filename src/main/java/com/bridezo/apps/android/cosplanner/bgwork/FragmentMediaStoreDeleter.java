package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOImages;
import com.bridezo.apps.android.cosplanner.database.DAOPhoto;
import com.bridezo.apps.android.cosplanner.database.DAOProgress;
import com.bridezo.apps.android.cosplanner.database.DAOReference;
import com.bridezo.apps.android.cosplanner.objects.CPImage;

import java.io.File;

/**
 * Deletes the picture at a grid position of imageProvider, file and row, as a reference (1),
 * photo (2) or progress picture (3), then the grid is refreshed.
 */
public class FragmentMediaStoreDeleter extends Fragment {

	/**
	 * The pictures of the grid, set by the caller before it runs a deleter.
	 */
	public static CPImage[] imageProvider;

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

	public MediaStoreDeleter runMediaStoreDeleter(int type) {
		// Takes the array imageProvider holds now. Assigning a new array afterwards does not
		// affect this task.
		return new MediaStoreDeleter(type, imageProvider);
	}

	public class MediaStoreDeleter extends AsyncTask<Integer, Void, Void> {

		private final int type;
		private final CPImage[] images;
		private final Context context;

		public MediaStoreDeleter(int type, CPImage[] images) {
			this.type = type;
			this.images = images;
			// Taken at construction, so the task keeps its context after onDetach clears mContext.
			context = mContext;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// params[0] is a position in the captured array and must lie within it.
			CPImage image = images[params[0]];
			// The result is not checked, so the row is deleted even when the file was already
			// gone.
			new File(image.getUrlImage()).delete();
			// Any type other than 1 or 2 goes to the progress table, matching the progress refresh
			// in onPostExecute.
			DAOImages dao = (type == 1) ? new DAOReference(context) : (type == 2) ? new DAOPhoto(context) : new DAOProgress(context);
			dao.open();
			dao.delete(image.getId());
			// A DAO of its own, opened and closed inside the task, so no shared DAO has to outlive
			// the fragment.
			dao.close();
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
