/*
 * Shows a dialog whose layout is inflated in onCreateView; once that view exists,
 * onActivityCreated wires its OK control to dismiss the dialog.
 */
package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogFragmentMenuAbout extends DialogFragment {
	
	private TextView ButtonOk;
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//Inflates the layout of the fragment
    	View view = inflater.inflate(R.layout.dialog_fragment_menu_about, container, false);            
    	return view;    	
    }
    
    @Override
    public void onActivityCreated(Bundle state) {
    	// The view lookups below depend on getView() being set, which holds because onCreateView
    	// has already returned the inflated layout.
    	super.onActivityCreated(state);
    	
    	//Connects to components
    	ButtonOk = (TextView)this.getView().findViewById(R.id.FragmentMenuAbout_ButtonOk);
    	    			
		//Defines events
    	ButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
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
	
	private void closeFragment() {
	    //Removes the fragment
		this .dismiss();
	}
	
}
