/*
 * Keeps one event DAO open for the life of this retained fragment, which has no view, and runs
 * event reads and writes off the main thread through AsyncTask inner classes. A caller takes a
 * fresh task from a runX method and executes it. Each write changes one Event, then reloads every
 * event with the same fkCos. The whole list goes to the host activity's refreshEventsResult on the
 * main thread.
 */
package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.objects.Element;

import java.util.List;

public class FragmentAsyncElement extends Fragment {
    
    private Context mContext;
    private DAOElement mDataSourceElement;

    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // make sure the fragment persists between config changes 
        mDataSourceElement = new DAOElement(mContext);
        mDataSourceElement.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed only when the fragment is really destroyed, not on config changes, matching the
        // single open in onCreate.
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourceElement.close();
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
    public class RefreshElements extends AsyncTask<Long, Integer, List<Element>> {
        protected List<Element> doInBackground(Long... params) {
            return mDataSourceElement.getAllElements(params[0]);
        }
        protected void onPostExecute(List<Element> res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            mCommunicator.refreshElementsResult(res);
        }
    }
    public RefreshElements runRefreshElements() {
        return new RefreshElements();
    }

    public class DeleteElement extends AsyncTask<Element, Integer, List<Element>> {
        protected List<Element> doInBackground(Element... params) {
            mDataSourceElement.deleteElement(params[0].getId());
            return mDataSourceElement.getAllElements(params[0].getFkCos());
        }
        protected void onPostExecute(List<Element> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshElementsResult(res);
        }
    }
    public DeleteElement runDeleteElement() {
        return new DeleteElement();
    }

    public class CreateElement extends AsyncTask<Element, Integer, List<Element>> {
        protected List<Element> doInBackground(Element... params) {
            mDataSourceElement.createElement(params[0]);
            return mDataSourceElement.getAllElements(params[0].getFkCos());
        }
        protected void onPostExecute(List<Element> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshElementsResult(res);
        }
    }
    public CreateElement runCreateElement() {
        return new CreateElement();
    }

    public class SwitchToBuy extends AsyncTask<Element, Integer, List<Element>> {
        protected List<Element> doInBackground(Element... params) {
            mDataSourceElement.switchToBuy(params[0]);
            return mDataSourceElement.getAllElements(params[0].getFkCos());
        }
        protected void onPostExecute(List<Element> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshElementsResult(res);
        }
    }
    public SwitchToBuy runSwitchToBuy() {
        return new SwitchToBuy();
    }

    public class SwitchToMake extends AsyncTask<Element, Integer, List<Element>> {
        protected List<Element> doInBackground(Element... params) {
            mDataSourceElement.switchToMake(params[0]);
            return mDataSourceElement.getAllElements(params[0].getFkCos());
        }
        protected void onPostExecute(List<Element> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshElementsResult(res);
        }
    }
    public SwitchToMake runSwitchToMake() {
        return new SwitchToMake();
    }

    public class UpdateElement extends AsyncTask<Element, Integer, List<Element>> {
        protected List<Element> doInBackground(Element... params) {
            mDataSourceElement.updateElement(params[0]);
            return mDataSourceElement.getAllElements(params[0].getFkCos());
        }
        protected void onPostExecute(List<Element> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshElementsResult(res);
        }
    }
    public UpdateElement runUpdateElement() {
        return new UpdateElement();
    }
    
    // Accessors.
    public DAOElement getDataSourceElement() {
        return mDataSourceElement;
    }
    
}
