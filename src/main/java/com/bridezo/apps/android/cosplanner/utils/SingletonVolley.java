package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's Volley RequestQueue and ImageLoader (with a memory cache).
 * When the system property "cosplanner.server" holds a base URL (e.g. http://127.0.0.1:8080),
 * every request goes there with the original host kept as the first path segment
 * (https://www.host.example/a?b -> http://127.0.0.1:8080/www.host.example/a?b); URLs already
 * on that base, and all URLs when the property is unset, go out unchanged.
 */
public class SingletonVolley {

    private static SingletonVolley mInstance;
    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private SingletonVolley(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // Read on every request, so setting or clearing the property takes effect without
                // building a new queue.
                String server = System.getProperty("cosplanner.server");
                int start = originalUrl.indexOf("://");
                // A URL with no scheme is left alone, and so is one already on the base, which
                // keeps a rewritten URL from being rewritten a second time.
                if (server == null || server.isEmpty() || start < 0 || originalUrl.startsWith(server + "/"))
                    return originalUrl;
                // Only the scheme and "://" are dropped, so host, path and query all stay in the
                // path.
                return server + "/" + originalUrl.substring(start + 3);
            }
        }));

        // Sizes are counted in bytes because sizeOf returns getByteCount; a 256 MB heap gives a 16
        // MB cache.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized SingletonVolley getInstance(Context context) {
        // A new application (a new process, or a new test under Robolectric) gets a new queue.
        Context app = context.getApplicationContext();
        // Compared by identity, so a different Application object always gets a fresh instance.
        if (mInstance == null || mInstance.mContext != app) {
            // The old queue is stopped first so its dispatcher threads don't keep running beside
            // the new one.
            if (mInstance != null)
                mInstance.mRequestQueue.stop();
            mInstance = new SingletonVolley(app);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
