/*
 * Creates, edits and deletes one task, which is held together with its character and series in
 * static fields that the caller sets before showing the dialog. A task can carry an alarm date and
 * time kept in bd and bt. The Alarm checkbox enables the date field, and tapping that field opens
 * a reusable AlertDialog with date and time pickers that writes back into bd and bt and reformats
 * the field. Saving runs TaskValidator, which also rejects an alarm in the past, then copies the
 * fields into the task and hands it to the data source's create or update task; deleting asks for
 * confirmation first. Both paths end by asking the host to refresh and closing with the keyboard
 * hidden.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.utils.BasicDate;
import com.bridezo.apps.android.cosplanner.utils.BasicTime;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogFragmentTask extends DialogFragment {

	/**
	 * Tag for the delete confirmation; the check on it keeps a second confirmation from opening.
	 */
	private static final String DIALOG_L2 = "DialogFragmentLevel2";
	private InterfaceCommunicator mCommunicator;
	
	/**
	 * Static and shared by every instance; an id above zero marks a stored task, anything else a
	 * new one.
	 */
	public static Task task;
	/**
	 * Copied into the task on save; kept across recreation through onSaveInstanceState and
	 * onActivityCreated.
	 */
	public static String cosCharacter;
	public static String cosSeries;
	
	/**
	 * Alarm date and time as separate components, with the month 1-based. They are created with
	 * the fragment, so a new task's pickers open with whatever values BasicDate and BasicTime
	 * start with.
	 */
	private BasicDate bd = new BasicDate();
	private BasicTime bt = new BasicTime();

	private EditText Description;
	private CheckBox Alarm;
	private LinearLayout RowDone;
	private CheckBox Done;
	private EditText Date;
	private EditText Notes;
	private TextView Delete;
	private TextView Cancel;
	private TextView Save;

	/**
	 * Inflated once in onCreateView and reused, with the same AlertDialog, every time the picker
	 * is opened.
	 */
	private View dialogViewDateTimePicker;
	private AlertDialog alertDialogDateTimePicker;

	private InputMethodManager imm;
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Unlike the prize dialog, this does not wrap the cast: a host that is not an
		// InterfaceCommunicator fails with a plain ClassCastException.
		mCommunicator = (InterfaceCommunicator) activity;
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
		mCommunicator = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Only the two static strings go into the bundle; onActivityCreated reads them back under
	    // the same keys.
	    if (outState != null) {
		    outState.putString("keyTaskCosCharacter", cosCharacter);
		    outState.putString("keyTaskCosSeries", cosSeries);
		}
	    super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View view = inflater.inflate(R.layout.dialog_fragment_task, container);
		
		// View for the DateTimePicker.
		dialogViewDateTimePicker = inflater.inflate(R.layout.dialog_fragment_generic_date_time_picker, container);
		// Created empty; showDateTimePicker sets its view before each show.
		alertDialogDateTimePicker = new AlertDialog.Builder(getActivity()).create();
		
		return view;
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
	   super.onActivityCreated(savedInstanceState);

	   	// Restores the strings only when the fragment is being recreated; on first creation they
	   	// keep what the caller set.
	   	if(savedInstanceState != null) {
	   		cosCharacter = savedInstanceState.getString("keyTaskCosCharacter");
	   		cosSeries = savedInstanceState.getString("keyTaskCosSeries");
	   	}

	   	Description = (EditText) getView().findViewById(R.id.FragmentTask_EditTextDescription);
		Alarm = (CheckBox) getView().findViewById(R.id.FragmentTask_RowAlarm_CheckBoxAlarm);
	   	RowDone = (LinearLayout) getView().findViewById(R.id.FragmentTask_RowDone);
		Done = (CheckBox) getView().findViewById(R.id.FragmentTask_RowDone_CheckBoxDone);
		Date = (EditText) getView().findViewById(R.id.FragmentTask_RowAlarm_EditTextDate);
		Notes = (EditText) getView().findViewById(R.id.FragmentTask_Notes);
		Delete = (TextView) getView().findViewById(R.id.FragmentTask_ButtonDelete);
		Cancel = (TextView) getView().findViewById(R.id.FragmentTask_ButtonCancel);
		Save = (TextView) getView().findViewById(R.id.FragmentTask_ButtonSave);
		
		Description.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			imm.showSoftInput(Description, 0);
    		}
    	});
	   	
	   	Alarm.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			alarmCheckboxClicked();
    		}
    	});
	   	
	   	Date.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			showDateTimePicker();
    		}
    	});

	   	Delete.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			deleteTask();
    		}
    	});

		Cancel.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			closeFragment();
    		}
    	});

		Save.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			saveTask();
    		}
    	});
		
		// Runs after every view is looked up, because it writes into them.
		setContent();
	}
	
	public void setContent() {
		if(task.getId() > 0) {		
			// existing task
			Delete.setVisibility(View.VISIBLE);
			Description.setText(task.getName());
			if(task.hasDate()) {
				// Ticking Alarm here keeps the date field enabled past the last line of this
				// method.
				Alarm.setChecked(true);
				
				Calendar c = task.getDateCalendar();
				bd.setYear(c.get(Calendar.YEAR));
				// Calendar months run from 0 and BasicDate's from 1, so January arrives as 0 and
				// is stored as 1.
				bd.setMonth(c.get(Calendar.MONTH)+1);
				bd.setDay(c.get(Calendar.DAY_OF_MONTH));
				bt.setHour(c.get(Calendar.HOUR_OF_DAY));
				bt.setMinute(c.get(Calendar.MINUTE));
				setDateTimeString();
			}
			Done.setChecked(task.isReady());
			Notes.setText(task.getNotes());
	    }
	    else {
			// new task
	    	RowDone.setVisibility(View.GONE);
	    	Delete.setVisibility(View.GONE);
	    }
		// Covers new tasks and stored tasks without a date: the date field stays disabled until
		// Alarm is ticked.
		if(!Alarm.isChecked()) Date.setEnabled(false);
	}
	
	private void alarmCheckboxClicked(){
		if(Alarm.isChecked()) {
			Date.setEnabled(true);
		}
		else {
			// Unticking clears the shown text but leaves bd and bt as they were, so ticking again
			// and opening the picker starts from the previous values.
			Date.setEnabled(false);
			Date.setText(null);
		}
	}

	private void showDateTimePicker() {
		// get reference to the DatePicker.
		DatePicker dateP = (DatePicker) dialogViewDateTimePicker.findViewById(R.id.FragmentGenericDateTimePicker_Date);
		// get reference to the TimePicker.
		TimePicker timeP = (TimePicker) dialogViewDateTimePicker.findViewById(R.id.FragmentGenericDateTimePicker_Time);
		
		// set date
		dateP.updateDate(bd.getYear(), bd.getMonth()-1, bd.getDay());

		// set time
		timeP.setCurrentHour(bt.getHour());
        timeP.setCurrentMinute(bt.getMinute());

        // configure button Set
		View b_set = dialogViewDateTimePicker.findViewById(R.id.FragmentGenericDateTimePicker_ButtonSet);
		// A new listener is set on every opening and replaces the previous one on the same button.
		b_set.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// retrieving information from date and time pickers and storing in the class
				DatePicker datePicker = (DatePicker) dialogViewDateTimePicker.findViewById(R.id.FragmentGenericDateTimePicker_Date);
    			TimePicker timePicker = (TimePicker) dialogViewDateTimePicker.findViewById(R.id.FragmentGenericDateTimePicker_Time);
    			// Copies the pickers back into bd and bt, turning the 0-based month into a 1-based
    			// one: picker month 11 becomes 12.
    			bd.setDay(datePicker.getDayOfMonth());
    			bd.setMonth(datePicker.getMonth()+1);
    			bd.setYear(datePicker.getYear());
    			bt.setHour(timePicker.getCurrentHour());
    			bt.setMinute(timePicker.getCurrentMinute());

				// converting date components to string
				setDateTimeString();

				// closing dialog
    			alertDialogDateTimePicker.dismiss();
			}
		});
		
		alertDialogDateTimePicker.setView(dialogViewDateTimePicker);
		alertDialogDateTimePicker.show();
	}
	
	private void setDateTimeString() {
		// Starts from now and overwrites year through minute, then shows the result in the default
		// locale's medium date and short time styles. The text is only for display; saving uses bd
		// and bt.
		Calendar c=Calendar.getInstance();
		c.set(Calendar.YEAR, bd.getYear());
		c.set(Calendar.MONTH, bd.getMonth()-1);
		c.set(Calendar.DAY_OF_MONTH, bd.getDay());
		c.set(Calendar.HOUR_OF_DAY, bt.getHour());
		c.set(Calendar.MINUTE, bt.getMinute());
		Date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(c.getTime()));
	}

	private void deleteTask() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog.setConstructInfo("", getResources().getString(R.string.task_delete_message),
					getResources().getString(R.string.delete), getResources().getString(R.string.cancel),
					mainDialogClickListener, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			frgDialog.show(ft, DIALOG_L2);
		}
	}
	
	/**
	 * Confirmed delete: hands the task to the data source's delete task, asks the host to refresh,
	 * closes this dialog and then the confirmation.
	 */
	private DialogInterface.OnClickListener mainDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			mCommunicator.getDataSourceTaskAsync().runDeleteTask().execute(task);
			mCommunicator.refreshCosListAfterUpdate();
			closeFragment();
			dialog.cancel();
		}
	};
	
	/*
	 * Validation and saving
	 */
	private void saveTask() {
		TaskValidator tv = new TaskValidator();
		if(tv.getValidData()) {
			// preparation
			task.setCosCharacter(cosCharacter);
			task.setCosSeries(cosSeries);
			task.setName(Description.getText().toString().trim());
			// Without an alarm the task's date is cleared, even if bd and bt still hold earlier
			// values.
			if(Alarm.isChecked()) {
				task.setDate(bd.getDay(), bd.getMonth(), bd.getYear(), bt.getHour(), bt.getMinute());
			} else {
				task.setDateNull();
			}
			task.setReady(Done.isChecked());
			task.setNotes(Notes.getText().toString().trim());
			
			// storing through the data source - decide if update or create
			if (task.getId() > 0) {
				// existing task
				mCommunicator.getDataSourceTaskAsync().runUpdateTask().execute(task);
			}
			else {
				// new task
				mCommunicator.getDataSourceTaskAsync().runCreateTask().execute(task);
			}
			mCommunicator.refreshCosListAfterUpdate();
			closeFragment();
		}
		else {
			Toast.makeText(getActivity(), tv.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs every check in its constructor and keeps only the first failure. The description is
	 * checked first, then, only when Alarm is ticked, that the date field has text and that the
	 * chosen moment is not in the past.
	 */
	private class TaskValidator {
		boolean validData;
		String message;
		
		private TaskValidator() {
			if(Description.getText().toString().trim().isEmpty()) {
				validData = false;
				message = getResources().getString(R.string.task_name_error);
			}
			else if((Alarm.isChecked()) && (Date.getText().toString().trim().isEmpty())) {
				validData = false;
				message = getResources().getString(R.string.task_date_error);
			}
			else if((Alarm.isChecked()) && (!Date.getText().toString().trim().isEmpty())) {
				Calendar c = Calendar.getInstance();
				Calendar d = Calendar.getInstance();
				// set replaces only year through minute, so d keeps the seconds and milliseconds
				// it was created with, which are no earlier than c's. An alarm in the current
				// minute therefore passes: at 10:30:15, a chosen 10:30 is not before c, while
				// 10:29 is.
				d.set(bd.getYear(), bd.getMonth()-1, bd.getDay(), bt.getHour(), bt.getMinute());
				if (d.before(c)) {
					validData = false;
					message = getResources().getString(R.string.task_alarm_error);
				} else {
					validData = true;
					message = "Ok";
				}
			}
			else {
				validData = true;
				message = "Ok";
			}
		}
		
		private boolean getValidData() {
			return validData;
		}
		
		private String getMessage() {
			return message;
		}
		
	}
	
	private void closeFragment() {
		// Any view in the dialog window would serve; Description's token is used to hide the
		// keyboard before dismissing.
		imm.hideSoftInputFromWindow(Description.getWindowToken(), 0);
		dismiss();
	}

}
