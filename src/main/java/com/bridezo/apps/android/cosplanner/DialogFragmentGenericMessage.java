/*
 * Builds an AlertDialog from the texts and listeners that the caller passes through
 * setConstructInfo before showing it. The dialog has an optional bold custom title, a centered
 * message view, and positive and negative buttons. The instance is retained across configuration
 * changes so these fields survive activity recreation, and onDestroyView keeps the retained dialog
 * from being dismissed when its view is torn down. What the buttons do lies entirely in the
 * supplied listeners.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.TextView;

public class DialogFragmentGenericMessage extends DialogFragment {

	//====================
	//--------------------
	//    CONSTRUCTOR
	//--------------------
	//====================	
	
	public DialogFragmentGenericMessage(){
	}
	
	//====================
	//--------------------
	//  FRAGMENT METHODS
	//--------------------
	//====================	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView(){
	    // The dismiss message is cleared only for a retained instance with a live dialog, so
	    // destroying the view on rotation does not send the dismiss and close the dialog.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setDismissMessage(null);
	    super.onDestroyView();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(textPositiveButton, methodPositiveButton);
        builder.setNegativeButton(textNegativeButton, methodNegativeButton);
       
        // In the title branch, the title is a centered, bold TextView of size 20 that is set as a
        // custom title.
        if (titleText != ""){
		    TextView tv = new TextView(getActivity());
		    tv.setText(titleText);
		    tv.setPadding(10, 10, 10, 10);
		    tv.setGravity(Gravity.CENTER);
		    tv.setTypeface(null, Typeface.BOLD);
		    tv.setTextSize(20);
		    builder.setCustomTitle(tv);
        }
        
	    TextView message = new TextView(getActivity());
	    message.setText(messageText);
	    message.setPadding(10, 10, 10, 10);
	    message.setGravity(Gravity.CENTER);
	    // The message is bold at size 18 when it stands in for the title, and plain at size 16
	    // when it sits below a title.
	    if (titleText == ""){
	        message.setTypeface(null, Typeface.BOLD);
	        message.setTextSize(18);
	    }
	    else{
	    	message.setTextSize(16);
	    }
	    builder.setView(message);
        return builder.create();
    }
	
	//====================
	//--------------------
	//  PRIVATE METHODS
	//--------------------
	//====================
	
	private String titleText ;
	private String messageText ;
	private String textPositiveButton ;
	private String textNegativeButton ;
	private DialogInterface.OnClickListener methodPositiveButton ;
	private DialogInterface.OnClickListener methodNegativeButton ;
	
	//====================
	//--------------------
	//  PUBLIC METHODS
	//--------------------
	//====================
	
	public void setConstructInfo(String title, String message,
								 String pos, String neg,
								 DialogInterface.OnClickListener mpb,
								 DialogInterface.OnClickListener mnb){		
	    titleText = title;
	    messageText = message;
	    textPositiveButton = pos;
	    textNegativeButton = neg;
	    methodPositiveButton = mpb;
	    methodNegativeButton = mnb;
	}
}
