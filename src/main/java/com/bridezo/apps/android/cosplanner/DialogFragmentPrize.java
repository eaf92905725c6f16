/*
 * Creates, edits and deletes a single prize, the one held in the static prize field, which must be
 * set before the dialog is shown. onAttach takes the host activity as an InterfaceCommunicator,
 * and onActivityCreated finds the views, wires their click listeners and fills them through
 * setContent. Saving runs PrizeValidator over the text fields, then copies the fields and
 * DateComps into the prize and hands it to the data source's create or update task. Deleting goes
 * through a confirmation dialog first. Both paths then ask the host to refresh its list and close
 * this dialog with the keyboard hidden.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.utils.BasicDate;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogFragmentPrize extends DialogFragment {

	/**
	 * Tag shared by the date picker and the delete confirmation; both check for it before showing,
	 * so at most one of these second-level dialogs opens from here at a time.
	 */
	private static final String DIALOG_L2 = "DialogFragmentLevel2";
	private InterfaceCommunicator mCommunicator;
	
	/**
	 * Static, so one prize is shared by every instance; an id above zero marks a stored prize,
	 * anything else a new one.
	 */
	public static Prize prize;
	
	/**
	 * Holds the prize date as day, month and year. setContent fills it from the stored string, the
	 * date picker is handed this same instance, and savePrize reads it back.
	 */
	private BasicDate DateComps;

	private EditText Name;
	private EditText Place;
	private EditText Date;
	private EditText Notes;
	private TextView Delete;
	private TextView Cancel;
	private TextView Save;
	
	private InputMethodManager imm;
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement InterfaceCommunicator; the
            // rethrown exception names the activity so the cause is plain.
            mCommunicator = (InterfaceCommunicator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + 
                    " must implement InterfaceCommunicator");
        }
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach; the save and delete paths call through it, so they rely on the dialog
		// still being attached.
		mCommunicator = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is used here, so this relies on the fragment being shown as a dialog; the
		// manager is kept for showing and hiding the keyboard.
		imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View view = inflater.inflate(R.layout.dialog_fragment_prize, container);
		return view;
	}
	
	@Override 
	public void onActivityCreated(Bundle state) {
	   super.onActivityCreated(state);
	   
		DateComps = new BasicDate();

	   	Name = (EditText) getView().findViewById(R.id.FragmentPrize_EditTextName);
		Place = (EditText) getView().findViewById(R.id.FragmentPrize_EditTextPlace);
		Date = (EditText) getView().findViewById(R.id.FragmentPrize_EditTextDate);
		Notes = (EditText) getView().findViewById(R.id.FragmentPrize_EditTextNotes);
		Delete = (TextView) getView().findViewById(R.id.FragmentPrize_ButtonDelete);
		Cancel = (TextView) getView().findViewById(R.id.FragmentPrize_ButtonCancel);
		Save = (TextView) getView().findViewById(R.id.FragmentPrize_ButtonSave);
		
	   	// Tapping a text field asks for the soft keyboard explicitly; the date field opens a
	   	// picker instead.
	   	Name.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			imm.showSoftInput(Name, 0);
    		}
    	});
	   	
		Place.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			imm.showSoftInput(Place, 0);
    		}
    	});

		Date.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			showDatePicker();
    		}
    	});

		Delete.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			deletePrize();
    		}
    	});

		Cancel.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			closeFragment();
    		}
    	});

		Save.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			savePrize();
    		}
    	});
		
		// Runs last, after every view is looked up, because it writes into them.
		setContent();

	}
	
	public void setContent() {
		if(prize.getId() > 0) {		
			// existing prize
			Delete.setVisibility(View.VISIBLE);
			Name.setText(prize.getTitle());
			Place.setText(prize.getPlace());
			
			// date from string (day/month/year) to components
			String[] arrayDate = prize.getDate().split("/");
			// Expects three slash-separated integers: day, month (1 to 12, since setDateOnEditText
			// subtracts 1) and year. A missing part throws ArrayIndexOutOfBoundsException, and a
			// non-numeric one throws NumberFormatException.
			DateComps.setDay(Integer.parseInt(arrayDate[0]));
			DateComps.setMonth(Integer.parseInt(arrayDate[1]));
			DateComps.setYear(Integer.parseInt(arrayDate[2]));
			setDateOnEditText(DateComps, Date);
			
			Notes.setText(prize.getNotes());
	    }
	    else {
			// new prize
	    	Delete.setVisibility(View.GONE);
	    }
	}

	/**
	 * Shows a BasicDate in the default locale's medium date style; its month is 1-based, so month
	 * 3 becomes Calendar.MONTH 2. The Calendar starts as now, and only year, month and day are
	 * replaced before formatting.
	 */
	private void setDateOnEditText(BasicDate date, EditText editText) {
		Calendar c=Calendar.getInstance();
		c.set(Calendar.YEAR, date.getYear());
		c.set(Calendar.MONTH, date.getMonth()-1);
		c.set(Calendar.DAY_OF_MONTH, date.getDay());
		editText.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(c.getTime()));
	}
	
	private void showDatePicker() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		//creo e verifico l'esistenza del DialogFragment dove inserire il DatePicker
		//e memorizzo in un tag un riferimento al DialogFragment
		Fragment exist =  getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		// Does nothing when a dialog with the shared tag is already showing, so a double tap opens
		// only one picker.
		if (exist == null) {
			DialogFragmentGenericDatePicker frgDatePicker = new DialogFragmentGenericDatePicker();

			//imposto l'editText nel quale inserire la data in uscita e la data del campo di testo della data
			frgDatePicker.setEditText(Date);
			// The picker gets this same BasicDate; the value savePrize stores comes from
			// DateComps, not from parsing the field's text.
			frgDatePicker.setDate(DateComps);
			
			//imposto il formato della data
			frgDatePicker.setDateFormat(DateFormat.MEDIUM);
			
			//mostro il DialogFragment
			frgDatePicker.show(ft, DIALOG_L2);
		}
	}

	private void deletePrize() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			// Empty title; the positive button runs mainDialogClickListener, and the negative one
			// only cancels the confirmation.
			frgDialog.setConstructInfo("", getResources().getString(R.string.prize_delete_message),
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
	 * Confirmed delete: hands the prize to the data source's delete task, asks the host to
	 * refresh, closes this dialog and then the confirmation, in that order.
	 */
	private DialogInterface.OnClickListener mainDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			mCommunicator.getDataSourcePrizeAsync().runDeletePrize().execute(prize);
			mCommunicator.refreshCosListAfterUpdate();
			closeFragment();
			dialog.cancel();
		}
	};
	
	private void savePrize() {
		PrizeValidator pv = new PrizeValidator();
		// On failure only a toast with the first failing check's message is shown, and nothing is
		// written to the prize.
		if(pv.getValidData()) {
			prize.setTitle(Name.getText().toString().trim());
			prize.setPlace(Place.getText().toString().trim());
			// The date is stored from DateComps' components, while validation only checked that
			// the date field had text.
			prize.setDate(DateComps.getDay(), DateComps.getMonth(), DateComps.getYear());
			prize.setNotes(Notes.getText().toString().trim());
			if (prize.getId() > 0) {
				// existing prize
				mCommunicator.getDataSourcePrizeAsync().runUpdatePrize().execute(prize);
			}
			else {
				// new prize
				mCommunicator.getDataSourcePrizeAsync().runCreatePrize().execute(prize);
			}
			mCommunicator.refreshCosListAfterUpdate();
			closeFragment();
		}
		else {
			Toast.makeText(getActivity(), pv.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs every check in its constructor, in the order name, place, date, and keeps only the
	 * first failure. Text is trimmed first, so a field holding only spaces counts as empty.
	 */
	private class PrizeValidator {
		boolean validData;
		String message;
		
		private PrizeValidator() {
			if(Name.getText().toString().trim().isEmpty()) {
				validData = false;
				message = getResources().getString(R.string.prize_name_error);
			}
			else if(Place.getText().toString().trim().isEmpty()) {
				validData = false;
				message = getResources().getString(R.string.prize_place_error);
			}
			else if(Date.getText().toString().trim().isEmpty()) {
				validData = false;
				message = getResources().getString(R.string.prize_date_error);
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
		// Any view in the dialog window would serve; Name's token is used to hide the keyboard
		// before dismissing.
		imm.hideSoftInputFromWindow(Name.getWindowToken(), 0);
		dismiss();
	}

}
