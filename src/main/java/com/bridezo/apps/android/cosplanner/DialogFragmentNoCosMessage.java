/*
 * Shows a fixed message dialog whose only control, the accept text view, dismisses it. The click
 * listener is attached in onActivityCreated because getView() returns the inflated layout only
 * after onCreateView has run.
 */
package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogFragmentNoCosMessage  extends DialogFragment {
	private TextView Accept;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false keeps the layout detached, so the dialog fragment adds it to its window
		// itself.
		return inflater.inflate(R.layout.dialog_fragment_no_cos_message, container, false);
    }
    
    @Override
 	public void onActivityCreated(Bundle savedInstanceState) {
     	super.onActivityCreated(savedInstanceState);
     	
     	Accept = (TextView) getView().findViewById(R.id.FragmentNoCosMessage_ButtonAccept);
     	Accept.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				closeFragment();
 			}
      	});
    }
	
	@Override
 	public void onResume() {
     	super.onResume();
    }
	
	@Override
 	public void onPause() {
     	super.onPause();
    }
	
	private void closeFragment(){
		this.dismiss();
	}
}
