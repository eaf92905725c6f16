/*
 * Shows a dialog where the user names a new element and picks whether it is bought or made, then
 * writes those values into the shared static element and passes it to the host activity's
 * asynchronous create task. The host must implement InterfaceCommunicator, which onAttach checks.
 * The caller must set element before Save is pressed, because createElement fills that object
 * rather than making a new one. Save on success and Cancel both end in closeFragment, which hides
 * the keyboard and then dismisses.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.objects.Element;

public class DialogFragmentElementNew extends DialogFragment {

	//====================
	//--------------------
	//    CONSTRUCTOR
	//--------------------
	//====================	
	
	public DialogFragmentElementNew(){
	}
	
	//====================
	//--------------------
	//  INTERFACE   COM 
	//--------------------
	//====================
	
	private InterfaceCommunicator mCommunicator;  //This is the listener
	
	/**
	 * Casting the host here makes an activity without InterfaceCommunicator fail as soon as the
	 * dialog attaches, with a message naming the activity, rather than at the first save.
	 */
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
	   
	public static Element element;
	private InputMethodManager imm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The input method manager is taken from the dialog's context, so the fragment must be
		// showing as a dialog here; it is kept for showing and hiding the keyboard on the name
		// field.
		imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = inflater.inflate(R.layout.dialog_fragment_element_new, container);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    {   //INICIALIZE OBJECTS
	    	RadioBuy = (RadioButton) getView().findViewById(R.id.FragmentElementNew_TypeRadio_Buy);
	    	Name = (EditText) getView().findViewById(R.id.FragmentElementNew_NameEditText);
	    	Cancel = (TextView) getView().findViewById(R.id.FragmentElementNew_ButtonCancel);
	    	Save = (TextView) getView().findViewById(R.id.FragmentElementNew_ButtonSave);
	    }
	    
	    {   //DEFAULT CONFIG
	    	// Buy is selected by default, so a dialog saved without touching the radio buttons
	    	// stores type 1.
	    	RadioBuy.setChecked(true);
	    }
	    
		{   //OBJECTS CONFIG
	    	Name.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					imm.showSoftInput(Name, 0);
				}
			});
	    	
	    	Save.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					createElement();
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
	
	private RadioButton RadioBuy;
	private EditText Name;
	private TextView Save;
	private TextView Cancel;
	
	private void createElement(){		
		String valueName = Name.getText().toString().trim();
		// The name is trimmed before the length check, so a name made only of spaces counts as
		// empty and shows the error toast instead of saving.
		if (valueName.length() > 0) {
			// 1 = buy, 2 = do
			int valueType = RadioBuy.isChecked() ? 1 : 2;
			element.setType(valueType);
	        element.setName(valueName);

	        // Creation is started through the host's async element data source, then the host is
	        // asked to refresh its list, and only then does the dialog close.
	        mCommunicator.getDataSourceElementAsync().runCreateElement().execute(element);
	        mCommunicator.refreshCosListAfterUpdate();
	        closeFragment();
		}
	    else{
	    	Toast.makeText(getActivity(), getResources().getString(R.string.element_name_error), Toast.LENGTH_SHORT).show();
	    }
	}
	
	private void closeFragment() {
		// The keyboard is hidden with the name field's window token before dismiss, while the
		// field is still attached to its window.
		imm.hideSoftInputFromWindow(Name.getWindowToken(), 0);
		dismiss();
	}
}
