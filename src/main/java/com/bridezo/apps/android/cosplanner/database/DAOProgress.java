/*
 * Binds the shared image-table access to the progress table; its read and insert calls pass
 * straight through to the inherited ones, unchanged.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.Context;

import com.bridezo.apps.android.cosplanner.objects.CPImage;

/**
 * Progress images of a cosplay.
 */
public class DAOProgress extends DAOImages {

	public DAOProgress(Context context) {
		super(context, CosplannerSQLiteHelper.TABLE_PROGRESS);
	}

	public CPImage[] getAllProgress(long fkCos) {
		return getAll(fkCos);
	}

	public long createProgress(CPImage image) {
		return create(image);
	}
}
