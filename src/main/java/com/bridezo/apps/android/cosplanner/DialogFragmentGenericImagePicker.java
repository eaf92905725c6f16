/*
 * Shows a three-button chooser in which the Camera and My Photos actions are click listeners that
 * the caller supplies through setConstructInfo, while Cancel only dismisses. The listeners must be
 * set before the view is built, because onActivityCreated reads them once, and a null listener
 * leaves its button without a click handler. The instance is retained across configuration
 * changes, so the listeners held in its fields persist when the activity is recreated.
 */
package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogFragmentGenericImagePicker extends DialogFragment {

	//====================
	//--------------------
	//    CONSTRUCTOR
	//--------------------
	//====================	
	
	public DialogFragmentGenericImagePicker(){
	}
	
	//====================
	//--------------------
	//  FRAGMENT METHODS
	//--------------------
	//====================

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retaining the instance keeps the listener fields, which are not written to any Bundle,
	    // when the host activity is recreated.
	    setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_generic_image_picker, container);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    
	    {   //INICIALIZE OBJECTS
	    	Camera = (TextView)getView().findViewById(R.id.FragmentGenericImagePicker_ButtonCamera);
	    	Photos = (TextView)getView().findViewById(R.id.FragmentGenericImagePicker_ButtonMyPhotos);
	    	Cancel = (TextView)getView().findViewById(R.id.FragmentGenericImagePicker_ButtonCancel);
	    }
	    
	    {   //OBJECTS CONFIG
	    	if (methodCameraButton != null)
	    		Camera.setOnClickListener(methodCameraButton);
	    	
	    	if (methodPhotosButton != null)
	    		Photos.setOnClickListener(methodPhotosButton);

		    Cancel.setOnClickListener(new View.OnClickListener() {
		    	@Override
		        public void onClick(View v) {
		        	closeFragment();
		        }
		    });			
		}
	}
	
	//====================
	//--------------------
	//  PRIVATE METHODS
	//--------------------
	//====================

	private TextView Camera;
	private TextView Photos;
	private TextView Cancel;
	private View.OnClickListener methodCameraButton ;
	private View.OnClickListener methodPhotosButton;
	
	private void closeFragment() {
	    dismiss();
	}
	
	//====================
	//--------------------
	//  PUBLIC METHODS
	//--------------------
	//====================
	
	public void setConstructInfo(
			View.OnClickListener mCameraButton, View.OnClickListener mPhotossButton) {
		// These listeners are read only in onActivityCreated, so calling this after the view is
		// built does not change the buttons.
		methodCameraButton = mCameraButton;
		methodPhotosButton = mPhotossButton;
	}	
}
