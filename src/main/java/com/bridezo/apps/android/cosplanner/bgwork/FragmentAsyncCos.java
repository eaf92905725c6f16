/*
 * Runs every database operation on cosplay records off the UI thread and reports each result back
 * to the host activity. The host must implement InterfaceCommunicator. onAttach stores the
 * activity, onCreate opens one shared DAOCos, and onDestroy closes it after the tasks already
 * queued. Each run* factory returns a new AsyncTask; the caller executes it with arguments,
 * doInBackground calls the DAO, and onPostExecute hands the result to the communicator unless the
 * fragment has been detached. Deleting a cosplay first cancels the alarms of its tasks, then
 * starts a recount of all cosplays.
 */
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
import com.bridezo.apps.android.cosplanner.database.DAOCos;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.database.DAOEvent;
import com.bridezo.apps.android.cosplanner.database.DAOPhotoshoot;
import com.bridezo.apps.android.cosplanner.database.DAOPrize;
import com.bridezo.apps.android.cosplanner.database.DAOTask;
import com.bridezo.apps.android.cosplanner.notifications.AlarmReceiver;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Task;

import java.util.Iterator;
import java.util.List;

public class FragmentAsyncCos extends Fragment{
	
	/**
	 * The host activity, set in onAttach and cleared in onDetach together with mCommunicator, so
	 * whenever mCommunicator is non-null this is non-null too. onCreate uses it to build the DAO,
	 * and CreateCos uses it to create folders.
	 */
	private Context mContext;
	/** For the work of the tasks, which may still run after onDetach has dropped mContext. */
	private Context mAppContext;
	/**
	 * The same activity cast to the callback interface; onAttach throws ClassCastException if the
	 * activity does not implement it. It is null between onDetach and the next onAttach, which is
	 * why every onPostExecute checks it before use.
	 */
	private InterfaceCommunicator mCommunicator;
	/**
	 * A single DAO opened once in onCreate and shared by every task here. It is also handed out
	 * through getDataSourceCos, so closing it anywhere else would make every later task here fail.
	 */
	private DAOCos mDataSourceCos;
	
