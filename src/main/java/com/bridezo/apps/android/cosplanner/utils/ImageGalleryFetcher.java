package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads stored gallery pictures (references, photos, progress, element pictures) by absolute path.
 */
public class ImageGalleryFetcher extends ImageResizer {

	public ImageGalleryFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// Returns null for an unreadable file; the view then keeps its loading image.
		return decodeSampledBitmapFromFile(String.valueOf(data), mImageSize, mImageSize, null);
	}
}
