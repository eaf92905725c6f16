package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and pan. At zoom 1 the image fits the view (modeImageViewFit true) or
 * fills it, cropped (false). A tap goes to the click listener.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix;
	private final float[] m = new float[9];
	private float minZoom = 1f;
	private float maxZoom = 3f;
	private float zoom = 1f;
	private boolean maintainZoom = false;
	private boolean fit = true;
	private boolean hasImage = false;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is clamped to the min/max range and the matrix is scaled only by the
				// change: at zoom 2.8 with a factor of 1.2, newZoom is 3 and the matrix scales by
				// 3 / 2.8, about 1.07.
				float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				zoom = newZoom;
				// Scaling around the focus point keeps the spot between the fingers still.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans are ignored while a pinch is in progress, so a two-finger gesture doesn't
				// also move the image.
				if (!scaleDetector.isInProgress()) {
					matrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
				}
				return true;
			}
		});
	}

	/**
	 * false: each new image starts at zoom 1; true: the zoom and position stay.
	 */
	public void maintainZoomAfterSetImage(boolean maintain) {
		maintainZoom = maintain;
	}

	public void setMinZoom(float min) {
		minZoom = min;
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	/**
	 * true: the whole image fits the view; false: the image fills the view and is cropped.
	 */
	public void modeImageViewFit(boolean fitImage) {
		fit = fitImage;
		resetZoom();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor may set an image before the fields exist
		if (matrix == null) {
			return;
		}
		// Zoom is kept only when an image was already shown; the first image always starts at zoom
		// 1.
		if (maintainZoom && hasImage) {
			fixTranslation();
		} else {
			resetZoom();
		}
		// Set after the check above so that it describes the previous image there.
		hasImage = drawable != null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The base scale depends on the view size, so any size change starts again at zoom 1.
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}

	/**
	 * Whether a zoomed image can still pan in that direction (negative: left), so that a pager
	 * leaves the drag to it.
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		matrix.getValues(m);
		float x = m[Matrix.MTRANS_X];
		float width = d.getIntrinsicWidth() * m[Matrix.MSCALE_X];
		// The 1 px slack stops rounding from reporting scroll room on an image that just fits.
		if (width <= getWidth() + 1) {
			return false;
		}
		// Negative direction: true while the left edge is left of the view; otherwise true while
		// the right edge is past it.
		return (direction < 0) ? x < -1 : x + width > getWidth() + 1;
	}

	private void resetZoom() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		// Nothing can be placed before layout or for a drawable with no intrinsic size, so the
		// matrix stays as it is.
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Fit takes the smaller ratio and fill the larger: a 1080x1920 view with a 2000x1000 image
		// gives 0.54 for fit and 1.92 for fill.
		float scale = fit ? Math.min(vw / dw, vh / dh) : Math.max(vw / dw, vh / dh);
		matrix.setScale(scale, scale);
		// Centres the image; with fill, the overflowing side gets a negative offset.
		matrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
		// Zoom is measured against this base scale, so min and max zoom are multiples of the fit
		// or fill size.
		zoom = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Centres an image side smaller than the view and keeps a larger one covering it.
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		matrix.getValues(m);
		// Scaling is always uniform, so the X scale serves both axes.
		float scale = m[Matrix.MSCALE_X];
		m[Matrix.MTRANS_X] = fixTrans(m[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * scale);
		m[Matrix.MTRANS_Y] = fixTrans(m[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * scale);
		matrix.setValues(m);
		setImageMatrix(matrix);
	}

	private static float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2;
		}
		// A larger side is kept between viewSize - contentSize and 0: a view of 1000 and content
		// of 1500 allow -500 to 0.
		return Math.min(0, Math.max(viewSize - contentSize, trans));
	}
}
