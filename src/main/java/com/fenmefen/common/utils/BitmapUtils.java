/*
 * Shrinks an image file in place. It reads only the bounds, picks a power-of-two sample size,
 * decodes at that size and overwrites the same file as JPEG at quality 90.
 */
package com.fenmefen.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩小
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	/**
	 * 图片比reqWidth x reqHeight大一倍以上时，按2的幂缩小后以JPEG写回原文件。
	 * 写回时返回true；不需要缩小或文件不能读写时返回false
	 */
	public static boolean samplePictureIfNeeded(Context context, File file,
			int reqWidth, int reqHeight) {
		if (file == null || !file.exists()) {
			return false;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return false;
		}
		int sampleSize = 1;
		// The size only doubles while both sides still reach the request after halving. For
		// example, 4000x3000 with a request of 1000x750 gives 2, then 4 (1000x750), and stops
		// before 8.
		while (opts.outWidth / (sampleSize * 2) >= reqWidth
				&& opts.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		if (sampleSize == 1) {
			return false;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			// The smaller bitmap is already in memory, so truncating the original file here loses
			// nothing unless compressing then fails.
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "samplePictureIfNeeded", e);
			return false;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.w(TAG, "samplePictureIfNeeded close: " + e);
				}
			}
		}
	}
}
