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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPhotoNotes;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncProgressNotes;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncReferenceNotes;

/**
 * Dialog for editing or deleting the notes of one image; the host activity must implement
 * ImageNotesInterface or attaching fails with a ClassCastException.
 */
public class DialogFragmentImageNotes extends DialogFragment {

	private static final String DIALOG_L2 = "DialogFragmentLevel2";
	
	//Parent activity responsible of receiving events of this fragment below
	public interface ImageNotesInterface {
		void onNotesSaved(String strNotes);
		FragmentAsyncReferenceNotes getDataSourceReferenceAsync();
		FragmentAsyncProgressNotes getDataSourceProgressAsync();
		FragmentAsyncPhotoNotes getDataSourcePhotoAsync();
	}
		
	//Identifies the type of image: 1-Reference, 2-Progress, 3-Photo
	public static int imageType = 0;	
	//Identifies the class instance associated with the current image being displayed
	public static long imageId = 0;		
	//Notes of the current image being displayed
	public static String notes;	
	
	private InputMethodManager imm;
	private ImageNotesInterface mListener;
	
	//Components
	private EditText Notes;
	private TextView Cancel;
	private TextView Delete;
	private TextView Save;

	
	@Override
    public void onAttach(Activity activity) {
        // The cast ties this dialog to activities implementing ImageNotesInterface; the listener
        // is cleared again in onDetach.
        mListener = (ImageNotesInterface) activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the delete confirmation's listener, which belongs to this instance, finds
        // the listener of the new activity after a rotation.
        setRetainInstance(true);
    }
    
    @Override
    public void onDestroyView() {
        // Keeps the retained dialog from being dismissed when its view is destroyed on rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {		
		// Saving the static fields lets a recreated dialog restore which image it was editing even
		// if the statics were reset.
		if(outState != null) {
			//Saves param
			outState.putInt("keyImageNotesType", imageType);
			outState.putLong("keyImageNotesId", imageId);
			outState.putString("keyImageNotes", notes);
		}
        super.onSaveInstanceState(outState);        
    }
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//Creates the input method manager
    	imm = (InputMethodManager) this.getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	//Inflates the layout of the fragment
    	View view = inflater.inflate(R.layout.dialog_fragment_image_notes, container);            
    	return view;    	
    }
    
    @Override
    public void onActivityCreated(Bundle state) {
    	super.onActivityCreated(state);
    	    	
    	// Restored values overwrite the statics only on recreation; on first creation the statics
    	// set by the caller are used as they are.
    	if(state!=null) {
    		imageType = state.getInt("keyImageNotesType");
    		imageId = state.getLong("keyImageNotesId");
    		notes = state.getString("keyImageNotes");
		}
    	    	
    	//Connects to components
    	Notes = (EditText)this.getView().findViewById(R.id.FragmentImageNotes_EditText);
		Delete = (TextView)this.getView().findViewById(R.id.FragmentImageNotes_ButtonDelete);
		Cancel = (TextView)this.getView().findViewById(R.id.FragmentImageNotes_ButtonCancel);    	
		Save = (TextView)this.getView().findViewById(R.id.FragmentImageNotes_ButtonSave);
    	
    	//Defines events
		Notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				//Forces the keyboard to be displayed even if the user clicked it before
				imm.showSoftInput(Notes, 0);
			}
		});	
		    	
		Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				deleteImageNotes();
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
				saveImageNotes();
			}
		});
		
		//Sets content
		setContent(); 	 
    }
    
    //////////////////////////////////////////////////////////////////////
    //Support methods
    //////////////////////////////////////////////////////////////////////
    
    public void setContent() {
		// This compares references, not text, so only the same empty-string instance is skipped; a
		// null note reaches setText as null.
		if(notes!="") { Notes.setText(notes); }
    }
    
    private void deleteImageNotes() {
    	//Verifies if fragment already exists 
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// The tag check stops a second confirmation dialog from stacking when Delete is tapped
		// twice.
		Fragment exist = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if(exist==null) { 
			//Shows a dialog to the user to verify its choice
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog.setConstructInfo(
				"",
				this.getResources().getString(R.string.image_notes_delete),
				this.getResources().getString(R.string.delete),
				this.getResources().getString(R.string.cancel),			
				new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(final DialogInterface dialog, int id) {
			            //Confirms
			        	//Saves changes to database
						switch(imageType) {
							case 1:
								//Reference
								mListener.getDataSourceReferenceAsync()
									.runUpdateNotes(null)
									.execute(imageId);
								break;
								
							case 2:
								//Progress
								mListener.getDataSourceProgressAsync()
									.runUpdateNotes(null)
									.execute(imageId);
								break;
								
							case 3:
								//Photo
								mListener.getDataSourcePhotoAsync()
									.runUpdateNotes(null)
									.execute(imageId);
								break;
								
							default:
								break;
						}
						//Notifies the parent activity that the notes changed
						mListener.onNotesSaved("");
						// The confirmation dialog is closed first, then this notes dialog, so
						// neither remains on screen.
						dialog.cancel();
			        	//Closes parent fragment
						closeFragment();
			        }
			    },
			    new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(final DialogInterface dialog, int id) {
			            //Cancels
			        	dialog.cancel();
			        }
			    });
			frgDialog.show(ft, DIALOG_L2);
		}
    }
    
    
    private void saveImageNotes() {
    	//Validates data
    	NotesValidator nv = new NotesValidator(); 
    	// Empty or whitespace-only notes are rejected; clearing notes goes through Delete instead.
    	if(nv.getValidData()) {
    		//Saves changes to database
    		switch(imageType) {
    			case 1:
    				//Reference
    				mListener.getDataSourceReferenceAsync()
    					.runUpdateNotes(Notes.getText().toString().trim())
    					.execute(imageId);
    				break;
    				
    			case 2:
    				//Progress
    				mListener.getDataSourceProgressAsync()
    					.runUpdateNotes(Notes.getText().toString().trim())
    					.execute(imageId);
    				break;
    				
    			case 3:
    				//Photo
    				mListener.getDataSourcePhotoAsync()
    					.runUpdateNotes(Notes.getText().toString().trim())
    					.execute(imageId);
    				break;
    				
    			default:
    				break;
    		}
    		//Notifies the parent activity that the notes changed
    		mListener.onNotesSaved(Notes.getText().toString().trim());
        	//Closes fragment
			closeFragment();
    	}
    	else { Toast.makeText(getActivity(), nv.getMessage(), Toast.LENGTH_SHORT).show(); }
    }
    
    private void closeFragment() {
		//Removes the input method manager
		imm.hideSoftInputFromWindow(Notes.getWindowToken(), 0);
		//Closes the dialog
		this .dismiss();
	}
    
    //Class that manages the validation of the data entered by the user
    private class NotesValidator {
    	boolean validData;
    	String message;
    	
    	/**
    	 * Reads the current field text at construction, so a new validator is needed for each
    	 * attempt.
    	 */
    	private NotesValidator() {    		
    		//NOTE: Notes can't be empty
    		if(Notes.getText().toString().trim().isEmpty()) { 
    			this.validData = false;
    			this.message = getResources().getString(R.string.image_notes_error); 
    		}
    		else {
    			this.validData = true;
    			this.message = "Ok";
    		}
    	}	
    	private boolean getValidData() { return this.validData; }
    	private String getMessage() { return this.message; }
    }
    
}
