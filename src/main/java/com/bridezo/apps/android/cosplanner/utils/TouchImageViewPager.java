package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that leaves a drag to a zoomed TouchImageView while the image can still pan.
 */
public class TouchImageViewPager extends ViewPager {

	public TouchImageViewPager(Context context) {
		super(context);
	}

	public TouchImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// Negated as ViewPager does itself: a finger moving right (dx > 0) asks whether the
			// image can still pan left.
			return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
		}
		// Other views keep the default check, which also searches their children.
		return super.canScroll(v, checkV, dx, x, y);
	}
}
