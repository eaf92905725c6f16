package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.util.WeakHashMap;

/**
 * Memory cache of decoded bitmaps, one per FragmentManager (so per activity), shared by every
 * fetcher of that activity; the first params win. There is no disk cache: the pictures are
 * already private files.
 */
public class ImageCache {

	/**
	 * Weak keys let an activity's entry go once its FragmentManager is no longer referenced.
	 */
	private static final WeakHashMap<FragmentManager, ImageCache> sCaches = new WeakHashMap<FragmentManager, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageCache(ImageCacheParams params) {
		// Capacity and sizeOf use one unit, kilobytes. A 100x100 ARGB_8888 bitmap (40,000 bytes)
		// counts as 39, and every bitmap counts as at least 1.
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes in kilobytes
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Synchronized so two fetchers of one activity cannot create two caches. The params of any
	 * later call are ignored.
	 */
	public static synchronized ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		ImageCache cache = sCaches.get(fm);
		if (cache == null) {
			cache = new ImageCache(params);
			sCaches.put(fm, cache);
		}
		return cache;
	}

	public Bitmap get(String key) {
		return mMemoryCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	public static class ImageCacheParams {
		// Kilobytes
		private int memCacheSize = 5 * 1024;

		/**
		 * The directory name is that of a disk cache, which this cache does not keep.
		 */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		}

		/**
		 * Sets the memory cache to a share (0.01 to 0.8) of the app's maximum heap.
		 */
		public void setMemCacheSizePercent(float percent) {
			// Example: 0.25 of a 64 MB heap (67,108,864 bytes) gives 16,384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
