package com.ixlatra.o2o.common;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlatra.o2o_teacher.BuildConfig;

/**
 * Base application: the running instance, the app type, the shared Volley request queue and
 * image loader.
 */
public class AppController extends Application {
	private static AppController sInstance;

	/**
	 * Stays empty unless a subclass sets it.
	 */
	protected String mAppType = "";

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	public static AppController getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate and the locale setup, so code they reach can already call
		// getInstance; before this it returns null.
		sInstance = this;
		super.onCreate();

		UserLocale.getInstance().initialize();
		// A ticket saved by an earlier login goes back into the header of every request.
		String ticket = UserLocale.getInstance().getTicket();
		if (!TextUtils.isEmpty(ticket)) {
			O2OJsonRequest.setCommonHeaderEntry("Authorization", ticket);
		}
	}

	public String getAppType() {
		return mAppType;
	}

	/**
	 * In the simulate environment the requests go to the test server.
	 */
	protected void initializeRequestManager(O2OJsonRequestManager manager) {
		if (isInSimulateEnvironment()) {
			manager.setTestUrlAndServiceVersion();
		}
	}

	/**
	 * Debug builds run against the simulate (test) environment, release builds against
	 * production.
	 */
	public static boolean isInSimulateEnvironment() {
		return BuildConfig.DEBUG;
	}

	private RequestQueue getRequestQueue() {
		// Built on first use from the application context, so the queue holds no activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * The tag is what cancelPendingRequests later compares against.
	 */
	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	/**
	 * Cancels the queued requests whose tag equals the given one; Volley's cancelAll(Object)
	 * compares tags by identity, which two equal strings need not share.
	 */
	public void cancelPendingRequests(final Object tag) {
		// Nothing has been queued before the first add, so there is nothing to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					// tag must not be null, since equals is called on it.
					return tag.equals(request.getTag());
				}
			});
		}
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// Holds up to an eighth of the heap, counted in kilobytes.
				private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {

					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Counted in kilobytes to match the cache limit; e.g. a 100x100 ARGB_8888
						// bitmap is 40000 bytes and counts as 39.
						return bitmap.getByteCount() / 1024;
					}
				};

				@Override
				public Bitmap getBitmap(String url) {
					return mCache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					mCache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}
}
