package com.mirivio.one_card.tool;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/**
	 * 写图片文件到应用私有文件目录（/data/data/PACKAGE/files）
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null || fileName == null || context == null)
			return;
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			// Always PNG, whatever the file name suffix. The quality value does not affect PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
