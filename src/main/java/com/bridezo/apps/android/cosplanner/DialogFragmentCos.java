/*
 * Shows a dialog that creates or edits the shared static Cos, and can delete it, passing all
 * storage work to async tasks it gets from the host activity's InterfaceCommunicator.
 * onActivityCreated binds the views and wires the listeners, then calls setContent, which picks
 * new or edit mode from the static cos id and fills the fields. The date fields open a
 * second-level date picker that is handed the EditText and a BasicDate holder; saveCos and
 * CosValidator later read InitDateComps and DueDateComps. saveCos validates the input, copies the
 * fields into the static cos and starts an update or create task before it dismisses. The static
 * cos must be non-null before saving, because saveCos writes into it even for a new entry.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.bgwork.CosImageDeleter;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.utils.BasicDate;
import com.bridezo.apps.android.cosplanner.utils.DecimalDigitsInputFilter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class for DialogFragmentCos that handles the Cos (Character + series) creating, editing and deleting.
 */
public class DialogFragmentCos extends DialogFragment {
	/**
	 * Tag shared by both date pickers and the delete confirmation. Each opener calls
	 * findFragmentByTag first, so a tap while any of them is showing opens nothing.
	 */
	private static final String DIALOG_L2 = "DialogFragmentLevel2";
	
	/**
	 * The Cos to show
	 */
	public static Cos cos;
	
	/**
	 * Set in onAttach and cleared in onDetach; the create, update and delete tasks all come from
	 * it.
	 */
	private InterfaceCommunicator mCommunicator;
	
	private TextView Title, Save, Delete, Cancel;
	private LinearLayout RowStatus, RowInitDate, RowDueDate, RowBudget;
	private RadioButton InProcess, Planned;
	private EditText Character, Series, InitDate, DueDate, Budget;
	