	/**
	 * Each prefix is joined with a cosplay id to name one private folder in CreateCos; for id 12
	 * this gives e_12, r_12, p_12 and w_12.
	 */
	private static final String ELEMENT_PREFIX = "e_";
	private static final String REFERENCE_PREFIX = "r_";
	private static final String PHOTO_PREFIX = "p_";
	private static final String PROGRESS_PREFIX = "w_";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Fails with ClassCastException if the host activity does not implement
		// InterfaceCommunicator.
		mCommunicator = (InterfaceCommunicator) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, so onCreate and onDestroy run only
		// once while onAttach and onDetach run for each new activity. This keeps the DAO open and
		// running tasks alive across a rotation.
		setRetainInstance(true);
		mDataSourceCos = new DAOCos(mContext);
		mDataSourceCos.open();
		// The application context outlives any activity, so background work that runs after
		// onDetach still has a usable context.
		mAppContext = mContext.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database only when the fragment is really destroyed. A rotation does not
		// reach here because the instance is retained.
		// Closed as a task of its own, queued behind the tasks already started (since Android 3.0
		// they run one at a time), so none of them finds the database closed.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Runs on a worker thread after every task queued before it, so a query already
				// waiting still sees an open database.
				mDataSourceCos.close();
				return null;
			}
		}.execute();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping both references stops the retained fragment from holding the old activity.
		// Tasks that finish in the meantime see the null communicator and return early.
		mContext = null;
		mCommunicator = null;
	}

	/**
	 * A new task is built on each call because an AsyncTask instance can be executed only once.
	 * The caller supplies the arguments in execute, using the layout each task's doInBackground
	 * expects.
	 */
	public GetAllCosByName runGetAllCosByName(){ // For Populating the cos list.
		return new GetAllCosByName();	
	}
	public GetAllCosBySeries runGetAllCosBySeries(){
		return new GetAllCosBySeries();	
	}
	public GetAllCosByPercent runGetAllCosByPercent(){
		return new GetAllCosByPercent();	
	}
	public GetAllCosByBrokenPercent runGetAllCosByBrokenPercent(){
		return new GetAllCosByBrokenPercent();	
	}
	public GetAllCosByTasks runGetAllCosByTasks(){
		return new GetAllCosByTasks();	
	}
	public GetAllCosByInitDate runGetAllCosByInitDate(){
		return new GetAllCosByInitDate();
	}
	public GetAllCosByEndDate runGetAllCosByEndDate(){
		return new GetAllCosByEndDate();
	}
	public GetAllCosByDueDate runGetAllCosByDueDate(){
		return new GetAllCosByDueDate();
	}
	public GetAllCosByTimeLapse runGetAllCosByTimeLapse(){
		return new GetAllCosByTimeLapse();	
	}
	public GetAllCosByRemainingTime runGetAllCosByRemainingTime(){
		return new GetAllCosByRemainingTime();	
	}
	public GetAllCosByBudget runGetAllCosByBudget(){
		return new GetAllCosByBudget();	
	}
	public GetAllCosByTotalCost runGetAllCosByTotalCost(){
		return new GetAllCosByTotalCost();	
	}
	public GetAllCosByTotalTime runGetAllCosByTotalTime(){
		return new GetAllCosByTotalTime();
	}
	public GetAllCosByEvents runGetAllCosByEvents(){
		return new GetAllCosByEvents();	
	}
	public GetAllCosByPhotoshoots runGetAllCosByPhotoshoots(){
		return new GetAllCosByPhotoshoots();	
	}
	public GetAllCosByPrizes runGetAllCosByPrizes(){
		return new GetAllCosByPrizes();	
	}
	
	public GetCos runGetCos(){ // For Main Details
		return new GetCos();	
	}
	public CreateCos runCreateCos(){
		return new CreateCos();	
	}
	public UpdateCos runUpdateCos(){
		return new UpdateCos();	
	}
	public DeleteCos runDeleteCos(){
		return new DeleteCos();	
	}
	public StartCos runStartCos(){
		return new StartCos();	
	}
	public FinalizeCos runFinalizeCos(){
		return new FinalizeCos();	
	}

	public ModifyCos runModifyCos(){
		return new ModifyCos();	
	}
	public GetTotalPercent runGetTotalPercent(){
		return new GetTotalPercent();	
	}	
	public UpdateNotes runUpdateNotes(){ // For update Notes.
		return new UpdateNotes();	
	}
	public GetSummaryData runGetSummaryData(){
		return new GetSummaryData();	
	}
	public GetNumberOfCosplays runGetNumberOfCosplays(){
		return new GetNumberOfCosplays();	
	}	
	
	public DAOCos getDataSourceCos(){
		return mDataSourceCos;
	}
	
	/******************************************************************
	 * ASYNC TASKS
	 * 
	 *****************************************************************/
	
	/**
	 * For Populating the COS List Fragment
	 *
	 */
	public class GetAllCosByName extends AsyncTask<Object, Integer, Cos[]>{
		
		/**
		 * Runs on the UI thread at execute and does not check for null, so list tasks must be
		 * started while the fragment is attached.
		 */
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
//		params[0]: Boolean showFinished;
//		params[1]: Integer filter;
//		params[2]: String constraint;
		@Override
		protected Cos[] doInBackground(Object... params) {
			// All sixteen list tasks take this same three-argument layout and differ only in the
			// DAO method they call. Passing a different type or fewer elements fails on the worker
			// thread with ClassCastException or ArrayIndexOutOfBoundsException.
			return mDataSourceCos.getAllCosByName((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			// The activity may have gone while the task ran (the fragment is then detached).
			if (mCommunicator == null) return;
			// Closes the dialog opened in onPreExecute before the list receives its new contents.
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	/**
	 * Follows the same flow as GetAllCosByName and calls getAllCosBySeries for the query.
	 */
	public class GetAllCosBySeries extends AsyncTask<Object, Integer, Cos[]>{
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosBySeries((Boolean)params[0], (Integer)params[1], (String)params[2]);				
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}	
	
	public class GetAllCosByPercent extends AsyncTask<Object, Integer, Cos[]>{
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByPercent((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByBrokenPercent extends AsyncTask<Object, Integer, Cos[]>{
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByBrokenPercent((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	/**
	 * Follows the same flow and arguments as GetAllCosByName and calls getAllCosByTasks for the
	 * query.
	 */
	public class GetAllCosByTasks extends AsyncTask<Object, Integer, Cos[]>{
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByTasks((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByInitDate extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByInitDate((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByEndDate extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByEndDate((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByDueDate extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByDueDate((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	/**
	 * Follows the same flow and arguments as GetAllCosByName and calls getAllCosByTimeLapse for
	 * the query.
	 */
	public class GetAllCosByTimeLapse extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByTimeLapse((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}

	public class GetAllCosByRemainingTime extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByRemainingTime((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByBudget extends AsyncTask<Object, Integer, Cos[]>{
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByBudget((Boolean)params[0], (Integer)params[1], (String)params[2]);			
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByTotalCost extends AsyncTask<Object, Integer, Cos[]>{
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByTotalCost((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByTotalTime extends AsyncTask<Object, Integer, Cos[]>{
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByTotalTime((Boolean)params[0], (Integer)params[1], (String)params[2]);			
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByEvents extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByEvents((Boolean)params[0], (Integer)params[1], (String)params[2]);			
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	public class GetAllCosByPhotoshoots extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByPhotoshoots((Boolean)params[0], (Integer)params[1], (String)params[2]);			
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	/**
	 * Follows the same flow and arguments as GetAllCosByName and calls getAllCosByPrizes for the
	 * query.
	 */
	public class GetAllCosByPrizes extends AsyncTask<Object, Integer, Cos[]> {
		
		@Override
		protected void onPreExecute() {
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Cos[] doInBackground(Object... params) {
			return mDataSourceCos.getAllCosByPrizes((Boolean)params[0], (Integer)params[1], (String)params[2]);
		}
		
		@Override
		protected void onPostExecute(Cos[] result) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			mCommunicator.refreshCosListResult(result);
		}
	}
	
	/**
	 * For Main Details
	 */
	public class GetCos extends AsyncTask<Long, Integer, Cos> {
		
		@Override
		protected Cos doInBackground(Long... params) {
			// params[0] is the id of the cosplay. This task shows no progress dialog, so nothing
			// has to be closed when it returns early.
			return mDataSourceCos.getCos(params[0]);
		}
		
		@Override
		protected void onPostExecute(Cos c) {
			if (mCommunicator == null) return;
			mCommunicator.onCosSelectedResult(c);
		}
	}
	
	/**
	 * For Delete COS Option
	 *
	 */
	public class DeleteCos extends AsyncTask<Long, Integer, Void> {
		
		/**
		 * Task list of the cosplay being deleted, read in the background so their alarms can be
		 * cancelled.
		 */
		private DAOTask dsTask;
		private List<Task> taskList;
		
		@Override
		protected Void doInBackground(Long... params) {
			// A separate DAOTask is opened only long enough to read the task list, on the
			// application context, so this still works if the activity goes away meanwhile.
			dsTask = new DAOTask(mAppContext);
			dsTask.open();
			taskList = dsTask.getAllTasks(params[0]); 
			dsTask.close();			
			
			// Every task's alarm is cancelled by its id before the cosplay row is deleted. The ids
			// come from the list read just above.
			if (taskList.size()>0){
				Iterator<Task> itTasks = taskList.iterator();
				while (itTasks.hasNext()){
					Task t = itTasks.next();
					cancelNotification(t.getId());
				}
			}			
			
			// The cosplay row is removed only after its alarms have been cancelled.
			mDataSourceCos.deleteCos(params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if (mCommunicator == null) return;
			// A new, empty Cos replaces the deleted one in the details view.
			mCommunicator.refreshCosDetails(new Cos());
			mCommunicator.refreshCosListAfterUpdate();
			// Starts the recount from the UI thread after the deletion has finished, so the count
			// it reports already leaves out the deleted cosplay.
			runGetNumberOfCosplays().execute();			
		}
	}
	
	/**
	 * Cancels one alarm by rebuilding a PendingIntent that must match the one the alarm was set
	 * with. The receiver class and request code must match, while the extras do not affect
	 * AlarmManager.cancel. The long id is cast to int, keeping its low 32 bits, so 4294967301
	 * becomes 5. FLAG_UPDATE_CURRENT reuses a matching PendingIntent if one exists and only
	 * replaces its extras.
	 */
	private void cancelNotification(long id){
		Intent intent = new Intent(mAppContext, AlarmReceiver.class);
		intent.putExtra("AlarmReceiverExtra_Id", (int)id);
		PendingIntent pendingTask = PendingIntent.getBroadcast(mAppContext, (int)id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingTask);	
	}	
	
	/**
	 * For New COS Option
	 *
	 */
	public class CreateCos extends AsyncTask<Cos, Integer, Cos> {
		
		@Override
		protected Cos doInBackground(Cos... params) {
			// The returned Cos carries the id that names the folders created in onPostExecute.
			return mDataSourceCos.createCos(params[0]);
		}
		
		@Override
		protected void onPostExecute(Cos result) {
			// mContext is non-null once this check passes, because onDetach clears it together
			// with mCommunicator.
			if (mCommunicator == null) return;
			// Create a separate folder for each type of file of this cos.
			mContext.getDir(ELEMENT_PREFIX+result.getId(), Context.MODE_PRIVATE);
			// getDir creates the folder if it does not exist and otherwise just returns it, so
			// repeating this for an existing id does no harm.
			mContext.getDir(REFERENCE_PREFIX+result.getId(), Context.MODE_PRIVATE);
			mContext.getDir(PHOTO_PREFIX+result.getId(), Context.MODE_PRIVATE);
			mContext.getDir(PROGRESS_PREFIX+result.getId(), Context.MODE_PRIVATE);
			
			mCommunicator.refreshCosDetails(result);
			mCommunicator.refreshCosListAfterCreate();
		}		
	}
	
	/**
	 * For Update COS Option.
	 *
	 */
	public class UpdateCos extends AsyncTask<Cos, Integer, Cos> {
		
		@Override
		protected Cos doInBackground(Cos... params) {
			// updateCos returns nothing here, so the object that was passed in is handed back to
			// the UI as the result.
			mDataSourceCos.updateCos(params[0]);
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Cos result) {
			if (mCommunicator == null) return;
			mCommunicator.refreshCosDetails(result);
			mCommunicator.refreshCosListAfterUpdate();
		}		
	}

	/**
	 * For Start COS method.
	 *
	 */
	public class StartCos extends AsyncTask<Cos, Integer, Cos> {
		
		@Override
		protected Cos doInBackground(Cos... params) {
			// The DAO returns the Cos to display, which may differ from the one passed in.
			return mDataSourceCos.startCos(params[0]);
		}
		
		@Override
		protected void onPostExecute(Cos result) {
			if (mCommunicator == null) return;
			mCommunicator.refreshCosDetails(result);
			mCommunicator.refreshCosListAfterUpdate();
		}		
	}
	
	/**
	 * For Finalize COS method.
	 *
	 */
	public class FinalizeCos extends AsyncTask<Cos, Integer, Cos> {
		
		@Override
		protected Cos doInBackground(Cos... params) {
			// The details and list views are refreshed with the Cos the DAO returns, the same as
			// in StartCos and ModifyCos.
			return mDataSourceCos.finalizeCos(params[0]);
		}
		
		@Override
		protected void onPostExecute(Cos result) {
			if (mCommunicator == null) return;
			mCommunicator.refreshCosDetails(result);
			mCommunicator.refreshCosListAfterUpdate();
		}		
	}
	
	/**
	 * For Modify COS data
	 */
	public class ModifyCos extends AsyncTask<Cos, Integer, Cos> {
		
		@Override
		protected Cos doInBackground(Cos... params) {
			// Same flow as StartCos, using the DAO's modifyCos.
			return mDataSourceCos.modifyCos(params[0]);
		}
		
		@Override
		protected void onPostExecute(Cos result) {
			if (mCommunicator == null) return;
			mCommunicator.refreshCosDetails(result);
			mCommunicator.refreshCosListAfterUpdate();
		}		
	}

	/**
	 * For End COS Option: GetTotalPercent
	 * 
	 *
	 */
	public class GetTotalPercent extends AsyncTask<Long, Integer, Double> {
		
		@Override
		protected Double doInBackground(Long... params) {
			// params[0] is the cosplay id. The Double result is passed as is to the end-cosplay
			// dialog.
			return mDataSourceCos.getTotalPercent(params[0]);
		}
		
		@Override
		protected void onPostExecute(Double result) {
			if (mCommunicator == null) return;
			mCommunicator.startDialogEndCosResult(result);		
		}		
	}
	
	/**
	 * Has no onPostExecute, so the UI receives no callback once the notes are saved.
	 */
	public class UpdateNotes extends AsyncTask<Cos, Integer, Void>{
		
		@Override
		protected Void doInBackground(Cos... params) {
			mDataSourceCos.updateNotes(params[0]);
			return null;
		}		
	}
	
	public class GetSummaryData extends AsyncTask<Long, Integer, Object[]> {
		private Object[] result;
		private DAOElement dsElements;
		private DAOEvent dsEvents;
		private DAOPhotoshoot dsPhotoshoots;
		private DAOPrize dsPrizes;
		
		@Override
		protected void onPreExecute() {
			// Not null-checked, so this task must be started while the fragment is attached.
			mCommunicator.showProgressDialog();
		}
		
		@Override
		protected Object[] doInBackground(Long... params) {
			// Four extra DAOs are built on the application context and opened for this call only.
			// They are closed before returning, while mDataSourceCos stays open.
			dsElements = new DAOElement(mAppContext);
			dsEvents = new DAOEvent(mAppContext);
			dsPhotoshoots = new DAOPhotoshoot(mAppContext);
			dsPrizes = new DAOPrize(mAppContext);
			
			// Result layout by index: 0 is the Cos, 1 elements, 2 events, 3 photoshoots, 4 prizes,
			// 5 time lapse and 6 remaining time. The receiver must read it with the same indices.
			result = new Object[7];
			dsElements.open();
			dsEvents.open();
			dsPhotoshoots.open();
			dsPrizes.open();
			result[0] = mDataSourceCos.getCos(params[0]);
			result[1] = dsElements.getAllElements(params[0]);
			result[2] = dsEvents.getAllEvents(params[0]);
			result[3] = dsPhotoshoots.getAllPhotoshoots(params[0]);
			result[4] = dsPrizes.getAllPrizes(params[0]);
			result[5] = mDataSourceCos.getTimeLapse(params[0]);
			result[6] = mDataSourceCos.getRemainingTime(params[0]);
			dsElements.close();
			dsEvents.close();
			dsPhotoshoots.close();
			dsPrizes.close();
			return result;
		}
		
		@Override
		protected void onPostExecute(Object[] res) {
			if (mCommunicator == null) return;
			mCommunicator.closeProgressDialog();
			// Closes the dialog from onPreExecute, then hands the seven-slot array to the summary
			// dialog unchanged.
			mCommunicator.startDialogSummaryResult(res);
		}		
	}

	public class GetNumberOfCosplays extends AsyncTask<Void, Void, Integer>{
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Reads the count through the shared DAO. DeleteCos also starts this task after each
			// deletion.
			return mDataSourceCos.getNumberOfCosplays();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (mCommunicator == null) return;
			// The count goes to the host only if the fragment is still attached; otherwise it is
			// dropped.
			mCommunicator.getNumberOfCosplaysResult(result);		
		}		
	}
	
	
	
}
