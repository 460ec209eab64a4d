// Stand-in for afinal's FinalBitmap (no served jar has these members): loads an image off the main
// thread, scales it and sets it into the view; keeps a memory cache of a share of the heap.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int threadSize = 3;
	private ExecutorService pool;
	private LruCache<String, Bitmap> memoryCache;

	private FinalBitmap() {
		configMemoryCachePercent(0.2f);
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * percent)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		return this;
	}

	public void display(final ImageView imageView, final String uri, final int width, final int height) {
		if (uri == null || uri.length() == 0) {
			return;
		}
		final String key = uri + "#" + width + "x" + height;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (pool == null) {
			pool = Executors.newFixedThreadPool(threadSize);
		}
		pool.execute(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(uri).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
					memoryCache.put(key, scaled);
					mainHandler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(scaled);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
