package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Alert with a title, a message and an OK button that closes it. setTitleAndMessage must be
 * called before show().
 */
public class DialogFragmentGenericAlert extends DialogFragment {

	public DialogFragmentGenericAlert(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    // Retained so the texts, which are not saved in the bundle, survive rotation.
	    setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView(){
	    // Without this, tearing down the view on rotation sends the retained dialog's dismiss
	    // message, and the dialog closes instead of coming back.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setDismissMessage(null);
	    super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The texts come from setTitleAndMessage. If it was never called they are null, and the
		// views show nothing.
		View view = inflater.inflate(R.layout.dialog_fragment_generic_alert, container, false);
		((TextView) view.findViewById(R.id.FragmentGenericAlert_Title)).setText(titleText);
		((TextView) view.findViewById(R.id.FragmentGenericAlert_Message)).setText(messageText);
		view.findViewById(R.id.FragmentGenericAlert_ButtonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
	
	private String titleText;
	private String messageText;
	
	/**
	 * This only stores the texts, which reach the screen at the next onCreateView. Calling it
	 * while the dialog shows changes nothing visible.
	 */
	public void setTitleAndMessage(String title, String message) {
		titleText = title;
		messageText = message;
	}
}
