/*
 * Starts a cos from a dialog that collects a start date, an optional due date and a budget. Each
 * date field opens a date picker under the shared tag and hands it the EditText and a BasicDate;
 * startCos later reads those same BasicDate objects. On Start, the validator checks the dates. If
 * they pass, cos gets its dates and budget, the async start task runs through the host activity's
 * data source, this dialog closes and a separate start message dialog appears. If they fail, only
 * a toast is shown. The host must implement InterfaceCommunicator, and cos must be set before
 * Start is tapped.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.utils.BasicDate;
import com.bridezo.apps.android.cosplanner.utils.DecimalDigitsInputFilter;

import java.util.Calendar;

public class DialogFragmentCosStart extends DialogFragment {

    /**
     * Host activity, cast without a check in onAttach, so a host that does not implement the
     * interface throws ClassCastException when the dialog attaches.
     */
    private InterfaceCommunicator mCommunicator;
    private InputMethodManager imm;
    
    private EditText InitDate;
    private EditText DueDate;
    private EditText Budget;
    private TextView Cancel;
    private TextView Start;
    /**
     * Date parts behind the two date fields; they are handed to the picker and then read by the
     * validator and by startCos.
     */
    private BasicDate InitDateComps;
    private BasicDate DueDateComps;
 
    /**
     * Shared tag for the picker dialogs; both date fields check it, so only one picker can be open
     * at a time.
     */
    private static final String DIALOG_L2 = "DialogFragmentLevel2";
    
    /**
     * Static cos to start, assigned from outside before Start is tapped and updated in place by
     * startCos.
     */
    public static Cos cos;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCommunicator = null;
    }
    
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
                
        // Init InputMethodManager to work with keyboard
     	imm = (InputMethodManager) getDialog().getContext()
     			.getSystemService(Context.INPUT_METHOD_SERVICE);
        
	    // Inflate the layout for this fragment
		return inflater.inflate(R.layout.dialog_fragment_cos_start, container);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A new pair of objects is made each time the activity is created, so these fields carry
		// no earlier picks over.
		InitDateComps = new BasicDate();
		DueDateComps = new BasicDate();
		InitDate = (EditText) getView().findViewById(R.id.FragmentCosStart_EditTextInitDate);
		DueDate = (EditText) getView().findViewById(R.id.FragmentCosStart_EditTextDueDate);
		Budget = (EditText) getView().findViewById(R.id.FragmentCosStart_EditTextBudget);
		Cancel = (TextView) getView().findViewById(R.id.FragmentCosStart_ButtonCancel);
		Start = (TextView) getView().findViewById(R.id.FragmentCosStart_ButtonOk);
		
		// Set decimal digits filter on budget
		Budget.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(10, 2)});
		
		// Add listeners for text Date
		InitDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInitDatePicker();
			}
		});
		DueDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDueDatePicker();
			}
		});
		
		// Show keyboard on Budget click
		Budget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.showSoftInput(Budget, 0);
			}
		});

		// Add listeners for buttons
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
		Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCos();
			}
		});
	}
	
	/**
	 * Show date picker for initial date
	 */
    private void showInitDatePicker() {
    	FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft= fm.beginTransaction();
        
        // Look if DialogFragment exist
        Fragment exist=fm.findFragmentByTag(DIALOG_L2);
        // Nothing opens if a picker or another dialog with the shared tag is already showing.
        if (exist == null){
        	DialogFragmentGenericDatePicker frgDatePicker= new DialogFragmentGenericDatePicker();
        	
            // Set editText on frgDatePicker
            frgDatePicker.setEditText(InitDate);
            
            // Send current date to frgDatePicker
            frgDatePicker.setDate(InitDateComps);
            
	        // Show frgDatePicker
            frgDatePicker.show(ft, DIALOG_L2);	
        }
    }
    
    /**
	 * Show date picker for due date
	 */
    private void showDueDatePicker() {
    	FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft= fm.beginTransaction();
        
        // Look if DialogFragment exist
        Fragment exist=fm.findFragmentByTag(DIALOG_L2);
        if (exist == null){
        	// Same as showInitDatePicker except for the clear button, which lets the due date be
        	// emptied; startCos stores an empty due date as null.
        	DialogFragmentGenericDatePicker frgDatePicker= new DialogFragmentGenericDatePicker();
        	
            // Set editText on frgDatePicker
            frgDatePicker.setEditText(DueDate);
            
            // Send current date to frgDatePicker
            frgDatePicker.setDate(DueDateComps);
            
            // Enable clear button
            frgDatePicker.displayClearButton(true);
            
	        // Show frgDatePicker
            frgDatePicker.show(ft, DIALOG_L2);	
        }
    }
	
	/**
	 * Start the Cos
	 */
	private void startCos() {
		// The validator reads the fields when it is constructed, so it checks the values at the
		// moment Start is tapped.
		CosValidator cv= new CosValidator();
		
        // Correct fields
        if (cv.getValidData()) {        	
        	// Update all fields in cos
        	cos.setInitDate(InitDateComps.getDay(), InitDateComps.getMonth(), InitDateComps.getYear());
		    // Emptiness is judged from the text, not from DueDateComps, so a cleared field gives a
		    // null due date whatever the object still holds.
		    if(!DueDate.getText().toString().trim().isEmpty()) {
		    	cos.setDueDate(DueDateComps.getDay(), DueDateComps.getMonth(), DueDateComps.getYear());
		    }else{
		    	cos.setDueDateNull();
		    }
        	// A comma is replaced by a dot, as in DialogFragmentCos, so "12,50" becomes 12.5.
        	String textBudget= Budget.getText().toString().trim().replace(",", ".");
        	
        	// Empty budget text leaves 0.0 as the stored budget.
        	double budgetValue= 0.0;
        	// The input filter lets a lone "." through (it starts ".5"); it holds no number.
        	if(textBudget.length()>0 && !textBudget.equals(".")) {
        		budgetValue = Double.parseDouble(textBudget);
        		
        	}
        	cos.setBudget(budgetValue);
		    
		    // Update information
		    mCommunicator.getDataSourceCosAsync()
				.runStartCos()
				.execute(cos);
			
		    // Close this fragment
		    closeFragment();
		    
        	// Initialize a new DialogFragment
			FragmentManager fm = getActivity().getSupportFragmentManager();
	    	DialogFragmentCosStartMessage dialogCosStartMessage = new DialogFragmentCosStartMessage();
	    	dialogCosStartMessage.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	    	dialogCosStartMessage.show(fm,"fragment_cos_start_message");	

        } else {
        	// Show error message
    		Toast toast = Toast.makeText(getActivity(), cv.getMessage(), Toast.LENGTH_SHORT);
            // On failure, nothing is written and the dialog stays open.
            toast.show();
        }
	}
	
	/**
	 * Close this fragment
	 */
	private void closeFragment() {
		// Hides the keyboard with the budget field's token, since budget is the only field that
		// opens it here, then dismisses.
		imm.hideSoftInputFromWindow(Budget.getWindowToken(), 0);
		dismiss();
	}
	
    /**
     * Validator class for field verification
     * also returns a message with error
     */
    private class CosValidator {
    	boolean validData;
    	String message;

    	private CosValidator(){
        	// Checks run in order and stop at the first failure: empty start date, start date
        	// after now, then due date before now when one is given.
        	if(InitDate.getText().toString().trim().isEmpty()){
        		validData=false;
        		message=getResources().getString(R.string.cos_date_empty_error);
        	}else{
        		// Validate date on InitDate
        		Calendar calendar = Calendar.getInstance();
        		// Calendar months start at 0, hence the minus one; set changes only year, month
        		// and day, so the time of day stays at the moment the instance was made.
        		calendar.set(InitDateComps.getYear(),InitDateComps.getMonth()- 1,InitDateComps.getDay());
            	// today is made after calendar, so a start date of today lies a few milliseconds
            	// before now, is not after it, and passes.
            	Calendar today= Calendar.getInstance();
        		if(calendar.after(today)){
	        		validData=false;
	        		message=getResources().getString(R.string.cos_date_error);
	        	}else{
		        	// Validate date on DueDate
	        		if(!DueDate.getText().toString().trim().isEmpty()){
	        	    	// Here now is taken first and the due date second, so a due date of today
	        	    	// is equal or later, not before, and passes; yesterday fails.
	        	    	Calendar todayDD= Calendar.getInstance();
	        			Calendar calendarDD= Calendar.getInstance();
	        			calendarDD.set(DueDateComps.getYear(),DueDateComps.getMonth()- 1,DueDateComps.getDay());
	                	if(calendarDD.before(todayDD)){
			        		validData=false;
			        		message=getResources().getString(R.string.cos_due_date_error);
	                	}else{
		        			validData= true;
		                	message= "Ok"; 
	                	}
	        		}else {
	        			validData= true;
	            		message= "Ok"; 
	        		}
	        	}
        	}
    	}
    	
    	private boolean getValidData(){return validData;}
    	private String getMessage(){return message;}
    }
}
