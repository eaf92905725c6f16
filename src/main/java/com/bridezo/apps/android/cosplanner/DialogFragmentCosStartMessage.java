/*
 * Shows a message dialog after a cos is started, with a single Accept button that dismisses it.
 */
package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogFragmentCosStartMessage extends DialogFragment {

    private TextView Accept;

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
		return inflater.inflate(R.layout.dialog_fragment_cos_start_message, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Accept = (TextView) getView().findViewById(R.id.FragmentCosStartMessage_ButtonAccept);

		Accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();	
			}
		});
	}
	
	@Override
	public void onResume() {
	    // onResume and onPause only defer to the superclass and add no behaviour.
	    super.onResume();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	/**
	 * Close this fragment
	 */
	private void closeFragment() {
		// Accept only dismisses; nothing is written or returned to the caller.
		dismiss();
	}

}
