package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOPhoto;
import com.bridezo.apps.android.cosplanner.objects.CPImage;

/**
 * Retained headless fragment owning one open DAOPhoto; loads photos in the background and hands
 * the array to the host activity.
 */
public class FragmentAsyncPhoto extends Fragment {
    
    private Context mContext;
    private DAOPhoto mDataSourcePhoto;

    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host activity must implement InterfaceCommunicator, or the cast throws.
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retained, so the DAO is opened once and outlives activity recreation.
        setRetainInstance(true); // make sure the fragment persists between config changes 
        mDataSourcePhoto = new DAOPhoto(mContext);
        mDataSourcePhoto.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourcePhoto.close();
                return null;
            }
        }.execute();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCommunicator = null;
    }

    // Refresh.
    public class RefreshPhotos extends AsyncTask<Long, Integer, CPImage[]> {
        protected CPImage[] doInBackground(Long... params) {
            // params[0] is the key passed to getAllPhotos; an empty argument list throws.
            return mDataSourcePhoto.getAllPhotos(params[0]);
        }
        protected void onPostExecute(CPImage[] res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            // Delivered on the UI thread to the activity attached now; null if detached.
            mCommunicator.refreshPhotosResult(res);
        }
    }
    public RefreshPhotos runRefreshPhotos() {
        return new RefreshPhotos();
    }
    
}
