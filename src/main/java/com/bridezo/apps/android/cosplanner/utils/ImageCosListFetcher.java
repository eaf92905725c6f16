package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridezo.apps.android.cosplanner.R;

import java.io.IOException;

/**
 * Loads the main picture of a cos (cosImg_<id>.jpg) by cos id; a cos without one gets the empty
 * character picture.
 */
public class ImageCosListFetcher extends ImageResizer {

	public ImageCosListFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		try {
			// The data is the cos id, so id 7 reads cosImg_7.jpg from the app's private files.
			return decodeSampledBitmap(readStoredImage(mContext.openFileInput("cosImg_" + data + ".jpg")),
					mImageSize, mImageSize);
		} catch (IOException e) {
			// A missing file, or one not in the stored format, falls back to the placeholder,
			// decoded without sampling.
			return BitmapFactory.decodeResource(mResources, R.drawable.empty_character);
		}
	}
}
