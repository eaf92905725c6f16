package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridezo.apps.android.cosplanner.utils.SessionData;
import com.bridezo.apps.android.cosplanner.utils.SingletonVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login dialog that posts credentials to the server and stores the returned session; it also shows
 * a code row when the server asks for one.
 */
public class DialogFragmentLogin extends DialogFragment {
	
	//Components
	private EditText Email;
	private EditText Password;
	private EditText Code;
	private ImageView ButtonCodeInfo;
	private Button ButtonLogin;
	private Button ButtonWebApp;
	private TextView ButtonCancel;
	private LinearLayout RowCode;
	private Context mContext;
	
	private DialogFragmentGenericLoading mLoadingDialog;
	private DialogInterface.OnDismissListener onDismissListener;

	//When created for the first time the code is not needed. However, if the server requests it the user must then enter a code
	private boolean codeIsNeeded = false;
	/**
	 * True from sending a request until its response or error arrives; back, login and web app
	 * actions are blocked while it is set.
	 */
	private boolean isCommunicating = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes so the pending request's callbacks
        // still reach this object.
        setRetainInstance(true);
    }
	
	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops a retained dialog from being dismissed when its view
		// is destroyed on rotation.
		if (getDialog()!=null 
				&& getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Initializes context
        mContext = activity;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        //Cleans up resources
        mContext = null;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	//Initializes the dialog
        Dialog dialog = new Dialog(getActivity(), this.getTheme()) {        	
            @Override
            public void onBackPressed() {
                // Back is swallowed during a request so the dialog cannot close before the
                // response callbacks run.
                if(isCommunicating) { showProgressDialogToast(); }
                else { super.onBackPressed(); }
            }
        };
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//Inflates the layout of the fragment
    	View view = inflater.inflate(R.layout.dialog_fragment_login, container, false);            
    	return view;    	
    }
    
    @Override
    public void onActivityCreated(Bundle state) {
    	super.onActivityCreated(state);
    	
    	//Connects to components
    	Email = (EditText)this.getView().findViewById(R.id.FragmentLogin_Email);
    	Password = (EditText)this.getView().findViewById(R.id.FragmentLogin_Password);
    	Code = (EditText)this.getView().findViewById(R.id.FragmentLogin_Code);
    	ButtonCodeInfo = (ImageView)this.getView().findViewById(R.id.FragmentLogin_CodeInfo);
    	ButtonLogin = (Button)this.getView().findViewById(R.id.FragmentLogin_ButtonLogin);
    	ButtonWebApp = (Button)this.getView().findViewById(R.id.FragmentLogin_ButtonWebApp);
    	ButtonCancel = (TextView)this.getView().findViewById(R.id.FragmentLogin_ButtonCancel);
    	RowCode = (LinearLayout)this.getView().findViewById(R.id.FragmentLogin_RowCode);
    	    			
		//Defines events
    	ButtonCodeInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				showAlertCodeInfo();
			}
		});
    	
    	ButtonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				performLogin();
			}
		});
    	
    	ButtonWebApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				goToWebApp();
			}
		});
    	
    	ButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				closeFragment();
			}
		});
    	
    	//Calls function to display the code textbox if needed
    	displayRowCode();
    }
    
	
    //////////////////////////////////////////////////////////////////////
    //Support methods
    //////////////////////////////////////////////////////////////////////
    
	//Checks if an alert fragment exists and if not it creates it and shows it
	private void buildAndShowAlert(String strTitle, String strMessage) {        
        FragmentTransaction ft = getFragmentManager().beginTransaction();
    	Fragment exist = getFragmentManager().findFragmentByTag("TagDialogFragmentGenericAlert");
    	if(exist==null) {
    	    DialogFragmentGenericAlert alert = new DialogFragmentGenericAlert();
        	alert.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			alert.setTitleAndMessage(strTitle, strMessage);
			alert.show(ft, "TagDialogFragmentGenericAlert");
    	}
    }
	
	private void showAlertCodeInfo() {
		buildAndShowAlert(this.getResources().getString(R.string.login_code), this.getResources().getString(R.string.login_code_info));
	}
	
	//Displays or Hides the code row
	private void displayRowCode() {
		// GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
		if(codeIsNeeded) { RowCode.setVisibility(View.VISIBLE); }
		else { RowCode.setVisibility(View.GONE); }
	}
        
    //Validates the user input and performs login
    private void performLogin() {
    	if(isCommunicating) { showProgressDialogToast(); }
		else {
		    //Validates local data
			DataValidator dv = new DataValidator();
			if(dv.getValidData()) {
				//Modifies variable to identify if the async task is running
				isCommunicating = true;
				//Displays loading dialog
				createAndShowProgressDialog(getResources().getString(R.string.connecting));
				//Creates variables requested by the server
				final String username = Email.getText().toString().trim();
				final String password = Password.getText().toString().trim();
				// The code is sent only when the server has asked for it; otherwise an empty
				// string is captured and never added.
				final String code = (codeIsNeeded?Code.getText().toString().trim():"");				
				//Clears any leftover session data
			    SessionData.getInstance(mContext.getApplicationContext()).resetSessionData();
			    //Performs login validation
			    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.planner.example",
			            new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			            //Closes loading dialog
			        	closeProgressDialog();
			        	//Sets flag to identify if the async task is running
						isCommunicating = false;
						//Validates login response
						try {
							//Parses response
							JSONObject obj = new JSONObject(response);
							int resultCode = obj.getInt("RESULTCODE");
							// A positive result code means success; zero and negatives are
							// failures, with -2 asking for a code and -3 for an app update.
							if(resultCode > 0) {
							    //Login is successful
							    String token = obj.getString("RESULTTOKEN");
							    String name = obj.getString("RESULTSCREENNAME");
							    String user = obj.getString("RESULTUSERNAME");
							    String url = obj.getString("RESULTURL");
							    int premium = obj.getInt("RESULTPREMIUM");
							    //Saves session data
							    SessionData.getInstance(mContext.getApplicationContext())
							    	.setSessionData(token, name, user, url, premium);
							    //Closes the login fragment
							    closeFragment();
							}
							else {
							    //Clears the password field
							    Password.setText("");
						        //Evaluates the code returned by the server and takes approprate action
							    if(resultCode == -2) {
							        //Sets to need a code and displays a very detailed explanation of what the user must do
							    	codeIsNeeded = true;
							    	displayRowCode();
							    	showAlertCodeInfo(); 
							    }
							    else {
							    	//Displays error message
							    	String message;
							    	if(resultCode == -3) { //Used for version not supported
						        		message=getResources().getString(R.string.error_update_app); 
						        	}
							    	else { message = obj.getString("RESULTMESSAGE"); } //Otherwise the server's message is displayed
							    	//Creates and shows the alert if it does not exist yet
							    	buildAndShowAlert(getResources().getString(R.string.error), message);
							    }
							}
						}
						catch(Exception e) {
						    //Displays error message
						    buildAndShowAlert(getResources().getString(R.string.error), getResources().getString(R.string.error_unknown));
						}
			        }
			    },
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {		            
			            //Closes loading dialog
			        	closeProgressDialog();
			        	//Sets flag to identify if the async task is running
						isCommunicating = false;
			        	//Displays error message
			            buildAndShowAlert(getResources().getString(R.string.error), getResources().getString(R.string.error_network));
			        }
			    }
			    ) {
			        @Override
			        protected Map<String,String> getParams() throws AuthFailureError {
			            Map<String,String> params = new HashMap<String, String>();
			            params.put("m_username", username);
			            params.put("m_password", password);
			            // A key derived from the password is sent alongside it.
			            params.put("m_key", SessionData.getPasswordKey(password));
			            params.put("m_dbVersion", "3");
			            if(codeIsNeeded) { params.put("m_code", code); }
			            return params;
			        }
			    };			    
			    //Sets the timeout and number of retries
			    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
			    // Adds the request to the RequestQueue to perform communication with the server
			    SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
			}
			else {
				//Validation failed
				Toast.makeText(mContext, dv.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	    
    //Sends the user to the website
    private void goToWebApp() {
    	if(isCommunicating) { showProgressDialogToast(); }
		else {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.planner.example"));
	        startActivity(browserIntent);
		}
    }
    
	//Shows the dialog fragment if already created, and if not then it creates it and shows it
    private void createAndShowProgressDialog(String title) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// An existing loading dialog is reused by tag so rotation or repeated calls do not stack
		// copies; its title is only set when newly created.
		mLoadingDialog = (DialogFragmentGenericLoading)getFragmentManager().findFragmentByTag("TagDialogFragmentGenericLoading");
		if(mLoadingDialog==null) {
			mLoadingDialog = new DialogFragmentGenericLoading();
			mLoadingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			// Not cancelable, so the user cannot dismiss it while a request is in flight.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setTitleString(title);
		}
		if(!mLoadingDialog.isVisible()) { mLoadingDialog.show(ft, "TagDialogFragmentGenericLoading"); }
	}
	
    //Checks if the dialog fragment exists and is visible or not, and if so it cancels and removes it
	private void closeProgressDialog() {
	    // Only a visible dialog is dismissed, so calling this twice does nothing the second time.
	    if(mLoadingDialog != null && mLoadingDialog.isVisible()) { mLoadingDialog.dismiss(); }
	}
	
	//Informs the user that an asynchronous call is running, and thus depicts the same messages as the dialog
	private void showProgressDialogToast() {
		String message = getString(R.string.loading_title);
		//Constructs a clear meaningful message
		if(mLoadingDialog != null && mLoadingDialog.isVisible()) {
			//Obtains the dialog title and subtitle
        	String title = mLoadingDialog.getCurrentTitle();
        	String subtitle = mLoadingDialog.getCurrentSubtitle();
        	//Tries to display them
        	if(title != null && !title.isEmpty()) { message += " - " + title; }
        	if(subtitle != null && !subtitle.isEmpty()) { message += " (" + subtitle + ")"; }
		}
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	//Closes the fragment
	private void closeFragment() {
	    //Removes the fragment
		this .dismiss();
	}
    
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	    // The outside listener is called after the fragment's own dismiss handling, and only if
	    // one was set.
	    if(onDismissListener != null) {
	    	onDismissListener.onDismiss(dialog);
	    }
	}
	
	private final class DataValidator {
        private boolean validData;
        private String message;
        
        private DataValidator() {
            CharSequence target = Email.getText();
            if(target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
                String pass = Password.getText().toString().trim();
                // Trimmed password length must be 8 to 50 inclusive; the email is checked first,
                // so a bad email hides a password error.
                if(!(pass.length() < 8 || pass.length() > 50)) {
                    this.validData = true;
                    this.message = "Ok";
                }
                else {
                    this.validData = false;
                    this.message = getResources().getString(R.string.error_password);
                }
            }
            else {
                this.validData = false;
                this.message = getResources().getString(R.string.error_email);
            }
        }   
        private boolean getValidData() { return this.validData; }
        private String getMessage() { return this.message; }
    }
	
}
