package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOProgress;
import com.bridezo.apps.android.cosplanner.objects.CPImage;

/**
 * Retained headless fragment owning one open DAOProgress; loads progress images in the background
 * for the host activity.
 */
public class FragmentAsyncProgress extends Fragment {
    
    private Context mContext;
    private DAOProgress mDataSourceProgress;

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

        // Retained, so the DAO opens once and outlives activity recreation.
        setRetainInstance(true); // make sure the fragment persists between config changes 
        mDataSourceProgress = new DAOProgress(mContext);
        mDataSourceProgress.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourceProgress.close();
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
    public class RefreshProgress extends AsyncTask<Long, Integer, CPImage[]> {
        protected CPImage[] doInBackground(Long... params) {
            // params[0] is the key passed to getAllProgress; an empty argument list throws.
            return mDataSourceProgress.getAllProgress(params[0]);
        }
        protected void onPostExecute(CPImage[] res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            // Delivered on the UI thread; mCommunicator is null if the fragment is detached.
            mCommunicator.refreshProgressResult(res);
        }
    }
    public RefreshProgress runRefreshProgress() {
        return new RefreshProgress();
    }
    
}
