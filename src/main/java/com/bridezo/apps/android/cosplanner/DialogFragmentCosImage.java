/*
 * Shows the current cos image and lets the user pick a new one from the gallery, rotate it and
 * save it; loading and saving go through worker fragments from the InterfaceCommunicator. onResume
 * loads the stored image for the current cos id unless an image has been picked. onActivityResult
 * runs before the onResume that follows the picker, and it sets skipLoadPicture so the stored
 * image does not replace the picked one. Rotate and Save stay hidden until an image has been
 * picked.
 */
package com.bridezo.apps.android.cosplanner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.bgwork.CosImageLoaderFragment;
import com.bridezo.apps.android.cosplanner.bgwork.CosImageSaverFragment;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreLoader;
import com.bridezo.apps.android.cosplanner.utils.TouchImageView;

/**
 * Class for DialogFragmentCosImage that lets the user pick, rotate and save the cos image
 */
public class DialogFragmentCosImage extends DialogFragment {
	/**
	 * Request code for the gallery pick; results with any other code are ignored.
	 */
	private static final int RESULT_LOAD_IMAGE = 64;
	private InterfaceCommunicator mCommunicator;
	
	private TextView Cancel, Pick, Rotate, Save;
	private TouchImageView Image;
	
	/**
	 * Once set it is never cleared, so later resumes of this instance never reload the stored
	 * image.
	 */
	private boolean skipLoadPicture = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mCommunicator = (InterfaceCommunicator) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.mCommunicator = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (inflater.inflate(R.layout.dialog_fragment_cos_image, container, false));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Image = (TouchImageView)getView().findViewById(R.id.FragmentCosImage_ImageView);
		Cancel = (TextView)getView().findViewById(R.id.FragmentCosImage_ButtonCancel);
		Pick = (TextView)getView().findViewById(R.id.FragmentCosImage_ButtonPick);
		Rotate = (TextView)getView().findViewById(R.id.FragmentCosImage_ButtonRotate);
		Save = (TextView)getView().findViewById(R.id.FragmentCosImage_ButtonSave);
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
		Pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_PICK on external images is tried first. If starting it throws, for
				// example when no activity handles it, a GET_CONTENT request for any image type is
				// used instead.
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
	                	MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			 		startActivityForResult(intent, RESULT_LOAD_IMAGE);
				}
				catch(Exception exception) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, RESULT_LOAD_IMAGE);
				}
			}
		});
		Rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateImage();
			}
		});
		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCosImage();
			}
		});
		Rotate.setVisibility(View.GONE);
		Save.setVisibility(View.GONE);
	}
	
    @Override
    public void onResume() {
		super.onResume();
	    loadPicture();	
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing Intent leaves the dialog as it was.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			skipLoadPicture = true;
			Uri selectedImage = data.getData();
			// A picked image can zoom from 1x to 3x, while loadPicture caps a stored image at 1x.
			Image.maintainZoomAfterSetImage(false);
			Image.setMinZoom(1f);
			Image.setMaxZoom(3f);
			Image.modeImageViewFit(false);
			// Max size = 200dp x 3, whe have used 200dp in the XML file for the layaout parameter width and height,
			// so this will not be enormous. Why 3? Because need more size to allow zooming properly.
			int reqMaxSide = dpToPx(200) * 3;
			// On a screen with density 2.0, 200dp is 400px, so reqMaxSide is 1200.
			FragmentMediaStoreLoader fragment = mCommunicator.getFragmentMediaStoreLoader();
			fragment.runMediaStoreLoader(Image, reqMaxSide).execute(selectedImage);
			Pick.setText(getResources().getString(R.string.chose));
			Rotate.setVisibility(View.VISIBLE);
			Save.setVisibility(View.VISIBLE);
		}
	}	
	
	private void saveCosImage() {
		CosImageSaverFragment fragment = mCommunicator.getCosImageSaverFragment();
		// Saves whatever bitmap Image shows, including any rotation, under the current cos id.
		fragment.runCosImageSaver(Image).execute(mCommunicator.getCurrentCosId());
	}
	
	private void rotateImage() {
		// Each tap applies postRotate(270), a quarter turn counterclockwise, so four taps give the
		// original orientation. The cast needs a BitmapDrawable, which is only reached once Rotate
		// is visible after a pick.
		Matrix matrix = new Matrix();
		matrix.postRotate(270);
		Bitmap bitmap = ((BitmapDrawable)Image.getDrawable()).getBitmap();
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		Image.setImageBitmap(rotatedBitmap);
	}
	
	private void closeFragment() {
		this.dismiss();
	}
	
	private void loadPicture() {
		if (!skipLoadPicture) {
			// A sample size of 1 requests the image at full size.
			int inSampleSize = 1;
		    CosImageLoaderFragment fragment = mCommunicator.getCosImageLoaderFragment();
		    fragment.runCosImageLoader(Image, inSampleSize).execute(mCommunicator.getCurrentCosId(), (long)0);
		    Image.setMaxZoom(1f);
		}
	}
	
	private int dpToPx(int dp) {
	    Resources r = getResources();
	    // applyDimension returns a float, and the cast truncates it toward zero.
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	    return px;
	}
}
