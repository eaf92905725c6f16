package com.bridezo.apps.android.cosplanner.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes pictures in the background into ImageViews, sampled to the image size, through a memory
 * cache. Also holds the readers and the writer of the stored picture format: a JPEG written
 * through an ObjectOutputStream.
 */
public abstract class ImageResizer {

	/**
	 * Milliseconds.
	 */
	private static final int FADE_IN_TIME = 200;

	protected Context mContext;
	protected Resources mResources;
	protected int mImageSize;

	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	protected ImageResizer(Context context, int imageSize) {
		mContext = context;
		mResources = context.getResources();
		mImageSize = imageSize;
	}

	/**
	 * Decodes the picture for data (a path, a cos id...) at about mImageSize, or null.
	 */
	protected abstract Bitmap processBitmap(Object data);

	public void setImageSize(int size) {
		mImageSize = size;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
		mImageCache = ImageCache.getInstance(fm, params);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Wakes paused tasks so they see the exit flag and return, instead of staying blocked.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Wakes every task waiting in doInBackground.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// The size is part of the key, so one picture shown at two sizes is cached twice, e.g.
		// under "/path/a.jpg_300".
		String key = data + "_" + mImageSize;
		Bitmap bitmap = (mImageCache != null) ? mImageCache.get(key) : null;
		if (bitmap != null) {
			// A cache hit is shown at once, without the fade.
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask current = getBitmapWorkerTask(imageView);
		if (current != null) {
			// A finished task left the loading image (it exited early): load again
			if (key.equals(current.key) && current.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			// The view was recycled for other data. Its old task is cancelled, and its result
			// would be dropped anyway by getAttachedImageView.
			current.cancel(true);
		}
		BitmapWorkerTask task = new BitmapWorkerTask(data, key, imageView);
		// The drawable ties the view to its task, so later calls and the task itself can tell
		// whether the view still waits for it.
		imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
		// The thread pool lets several pictures decode in parallel rather than one by one.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null && imageView.getDrawable() instanceof AsyncDrawable) {
			// The reference is weak, so this can be null once the task has been collected.
			return ((AsyncDrawable) imageView.getDrawable()).taskReference.get();
		}
		return null;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades in from transparent over FADE_IN_TIME.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final Object data;
		private final String key;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(Object data, String key, ImageView imageView) {
			this.data = data;
			this.key = key;
			// Weak, so a pending task does not keep the view of a finished activity alive.
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// cancel(true) interrupts the thread, which ends the wait through
				// InterruptedException; the isCancelled check covers a cancel that came first.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// Checked after the wait, because the view may have been recycled while work was
			// paused.
			if (isCancelled() || mExitTasksEarly || getAttachedImageView() == null) {
				return null;
			}
			Bitmap bitmap = processBitmap(data);
			if (bitmap != null && mImageCache != null) {
				// Filled from the worker thread; android.util.LruCache is synchronized internally.
				mImageCache.put(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = getAttachedImageView();
			// A null bitmap leaves the loading image. A null view means the view now belongs to
			// another task.
			if (bitmap != null && imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
		}

		/**
		 * The view, while it still waits for this task (it may have been recycled for other data).
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			// Identity comparison: only the task the view's drawable points to may set its image.
			return (this == getBitmapWorkerTask(imageView)) ? imageView : null;
		}
	}

	/**
	 * The loading image, shown while its task runs.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}
	}

	/**
	 * Reads a stored picture: unwraps the JPEG bytes from the ObjectOutputStream framing.
	 */
	public static byte[] readStoredImage(InputStream in) throws IOException {
		try {
			// Inside the try: a file without the stream header is closed too
			ObjectInputStream ois = new ObjectInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Returns the raw bytes that compress wrote, without the object stream framing.
			while ((n = ois.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The caller's stream is closed in every case, error or not.
			in.close();
		}
	}

	/**
	 * Writes a picture in the stored format (JPEG through an ObjectOutputStream).
	 */
	public static void writeStoredImage(Bitmap bitmap, int quality, File file) throws IOException {
		// The stream header is written here, before any picture bytes.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		try {
			// Quality runs 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, oos);
		} finally {
			// close flushes the buffered block data; without it the last bytes of the JPEG would
			// be lost.
			oos.close();
		}
	}

	/**
	 * Decodes a stored picture file, sampled so that it stays at least reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, ImageCache cache) {
		try {
			return decodeSampledBitmap(readStoredImage(new FileInputStream(filename)), reqWidth, reqHeight);
		} catch (IOException e) {
			// An unreadable or missing file gives null, not an exception.
			return null;
		}
	}

	public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// The result can be up to nearly twice the required size per side; sampling only divides
		// by powers of two.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * The largest power of two that keeps the decoded sides at least the required ones.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Both sides must stay above the target, so the shorter side decides. Example: 4000x3000
		// with 300x300 gives 8 (500x375). When the size could not be read (-1), the loop never
		// runs and 1 is returned.
		while (width / (inSampleSize * 2) > reqWidth && height / (inSampleSize * 2) > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Decodes a picked picture (gallery content Uri or camera file Uri), sampled and then scaled
	 * so that its longest side is at most maxSide.
	 */
	public static Bitmap decodeBitmapFromUri(ContentResolver resolver, Uri uri, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Opened twice because the bounds pass consumes the first stream, and a content stream
		// cannot be rewound.
		InputStream in = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Sampling alone can leave the picture larger than maxSide. Example: 4000x3000 with 1024
		// samples by 2 to 2000x1500, then is scaled below to 1024x768.
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxSide, maxSide);
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			// The content is not a decodable picture.
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > maxSide) {
			float scale = (float) maxSide / longest;
			// Math.max(1, ...) keeps a very thin picture from getting a zero side, which
			// createScaledBitmap rejects.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}
}
