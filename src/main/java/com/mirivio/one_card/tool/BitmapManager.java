package com.mirivio.one_card.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步线程加载图片工具类：内存缓存、私有文件缓存，再下载
 */
public class BitmapManager {

	/**
	 * Shared by all instances. Soft references can be cleared under memory pressure, so a hit can
	 * still yield null.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * At most five downloads run at once. The rest wait in the queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Holds the latest url asked for each view. Weak keys let views that are gone drop out.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片
	 * 
	 * @param width 显示宽度，与height都大于0时缩放
	 * @param isShowDialog 下载时是否显示进度框
	 */
	public void loadBitmap(Context context, String url, ImageView imageView, Bitmap defaultBmp, int width,
			int height, boolean isShowDialog) {
		// Record this first so an earlier download for a reused view does not overwrite the image.
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			File file = new File(context.getFilesDir(), FileUtils.getFileName(url));
			if (file.exists()) {
				// The file cache is keyed by the last path segment only, so urls ending in the
				// same name share one file.
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultBmp != null ? defaultBmp : this.defaultBmp);
			queueJob(context, url, imageView, width, height, isShowDialog);
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		return ref == null ? null : ref.get();
	}

	private void queueJob(final Context context, final String url, final ImageView imageView, final int width,
			final int height, boolean isShowDialog) {
		// Progress is shown only for an Activity context, since a dialog needs a window.
		final ProgressDialog progress = isShowDialog && context instanceof Activity
				? ProgressDialog.show(context, null, "加载中···", true, true) : null;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (progress != null)
					progress.dismiss();
				String tag = imageViews.get(imageView);
				// Skip if the download failed or the view has since been given another url.
				if (msg.obj != null && tag != null && tag.equals(url)) {
					imageView.setImageBitmap((Bitmap) msg.obj);
					try {
						// Saved only after the image is shown, at the scaled size.
						ImageUtils.saveImage(context, FileUtils.getFileName(url), (Bitmap) msg.obj);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		pool.execute(new Runnable() {
			public void run() {
				Message message = Message.obtain();
				message.obj = downloadBitmap(url, width, height);
				handler.sendMessage(message);
			}
		});
	}

	private Bitmap downloadBitmap(String url, int width, int height) {
		try {
			Bitmap bitmap = ApiClient.getNetBitmap(url);
			if (width > 0 && height > 0) {
				// The scaled bitmap is what gets cached in memory and on disk.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}
}
