/*
 * Binds the shared image-table access to the reference table; both of its calls forward unchanged
 * to the inherited getAll and create methods.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.Context;

import com.bridezo.apps.android.cosplanner.objects.CPImage;

/**
 * Reference images of a cosplay.
 */
public class DAOReference extends DAOImages {

	public DAOReference(Context context) {
		super(context, CosplannerSQLiteHelper.TABLE_REFERENCE);
	}

	public CPImage[] getAllReferences(long fkCos) {
		return getAll(fkCos);
	}

	public long createReference(CPImage image) {
		return create(image);
	}
}
