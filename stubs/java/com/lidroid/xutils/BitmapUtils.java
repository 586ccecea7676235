// Stand-in for xUtils 2 (not served by any registry): loads image URLs into views. An image is
// fetched over HTTP on a background thread into a disk cache (cacheDir/xBitmapCache, one file per
// URL), decoded with BitmapFactory (scaled down to the screen size) and kept in a small memory
// cache; it is set on the main thread on an ImageView, or as the background of another view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each view should show last, so a late load does not overwrite a newer one. */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void display(final View container, final String uri) {
		synchronized (PENDING) {
			PENDING.put(container, uri);
		}
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		Bitmap cached = MEMORY_CACHE.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(null);
		}
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							if (!uri.equals(PENDING.get(container))) {
								return;
							}
						}
						show(container, bitmap);
					}
				});
			}
		});
	}

	/** The cached download of the URL, or null when it has not been downloaded. */
	public File getBitmapFileFromDiskCache(String uri) {
		File file = cacheFile(uri);
		return file.exists() ? file : null;
	}

	public void clearCache(String uri) {
		if (uri == null) {
			return;
		}
		MEMORY_CACHE.remove(uri);
		cacheFile(uri).delete();
	}

	private void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private Bitmap load(String uri) {
		File file = cacheFile(uri);
		try {
			if (!file.exists()) {
				File tmp = new File(file.getPath() + ".tmp");
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() / 100 != 2) {
						Log.w("BitmapUtils", "HTTP " + conn.getResponseCode() + " for " + uri);
						return null;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				} finally {
					conn.disconnect();
				}
				if (!tmp.renameTo(file)) {
					return null;
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int max = Math.max(dm.widthPixels, dm.heightPixels);
			options.inSampleSize = 1;
			while (max > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				file.delete();
				return null;
			}
			MEMORY_CACHE.put(uri, bitmap);
			return bitmap;
		} catch (Exception e) {
			Log.w("BitmapUtils", "cannot load " + uri, e);
			return null;
		}
	}

	private File cacheFile(String uri) {
		File dir = new File(context.getCacheDir(), "xBitmapCache");
		dir.mkdirs();
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, name.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
