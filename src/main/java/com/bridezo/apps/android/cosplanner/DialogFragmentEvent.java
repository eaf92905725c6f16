/*
 * Edits one event in a dialog, whether new or already stored, through the shared static event that
 * the caller sets before showing it. onActivityCreated finds the views and wires the buttons, then
 * setContent fills the fields when the event has a positive id. The date is kept in DateComps,
 * which the second-level date picker updates in place and saveEvent reads. Save and delete go
 * through the host's async event data source, followed by a list refresh and a close. The date
 * picker and the delete confirmation share one tag, so neither opens while a fragment with that
 * tag exists.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterSpinner;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.utils.BasicDate;
import com.bridezo.apps.android.cosplanner.utils.DialogSpinner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogFragmentEvent extends DialogFragment {

	//====================
	//--------------------
	//    CONSTRUCTOR
	//--------------------
	//====================	
	
	public DialogFragmentEvent(){
	}
	
	//====================
	//--------------------
	//  INTERFACE   COM 
	//--------------------
	//====================
	
	private InterfaceCommunicator mCommunicator;  //This is the listener
	
	@Override
	public void onAttach(Activity activity) {
	    // Casting the host here makes an activity without InterfaceCommunicator fail as soon as
	    // the dialog attaches, instead of when a save or delete first runs.
	    super.onAttach(activity);
	    try {
	    	mCommunicator = (InterfaceCommunicator) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement InterfaceCommunicator");
	    }
	}
	
	@Override
	public void onDetach() {
	   super.onDetach();
	   mCommunicator = null;  //free the listener
	}
	
	//=====================
	//---------------------
	//  FRAGMENT METHODS 
	//---------------------
	//=====================
	   
	public static Event event;
	/**
	 * Both showDatePicker and deleteEvent look up this tag before opening anything, so repeated
	 * taps while a second-level dialog is showing are ignored.
	 */
	private static final String DIALOG_L2 = "DialogFragmentLevel2"; //Level of Dialog
	private InputMethodManager imm;
	private BasicDate DateComps;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The input method manager comes from the dialog's context, so the fragment must be
		// showing as a dialog; it shows the keyboard for Name and Place and hides it on close.
		imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = inflater.inflate(R.layout.dialog_fragment_event, container);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    {   //OBJECTS INIT
	    	DateComps = new BasicDate();
	    	Name = (EditText) getView().findViewById(R.id.FragmentEvent_EditTextName);
	    	Type = (DialogSpinner) getView().findViewById(R.id.FragmentEvent_SpinnerType);
	    	Place = (EditText) getView().findViewById(R.id.FragmentEvent_EditTextPlace);
	    	Date = (EditText) getView().findViewById(R.id.FragmentEvent_EditTextDate);
	    	Notes = (EditText) getView().findViewById(R.id.FragmentEvent_EditTextNotes);
	    	Delete = (TextView) getView().findViewById(R.id.FragmentEvent_ButtonDelete);
	    	Cancel = (TextView) getView().findViewById(R.id.FragmentEvent_ButtonCancel);
	    	Save = (TextView) getView().findViewById(R.id.FragmentEvent_ButtonSave);
		    // The spinner entries come from the event_type_values array, and their order maps
		    // position 0 to event type 1.
		    eventTypes = getResources().getStringArray(R.array.event_type_values);
		    adapter = new ArrayAdapterSpinner(getActivity(), eventTypes, true);

	    }
	    	    
	    {   //OBJECTS CONFIG
	    	Name.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					imm.showSoftInput(Name, 0);
				}
			});
	    	
	    	Place.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					imm.showSoftInput(Place, 0);
				}
			});
	    	
	    	// The date field opens the picker instead of taking typed text; the chosen date
	    	// reaches both this field and DateComps.
	    	Date.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
	    	
	    	Delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					deleteEvent();
				}	    		
	    	});
	    	
	    	Cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					closeFragment();
				}
	    	});
	    	
	    	Save.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveEvent();
				}
	    	});
	    	
	    	Type.setAdapter(adapter);	    	
	    	Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    		@Override
	    	    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
	    			adapter.selected = pos;
	    	    }
	    		@Override
	    	    public void onNothingSelected(AdapterView<?> parent) {}
	    	});
	    }
	    
	    // setContent runs last, after every view has been found and the adapter set, because it
	    // writes into those views and sets the spinner selection.
	    setContent();
	}
	
	@Override
	public void onPause() {
		Type.onDetachedFromWindow();
		super.onPause();
	}

	public void setContent(){
		// A positive id marks an event that is already stored. Zero or below is treated as new, so
		// the fields stay empty and Delete stays hidden.
		if (event.getId() > 0) {
	    	Delete.setVisibility(View.VISIBLE);
	    	Name.setText(event.getName());
	    	// Event types start at 1 and spinner positions at 0, so type 2 selects position 1.
	    	Type.setSelection(event.getType() - 1);
	    	Place.setText(event.getPlace());
    		// The stored date is split on '/' into day, month and year, with the month counted
    		// from 1. Text that lacks three numeric parts makes the index or parseInt throw.
    		String[] arrayDate = event.getDate().split("/");
    		DateComps.setDay(Integer.parseInt(arrayDate[0]));
    		DateComps.setMonth(Integer.parseInt(arrayDate[1]));
    		DateComps.setYear(Integer.parseInt(arrayDate[2]));
            setDateOnEditText(DateComps, Date);
	    	Notes.setText(event.getNotes());
	    }
	    else{
	    	Delete.setVisibility(View.GONE);
	    }
	}
	
	//====================
	//--------------------
	//  PRIVATE METHODS
	//--------------------
	//====================
	
	private EditText Name;
	private DialogSpinner  Type;
	private EditText Place;
	private EditText Date;
	private EditText Notes;
	private TextView Delete;
	private TextView Cancel;
	private TextView Save;
	private ArrayAdapterSpinner adapter;
	private String[] eventTypes;
	
	private void setDateOnEditText(BasicDate date, EditText view){	        
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, date.getYear());
        // BasicDate months count from 1 and Calendar months from 0, so month 11 becomes
        // Calendar.MONTH 10. The result is formatted in the MEDIUM style of the default locale,
        // which is the same style the picker is given.
        c.set(Calendar.MONTH, date.getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, date.getDay());
        view.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(c.getTime()));
	}
	
	private void showDatePicker(){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    //Create and show the dialog.
        Fragment exist = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		// A picker is made only when no fragment holds DIALOG_L2. It receives the Date field and
		// the DateComps object itself, so picking a date updates this dialog's DateComps directly.
		if (exist == null) {
	        DialogFragmentGenericDatePicker frgDatePicker = new DialogFragmentGenericDatePicker();
	        frgDatePicker.setEditText(Date);
	        frgDatePicker.setDate(DateComps);
	        frgDatePicker.setDateFormat(DateFormat.MEDIUM);
	        frgDatePicker.show(ft, DIALOG_L2);	        
		}
	}
	
	private void deleteEvent(){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    //Create and show the dialog.
        Fragment exist = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			// The positive listener deletes the event, refreshes the host list, closes this dialog
			// and then cancels the confirmation; the negative listener only cancels the
			// confirmation.
			frgDialog.setConstructInfo(
					"", 
					getResources().getString(R.string.event_delete_message),
					getResources().getString(R.string.delete), 
					getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {
				    	@Override
				    	public void onClick(DialogInterface dialog, int which) {
					        mCommunicator.getDataSourceEventAsync().runDeleteEvent().execute(event);
					        mCommunicator.refreshCosListAfterUpdate();
				    	    closeFragment();
				    		dialog.cancel();
				        }
				    },
				    new DialogInterface.OnClickListener() {
				    	@Override
				    	public void onClick(DialogInterface dialog, int which) {
				    	    dialog.cancel();
				        }
				});
			frgDialog.show(ft, DIALOG_L2);
		}
	}
	
	private void saveEvent(){
		EventValidator ev = new EventValidator();
		// The validator reads the fields in its constructor, so the result reflects the field
		// texts at the moment Save is tapped.
		if (ev.getValidData()) {
	    	event.setName(Name.getText().toString().trim());
	    	event.setType(Type.getSelectedItemPosition() + 1);
	    	event.setPlace(Place.getText().toString().trim());
	    	// The date is taken from DateComps, not from the formatted text; the text only has to
	    	// pass the non-empty check.
	    	event.setDate(DateComps.getDay(), DateComps.getMonth(), DateComps.getYear());
	    	event.setNotes(Notes.getText().toString().trim());

	        // A positive id means the event already exists, so it is updated; otherwise a new
	        // event is created.
	        if (event.getId() > 0)
	            mCommunicator.getDataSourceEventAsync().runUpdateEvent().execute(event);
	        else
	        	mCommunicator.getDataSourceEventAsync().runCreateEvent().execute(event);
	        
	        mCommunicator.refreshCosListAfterUpdate();
	        closeFragment();
		}
	    else{
	    	Toast.makeText(getActivity(), ev.getMessage(), Toast.LENGTH_SHORT).show();
	    }		
	}
	
	private void closeFragment() {
		imm.hideSoftInputFromWindow(Name.getWindowToken(), 0);
		dismiss();
	}
	
	/**
	 * Checks the trimmed name, place and date text in that order, and the first empty field sets
	 * validData to false with its own error message. Notes may be left empty. A fully valid form
	 * gets the message "Ok", which saveEvent never shows.
	 */
	private class EventValidator{
		boolean validData;
		String message;
		
		private EventValidator(){
			if (Name.getText().toString().trim().isEmpty()){
				validData = false;
				message = getResources().getString(R.string.event_name_error);
			}
			else if (Place.getText().toString().trim().isEmpty()){
				validData = false;
				message = getResources().getString(R.string.event_place_error);
			}
			else if (Date.getText().toString().trim().isEmpty()){
				validData = false;
				message = getResources().getString(R.string.event_date_error);
			}
			else{
				validData = true;
				message = "Ok";
			}				
		}
		
		private boolean getValidData(){
			return validData;
		}
		
		private String getMessage(){
			return message;
		}
	}	
}
