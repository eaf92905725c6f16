package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.database.DAOReference;

/**
 * Retained fragment for reference note writes; it keeps no communicator because its task reports
 * nothing back.
 */
public class FragmentAsyncReferenceNotes extends Fragment {
    
    private Context mContext;
    /**
     * Opened in onCreate, used by the note writes, and closed in onDestroy after them.
     */
    private DAOReference mDataSourceReference;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retained so the open DAO and any running write outlive rotation.
        setRetainInstance(true); // make sure the fragment persists between config changes 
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
    }

    // Update.
    public class UpdateNotes extends AsyncTask<Long, Void, Void> {
        private String notes;
        /**
         * The notes are fixed per task, so each write needs a new task.
         */
        UpdateNotes(String str) {
            notes = str;
        }
        protected Void doInBackground(Long... params) {
            // params[0] is the reference id; null notes delete them.
            mDataSourceReference.updateNotes(params[0], notes);
            return null;
        }
    }
    /**
     * Start it before onDestroy; a task queued after the closing task would meet a closed DAO.
     */
    public UpdateNotes runUpdateNotes(String str) {
        return new UpdateNotes(str);
    }
    
}
