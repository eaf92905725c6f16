/*
 * Edits the notes of the static cos in a dialog. When the activity is created, the existing notes
 * are loaded into the text field. Save checks that the trimmed text is not empty, writes it into
 * cos, runs the async notes update through the host activity's data source and asks the activity
 * to refresh the details. Delete first opens a confirmation dialog and then does the same with
 * empty notes. Save, Delete and Cancel all end in closeFragment, which hides the keyboard before
 * dismissing. The host must implement InterfaceCommunicator, and cos must be assigned before the
 * dialog is shown because setContent reads it.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.objects.Cos;

public class DialogFragmentCosNotes extends DialogFragment {
	
    /**
     * Host activity, set in onAttach and cleared in onDetach; save and delete reach the database
     * and the details screen only through it.
     */
    private InterfaceCommunicator mCommunicator;
    /**
     * Keyboard service, fetched in onCreateView; it shows the keyboard when the notes field is
     * tapped and hides it in closeFragment.
     */
    private InputMethodManager imm;
    
    private TextView Delete;
    private TextView Cancel;
    private TextView Save;
    private EditText Notes;
 
    /**
     * Tag shared by second-level dialogs opened over this one; deleteCosNotes looks it up so a
     * second tap cannot stack another confirmation.
     */
    private static final String DIALOG_L2 = "DialogFragmentLevel2";
    
    /**
     * Static, so it is assigned from outside before the dialog is shown and is shared by every
     * instance; save and delete both change this object before passing it to the update.
     */
    public static Cos cos;
    
    /**
     * Implement a communicator interface
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, when the dialog attaches,
            // with a message naming the activity, rather than later on a button tap.
            mCommunicator = (InterfaceCommunicator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InterfaceCommunicator functions");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCommunicator = null;
    }
    
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imm = (InputMethodManager) getDialog().getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View view = inflater.inflate(R.layout.dialog_fragment_cos_notes, container);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here, once the layout exists, and the listeners below call methods
		// that use these fields.
		Notes = (EditText) getView().findViewById(R.id.FragmentCosNotes_EditText);
		Delete = (TextView) getView().findViewById(R.id.FragmentCosNotes_ButtonDelete);
		Cancel = (TextView) getView().findViewById(R.id.FragmentCosNotes_ButtonCancel);
		Save = (TextView) getView().findViewById(R.id.FragmentCosNotes_ButtonSave);
	
		// Show keyboard on notes click
		Notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.showSoftInput(Notes,0);
			}
		});

		// Add listeners for buttons
		Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCosNotes();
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
				saveCosNotes();
			}
		});
		
	    // Set content on fields
	 	setContent();
	}
	
	/**
	 * Set content on fields
	 */
	public void setContent() {
		
		// Notes
	    if(String.valueOf(cos.getNotes())!= "") {
	    	Notes.setText(cos.getNotes());
	    }
	}
	
	/**
	 * Delete notes from DB
	 */
	private void deleteCosNotes() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft= fm.beginTransaction();

        // Look if DialogFragment generic message exist
        Fragment exist=fm.findFragmentByTag(DIALOG_L2);
        // Only one dialog with the shared tag may be open; if one is already showing, the tap does
        // nothing.
        if (exist == null){
        	DialogFragmentGenericMessage frgDialog= new DialogFragmentGenericMessage();
        	frgDialog.setConstructInfo("", getResources().getString(R.string.cos_notes_delete_message), getResources().getString(R.string.delete), getResources().getString(R.string.cancel)
	        , new DialogInterface.OnClickListener() {
        		// Delete confirmed
		        public void onClick(DialogInterface dialog, int id) {
		        	// Reset info
		        	cos.setNotes("");
		        	
		        	// Update DB
		        	mCommunicator.getDataSourceCosAsync()
					.runUpdateNotes()
					.execute(cos);

					// Refresh data
			        mCommunicator.refreshCosDetails(cos);
			        
					// The confirmation is cancelled and then this dialog is closed, so neither
					// stays over the details screen.
					dialog.cancel();
			        closeFragment();
		        }
			  }
		    , new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					  dialog.cancel();
					}
		    });
	        
        	// Show frgDialog
        	frgDialog.show(ft, DIALOG_L2);	
        }
	}
	
	/**
	 * Validate and save information into DB
	 */
	private void saveCosNotes() {
		// Validation runs in the constructor and reads the field at this moment; for example "  "
		// trims to empty and fails, so notes can be emptied only through Delete.
		CosValidator cv= new CosValidator();
		
        // Correct fields
        if (cv.getValidData()) {        	
        	// Update
        	cos.setNotes(Notes.getText().toString().trim());
		    
        	// Update notes in DB
        	mCommunicator.getDataSourceCosAsync()
				.runUpdateNotes()
				.execute(cos);

			// Refresh data
	        mCommunicator.refreshCosDetails(cos);
        	
	        // Close this fragment
	        closeFragment();

        } else {
        	// Show error message
    		Toast toast = Toast.makeText(getActivity(), cv.getMessage(), Toast.LENGTH_SHORT);
            // On failure, cos and the database are left untouched and the dialog stays open for
            // another try.
            toast.show();
        }
	}
    
	/**
	 * Close this fragment
	 */
	private void closeFragment() {
		// The keyboard is hidden with the notes field's window token before dismiss removes that
		// window.
		imm.hideSoftInputFromWindow(Notes.getWindowToken(), 0);
		dismiss();
	}
	
    /**
     * Validator class for field verification
     * also returns a message with error
     */
    private class CosValidator {
    	boolean validData;
    	String message;

    	private CosValidator(){
        	// Both fields are set on each branch, so the getters always return a complete result.
        	if(Notes.getText().toString().trim().isEmpty()){
        		validData=false;
        		message=getResources().getString(R.string.cos_notes_error);
        	}else{
            	validData= true;
            	message= "Ok";
        	}
    	}
    	
    	private boolean getValidData(){return validData;}
    	private String getMessage(){return message;}
    }
}
