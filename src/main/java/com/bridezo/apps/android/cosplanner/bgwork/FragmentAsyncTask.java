package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;
import com.bridezo.apps.android.cosplanner.database.DAOTask;
import com.bridezo.apps.android.cosplanner.notifications.AlarmReceiver;
import com.bridezo.apps.android.cosplanner.objects.Task;

import java.util.List;

/**
 * Retained headless fragment owning one open DAOTask; task database work runs in background
 * tasks and results go to the host activity. Each write also sets, moves or cancels the task's
 * reminder alarm.
 */
public class FragmentAsyncTask extends Fragment {
    
    private Context mContext;
    /** For the alarms set by the tasks, which may still run after onDetach has dropped mContext. */
    private Context mAppContext;
    private DAOTask mDataSourceTask;

    private InterfaceCommunicator mCommunicator;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host must implement InterfaceCommunicator, or this cast throws.
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // make sure the fragment persists between config changes 
        mDataSourceTask = new DAOTask(mContext);
        mDataSourceTask.open();
        // A retained fragment runs onCreate once, so this context stays valid across rotations.
        mAppContext = mContext.getApplicationContext();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed as a task of its own, queued behind the tasks already started (since Android 3.0
        // they run one at a time), so none of them finds the database closed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataSourceTask.close();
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
    public class RefreshTasks extends AsyncTask<Long, Integer, List<Task>> {
        /**
         * params[0] is the cos id.
         */
        protected List<Task> doInBackground(Long... params) {
            return mDataSourceTask.getAllTasks(params[0]);
        }
        protected void onPostExecute(List<Task> res) {
            // The activity may have gone while the task ran (the fragment is then detached).
            if (mCommunicator == null) return;
            mCommunicator.refreshTasksResult(res);
        }
    }
    public RefreshTasks runRefreshTasks() {
        return new RefreshTasks();
    }

    public class DeleteTask extends AsyncTask<Task, Integer, List<Task>> {
        protected List<Task> doInBackground(Task... params) {
            // Cancelling needs only the id, so the Task must carry its id and fkCos.
            mDataSourceTask.deleteTask(params[0].getId());
            cancelNotification(params[0].getId());
            // Returns the cos's list after the change, so the activity redraws without a second
            // query.
            return mDataSourceTask.getAllTasks(params[0].getFkCos());
        }
        protected void onPostExecute(List<Task> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshTasksResult(res);
        }
    }
    public DeleteTask runDeleteTask() {
        return new DeleteTask();
    }

    public class CreateTask extends AsyncTask<Task, Integer, List<Task>> {
        protected List<Task> doInBackground(Task... params) {
            // createTask stores the new id in the task, which the alarm needs.
            mDataSourceTask.createTask(params[0]);
            // Setting the alarm before createTask would use the id not yet assigned as request
            // code.
            setNotification(params[0]);
            return mDataSourceTask.getAllTasks(params[0].getFkCos());
        }
        protected void onPostExecute(List<Task> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshTasksResult(res);
        }
    }
    public CreateTask runCreateTask() {
        return new CreateTask();
    }

    public class UpdateTask extends AsyncTask<Task, Integer, List<Task>> {
        protected List<Task> doInBackground(Task... params) {
            mDataSourceTask.updateTask(params[0]);
            // Same request code as the earlier alarm, so a changed date moves it and a removed
            // date cancels it.
            setNotification(params[0]);
            return mDataSourceTask.getAllTasks(params[0].getFkCos());
        }
        protected void onPostExecute(List<Task> res) {
            if (mCommunicator == null) return;
            mCommunicator.refreshTasksResult(res);
        }
    }
    public UpdateTask runUpdateTask() {
        return new UpdateTask();
    }

    /**
     * A task with a date gets an alarm at that moment, replacing any earlier one of the same task;
     * a task without date loses its alarm. The PendingIntent has the form that
     * FragmentAsyncCos.cancelNotification cancels: same receiver, (int) id as request code.
     */
    private void setNotification(Task t) {
        // Cancelling when no alarm exists does nothing.
        if (!t.hasDate()) {
            cancelNotification(t.getId());
            return;
        }
        Intent intent = new Intent(mAppContext, AlarmReceiver.class);
        // Ids above Integer.MAX_VALUE wrap in this cast: 2147483648 becomes -2147483648. Two ids
        // with equal low 32 bits share one alarm.
        intent.putExtra(AlarmReceiver.EXTRA_ID, (int) t.getId());
        intent.putExtra(AlarmReceiver.EXTRA_TITLE, t.getCosCharacter() + " (" + t.getCosSeries() + ")");
        intent.putExtra(AlarmReceiver.EXTRA_TEXT, t.getName());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a renamed task notifies with its new name.
        PendingIntent pendingTask = PendingIntent.getBroadcast(mAppContext, (int) t.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time that wakes the device. Setting the same PendingIntent again replaces the
        // earlier alarm, and a time already past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, t.getDateCalendar().getTimeInMillis(), pendingTask);
    }

    private void cancelNotification(long id) {
        Intent intent = new Intent(mAppContext, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.EXTRA_ID, (int) id);
        // Matching ignores extras; only the receiver class and request code count. The title and
        // text therefore need not be rebuilt to cancel.
        PendingIntent pendingTask = PendingIntent.getBroadcast(mAppContext, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingTask);
    }
    
}
