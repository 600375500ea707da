/*
 * Reads how far a picture must be rotated and writes bitmaps to JPEG files in the app's storage
 * folder. The rotation comes either from the picture's EXIF orientation tag or from the media
 * store's orientation column. The context overload picks the source by uri scheme and falls back
 * to the path-based overload. Read and write failures end in 0 or null instead of an exception.
 */
package com.fenmefen.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的旋转角度及保存
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/**
	 * 文件图片的旋转角度(0、90、180、270)，取自其EXIF方向；
	 * uri为文件路径或file://地址，读不到时返回0
	 */
	public static int getImageAngle(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(uri.getPath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored or transposed orientations also fall into the default case and report 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.w(TAG, "getImageAngle: " + e);
			return 0;
		}
	}

	/**
	 * 相册图片的旋转角度：content://地址从媒体库的orientation列读取，
	 * 其他地址按文件的EXIF读取；读不到时返回0
	 */
	public static int getImageAngle(Context context, Uri uri) {
		if (uri == null) {
			return 0;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// The media store column already holds degrees, so no mapping like the EXIF
					// switch is needed.
					return cursor.getInt(0);
				}
			} catch (Exception e) {
				// Catching every exception also covers a query the provider rejects, such as one
				// for a column it does not have.
				Log.w(TAG, "getImageAngle: " + e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return 0;
		}
		return getImageAngle(uri);
	}

	/**
	 * 把图片以JPEG保存到MyConstants.FILE_DIR下的新文件(以当前毫秒数命名)，返回文件路径；
	 * 保存失败时返回null
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = new File(MyConstants.FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Flushing before returning means the bytes reach the file before the caller gets the
			// path; the stream is closed in finally either way.
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.w(TAG, "saveBitmap close: " + e);
				}
			}
		}
	}
}
