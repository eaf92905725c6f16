/*
 * Shows an account menu dialog and launches second-level dialogs for login, logout confirmation,
 * import and export, all under the one tag DIALOG_L2 so only one of them can be open at a time.
 * The top row shows either the login button or the user's name and picture, depending on
 * SessionData, and is redrawn whenever a login, import or export dialog closes or a logout
 * succeeds. Logout is sent as a Volley POST from this class. While that request is pending,
 * isCommunicating makes back, logout, import and export show a toast instead of acting. The
 * instance is retained across configuration changes.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bridezo.apps.android.cosplanner.utils.CircularNetworkImageView;
import com.bridezo.apps.android.cosplanner.utils.SessionData;
import com.bridezo.apps.android.cosplanner.utils.SingletonVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DialogFragmentMenuImpExp extends DialogFragment {

    private Context mContext;

    private Button ButtonLogin;
    private LinearLayout RowLogin, RowUserInfo, ButtonInfo, ButtonLogout;
    private CircularNetworkImageView ProfileImage;
    private TextView ScreenName, UserName, ButtonImport, ButtonExport, ButtonOk;

    private SessionData sd;
    /**
     * True from the moment performLogout starts until either of its Volley callbacks runs. It
     * gates the back key, logout, import and export.
     */
    private boolean isCommunicating = false;

    /**
     * Set by createAndShowProgressDialog, either reused by tag or newly made. closeProgressDialog
     * and showProgressDialogToast read it.
     */
    private DialogFragmentGenericLoading mLoadingDialog;
    /**
     * Shared tag for every second-level dialog; each launcher does nothing while a fragment with
     * this tag is still in the manager.
     */
    private static final String DIALOG_L2 = "DialogFragmentLevel2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment, allowing it to survive changes
        setRetainInstance(true);
    }

    /**
     * With a retained instance, clearing the dismiss message keeps the dialog from being dismissed
     * when its view is torn down during a configuration change.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key is intercepted so the dialog cannot be closed while the logout request is
        // in flight. A toast describing the pending work is shown instead.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (isCommunicating)
                    showProgressDialogToast();
                else
                    super.onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_menu_imp_exp, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
        ButtonLogin = (Button) getView().findViewById(R.id.FragmentMenuImpExp_ButtonLogin);
        RowLogin = (LinearLayout) getView().findViewById(R.id.FragmentMenuImpExp_RowLogin);
        RowUserInfo = (LinearLayout) getView().findViewById(R.id.FragmentMenuImpExp_RowUserInfo);
        ProfileImage = (CircularNetworkImageView) getView().findViewById(R.id.FragmentMenuImpExp_ProfileImage);
        ScreenName = (TextView) getView().findViewById(R.id.FragmentMenuImpExp_ScreenName);
        UserName = (TextView) getView().findViewById(R.id.FragmentMenuImpExp_UserName);
        ButtonInfo = (LinearLayout) getView().findViewById(R.id.FragmentMenuImpExp_ButtonInfo);
        ButtonLogout = (LinearLayout) getView().findViewById(R.id.FragmentMenuImpExp_ButtonLogout);
        ButtonImport = (TextView) getView().findViewById(R.id.FragmentMenuImpExp_ButtonImport);
        ButtonExport = (TextView) getView().findViewById(R.id.FragmentMenuImpExp_ButtonExport);
        ButtonOk = (TextView) getView().findViewById(R.id.FragmentMenuImpExp_ButtonOk);

        ButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFragmentLogin();
            }
        });

        ButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildAndShowAlert(getResources().getString(R.string.info_title), getResources().getString(R.string.info_desc));
            }
        });

        ButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFragmentLogout();
            }
        });

        ButtonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFragmentImport();
            }
        });

        ButtonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFragmentExport();
            }
        });

        ButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // A local placeholder picture is set first, so the circle is never empty before a network
        // image loads or when no session exists.
        ProfileImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.empty_user));

        // sd must be assigned before displayUserInfo, which dereferences it on its first line.
        sd = SessionData.getInstance(mContext.getApplicationContext());
        displayUserInfo();
    }

    /**
     * Toggles between the login row and the user row. It is safe to call repeatedly because each
     * branch sets both visibilities.
     */
    private void displayUserInfo() {
        if (sd.isSessionActive()) {
            RowLogin.setVisibility(View.GONE);
            RowUserInfo.setVisibility(View.VISIBLE);
            ScreenName.setText(sd.getSessionName());
            // The user name is prefixed with "@", so a session user "abc" is shown as "@abc".
            UserName.setText("@" + sd.getSessionUser());

            ImageLoader mImageLoader = SingletonVolley.getInstance(mContext.getApplicationContext()).getImageLoader();
            // The picture is fetched through the shared Volley ImageLoader, and the placeholder
            // stays visible until it arrives.
            ProfileImage.setImageUrl(sd.getSessionUrl(), mImageLoader);
        } else {
            RowLogin.setVisibility(View.VISIBLE);
            RowUserInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other launchers, this one does not check isCommunicating. It only opens when no
     * DIALOG_L2 fragment exists.
     */
    private void showDialogFragmentLogin() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment exist = getFragmentManager().findFragmentByTag(DIALOG_L2);
        if (exist == null) {
            DialogFragmentLogin frgLogin = new DialogFragmentLogin();
            frgLogin.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // The listener redraws the header after the login dialog closes, so a successful login
            // immediately swaps the login row for the user row.
            frgLogin.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    displayUserInfo();
                }
            });
            frgLogin.show(ft, DIALOG_L2);
        }
    }

    private void showDialogFragmentLogout() {
        if (isCommunicating) {
            showProgressDialogToast();
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment exist = getFragmentManager().findFragmentByTag(DIALOG_L2);
            if (exist == null) {
                DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
                // The confirm button reuses the logout title as its label. Confirming starts
                // performLogout before closing this confirmation, while cancelling just closes it.
                frgDialog.setConstructInfo(getResources().getString(R.string.logout_title),
                        getResources().getString(R.string.logout_desc), getResources().getString(R.string.logout_title),
                        getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performLogout();
                                dialog.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                frgDialog.show(ft, DIALOG_L2);
            }
        }
    }

    /**
     * Sets isCommunicating and shows a non-cancelable loading dialog before queuing the request.
     * Both callbacks close that dialog and clear the flag before doing anything else, so the menu
     * unlocks on every outcome.
     */
    public void performLogout() {
        isCommunicating = true;
        createAndShowProgressDialog(getResources().getString(R.string.logout_title));

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://www.app-server.example", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closeProgressDialog();
                isCommunicating = false;

                try {
                    // A body that is not JSON, or lacks an integer RESULTCODE, throws here and
                    // falls through to the same unknown-error alert as a non-positive code.
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.getInt("RESULTCODE");
                    // Only a positive RESULTCODE counts as success. For example, 1 clears the
                    // session and shows the login row, while 0 or -1 leave the session intact and
                    // show an error.
                    if (resultCode > 0) {
                        // sd holds the application context, so this works even if the fragment
                        // was detached before the response arrived.
                        sd.resetSessionData();
                        displayUserInfo();
                    } else {
                        buildAndShowAlert(getResources().getString(R.string.error),
                                getResources().getString(R.string.error_unknown));
                    }
                } catch (Exception e) {
                    buildAndShowAlert(getResources().getString(R.string.error),
                            getResources().getString(R.string.error_unknown));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                isCommunicating = false;

                // A timeout, a lack of connectivity or an HTTP error status all end here with the
                // network-error alert.
                buildAndShowAlert(getResources().getString(R.string.error),
                        getResources().getString(R.string.error_network));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("logout", "logout");
                params.put("isMobile", "true");
                return params;
            }
        };

        // 30 s timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        // Add the request to the RequestQueue.
        SingletonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Importing needs three things in order: no pending request, an active session and a premium
     * value above zero. Each failed check ends with a toast or an alert instead of the dialog.
     */
    private void showDialogFragmentImport() {
        if (isCommunicating) {
            showProgressDialogToast();
        }
        else {
            if (this.sd.isSessionActive()) {
                // A premium value of 0 or below blocks import with the premium alert. Export only
                // requires a session.
                if (this.sd.getSessionPremium() > 0) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    Fragment exist = getFragmentManager().findFragmentByTag(DIALOG_L2);
                    if (exist == null) {
                        DialogFragmentMenuImport frgImport = new DialogFragmentMenuImport();
                        frgImport.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        frgImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The header is refreshed on dismiss because the import dialog may
                                // have changed the session data.
                                displayUserInfo();
                            }
                        });
                        frgImport.show(ft, DIALOG_L2);
                    }
                } else {
                    buildAndShowAlert(getResources().getString(R.string.error_premium_title),
                            getResources().getString(R.string.error_premium_desc));
                }
            }
            else {
                buildAndShowAlert(getResources().getString(R.string.error_session_title),
                        getResources().getString(R.string.error_session_desc));
            }
        }
    }

    /**
     * Same gating as import, minus the premium check.
     */
    private void showDialogFragmentExport() {
        if (isCommunicating) {
            showProgressDialogToast();
        }
        else {
            if (this.sd.isSessionActive()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                Fragment exist = getFragmentManager().findFragmentByTag(
                        DIALOG_L2);
                if (exist == null) {
                    DialogFragmentMenuExport frgExport = new DialogFragmentMenuExport();
                    frgExport.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    frgExport.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            displayUserInfo();
                        }
                    });
                    frgExport.show(ft, DIALOG_L2);
                }
            }
            else {
                buildAndShowAlert(getResources().getString(R.string.error_session_title),
                        getResources().getString(R.string.error_session_desc));
            }
        }
    }

    /**
     * Alerts use their own tag, so one can appear on top of an open DIALOG_L2 dialog. A second
     * alert requested while one is already showing is dropped.
     */
    private void buildAndShowAlert(String title, String message) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment exist = getFragmentManager().findFragmentByTag("TagDialogFragmentGenericAlert");
        if (exist == null) {
            DialogFragmentGenericAlert alert = new DialogFragmentGenericAlert();
            alert.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            alert.setTitleAndMessage(title, message);
            alert.show(ft, "TagDialogFragmentGenericAlert");
        }
    }

    /**
     * An existing loading fragment found by tag is reused as is, so the title argument only
     * applies to a newly created one.
     */
    private void createAndShowProgressDialog(String title) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mLoadingDialog = (DialogFragmentGenericLoading) getFragmentManager().findFragmentByTag("TagDialogFragmentGenericLoading");
        if (mLoadingDialog == null) {
            mLoadingDialog = new DialogFragmentGenericLoading();
            mLoadingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // Non-cancelable, so the user cannot close it by tapping outside. It stays until a
            // Volley callback calls closeProgressDialog.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setTitleString(title);
        }
        // The visibility check avoids showing the same fragment twice if it is already on screen.
        if (!mLoadingDialog.isVisible()) {
            mLoadingDialog.show(ft, "TagDialogFragmentGenericLoading");
        }
    }

    private void closeProgressDialog() {
        if (mLoadingDialog != null) {
            // Dismissing only a visible dialog avoids acting on a fragment that was never shown or
            // is already gone.
            if (mLoadingDialog.isVisible())
                mLoadingDialog.dismiss();
        }
    }

    /**
     * Builds the toast from the generic loading text plus the visible loading dialog's title and
     * subtitle, skipping any that are null or empty. For example, text "Loading", title "Logout"
     * and subtitle "1/2" give "Loading - Logout (1/2)".
     */
    private void showProgressDialogToast() {
        String message = getString(R.string.loading_title);
        if (mLoadingDialog != null)
            if (mLoadingDialog.isVisible()) {
                String title = mLoadingDialog.getCurrentTitle();
                String subtitle = mLoadingDialog.getCurrentSubtitle();

                if (title != null && !title.isEmpty())
                    message += " - " + title;
                if (subtitle != null && !subtitle.isEmpty())
                    message += " (" + subtitle + ")";
            }

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void closeFragment() {
        dismiss();
    }
}
