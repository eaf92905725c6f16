/*
 * Binds the shared image-table access to the photo table; its two calls pass straight through to
 * the inherited read and insert methods.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.Context;

import com.bridezo.apps.android.cosplanner.objects.CPImage;

/**
 * Photos of a cosplay.
 */
public class DAOPhoto extends DAOImages {

	public DAOPhoto(Context context) {
		super(context, CosplannerSQLiteHelper.TABLE_PHOTO);
	}

	public CPImage[] getAllPhotos(long fkCos) {
		return getAll(fkCos);
	}

	public long createPhoto(CPImage image) {
		return create(image);
	}
}
