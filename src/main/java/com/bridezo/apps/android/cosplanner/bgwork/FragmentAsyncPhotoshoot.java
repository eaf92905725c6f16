/*
 * Keeps one photoshoot DAO open for the life of this retained fragment, which has no view, and
 * runs photoshoot work off the main thread. A caller takes a new task from a runX method and
 * executes it. Refresh takes an fkCos; delete, create and update take a Photoshoot, change it,
 * then reload every photoshoot with that record's fkCos. That full list goes to the activity's
 * refreshPhotoshootsResult on the main thread. onAttach runs before onCreate, so the DAO gets a
 * live context.
 */
package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOPhotoshoot;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;

import java.util.List;

public class FragmentAsyncPhotoshoot extends Fragment {
    
    private Context mContext;
    /**
     * Created and opened in onCreate, which a retained fragment runs once; every task reads it
     * from the enclosing instance.
     */
    private DAOPhotoshoot mDataSourcePhotoshoot;

    /**
     * Points at the current host; reassigned on each attach and cleared on detach.
     */
    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host must implement InterfaceCommunicator or this cast throws ClassCastException.
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // make sure the fragment persists between config changes 
        mDataSourcePhotoshoot = new DAOPhotoshoot(mContext);
        mDataSourcePhotoshoot.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed only on real destruction, pairing with the open in onCreate.
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourcePhotoshoot.close();
                return null;
            }
        }.execute();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Without clearing these the retained fragment would keep a destroyed activity reachable;
        // the tasks check mCommunicator before reporting.
        mContext = null;
        mCommunicator = null;
    }

    // Refresh.
    public class RefreshPhotoshoots extends AsyncTask<Long, Integer, List<Photoshoot>> {
        protected List<Photoshoot> doInBackground(Long... params) {
            // params[0] is the fkCos to list; extra params are ignored.
            return mDataSourcePhotoshoot.getAllPhotoshoots(params[0]);
        }
        protected void onPostExecute(List<Photoshoot> res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            mCommunicator.refreshPhotoshootsResult(res);
        }
    }
    public RefreshPhotoshoots runRefreshPhotoshoots() {
        // Tasks are single-use, so this builds a new, unstarted one that the caller must execute
        // with an fkCos.
        return new RefreshPhotoshoots();
    }

    public class DeletePhotoshoot extends AsyncTask<Photoshoot, Integer, List<Photoshoot>> {
        protected List<Photoshoot> doInBackground(Photoshoot... params) {
            // The delete uses the id and the reload uses fkCos: a photoshoot with id 5 and fkCos 2
            // removes row 5 and then lists all of 2, so the result already reflects the delete.
            mDataSourcePhotoshoot.deletePhotoshoot(params[0].getId());
            return mDataSourcePhotoshoot.getAllPhotoshoots(params[0].getFkCos());
        }
        protected void onPostExecute(List<Photoshoot> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshPhotoshootsResult(res);
        }
    }
    public DeletePhotoshoot runDeletePhotoshoot() {
        return new DeletePhotoshoot();
    }

    public class CreatePhotoshoot extends AsyncTask<Photoshoot, Integer, List<Photoshoot>> {
        protected List<Photoshoot> doInBackground(Photoshoot... params) {
            // Inserting before the reload puts the new photoshoot in the list the activity gets.
            mDataSourcePhotoshoot.createPhotoshoot(params[0]);
            return mDataSourcePhotoshoot.getAllPhotoshoots(params[0].getFkCos());
        }
        protected void onPostExecute(List<Photoshoot> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshPhotoshootsResult(res);
        }
    }
    public CreatePhotoshoot runCreatePhotoshoot() {
        return new CreatePhotoshoot();
    }

    public class UpdatePhotoshoot extends AsyncTask<Photoshoot, Integer, List<Photoshoot>> {
        protected List<Photoshoot> doInBackground(Photoshoot... params) {
            // Reloading after the write lets the activity see the list as the DAO now holds it.
            mDataSourcePhotoshoot.updatePhotoshoot(params[0]);
            return mDataSourcePhotoshoot.getAllPhotoshoots(params[0].getFkCos());
        }
        protected void onPostExecute(List<Photoshoot> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshPhotoshootsResult(res);
        }
    }
    public UpdatePhotoshoot runUpdatePhotoshoot() {
        // Each call gives a new task; pass the edited Photoshoot to execute.
        return new UpdatePhotoshoot();
    }
    
}