	private boolean isNewCos; // Flag to recognize if this is a new cos
	private InputMethodManager imm; // Input method to force open the keyboard
	/**
	 * Day, month and year holders, with month 1-based because setDateOnEditText and the validator
	 * subtract 1 for Calendar. They are handed to the pickers with setDate and read back by
	 * saveCos and CosValidator.
	 */
	private BasicDate InitDateComps, DueDateComps;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement InterfaceCommunicator fails here with a
		// ClassCastException whose message names the activity.
		try {
			this.mCommunicator = (InterfaceCommunicator) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement InterfaceCommunicator");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach(); 
		this.mCommunicator = null;  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		// getDialog is non-null only when the fragment is shown as a dialog. The manager is kept
		// for the text-field taps and for hiding the keyboard in closeFragment.
		imm = (InputMethodManager) this.getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return (inflater.inflate(R.layout.dialog_fragment_cos, container));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Here we need to put the UI initialized.
		
		InitDateComps = new BasicDate();
		DueDateComps = new BasicDate();
		
		Title = (TextView)getView().findViewById(R.id.FragmentCos_Title);
		RowStatus = (LinearLayout)getView().findViewById(R.id.FragmentCos_RowStatusRadio);
		RowInitDate = (LinearLayout)getView().findViewById(R.id.FragmentCos_RowEditTextInitDate);
		RowDueDate = (LinearLayout)getView().findViewById(R.id.FragmentCos_RowEditTextDueDate);
		RowBudget = (LinearLayout)getView().findViewById(R.id.FragmentCos_RowEditTextBudget);
		InProcess = (RadioButton)getView().findViewById(R.id.FragmentCos_StatusRadio_InProcess);
		Planned = (RadioButton)getView().findViewById(R.id.FragmentCos_StatusRadio_Planned);
		Character = (EditText)getView().findViewById(R.id.FragmentCos_EditTextCharacter);
		Series = (EditText)getView().findViewById(R.id.FragmentCos_EditTextSeries);
		InitDate = (EditText)getView().findViewById(R.id.FragmentCos_EditTextInitDate);
		DueDate = (EditText)getView().findViewById(R.id.FragmentCos_EditTextDueDate);
		Budget =(EditText)getView().findViewById(R.id.FragmentCos_EditTextBudget);
		Delete = (TextView)getView().findViewById(R.id.FragmentCos_ButtonDelete);
		Cancel = (TextView)getView().findViewById(R.id.FragmentCos_ButtonCancel);
		Save = (TextView)getView().findViewById(R.id.FragmentCos_ButtonSave);
		
		//Set By default the option InProcess enabled
		InProcess.setChecked(true);
		//Set filters to Budget
		Budget.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(10, 2)});
		
		//Set listeners, etc...
		InProcess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				radioInProcessClicked();
			}
		});
		Planned.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				radioPlannedClicked();
			}
		});
		// Text fields ask for the soft keyboard on tap, while the two date fields below open
		// pickers instead of the keyboard.
		Character.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				imm.showSoftInput(Character, 0);
			}
		});
		Series.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				imm.showSoftInput(Series, 0);
			}
		});
		InitDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInitDatePicker();
			}
		});
		DueDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDueDatePicker();
			}
		});
		Budget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				imm.showSoftInput(Budget, 0);
			}
		});
		Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				deleteCos();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCos();
			}
		});
		
		// Runs last because it needs every view bound and may hide rows that the listeners above
		// would otherwise show.
		setContent();
	}
	
	public void setContent() {
		// Edit mode needs a cos with a positive id; a null cos or an id of 0 or below is treated
		// as new.
		if (DialogFragmentCos.cos != null && DialogFragmentCos.cos.getId() > 0) {
			isNewCos = false;
			Delete.setVisibility(View.VISIBLE);
			Title.setText(getResources().getString(R.string.cos_title_edit));
			
			Character.setText(DialogFragmentCos.cos.getName());
			Series.setText(DialogFragmentCos.cos.getSeries());
		
			// The stored string is split on "/" and its parts are read as day, month and year in
			// that order; fewer than three parts would throw here.
			String[] arrayDate = DialogFragmentCos.cos.getInitDateString().split("/");
			InitDateComps.setDay(Integer.parseInt(arrayDate[0]));
			InitDateComps.setMonth(Integer.parseInt(arrayDate[1]));
			InitDateComps.setYear(Integer.parseInt(arrayDate[2]));
			setDateOnEditText(InitDateComps, InitDate);
		
			// Without a due date the DueDate field stays empty, which saveCos reads as "no due
			// date".
			if (DialogFragmentCos.cos.hasDueDate()) {
				String[] arrayDate2 = DialogFragmentCos.cos.getDueDateString().split("/");
				DueDateComps.setDay(Integer.parseInt(arrayDate2[0]));
				DueDateComps.setMonth(Integer.parseInt(arrayDate2[1]));
				DueDateComps.setYear(Integer.parseInt(arrayDate2[2]));
				setDateOnEditText(DueDateComps, DueDate);
			}
			
			// A budget of 0 or less shows an empty field. DecimalFormat "#0.00" gives two
			// decimals, so 12.5 shows as "12.50"; it uses the default locale's separator, which
			// saveCos turns back from a comma into a dot.
			if (DialogFragmentCos.cos.getBudget() > 0) {
				NumberFormat formatter = new DecimalFormat("#0.00"); 
			    Budget.setText(formatter.format(DialogFragmentCos.cos.getBudget()));
			}
			else {
			    Budget.setText("");
			}	
			
			// The status radio is hidden when editing, and saveCos sets the status only for a new
			// cos, so an edit never changes it.
			RowStatus.setVisibility(View.GONE);
			// Planned or complete entries hide the date and budget rows. InProcess stays checked
			// by default, so saveCos saves the hidden fields as they were loaded; the validator
			// checks the dates only while their rows are shown.
			if (DialogFragmentCos.cos.isPlanned() || DialogFragmentCos.cos.isComplete()) {
				RowInitDate.setVisibility(View.GONE);
				RowDueDate.setVisibility(View.GONE);
				RowBudget.setVisibility(View.GONE);
			}
		}
		else {
			// A new cos keeps InProcess checked and every row visible, so all of the date checks
			// apply.
			isNewCos = true;
			Delete.setVisibility(View.GONE);
			Title.setText(getResources().getString(R.string.cos_title_new));
		}
	}
	
	/**
	 * Format a date on a String long format
	 * @param date
	 * 		the date in BasicDate format
	 * @param editText
	 * 		the EditText to put the date formatted
	 */
	private void setDateOnEditText (BasicDate date, EditText editText) {
		// getInstance starts at the current time, and only year, month and day are overwritten.
		// Calendar.MONTH is zero-based, hence month-1, and the result is shown in the default
		// locale's long date style.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, date.getYear());
		c.set(Calendar.MONTH, date.getMonth()-1);
		c.set(Calendar.DAY_OF_MONTH, date.getDay());
		editText.setText(DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(c.getTime()));
	}
	
	/**
	 * The picker gets the InitDate field and the InitDateComps holder; if another DIALOG_L2
	 * fragment is showing, the tap does nothing.
	 */
	private void showInitDatePicker() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment exist =  getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if(exist == null) {
			DialogFragmentGenericDatePicker frgDatePicker = new DialogFragmentGenericDatePicker();
			frgDatePicker.setEditText(InitDate);
			frgDatePicker.setDate(InitDateComps);
			frgDatePicker.show(ft, DIALOG_L2);
		}
	}
	
	private void showDueDatePicker() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment exist =  getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if(exist == null) {
			DialogFragmentGenericDatePicker frgDatePicker = new DialogFragmentGenericDatePicker();
			frgDatePicker.setEditText(DueDate);
			frgDatePicker.setDate(DueDateComps);
			// Only the due date picker offers a clear button; an emptied DueDate field is saved as
			// a null due date.
			frgDatePicker.displayClearButton(true);
			frgDatePicker.show(ft, DIALOG_L2);
		}
	}
	
	/**
	 * Showing the rows turns the date checks in CosValidator back on, because they run only while
	 * RowInitDate is visible.
	 */
	private void radioInProcessClicked() {
		RowInitDate.setVisibility(View.VISIBLE);
		RowDueDate.setVisibility(View.VISIBLE);
		RowBudget.setVisibility(View.VISIBLE);
	}
	
	private void radioPlannedClicked() {
		RowInitDate.setVisibility(View.GONE);
		RowDueDate.setVisibility(View.GONE);
		RowBudget.setVisibility(View.GONE);
	}
	
	/**
	 * Asks for confirmation first. On confirm it starts the record delete task and CosImageDeleter
	 * with the same id, then closes without waiting for either task.
	 */
	private void deleteCos() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment exist =  getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if(exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog.setConstructInfo(
				getResources().getString(R.string.cos_delete_title),
				getResources().getString(R.string.cos_delete_message),
				getResources().getString(R.string.delete),
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Reads the static cos id at click time, not when the dialog was built.
						mCommunicator.getDataSourceCosAsync().runDeleteCos().execute(DialogFragmentCos.cos.getId());
						
						CosImageDeleter task1 = new CosImageDeleter(getActivity());
						task1.execute(DialogFragmentCos.cos.getId());
						
						dialog.cancel();
						closeFragment();
					}
				},	
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			frgDialog.show(ft, DIALOG_L2);
		}
	}
	
	/**
	 * Nothing is written unless every validator check passes; otherwise the first failing check's
	 * message is shown and the dialog stays open.
	 */
	private void saveCos() {
		CosValidator cv = new CosValidator();
		if (cv.getValidData()) {
			
			// 1 = in process, 0 = planned
			if (isNewCos)
				DialogFragmentCos.cos.setStatus(InProcess.isChecked() ? 1 : 0);
			
			// Names are stored trimmed, the same way the validator checked them.
			DialogFragmentCos.cos.setName(Character.getText().toString().trim());
			DialogFragmentCos.cos.setSeries(Series.getText().toString().trim());
			
			if (InProcess.isChecked()) {
				DialogFragmentCos.cos.setInitDate(InitDateComps.getDay(), InitDateComps.getMonth(), InitDateComps.getYear());
				String DueDateText = DueDate.getText().toString().trim();
				// Only the text decides whether a due date exists; DueDateComps is ignored when
				// the field is empty.
				if (!DueDateText.isEmpty())
					DialogFragmentCos.cos.setDueDate(DueDateComps.getDay(), DueDateComps.getMonth(), DueDateComps.getYear());
				else
					DialogFragmentCos.cos.setDueDateNull();
				
				// A comma becomes a dot, so "12,50" parses as 12.5; empty text keeps the budget at
				// 0.0.
				String textBudgetComaCorrection = Budget.getText().toString().trim().replace(",", ".");
				double budgetValue = 0.0d;
				// A lone "." (the start of ".5") holds no number.
				if (textBudgetComaCorrection.length() > 0 && !textBudgetComaCorrection.equals(".")) {
					budgetValue = Double.parseDouble(textBudgetComaCorrection);
				}
				DialogFragmentCos.cos.setBudget(budgetValue);
			}
			else {
				// The planned path stores the init date from a new BasicDate, no due date and a
				// zero budget, whatever the hidden fields hold.
				BasicDate todayComps = new BasicDate();
				DialogFragmentCos.cos.setInitDate(todayComps.getDay(), todayComps.getMonth(), todayComps.getYear());
				DialogFragmentCos.cos.setDueDateNull();
				DialogFragmentCos.cos.setBudget(0.0d);
			}
			
			// A positive id updates the row and anything else creates one. The dialog closes right
			// after the task starts, without waiting for its result.
			if (DialogFragmentCos.cos.getId() > 0) {
				mCommunicator.getDataSourceCosAsync().runUpdateCos().execute(DialogFragmentCos.cos);
			}
			else {
				mCommunicator.getDataSourceCosAsync().runCreateCos().execute(DialogFragmentCos.cos);
			}
			closeFragment();
		}
		else {
			Toast.makeText(getActivity(), cv.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Validation runs once, in the constructor, and stops at the first failing check. Character
	 * and series must be non-blank. The in-process date checks apply only when InProcess is
	 * checked and the date rows are shown.
	 */
	private class CosValidator {
		private boolean validData;
		private String message;
		
		/**
		 * The checks run in order, character then series then dates, and the constructor stops at
		 * the first that fails, so only one message is ever set.
		 */
		private CosValidator() {
			if (Character.getText().toString().trim().isEmpty()) {
				this.validData = false;
				this.message = getResources().getString(R.string.cos_character_error);
			}
			else if (Series.getText().toString().trim().isEmpty()) {
				this.validData = false;
				this.message = getResources().getString(R.string.cos_series_error);
			}
			else {
				if (InProcess.isChecked() && RowInitDate.getVisibility() == View.VISIBLE) {
					String InitDateText = InitDate.getText().toString().trim();
					
					if (InitDateText.isEmpty()) {
						this.validData = false;
						this.message = getResources().getString(R.string.cos_date_empty_error);
						return;
					}
					
					// calendar keeps the current time of day and today is taken a moment later, so
					// an init date of today is not "after" and passes, while tomorrow fails.
					Calendar calendar = Calendar.getInstance();
					calendar.set(InitDateComps.getYear(), InitDateComps.getMonth()-1, InitDateComps.getDay());
					Calendar today = Calendar.getInstance();
					
					if (calendar.after(today)) {
						this.validData = false;
						this.message = getResources().getString(R.string.cos_date_error);
						return;
					}
					
					String DueDateText = DueDate.getText().toString().trim();
					if (!DueDateText.isEmpty()) {
						Calendar todayDD = Calendar.getInstance();
						Calendar calendarDD = Calendar.getInstance();
						// calendarDD is created after todayDD with the same time of day, so a due
						// date of today is not "before" and passes; only earlier days fail.
						calendarDD.set(DueDateComps.getYear(), DueDateComps.getMonth()-1, DueDateComps.getDay());
						if (calendarDD.before(todayDD)) {
							this.validData = false;
							this.message = getResources().getString(R.string.cos_due_date_error);
							return;
						}
					}
				}
				// Reached when both names are filled and the date checks either passed or were
				// skipped.
				this.validData = true;
				this.message = "Ok";
			}
		}

		private boolean getValidData() {
			return validData;
		}

		private String getMessage() {
			return message;
		}
	}
	
	/**
	 * The keyboard is hidden through Character's window token before dismissing, since it can
	 * outlive the dialog.
	 */
	private void closeFragment() {
		imm.hideSoftInputFromWindow(Character.getWindowToken(), 0);
		this.dismiss();
	}
}
