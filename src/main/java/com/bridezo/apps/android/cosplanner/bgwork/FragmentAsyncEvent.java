package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOEvent;
import com.bridezo.apps.android.cosplanner.objects.Event;

import java.util.List;

public class FragmentAsyncEvent extends Fragment {
    
    private Context mContext;
    /**
     * One shared instance for every task here: opened in onCreate, closed by the task queued in
     * onDestroy.
     */
    private DAOEvent mDataSourceEvent;

    /**
     * Set again on every attach, so a task that finishes after a rotation reports to the new
     * activity; null while detached.
     */
    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // A host activity that does not implement InterfaceCommunicator makes this cast throw
        // ClassCastException.
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // make sure the fragment persists between config changes 
        mDataSourceEvent = new DAOEvent(mContext);
        mDataSourceEvent.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in onCreate, only on real destruction.
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourceEvent.close();
                return null;
            }
        }.execute();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the old activity so the retained fragment does not keep it alive; onPostExecute
        // tests mCommunicator for null instead of reporting to a dead screen.
        mContext = null;
        mCommunicator = null;
    }

    // Refresh.
    public class RefreshEvents extends AsyncTask<Long, Integer, List<Event>> {
        protected List<Event> doInBackground(Long... params) {
            // Only params[0] is read: the fkCos whose events are listed.
            return mDataSourceEvent.getAllEvents(params[0]);
        }
        protected void onPostExecute(List<Event> res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            mCommunicator.refreshEventsResult(res);
        }
    }
    public RefreshEvents runRefreshEvents() {
        // Returns a new, unstarted task each time because one AsyncTask instance can execute only
        // once; the caller must call execute.
        return new RefreshEvents();
    }

    public class DeleteEvent extends AsyncTask<Event, Integer, List<Event>> {
        protected List<Event> doInBackground(Event... params) {
            // For an event with id 12 and fkCos 4, row 12 is deleted, then all events of 4 are
            // read, in that order on one worker thread, so the list no longer holds it.
            mDataSourceEvent.deleteEvent(params[0].getId());
            return mDataSourceEvent.getAllEvents(params[0].getFkCos());
        }
        protected void onPostExecute(List<Event> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshEventsResult(res);
        }
    }
    public DeleteEvent runDeleteEvent() {
        return new DeleteEvent();
    }

    public class CreateEvent extends AsyncTask<Event, Integer, List<Event>> {
        protected List<Event> doInBackground(Event... params) {
            // The reload follows the insert, so the returned list includes the new event.
            mDataSourceEvent.createEvent(params[0]);
            return mDataSourceEvent.getAllEvents(params[0].getFkCos());
        }
        protected void onPostExecute(List<Event> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshEventsResult(res);
        }
    }
    public CreateEvent runCreateEvent() {
        return new CreateEvent();
    }

    public class UpdateEvent extends AsyncTask<Event, Integer, List<Event>> {
        protected List<Event> doInBackground(Event... params) {
            // The list read after the update carries the new values, and is sent back in place of
            // the edited object.
            mDataSourceEvent.updateEvent(params[0]);
            return mDataSourceEvent.getAllEvents(params[0].getFkCos());
        }
        protected void onPostExecute(List<Event> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshEventsResult(res);
        }
    }
    public UpdateEvent runUpdateEvent() {
        return new UpdateEvent();
    }
    
}
