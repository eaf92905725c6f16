package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Progress dialog with a title and a subtitle. The texts may be set before show(); while it shows,
 * refreshTitle and refreshSubtitle put the texts set since then on screen.
 */
public class DialogFragmentGenericLoading extends DialogFragment {

	public DialogFragmentGenericLoading(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    // Retained so the texts, which are not saved in the bundle, survive rotation.
	    setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView(){
	    // Keeps the retained dialog from being dismissed when rotation destroys its view.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setDismissMessage(null);
	    super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_generic_loading, container, false);
		title = (TextView) view.findViewById(R.id.FragmentGenericLoading_Title);
		subtitle = (TextView) view.findViewById(R.id.FragmentGenericLoading_Subtitle);
		// The views are new after each recreation, so the stored texts are put back here. Texts
		// set before show() first appear at this point.
		refreshTitle();
		refreshSubtitle();
		return view;
	}
	
	private TextView title;
	private TextView subtitle;
	private String titleString;
	private String subtitleString;
	
	/**
	 * This only stores the text. refreshTitle puts it on screen while the dialog shows.
	 */
	public void setTitleString(String s) {
		titleString = s;
	}
	
	public void setSubtitleString(String s) {
		subtitleString = s;
	}
	
	public void refreshTitle() {
		// The view is null before onCreateView. A refresh before show() does nothing, and the text
		// waits for onCreateView.
		if (title != null)
			title.setText(titleString);
	}
	
	public void refreshSubtitle() {
		if (subtitle != null)
			subtitle.setText(subtitleString);
	}
	
	/**
	 * Returns the stored text. It can differ from the one on screen until refreshTitle runs.
	 */
	public String getCurrentTitle() {
		return titleString;
	}
	
	public String getCurrentSubtitle() {
		return subtitleString;
	}
}
