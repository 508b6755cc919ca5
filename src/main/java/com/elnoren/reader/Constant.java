/*
 * Holds shared, mutable static values: cover dimensions starting at -1, and a temporary reader
 * image path under external storage.
 */
package com.elnoren.reader;

import android.os.Environment;

import java.io.File;

/**
 * 定义常量类
 */
public class Constant {
	public static int COVER_WIDTH = -1;
	public static int COVER_HEIGHT = -1;
	

	public static File TEMP_READER_IMAGE_FILE = new File(Environment.getExternalStorageDirectory(), "elnoren" + "/iLibrary/tempImg/tempReaderImage.bmp");
}
