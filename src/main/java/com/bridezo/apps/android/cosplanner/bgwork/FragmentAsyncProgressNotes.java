package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.database.DAOProgress;

/**
 * Retained fragment for progress note writes; no communicator since nothing is reported back.
 */
public class FragmentAsyncProgressNotes extends Fragment {
    
    private Context mContext;
    /**
     * Opened once in onCreate and shared by every write of this fragment, then closed in onDestroy
     * after them.
     */
    private DAOProgress mDataSourceProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retained, so the DAO opens once and survives rotation.
        setRetainInstance(true); // make sure the fragment persists between config changes 
        // mContext was set by onAttach, which precedes onCreate.
        mDataSourceProgress = new DAOProgress(mContext);
        mDataSourceProgress.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in onCreate.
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
    }

    // Update.
    public class UpdateNotes extends AsyncTask<Long, Void, Void> {
        /**
         * Notes are fixed per task, so each update needs a new instance from runUpdateNotes.
         */
        private String notes;
        /**
         * Passed to updateNotes unchanged, null or empty alike.
         */
        UpdateNotes(String str) {
            notes = str;
        }
        protected Void doInBackground(Long... params) {
            // params[0] is the progress entry id; the write has no callback.
            mDataSourceProgress.updateNotes(params[0], notes);
            return null;
        }
    }
    /**
     * Each call builds a new task, since an AsyncTask runs only once. Start it before onDestroy
     * queues the close.
     */
    public UpdateNotes runUpdateNotes(String str) {
        return new UpdateNotes(str);
    }
    
}
