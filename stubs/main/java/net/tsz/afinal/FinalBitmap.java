/*
 * Replacement of the afinal library (net.tsz.afinal), own code written from the app's callers:
 * shows a file:// or http:// image in a view. The image is decoded off the main thread and set on the
 * ImageView (or as the background of another view); the loading image shows meanwhile, the load-fail
 * image if it cannot be read. The cache settings are kept as given; no cache is made.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService sPool = Executors.newFixedThreadPool(3);
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The last request for each view, so that a late image does not replace a newer one. */
	private final Map<View, Object> requests = new WeakHashMap<View, Object>();
	private int loadingImage;
	private int loadfailImage;
	private int diskCacheSize;
	private String diskCachePath;
	private int memoryCacheSize;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		diskCacheSize = size;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configMemoryCacheSize(int size) {
		memoryCacheSize = size;
		return this;
	}

	public void display(final View imageView, final String uri) {
		final Object request = new Object();
		requests.put(imageView, request);
		if (loadingImage != 0) {
			show(imageView, context.getDrawable(loadingImage));
		}
		sPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(uri).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (requests.get(imageView) != request) {
							return;
						}
						requests.remove(imageView);
						if (result != null) {
							show(imageView, new BitmapDrawable(context.getResources(), result));
						} else if (loadfailImage != 0) {
							show(imageView, context.getDrawable(loadfailImage));
						}
					}
				});
			}
		});
	}

	private static void show(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
