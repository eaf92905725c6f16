/*
 * Confirmation dialog that, on OK, starts the async modify task for the static cos from the
 * communicator and then dismisses; Cancel only dismisses. The static cos must be set before the
 * dialog is shown.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.objects.Cos;

/**
 * Class for DialogFragmentCosModify that asks for confirmation and then modifies the cos
 */
public class DialogFragmentCosModify extends DialogFragment {
	
	/**
	 * The Cos to modify
	 */
	public static Cos cos;
	
	private InterfaceCommunicator mCommunicator;
	
	private TextView Cancel, Modify;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// There is no catch, so a host without InterfaceCommunicator fails here with a plain
		// ClassCastException.
		this.mCommunicator = (InterfaceCommunicator) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.mCommunicator = null;  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return (inflater.inflate(R.layout.dialog_fragment_cos_modify, container));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Cancel = (TextView)getView().findViewById(R.id.FragmentCosModify_ButtonCancel);
		Modify = (TextView)getView().findViewById(R.id.FragmentCosModify_ButtonOk);
		
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
		Modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyCos();
			}
		});
	}
	
	/**
	 * The dialog closes right after the task starts and does not wait for its result.
	 */
	private void modifyCos() {
		mCommunicator.getDataSourceCosAsync().runModifyCos().execute(DialogFragmentCosModify.cos);
		closeFragment();
	}
	
	private void closeFragment() {
		this.dismiss();
	}
}
