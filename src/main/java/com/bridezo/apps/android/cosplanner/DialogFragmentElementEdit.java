/*
 * Shows one Element in a dialog for editing, either as a "buy" item (cost and a ready box) or as a
 * "make" item (hours, minutes and a percent spinner), and sends changes back through the host
 * activity's InterfaceCommunicator. onAttach takes the host as the communicator. onActivityCreated
 * restores saved state, reloads the static element by id if it is gone, binds the views and
 * listeners, and calls setContent to fill the form for the element's type. Save, delete and
 * type-switch actions start background work obtained from the communicator, then refresh the
 * host's list and dismiss. Delete, switch and picture-source choices open second-level dialogs
 * under one shared tag. Pictures come from the camera or gallery through startActivityForResult
 * and are handed to a media-store saver in onActivityResult.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterSpinnerPercent;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.utils.DecimalDigitsInputFilter;
import com.bridezo.apps.android.cosplanner.utils.DialogSpinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DialogFragmentElementEdit extends DialogFragment {
	/**
	 * Tag for the second-level dialogs (delete and switch confirmations and the image picker).
	 * Each opener first looks it up and does nothing if one is already showing, which stops double
	 * taps from stacking dialogs.
	 */
	private static final String DIALOG_L2 = "DialogFragmentLevel2";

	/**
	 * Prefix for both the private directory and the image file name. For fkCos 3 and id 7,
	 * viewPicture uses directory "e_3" and file "e_3_7.jpg".
	 */
	private static final String ELEMENT_PREFIX = "e_";

	/**
	 * Request codes that tell camera results from gallery results in onActivityResult, so the two
	 * values must differ.
	 */
	private static final int ELEMENT_IMAGE_CAPTURE_RC = 64101;
	private static final int ELEMENT_IMAGE_GALLERY_RC = 64102;

	/**
	 * Output file chosen before the camera starts. onActivityResult reads the camera image from
	 * here rather than from the result intent, so it is also saved and restored across recreation.
	 */
	private Uri capturedImageFileUri;

	private InputMethodManager imm;
	/**
	 * Host activity; it is valid only between onAttach and onDetach.
	 */
	private InterfaceCommunicator mCommunicator;

	private TextView Title, Cancel, Delete, Save;
	private EditText Name, Cost, TimeHH, TimeMM, Notes;
	private DialogSpinner Percent;
	private ImageView Picture, AddPicture, DeletePicture;
	private ViewGroup RowBuy, RowTime, RowPercent;
	private CheckBox Ready, Highlight;
	private Button SwitchToBuy, SwitchToMake;

	/**
	 * Percent options as text. setContent matches the element's percent against them as strings,
	 * and updateElement parses the selected item with Integer.parseInt.
	 */
	private String[] percentValues;

	/**
	 * Static, so every instance of this dialog shares one element, and it outlives any single
	 * fragment instance. It is reset to null only by a new process, which reloadElementIfNeeded
	 * handles. When cosIsComplete is true, setContent locks the form.
	 */
	public static Element element;
	public static boolean cosIsComplete;
	/**
	 * Id restored from saved state; 0 means nothing was restored, and reloadElementIfNeeded
	 * queries the database only for values above 0.
	 */
	private long currentElementId = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement InterfaceCommunicator.
		mCommunicator = (InterfaceCommunicator) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCommunicator = null;
	}
	
	@Override
	public void onPause(){
		Percent.onDetachedFromWindow();
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the field click listeners, which show the keyboard, and for closeFragment,
		// which hides it.
		imm = (InputMethodManager) getDialog().getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		View view = inflater.inflate(R.layout.dialog_fragment_element_edit,
				container);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Saves the live element's id, not currentElementId, which stays 0 unless it was
			// itself restored. This lets a recreated dialog reload the element.
			outState.putLong("keyCurrentElementId", element.getId());
			outState.putBoolean("keyElementCosIsComplete", cosIsComplete);
			if (capturedImageFileUri != null) {
				// Stored as text and turned back into a Uri with Uri.parse in onActivityCreated.
				outState.putString("keyElementCapturedImageFileUriPath",
						capturedImageFileUri.toString());
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		// The state is non-null only when the fragment is being recreated.
		if (state != null) {
			currentElementId = state.getLong("keyCurrentElementId");
			cosIsComplete = state.getBoolean("keyElementCosIsComplete");
			if (state.containsKey("keyElementCapturedImageFileUriPath")) {
				capturedImageFileUri = Uri.parse(state
						.getString("keyElementCapturedImageFileUriPath"));
			}
		}
		// Must run before setContent, which dereferences element. If the process restarted, the
		// static field is null again, so the element is read back from the database by the
		// restored id.
		reloadElementIfNeeded();

		Title = (TextView) getView().findViewById(
				R.id.FragmentElementEdit_Title);
		Name = (EditText) getView().findViewById(
				R.id.FragmentElementEdit_EditTextName);
		Cost = (EditText) getView().findViewById(
				R.id.FragmentElementEdit_EditTextCost);
		Ready = (CheckBox) getView().findViewById(
				R.id.FragmentElementEdit_CheckBoxReady);
		TimeHH = (EditText) getView().findViewById(
				R.id.FragmentElementEdit_EditTextTimeHH);
		TimeMM = (EditText) getView().findViewById(
				R.id.FragmentElementEdit_EditTextTimeMM);
		Percent = (DialogSpinner) getView().findViewById(
				R.id.FragmentElementEdit_SpinnerPercent);
		Picture = (ImageView) getView().findViewById(
				R.id.FragmentElementEdit_Picture);
		AddPicture = (ImageView) getView().findViewById(
				R.id.FragmentElementEdit_AddPicture);
		DeletePicture = (ImageView) getView().findViewById(
				R.id.FragmentElementEdit_DeletePicture);
		Highlight = (CheckBox) getView().findViewById(
				R.id.FragmentElementEdit_CheckBoxHighlight);
		SwitchToBuy = (Button) getView().findViewById(
				R.id.FragmentElementEdit_ButtonSwitchToBuy);
		SwitchToMake = (Button) getView().findViewById(
				R.id.FragmentElementEdit_ButtonSwitchToMake);
		Notes = (EditText) getView().findViewById(
				R.id.FragmentElementEdit_Notes);
		Delete = (TextView) getView().findViewById(
				R.id.FragmentElementEdit_ButtonDelete);
		Cancel = (TextView) getView().findViewById(
				R.id.FragmentElementEdit_ButtonCancel);
		Save = (TextView) getView().findViewById(
				R.id.FragmentElementEdit_ButtonSave);
		RowBuy = (ViewGroup) getView().findViewById(
				R.id.FragmentElementEdit_RowBuy);
		RowTime = (ViewGroup) getView().findViewById(
				R.id.FragmentElementEdit_RowTime);
		RowPercent = (ViewGroup) getView().findViewById(
				R.id.FragmentElementEdit_RowPercent);

		percentValues = getResources().getStringArray(
				R.array.element_percent_options);

		Cost.setFilters(new InputFilter[] {
				new DecimalDigitsInputFilter(7, 2) });

		Name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.showSoftInput(Name, 0);
			}
		});
		Cost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.showSoftInput(Cost, 0);
			}
		});
		TimeHH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.showSoftInput(TimeHH, 0);
			}
		});
		TimeMM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.showSoftInput(TimeMM, 0);
			}
		});
		TimeMM.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Clamps minutes. Typing "75" shows an error toast and replaces the text with
				// "59". That setText fires this watcher again with "59", which passes, so it does
				// not loop. Empty text is left alone.
				String added_number = TimeMM.getText().toString();
				if (added_number.length() > 0
						&& Integer.parseInt(added_number) > 59) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.element_minutes_error),
							Toast.LENGTH_SHORT).show();
					TimeMM.setText("59");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		Picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPicture();
			}
		});
		AddPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPicture();
			}
		});
		DeletePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePicture();
			}
		});
		SwitchToBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToBuy();
			}
		});
		SwitchToMake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToMake();
			}
		});
		Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteElement();
			}
		});
		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateElement();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});

		ArrayAdapterSpinnerPercent percentAD = new ArrayAdapterSpinnerPercent(
				getActivity(), percentValues);
		Percent.setAdapter(percentAD);
		Percent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				// Stores the chosen position in a static field of the adapter class, which every
				// adapter instance shares.
				ArrayAdapterSpinnerPercent.selected = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// set content
		setContent();
	}

	/**
	 * Fills the form from element. Type 1 is buy and any other value is make; only the rows and
	 * switch button for that type are made visible. Zero values are shown as empty text: a cost of
	 * 0 shows "" and a cost of 12.5 shows "12.5".
	 */
	public void setContent() {
		Name.setText(element.getName());
		Highlight.setChecked(element.isPriority());
		Notes.setText(element.getNotes());

		// buy-make switcher (type 1 = buy)
		if (element.getType() == 1) {
			// Title
			Title.setText(getResources().getString(R.string.element_title_buy));

			// Row layout
			RowBuy.setVisibility(View.VISIBLE);

			// Button layout
			SwitchToMake.setVisibility(View.VISIBLE);

			// rows content
			Cost.setText((element.getCost() > 0 ? element.getCost() : "") + "");
			// A buy item shows its percent only as the ready box: checked at exactly 100.
			// updateElement writes back 100 or 0, so a buy element at 50 is saved as 0 if the box
			// stays unchecked.
			Ready.setChecked(element.getPercent() == 100 ? true : false);
		} else {
			// Title
			Title.setText(getResources()
					.getString(R.string.element_title_make));

			// Row layout
			RowTime.setVisibility(View.VISIBLE);
			RowPercent.setVisibility(View.VISIBLE);

			// Button layout
			SwitchToBuy.setVisibility(View.VISIBLE);

			// rows content
			TimeHH.setText((element.getTimeHH() > 0 ? element.getTimeHH() : "")
					+ "");
			// Empty text for zero is parsed back to 0 in updateElement, so a zero time survives a
			// save unchanged.
			TimeMM.setText((element.getTimeMM() > 0 ? element.getTimeMM() : "")
					+ "");

			// select the spinner entry matching the element's percent
			int index = Arrays.asList(percentValues).indexOf(
					element.getPercent() + "");
			// Matches the percent as text, so 25 looks for "25". If no entry matches (index -1),
			// the spinner keeps its current selection, and saving would store that entry's value.
			if (index != -1) {
				Percent.setSelection(index);
			}
		}

		// prevent data changes when COS is complete: don't allow any type of
		// change: data, structure and type
		if (cosIsComplete) {
			// Runs after the fields are filled, so the values stay visible but cannot be edited.
			blockContent();
		}

		// load picture
		loadPicture();
	}

	/**
	 * Locks every field of the current type, the type switch and the picture's add and delete
	 * controls (a disabled view takes no taps). It hides Delete and Save so that Cancel is the
	 * only way out.
	 */
	private void blockContent() {
		Name.setEnabled(false);
		Highlight.setEnabled(false);
		Notes.setEnabled(false);

		if (element.getType() == 1) {
			Cost.setEnabled(false);
			Ready.setEnabled(false);
			SwitchToMake.setEnabled(false);
		} else {
			TimeHH.setEnabled(false);
			TimeMM.setEnabled(false);
			Percent.setEnabled(false);
			SwitchToBuy.setEnabled(false);
		}

		AddPicture.setEnabled(false);
		DeletePicture.setEnabled(false);

		Delete.setVisibility(View.GONE);
		Save.setVisibility(View.GONE);
	}

	/**
	 * Asks for confirmation. On confirm it starts the element delete and the removal of its photo
	 * (by id and fkCos), refreshes the host list and closes both dialogs. Cancel closes only the
	 * confirmation.
	 */
	private void deleteElement() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L2);
		// A DIALOG_L2 dialog already showing means this tap is ignored.
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog.setConstructInfo("",
					getResources().getString(R.string.element_delete_message),
					getResources().getString(R.string.delete),
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							(mCommunicator.getDataSourceElementAsync()
									.runDeleteElement()).execute(element);

							(mCommunicator.getFragmentMediaStoreElements()
									.runMediaStoreElementsDeletePhotoWhenElementDelete(
											element.getId(),
											element.getFkCos())).execute();

							mCommunicator.refreshCosListAfterUpdate();
							closeFragment();
							dialog.cancel();
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			frgDialog.show(ft, DIALOG_L2);
		}
	}

	/**
	 * Copies the form into element and starts the update, then refreshes and closes. A name that
	 * is blank after trimming shows a toast instead, leaves element untouched and keeps the dialog
	 * open.
	 */
	private void updateElement() {
		String valueName = Name.getText().toString().trim();
		String valueNotes = Notes.getText().toString().trim();

		if (valueName.length() > 0) {
			// common values
			element.setName(valueName);
			element.setPriority(Highlight.isChecked());
			element.setNotes(valueNotes); // allow empty values

			if (element.getType() == 1) {
				// Commas become dots so "12,50" parses as 12.50; Double.parseDouble accepts only a
				// dot as the decimal mark.
				String textCostValComaCorrection = Cost.getText().toString().trim().replace(",", ".");
				double costValue = 0;
				// A lone "." (the start of ".5") holds no number.
				if (textCostValComaCorrection.length() > 0 && !textCostValComaCorrection.equals(".")){
					costValue = Double.parseDouble(textCostValComaCorrection);
				}
				element.setCost(costValue);

				// The ready box maps to 100 when checked and 0 when not; buy items store no other
				// percent.
				int percentValue = (Ready.isChecked() ? 100 : 0);
				element.setPercent(percentValue);
			} else {
				String textTimeHH = TimeHH.getText().toString().trim();
				String textTimeMM = TimeMM.getText().toString().trim();
				int timeHHVal = 0;
				int timeMMVal = 0;

				if (textTimeHH.length() > 0) {
					// Empty hours or minutes stay 0. Minutes arrive already clamped to 59 by the
					// TimeMM watcher; hours have no upper bound here.
					timeHHVal = Integer.parseInt(textTimeHH);
				}
				if (textTimeMM.length() > 0) {
					timeMMVal = Integer.parseInt(textTimeMM);
				}
				element.setTimeHH(timeHHVal);
				element.setTimeMM(timeMMVal);

				// The percent is taken from the selected spinner entry's text, so "75" is stored
				// as 75.
				element.setPercent(Integer.parseInt(Percent.getSelectedItem()
						.toString()));
			}

			(mCommunicator.getDataSourceElementAsync().runUpdateElement())
					.execute(element);

			// Called right after the update is started, in the same tap handler.
			mCommunicator.refreshCosListAfterUpdate();
			closeFragment();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.element_name_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation, then hands element to the switch-to-buy task, refreshes the list and
	 * closes. Edits typed into the form are not copied into element before the switch.
	 */
	private void switchToBuy() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog
					.setConstructInfo(
							getResources().getString(R.string.switch_to_buy),
							getResources().getString(
									R.string.switch_to_buy_text),
							getResources().getString(R.string.switch_title),
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									(mCommunicator.getDataSourceElementAsync()
											.runSwitchToBuy())
											.execute(element);

									mCommunicator.refreshCosListAfterUpdate();
									closeFragment();
									dialog.cancel();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			frgDialog.show(ft, DIALOG_L2);
		}
	}

	/**
	 * Mirror of switchToBuy for the make type, with the same confirmation flow; unsaved form edits
	 * are likewise not applied first.
	 */
	private void switchToMake() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog
					.setConstructInfo(
							getResources().getString(R.string.switch_to_make),
							getResources().getString(
									R.string.switch_to_make_text),
							getResources().getString(R.string.switch_title),
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									(mCommunicator.getDataSourceElementAsync()
											.runSwitchToMake())
											.execute(element);

									mCommunicator.refreshCosListAfterUpdate();
									closeFragment();
									dialog.cancel();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			frgDialog.show(ft, DIALOG_L2);
		}
	}

	/**
	 * Only acts when the element has a photo. It builds the private file path from fkCos and id,
	 * as for ELEMENT_PREFIX, and opens ActivityImageDetail with that file, the element name as
	 * title and comments turned off.
	 */
	private void viewPicture() {
		if (element.hasPhoto()) {
			File dirElements = getActivity().getDir(ELEMENT_PREFIX + element.getFkCos(), Context.MODE_PRIVATE);
			String path = dirElements.getAbsolutePath();
			String filename = path + File.separator + ELEMENT_PREFIX
					+ element.getFkCos() + "_" + element.getId() + ".jpg";

			Intent in = new Intent(getActivity(), ActivityImageDetail.class);
			in.putExtra("extra_type", 0);
			in.putExtra("extra_image", 0);
			in.putExtra("extra_filename_element_image", filename);
			in.putExtra("extra_title", element.getName());
			in.putExtra("extra_allow_comments", false);
			startActivity(in);
		}
	}

	/**
	 * With no camera on the device it skips the picker and goes straight to the gallery.
	 */
	private void addPicture() {
		int numCameras = Camera.getNumberOfCameras();

		if (numCameras > 0) {
			showDialogFragmentGenericImagePicker();
		} else {
			startImageGalleryIntent();
		}
	}

	/**
	 * After confirmation, clears the photo flag on the in-memory element and starts removal of the
	 * stored photo. It shows under its own tag with no lookup first, so an open DIALOG_L2 dialog
	 * does not block it.
	 */
	private void deletePicture() {
		if (element.hasPhoto()) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			DialogFragmentGenericMessage frgDialog = new DialogFragmentGenericMessage();
			frgDialog
					.setConstructInfo(
							"",
							getResources().getString(
									R.string.element_delete_image_message),
							getResources().getString(R.string.delete),
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									element.setHasPhoto(false);

									(mCommunicator
											.getFragmentMediaStoreElements()
											.runMediaStoreElementsDeleteOnlyPhoto(
													element.getId(),
													element.getFkCos())).execute();

									dialog.cancel();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			frgDialog.show(fm, "fragment_reference_delete");
		}
	}

	/**
	 * Each picker option first dismisses the picker and then starts its intent, so the DIALOG_L2
	 * tag is free again when the result comes back.
	 */
	private void showDialogFragmentGenericImagePicker() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment exist = getActivity().getSupportFragmentManager()
				.findFragmentByTag(DIALOG_L2);
		if (exist == null) {
			DialogFragmentGenericImagePicker frgDialog = new DialogFragmentGenericImagePicker();

			frgDialog.setConstructInfo(// Option 1 - Capture image
					new View.OnClickListener() {
						public void onClick(View v) {
							closeDialogGenericImagePicker();

							startImageCaptureIntent();
						}
					},
					// Option 2 - From Gallery
					new View.OnClickListener() {
						public void onClick(View v) {
							closeDialogGenericImagePicker();

							startImageGalleryIntent();
						}
					});

			frgDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			frgDialog.show(ft, DIALOG_L2);
		}
	}

	private void closeDialogGenericImagePicker() {
		// Casts whatever sits under DIALOG_L2 to the picker; it is called only from the picker's
		// own option listeners.
		DialogFragmentGenericImagePicker frgDialog = (DialogFragmentGenericImagePicker) getActivity()
				.getSupportFragmentManager().findFragmentByTag(DIALOG_L2);
		if (frgDialog != null) {
			frgDialog.dismiss();
		}
	}

	private void startImageCaptureIntent() {
		// Names the file from the current time with the pattern yyyy-MM-dd_HHmmss plus ".jpg", so
		// captures taken in different seconds get different names.
		String capturedImageFile = new SimpleDateFormat("yyyy-MM-dd_HHmmss",
				Locale.getDefault()).format(new Date()) + ".jpg";
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Makes sure the public Pictures directory exists before the camera writes into it; the
		// result of mkdirs is not checked.
		dir.mkdirs();
		File file = new File(dir, capturedImageFile);
		// Kept in the field because the camera result read in onActivityResult comes from here.
		capturedImageFileUri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageFileUri);
		startActivityForResult(intent, ELEMENT_IMAGE_CAPTURE_RC);
	}

	private void startImageGalleryIntent() {
		try {// Intent to open Gallery
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, ELEMENT_IMAGE_GALLERY_RC);
		} catch (Exception e) {// Fallback intent to open gallery
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, ELEMENT_IMAGE_GALLERY_RC);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The static element may be null if the process was recreated while the camera or gallery
		// was open, so it is reloaded before use.
		reloadElementIfNeeded();

		if (requestCode == ELEMENT_IMAGE_CAPTURE_RC
				|| requestCode == ELEMENT_IMAGE_GALLERY_RC) {
			if (resultCode == Activity.RESULT_OK) {
				boolean isFromCamera = false;
				Uri selectedImage = null;
				// A camera result takes the Uri chosen before launch; a gallery result takes the
				// Uri from the returned intent.
				if (requestCode == ELEMENT_IMAGE_CAPTURE_RC) {
					selectedImage = capturedImageFileUri;
					isFromCamera = true;
				}
				if (requestCode == ELEMENT_IMAGE_GALLERY_RC) {
					selectedImage = data.getData();
				}

				// A null Uri is ignored: nothing is flagged or saved.
				if (selectedImage != null) {
					// Sets the photo flag before the save is started; the preview is not reloaded
					// here.
					element.setHasPhoto(true);

					(mCommunicator.getFragmentMediaStoreElements()
							.runMediaStoreElementsSaver(element.getId(),
									element.getFkCos(), isFromCamera))
							.execute(selectedImage);
				}
			}
		}
	}

	/**
	 * With a photo, shows the loading placeholder and starts the loader, which is given the
	 * ImageView to fill in. Without a photo, it shows the empty-element image.
	 */
	public void loadPicture() {
		if (element.hasPhoto()) {
			Picture.setImageBitmap(BitmapFactory.decodeResource(
					getActivity().getResources(),
					R.drawable.ic_empty_element_loading));

			(mCommunicator.getFragmentMediaStoreElements()
					.runMediaStoreElementsLoader(Picture, element.getId(),
							element.getFkCos())).execute();
		} else {
			Picture.setImageBitmap(BitmapFactory.decodeResource(
					getActivity().getResources(),
					R.drawable.ic_empty_element));
		}
	}

	private void reloadElementIfNeeded() {
		// Queries only when the static element is missing and a real id was restored; otherwise
		// the existing element is kept.
		if (element == null && currentElementId > 0) {
			DAOElement dao = mCommunicator.getDataSourceElementAsync()
					.getDataSourceElement();
			element = dao.getElement(currentElementId);
		}
	}

	private void closeFragment() {
		// Hides the keyboard using the window token of Name, a view in this dialog's window,
		// before dismissing the dialog.
		imm.hideSoftInputFromWindow(Name.getWindowToken(), 0);
		dismiss();
	}
}
