/*
 * Keeps one prize DAO open for the life of this retained fragment, which has no view, and moves
 * prize database work off the main thread. Each runX method returns an unstarted AsyncTask that
 * the caller executes. Refresh lists prizes by fkCos; delete, create and update first change one
 * Prize, then list every prize sharing its fkCos. That list goes to the host's refreshPrizesResult
 * on the main thread.
 */
package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOPrize;
import com.bridezo.apps.android.cosplanner.objects.Prize;

import java.util.List;

public class FragmentAsyncPrize extends Fragment {
    
    private Context mContext;
    /**
     * Shared by all tasks; opened once in onCreate and closed by the task queued in onDestroy.
     */
    private DAOPrize mDataSourcePrize;

    /**
     * Follows the current activity across rotations; null between detach and the next attach.
     */
    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Throws ClassCastException unless the activity implements InterfaceCommunicator.
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // make sure the fragment persists between config changes 
        mDataSourcePrize = new DAOPrize(mContext);
        mDataSourcePrize.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DAO from onCreate on real destruction only.
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourcePrize.close();
                return null;
            }
        }.execute();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Lets the old activity be freed while this fragment is retained; results that arrive
        // meanwhile are dropped by the null check.
        mContext = null;
        mCommunicator = null;
    }

    // Refresh.
    public class RefreshPrizes extends AsyncTask<Long, Integer, List<Prize>> {
        protected List<Prize> doInBackground(Long... params) {
            // Reads only params[0], the fkCos whose prizes are listed.
            return mDataSourcePrize.getAllPrizes(params[0]);
        }
        protected void onPostExecute(List<Prize> res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            mCommunicator.refreshPrizesResult(res);
        }
    }
    public RefreshPrizes runRefreshPrizes() {
        // One AsyncTask runs only once, so a new unstarted task is made each time; call execute on
        // it.
        return new RefreshPrizes();
    }

    public class DeletePrize extends AsyncTask<Prize, Integer, List<Prize>> {
        protected List<Prize> doInBackground(Prize... params) {
            // Deletes by id, then lists by fkCos in the same background call: a prize with id 9
            // and fkCos 1 removes row 9, then returns all prizes of 1 without it.
            mDataSourcePrize.deletePrize(params[0].getId());
            return mDataSourcePrize.getAllPrizes(params[0].getFkCos());
        }
        protected void onPostExecute(List<Prize> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshPrizesResult(res);
        }
    }
    public DeletePrize runDeletePrize() {
        return new DeletePrize();
    }

    public class CreatePrize extends AsyncTask<Prize, Integer, List<Prize>> {
        protected List<Prize> doInBackground(Prize... params) {
            // The reload comes after the insert so the new prize is in the result.
            mDataSourcePrize.createPrize(params[0]);
            return mDataSourcePrize.getAllPrizes(params[0].getFkCos());
        }
        protected void onPostExecute(List<Prize> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshPrizesResult(res);
        }
    }
    public CreatePrize runCreatePrize() {
        return new CreatePrize();
    }

    public class UpdatePrize extends AsyncTask<Prize, Integer, List<Prize>> {
        protected List<Prize> doInBackground(Prize... params) {
            // Sends back the list read after the update, not the edited object.
            mDataSourcePrize.updatePrize(params[0]);
            return mDataSourcePrize.getAllPrizes(params[0].getFkCos());
        }
        protected void onPostExecute(List<Prize> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshPrizesResult(res);
        }
    }
    public UpdatePrize runUpdatePrize() {
        return new UpdatePrize();
    }
    
}
