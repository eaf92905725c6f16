package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOReference;
import com.bridezo.apps.android.cosplanner.objects.CPImage;

/**
 * Retained headless fragment owning one open DAOReference; loads references in the background and
 * hands the array to the host activity.
 */
public class FragmentAsyncReference extends Fragment {
    
    private Context mContext;
    private DAOReference mDataSourceReference;

    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host must implement InterfaceCommunicator; any other activity fails here with a
        // ClassCastException.
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // make sure the fragment persists between config changes 
        // A single DAO serves every refresh while the retained fragment lives.
        mDataSourceReference = new DAOReference(mContext);
        mDataSourceReference.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourceReference.close();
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
    public class RefreshReferences extends AsyncTask<Long, Integer, CPImage[]> {
        /**
         * params[0] is passed to getAllReferences as is.
         */
        protected CPImage[] doInBackground(Long... params) {
            return mDataSourceReference.getAllReferences(params[0]);
        }
        protected void onPostExecute(CPImage[] res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            mCommunicator.refreshReferencesResult(res);
        }
    }
    /**
     * A new task per call, since an AsyncTask runs only once. The result goes to whichever
     * activity is attached when it ends, so a load that spans a rotation still delivers.
     */
    public RefreshReferences runRefreshReferences() {
        return new RefreshReferences();
    }
    
}
