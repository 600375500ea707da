package com.fenmefen.common.utils;

import android.os.Environment;

/**
 * 常量
 */
public class MyConstants {

	/**
	 * 语音、图片等文件的保存目录(外部存储上)，以"/"结尾
	 */
	public static final String FILE_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yhtp/";
}
