package obravia.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads images by URL: from a bounded memory cache, then from a file cache in the app's cache
 * directory, then from the network on a background thread.
 */
public class ImageLoader {

	/** Images kept in memory; adding one more evicts the oldest. */
	static final int MEMORY_CACHE_SIZE = 20;

	private static ImageLoader sInstance;

	final Map<String, Bitmap> mMemoryCache = new LinkedHashMap<String, Bitmap>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MEMORY_CACHE_SIZE;
		}
	};
	private File mCacheDir;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageLoader(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Shows the image of url in view, or only caches it when view is null. The listener (may be
	 * null) hears onStarted, then onComplete or onFailed on the main thread.
	 */
	public void DisplayImage(final String url, final ImageView view, final ImageListener listener) {
		if (listener != null) {
			listener.onStarted();
		}
		final Bitmap cached = fromMemory(url);
		if (cached != null) {
			show(view, listener, cached);
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				mHandler.post(new Runnable() {
					public void run() {
						show(view, listener, bitmap);
					}
				});
			}
		}.start();
	}

	/**
	 * Forgets the image of url in memory and on file.
	 */
	public void removeImage(String url) {
		synchronized (mMemoryCache) {
			mMemoryCache.remove(url);
		}
		getFile(url).delete();
	}

	/**
	 * Downloads the image of url now, past the caches; null when that fails. timeout is in ms, 0
	 * waits without limit.
	 */
	public Bitmap getBitmapOnline(String url, int timeout) {
		byte[] data = download(url, timeout);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private void show(ImageView view, ImageListener listener, Bitmap bitmap) {
		if (bitmap != null && view != null) {
			view.setImageBitmap(bitmap);
		}
		if (listener != null) {
			if (bitmap != null) {
				listener.onComplete();
			} else {
				listener.onFailed();
			}
		}
	}

	private Bitmap fromMemory(String url) {
		synchronized (mMemoryCache) {
			return mMemoryCache.get(url);
		}
	}

	/**
	 * The image from the file cache or else the network, put in both caches; null when it cannot
	 * be had.
	 */
	private Bitmap getBitmap(String url) {
		File file = getFile(url);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			byte[] data = download(url, 0);
			if (data == null) {
				return null;
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			try {
				mCacheDir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (IOException e) {
				// Not cached on file; it is still shown.
			}
		}
		synchronized (mMemoryCache) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private File getFile(String url) {
		return new File(mCacheDir, String.valueOf(url.hashCode()));
	}

	private static byte[] download(String url, int timeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toByteArray();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
