/*
 * Shows a fixed confirmation layout whose single Accept button only dismisses the dialog; the
 * end-cos dialog opens it after a new end date has been sent for saving.
 */
package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogFragmentEndCosMessage extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without being attached to the container; the dialog hosts the
		// returned view.
		View view = inflater.inflate(R.layout.dialog_fragment_end_cos_message, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    {   //INICIALIZE OBJECTS
	    	Accept = (TextView) getView().findViewById(R.id.FragmentEndCosMessage_ButtonAccept);
	    }
	    
	    {   //OBJECTS CONFIG
			// Accept saves or changes nothing, because the data was already handed to the finalize
			// task before this dialog opened.
			Accept.setOnClickListener(new View.OnClickListener(){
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
	
	private TextView Accept;
	
	private void closeFragment() {
		dismiss();
	}	
}
