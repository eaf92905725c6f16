/*
 * Edits one Photoshoot record in a dialog: the static photoshoot field must be set before the
 * dialog is shown, setContent copies it into the form when its id is positive, and savePhotoshoot
 * validates the fields, writes them back and hands the object to an asynchronous create or update
 * task. The host activity must implement InterfaceCommunicator, which supplies that data source
 * and refreshes the list after a save or delete. The date picker and the delete confirmation open
 * as second-level dialogs under one shared tag, so only one of them can be open at a time. Stored
 * types are 1-based while spinner positions are 0-based.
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
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.utils.BasicDate;
import com.bridezo.apps.android.cosplanner.utils.DialogSpinner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogFragmentPhotoshoot extends DialogFragment {
	
	//Constants
	private final static String DIALOG_L2 = "DialogFragmentLevel2";
	
	private InterfaceCommunicator mCommunicator;
	
	// Components
	private EditText Cameko, Place, Photos, Date, Notes;
	private DialogSpinner Type;
	private TextView Delete, Cancel, Save;
	
	private String[] photoshootTypes;
	private ArrayAdapterSpinner adapter;
	private BasicDate DateComps;
	
	private InputMethodManager imm;
	
	/**
	 * Static, so it is shared by every instance; an id above zero marks an existing record to
	 * update, otherwise saving creates a new one.
	 */
	public static Photoshoot photoshoot;
	
	@Override
    public void onAttach(Activity activity) {
            super.onAttach(activity);

            // Casting here fails as soon as the dialog attaches, with a message naming the
            // activity, rather than at the first callback.
            try {
            	mCommunicator = (InterfaceCommunicator) activity;
            } catch (ClassCastException e) {
                    throw new ClassCastException(activity.toString() + " must implement InterfaceCommunicator");
            }
    }

	@Override
    public void onDetach() {
            super.onDetach();
            mCommunicator = null;
    }
	
	@Override
 	public void onPause() {
		Type.onDetachedFromWindow();
     	super.onPause();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Input method manager used to show and hide the virtual keyboard
        imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
		// The two-argument inflate attaches the layout to container when container is non-null.
		View v = inflater.inflate(R.layout.dialog_fragment_photoshoot, container);
        return v;
    }
	
	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
     	super.onActivityCreated(savedInstanceState);
     	
     	// The same object is passed to the date picker and read by savePhotoshoot, so the saved
     	// date is whatever it holds at save time, not the text in the Date field.
     	DateComps = new BasicDate();
     	Cameko = (EditText) getView().findViewById(R.id.FragmentPhotoshoot_EditTextCameko);
     	Type = (DialogSpinner) getView().findViewById(R.id.FragmentPhotoshoot_SpinnerType);
     	Place = (EditText) getView().findViewById(R.id.FragmentPhotoshoot_EditTextPlace);
     	Photos = (EditText) getView().findViewById(R.id.FragmentPhotoshoot_EditTextPhotos);
     	Date = (EditText) getView().findViewById(R.id.FragmentPhotoshoot_EditTextDate);
     	Notes = (EditText) getView().findViewById(R.id.FragmentPhotoshoot_EditTextNotes);
     	Delete = (TextView) getView().findViewById(R.id.FragmentPhotoshoot_ButtonDelete);
     	Cancel = (TextView) getView().findViewById(R.id.FragmentPhotoshoot_ButtonCancel);
     	Save = (TextView) getView().findViewById(R.id.FragmentPhotoshoot_ButtonSave);
     	
     	photoshootTypes = getResources().getStringArray(R.array.photoshoot_type_values);
     	adapter = new ArrayAdapterSpinner(getActivity(), photoshootTypes, true);
     	
     	// Tapping a text field explicitly asks the input method to show the keyboard for that
     	// field.
     	Cameko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imm.showSoftInput(Cameko, 0);
            }
        });
     	
     	Place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imm.showSoftInput(Place, 0);	
            }
        });
     	
     	Photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imm.showSoftInput(Photos, 0);
            }
        });
     	
     	// The date field opens a picker instead of the keyboard.
     	Date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		showDatePicker();
            }
        });
     	
     	Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		deletePhotoshoot();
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
        		savePhotoshoot();
            }
        });
     	
     	Type.setAdapter(adapter);
     	
     	Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		    	// Stores the chosen position in the adapter's selected field, where the adapter
		    	// can read it.
		    	adapter.selected = i;
		    }

		    public void onNothingSelected(AdapterView<?> adapterView) {
		    	return;
		    }
		});
     	
     	// Runs last because it needs every view looked up above and the adapter set before
     	// setSelection.
     	setContent();
    }
	
	public void setContent(){
     	// Only existing records are loaded and can be deleted; a new record keeps the empty fields
     	// and Delete is hidden.
     	if (photoshoot.getId() > 0){
     		Delete.setVisibility(View.VISIBLE);
     		Cameko.setText(photoshoot.getCameko().trim());
     		// Type 3 selects position 2; savePhotoshoot adds the 1 back.
     		Type.setSelection(photoshoot.getType()-1);
     		Place.setText(photoshoot.getPlace().trim());
     		// Zero photos shows an empty field rather than "0".
     		Photos.setText(photoshoot.getPhotos() > 0 ? photoshoot.getPhotos() + "" : "");
     		
     		// The stored date is split on "/" into day, month and year in that order; fewer than
     		// three parts or non-numeric text throws.
     		String arrayDate[] = photoshoot.getDate().split("/");
     		DateComps.setDay(Integer.parseInt(arrayDate[0]));
     		DateComps.setMonth(Integer.parseInt(arrayDate[1]));
     		DateComps.setYear(Integer.parseInt(arrayDate[2]));
     		setDateOnEditText(DateComps, Date);
     		
     		Notes.setText(photoshoot.getNotes());
     	} else {
     		Delete.setVisibility(View.GONE);
     	}
	}
	
	// Sets the date format on EditView
 	private void setDateOnEditText(BasicDate DateComps, EditText editText){
 		// The calendar starts from the current time, so only the date changes; Calendar months are
 		// 0-based, so stored month 4 becomes index 3 before formatting as a medium date in the
 		// default locale.
 		Calendar calendar = Calendar.getInstance();
         calendar.set(Calendar.YEAR, DateComps.getYear());
         calendar.set(Calendar.MONTH, DateComps.getMonth() - 1);
         calendar.set(Calendar.DAY_OF_MONTH, DateComps.getDay());
         editText.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime()));
 	}
	
	// Shows DatePicker dialog
 	private void showDatePicker(){
    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// If any fragment already holds the DIALOG_L2 tag the tap does nothing, which stops a
		// second picker or confirmation from stacking; show() commits the transaction begun above.
		Fragment exist = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericDatePicker frgDatePicker = new DialogFragmentGenericDatePicker();
			frgDatePicker.setEditText(Date);
			frgDatePicker.setDate(DateComps);
			frgDatePicker.setDateFormat(DateFormat.MEDIUM);
			frgDatePicker.show(ft, DIALOG_L2);
    	}
 	}
	
	private void deletePhotoshoot() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog.setConstructInfo("", getResources().getString(R.string.photoshoot_delete_message),
					getResources().getString(R.string.delete), getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						// Confirmed: passes the static record to the delete task, refreshes the
						// list, closes this dialog and then the confirmation.
						public void onClick(DialogInterface dialog, int id) {
							// Delete Photoshoot
							mCommunicator.getDataSourcePhotoshootAsync().runDeletePhotoshoot().execute(photoshoot);
							mCommunicator.refreshCosListAfterUpdate();
							closeFragment();
							dialog.cancel();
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
	
	private void savePhotoshoot(){
		// The validator checks the fields in its constructor, so it must be created after the user
		// has finished editing.
		PhotoshootValidator pv = new PhotoshootValidator();
     	if (pv.getValidData()){
     		photoshoot.setCameko(Cameko.getText().toString().trim());
     		// Turns the 0-based spinner position back into the stored 1-based type.
     		photoshoot.setType(Type.getSelectedItemPosition() + 1);
     		photoshoot.setPlace(Place.getText().toString().trim());
     		
     		String textPhotos = Photos.getText().toString().trim();
     		// An empty photos field saves 0; text that parseInt cannot read, or a number past int
     		// range, throws NumberFormatException.
     		int intPhotos = 0;
     		if(textPhotos.length() > 0){
     			intPhotos = Integer.parseInt(textPhotos);
     		}
     		photoshoot.setPhotos(intPhotos);
     		
     		// The date is taken from DateComps, not parsed from the formatted text in the Date
     		// field.
     		photoshoot.setDate(DateComps.getDay(), DateComps.getMonth(), DateComps.getYear());
     		photoshoot.setNotes(Notes.getText().toString().trim());
     		
     		// Save Photoshoot
     		if (photoshoot.getId() > 0){
     			// Update Photoshoot
     			mCommunicator.getDataSourcePhotoshootAsync().runUpdatePhotoshoot().execute(photoshoot);
     		} else {
     			// Create New Photoshoot
     			mCommunicator.getDataSourcePhotoshootAsync().runCreatePhotoshoot().execute(photoshoot);
     		}
     		
     		// Runs for both create and update, right after the task is started.
     		mCommunicator.refreshCosListAfterUpdate();
     		
     		closeFragment();
     		
     		// Compares the saved cameko with a resource string and shows its extra toast only on
     		// an exact match.
     		if(new String(photoshoot.getCameko()).equals(getResources().getString(R.string.special_photographer))) {
            	Toast.makeText(getActivity(), getResources().getString(R.string.special_photographer_text), Toast.LENGTH_SHORT).show();
     		}
     	} else {
     		// Invalid data leaves the dialog open and shows the message of the first failing
     		// check.
     		Toast.makeText(getActivity(), pv.getMessage(), Toast.LENGTH_SHORT).show();
     	}
	}
	
	// Closes the DialogFragment
 	private void closeFragment(){
 		// Close virtual keyboard if open
 		imm.hideSoftInputFromWindow(Cameko.getWindowToken(), 0);
 		
 		// The keyboard is hidden first, using a field's window token, while this dialog's window
 		// still exists.
 		this.dismiss();
 	}
	
	// Validates user data
    private class PhotoshootValidator{
    	/**
    	 * Both fields are set once in the constructor; message is "Ok" when the data is valid.
    	 */
    	boolean validData;
    	String message;
    	
    	private PhotoshootValidator(){
    		// Checks run in the order cameko, place, date and stop at the first empty one; trim
    		// makes a whitespace-only entry count as empty.
    		if (Cameko.getText().toString().trim().isEmpty()){
     			validData = false;
     			message = getResources().getString(R.string.photoshoot_cameko_error);
     		} else if (Place.getText().toString().trim().isEmpty()){
     			validData = false;
     			message = getResources().getString(R.string.photoshoot_place_error);
     		} else if (Date.getText().toString().trim().isEmpty()){
     			validData = false;
     			message = getResources().getString(R.string.photoshoot_date_error);
     		} else {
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
