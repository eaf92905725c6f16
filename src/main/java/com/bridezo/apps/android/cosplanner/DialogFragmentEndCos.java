/*
 * Lets the user pick an end date for the shared static cos, rejects a date that falls before the
 * cos start date, and stores an accepted date through the host's async finalize task. The host
 * activity must implement InterfaceCommunicator, which onAttach casts and checks. On success this
 * dialog dismisses itself and opens a titleless DialogFragmentEndCosMessage confirmation. On a
 * rejected date it shows a toast and stays open so the user can pick again.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.objects.Cos;

import java.util.Calendar;

public class DialogFragmentEndCos extends DialogFragment {

	//====================
	//--------------------
	//    CONSTRUCTOR
	//--------------------
	//====================	
	
	public DialogFragmentEndCos(){
	}
	
	//====================
	//--------------------
	//  INTERFACE   COM 
	//--------------------
	//====================
	
	private InterfaceCommunicator mCommunicator;  //This is the listener
	
	@Override
	public void onAttach(Activity activity) {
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
	
	public static Cos cos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without being attached to the container; the returned view becomes
		// the dialog's content.
		View view = inflater.inflate(R.layout.dialog_fragment_end_cos, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    {   //INICIALIZE OBJECTS
	    	Cancel = (TextView) getView().findViewById(R.id.FragmentEndCos_ButtonCancel);
	    	Save = (TextView) getView().findViewById(R.id.FragmentEndCos_ButtonSave);
	    	EndDate = (DatePicker) getView().findViewById(R.id.FragmentEndCos_DatePicker);
	    }
	    
	    {   //OBJECTS CONFIG
	    	Save.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					endCos();
				}	    		
	    	});
			
	    	Cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					closeFragment();
				}
	    	});
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	//====================
	//--------------------
	//  PRIVATE METHODS
	//--------------------
	//====================	
	
    private TextView  Cancel;
 	private TextView  Save;
	private DatePicker EndDate;
	
	private void endCos(){
		int day = EndDate.getDayOfMonth();
		int month = EndDate.getMonth();
		int year = EndDate.getYear();
		// cal takes the picked year, month and day but keeps the current time of day from
		// getInstance, and it is then compared with the start date through before and equals; a
		// start date after it takes the toast branch.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		if (cos.getInitDate().before(cal) || cos.getInitDate().equals(cal)){
			// DatePicker months count from 0, so one is added for setEndDate. Picking the third
			// month gives getMonth() 2 and stores month 3.
			cos.setEndDate(day, month + 1, year);
			mCommunicator.getDataSourceCosAsync().runFinalizeCos().execute(cos);
	        closeFragment();
	        
	        // The confirmation is shown with the activity's support fragment manager under its own
	        // tag, after dismiss has already been requested for this dialog.
	        FragmentManager fm = getActivity().getSupportFragmentManager();
	        DialogFragmentEndCosMessage dialogEndCosMessage = new DialogFragmentEndCosMessage();
	        dialogEndCosMessage.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	        dialogEndCosMessage.show(fm, "fragment_end_cos_message");
		}
		else{
		    Toast.makeText(getActivity(), getResources().getString(R.string.end_cos_date_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void closeFragment() {
		dismiss();
	}	
}
