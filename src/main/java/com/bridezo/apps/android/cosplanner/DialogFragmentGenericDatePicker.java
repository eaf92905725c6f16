/*
 * Wraps the platform DatePickerDialog in a fragment. When a date is set, it writes the date into a
 * caller-supplied EditText, formatted for the default locale, and copies it into a caller-supplied
 * BasicDate. Callers configure the fragment through the setters before showing it; without a
 * BasicDate the picker opens on today's date. An optional neutral button, enabled by
 * displayClearButton, empties only the text field.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.bridezo.apps.android.cosplanner.utils.BasicDate;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogFragmentGenericDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	//====================
	//--------------------
	//    CONSTRUCTOR
	//--------------------
	//====================	
	
	public DialogFragmentGenericDatePicker(){
	}	
	
	//====================
	//--------------------
	//  FRAGMENT METHODS
	//--------------------
	//====================
	
	private EditText dateEditText;
	/**
	 * Holds a DateFormat style constant, LONG unless setDateFormat supplies another.
	 */
	private int dateFormat = DateFormat.LONG;
	private BasicDate date;
	private boolean allowClearButton = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt after a rotation, the picker no longer knows the field and date it fills, so it
		// closes rather than drop the date picked; a tap on the field opens a new one.
		if (savedInstanceState != null && dateEditText == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the current date as the default date in the picker
	    final Calendar c = Calendar.getInstance();
	    int year = c.get(Calendar.YEAR);;
	    int month = c.get(Calendar.MONTH);;
	    int day = c.get(Calendar.DAY_OF_MONTH);;	   
	    if (date != null) {
	    	year = date.getYear();
	    	// BasicDate months count from 1 and the picker's from 0, so a stored month 3 opens the
	    	// picker at index 2.
	    	month = date.getMonth() - 1;
	    	day = date.getDay();
	    }
	    // Create a new instance of DatePickerDialog and return it
	    DatePickerDialog pick = new DatePickerDialog(getActivity(), this, year, month, day);
	    if (allowClearButton) {
	    	pick.setButton(DialogInterface.BUTTON_NEUTRAL,
       			getResources().getString(R.string.delete),
       			new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int id) {		            						
						// Clearing changes only the text; the BasicDate keeps its previous values.
						if (dateEditText  != null)
						    dateEditText.setText("");
			    		dialog.dismiss();
			        }}
			);
	    }
	    return pick;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The text field and the BasicDate are updated independently, so either one may be absent.
		if (dateEditText != null){
	        Calendar c = Calendar.getInstance();
	        c.set(Calendar.YEAR, year);
	        c.set(Calendar.MONTH, month);
	        c.set(Calendar.DAY_OF_MONTH, day);
			dateEditText.setText(DateFormat.getDateInstance(dateFormat, Locale.getDefault()).format(c.getTime()));		
		}
		if (date != null) {
	    	date.setYear(year);
	    	// The picker's month index is stored counting from 1, so index 10 is saved as 11.
	    	// Because the BasicDate is the caller's own object, the caller sees the new date
	    	// without any callback.
	    	date.setMonth(month + 1);
	    	date.setDay(day);
		}
	}
	
	//====================
	//--------------------
	//  PUBLIC METHODS
	//--------------------
	//====================	
	
	public void displayClearButton(boolean b){
		allowClearButton = b;
	}
	
	public void setEditText(EditText e){
		dateEditText = e;
	}
	
	public void setDate(BasicDate bd){
		date = bd;
	}

	public void setDateFormat(int df){
		dateFormat = df;
	}
}
