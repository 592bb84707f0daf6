/*
 * Static file helpers: an existence check returned as 1 or 0, choosing a cache directory by
 * external storage state, and writing bitmaps and streams to files. They also cover recursive
 * deletion, reading a file into bytes, and a once-per-month gate kept in AppPreferences.
 * saveBitmap and saveStream build paths by plain string concatenation, so their directory strings
 * must end with a separator.
 */
package com.brabera.zaishengzhan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.StoragePaths;
import com.brabera.zaishengzhan.json.AppPreferences;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 检测文件是否存在
	 * @param dir 文件夹路径
	 * @param fileName 文件名字
	 */
	public static int checkFileExists(String dir, String fileName) {
		File file = new File(dir, fileName);
		if (file.exists()) {
			return 1;
		} else {
			return 0;
		}
	}

	public static File getDiskCacheDir(Context context) {
		File dir;
		// The shared picture cache directory is used only while external storage is mounted;
		// otherwise the app's internal cache directory is used.
		if (FileUtils.isSdCardMounted()) {
			dir = new File(ZaishenghuoApplication.picCacheDir);
		} else {
			dir = context.getCacheDir();
		}
		return dir;

	}

	/**
	 * 将Bitmap保存为文件
	 */
	public static File saveBitmap(Bitmap bm, String fileName) throws IOException {
		// headsDir is joined to fileName with no separator, so it needs to end in one.
		String filePath = StoragePaths.headsDir;
		File dir = new File(filePath);
		if (!dir.exists())
			dir.mkdirs();

		// For PNG the quality argument of 80 is ignored, since PNG is lossless.
		File myCaptureFile = new File(filePath + fileName + ".img");
		// createNewFile returns false if the file already exists, and the FileOutputStream then
		// truncates it, so an existing file is overwritten.
		myCaptureFile.createNewFile();
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                myCaptureFile));
        bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
		return myCaptureFile;
	}

	/**
	 * 将下载的inputStream写入文件
	 * 
	 * @param in
	 *            数据流
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            文件名字
	 */
	public static File saveStream(InputStream in, String path, String fileName) throws IOException {

		File headerPic = null;
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			// mkdir creates only the last path component. If a parent is missing, it fails and
			// createNewFile below throws IOException.
			dirFile.mkdir();
		}
		String persistPath = path + fileName;
		headerPic = new File(persistPath);
		headerPic.createNewFile();
		FileOutputStream out = new FileOutputStream(headerPic);

		try {
			// Copies one byte per read. The finally block closes the caller's InputStream as well
			// as the output, on success or failure.
			while (true) {
				int input = in.read();
				if (input == -1) {
					break;
				}
				out.write(input);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// A partial file would pass the exists check on the next start, so it is removed.
			headerPic.delete();
			throw ex;
		} finally {
			out.close();
			in.close();
		}
		return headerPic;
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 判断上次日期是否满足要求
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            类型
	 * @return 判断结果
	 */
	public static boolean checkAndRecordDate(Context context, String type) {
		// Returns true and records today's month and day when nothing is stored yet, or when the
		// month differs and today's day is at least the stored day. For example, after 03-15 is
		// stored, 04-10 gives false, while 04-20 gives true and stores 04-20. Today's date is
		// split on '-' into month and day.
		boolean judgeFlag = false;
		String last_cache_day = AppPreferences.getInstance(context).getString(type + "time_day");
		String last_cache_month = AppPreferences.getInstance(context).getString(type + "time_month");
		String system_date = DateUtils.formatMonthDay(System.currentTimeMillis());
		String[] cache = system_date.split("-");
		String cache_month = cache[0];
		String cache_day = cache[1];
		// Within the stored month it returns false and leaves the preferences unchanged.
		if (!cache_month.equals(last_cache_month)) {
			if (FormatUtils.isBlank(last_cache_day)) {
				AppPreferences.getInstance(context).putString(type + "time_day", cache_day);
				AppPreferences.getInstance(context).putString(type + "time_month", cache_month);
				judgeFlag = true;

			} else {

				// Months are compared modulo 12, so going from 12 to 01 counts as one month.
				if ((Integer.parseInt(cache_month) - Integer.parseInt(last_cache_month) + 12) % 12 >= 1
						&& Integer.parseInt(cache_day) - Integer.parseInt(last_cache_day) >= 0) {
					AppPreferences.getInstance(context).putString(type + "time_day", cache_day);
					AppPreferences.getInstance(context).putString(type + "time_month", cache_month);
					judgeFlag = true;

				}

			}

		}
		return judgeFlag;
	}

	/**
	 * 删除文件，可以是文件或文件夹
	 * 
	 * @param path
	 *            要删除的文件或文件夹路径
	 * @return 删除成功返回true，否则返回false
	 */
	public static boolean deletePath(String path) {
		File file = new File(path);
		// A path that does not exist counts as already deleted.
		if (!file.exists()) {
			return true;
		}
		if (file.isFile()) {
			return deleteFile(path);
		} else {
			return deleteDirectory(path);
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            被删除文件的文件名
	 * @return 文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// The result of delete() is not checked, so true means only that a regular file existed at
		// the path.
		if (file.isFile() && file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param filePath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		// Depth-first deletion stops at the first child that fails. The remaining entries are
		// kept, and the directory itself is not deleted.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}

		if (flag) {
			// The directory is removed only after all its children were, because delete() fails on
			// a non-empty directory.
			if (dirFile.delete()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 通过文件名取出文件
	 */

	public static Bitmap loadBitmap(String fileName) {
		// Reads from the same heads directory that saveBitmap writes into.
		return BitmapLoader.load(StoragePaths.headsDir, fileName);
	}

	/**
	 * 通过文件路径读取文件内容，并转换为字节数据
	 * 
	 * @param path
	 *            文件路径
	 */
	public static byte[] readBytes(String path) {
		byte[] bs = new byte[] {};
		try {
			FileInputStream fin = new FileInputStream(path);
			// Assumes available() is the whole file size and reads it in one call. If opening
			// fails, the empty array is returned; if a later step fails, the zero-filled array of
			// that size is returned.
			bs = new byte[fin.available()];
			fin.read(bs);
			fin.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return bs;
	}

	/**
	 * Bitmap转为JPEG字节数据（质量80），用于上传
	 */
	public static byte[] toByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
