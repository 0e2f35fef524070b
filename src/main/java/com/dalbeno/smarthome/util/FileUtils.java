/*
 * Reads and writes files either under the external storage root or in the app's private internal
 * storage. Static paths are built by joining SDPATH, computed once when the class loads, with
 * caller-supplied relative names, and the text read and write helpers fix the folder to SDPATH
 * plus DIR. Many failures are logged or printed instead of thrown, so callers may get an empty
 * string, a null File or an unchanged file rather than an exception.
 */
package com.dalbeno.smarthome.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	/**
	 * External storage root with a trailing slash, read once at class load; each static path here
	 * is SDPATH followed by a relative name.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.toString() + "/";
	/**
	 * Folder under SDPATH used by writeFileSdcardFile and readFileSdcardFile.
	 */
	public static String DIR = "dalbeno/data/";

	public FileUtils() {

	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean checkFileExists(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 在SD卡上创建文件夹
	 */
	public static File createDIR(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last path segment and its result is ignored, so the same File is
		// returned whether or not the directory was made.
		dir.mkdir();
		return dir;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public static File createFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile returns false without error when the file already exists, and that result
		// is ignored, so an existing file is returned as is; a missing parent folder raises
		// IOException.
		file.createNewFile();
		return file;
	}

	/**
	 * 写流文件到指定文件夹
	 */
	public static File writeStreamToSDCard(String FolderName, String fileName,
			InputStream inputStream) {
		File file = null;
		OutputStream output = null;
		try {
			// FolderName is joined to fileName with no separator, so it must end in one: "logs/"
			// with "a.txt" gives SDPATH + "logs/a.txt".
			createDIR(FolderName);
			file = createFile(FolderName + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4096];
			int temp;
			// Copies in 4096-byte chunks until read returns -1; inputStream is not closed here, so
			// the caller keeps ownership of it.
			while ((temp = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Catching Exception also covers output still being null when file creation failed;
			// the method then returns file, which is null in that case.
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 将一个String里面的内容写入到指定文件目录
	 */
	public static void writeFileSdcardFile(String fileName, String writestr)
			throws IOException {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			try {
				File file = new File(SDPATH + DIR);
				// 判断文件夹是否存在,如果不存在就创建，否则不创建
				if (!file.exists() && !file.mkdirs()) {
					Log.i("fileutils", "无法建立目录");
				} else {
					File sfile = new File(file, fileName);
					// Opening the stream replaces any existing content; getBytes encodes with the
					// platform default charset.
					FileOutputStream fout = new FileOutputStream(sfile);
					byte[] bytes = writestr.getBytes();
					fout.write(bytes);
					fout.close();
					Log.i("fileutils", "writeFileSdcardFile fileName "
							+ writestr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only IOExceptions reach the caller; any other exception is printed and
				// swallowed.
				if (e instanceof IOException) throw (IOException) e;
			}
		} else {
			Log.i("fileutils", "sd 卡不存在");
		}
	}

	/**
	 * 读取SD卡中文本文件
	 */
	public static String readFileSdcardFile(String fileName) throws IOException {
		String res = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			try {
				File file = new File(SDPATH + DIR);
				// 判断文件夹是否存在,如果不存在就创建，否则不创建
				if (!file.exists()) {
					if (!file.mkdirs()) {
						Log.i("fileutils", "无法建立目录");
					}
					return res;
				}
				File sfile = new File(file, fileName);
				if (sfile.exists()) {
					FileInputStream fin = new FileInputStream(sfile);
					// available() is taken as the file length for a single read, and the bytes are
					// decoded as UTF-8.
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					res = EncodingUtils.getString(buffer, "UTF-8");
					fin.close();
				}
			} catch (Exception e) {
				// Any failure, such as an unreadable file, is printed and the method returns
				// whatever res holds, normally "".
				e.printStackTrace();
			}
		} else {
			Log.i("fileutils", "sd 卡不存在");
		}
		Log.i("fileutils", " readFileSdcardFile fileName res" + res);
		return res;
	}

	/**
	 * 向手机内部存储写入文件
	 */
	public void writeFile(Context context, String fileName, String writestr)
			throws IOException {
		// Instance method; MODE_PRIVATE replaces the app-private file's content, and only
		// IOExceptions are rethrown.
		try {
			FileOutputStream fout = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IOException) throw (IOException) e;
		}
	}

	/**
	 * 读取手机内部存储中一个文件的内容
	 */
	public String readFile(Context context, String fileName) throws IOException {
		// Returns "" when the file does not exist or reading fails, because every exception is
		// caught and printed.
		String res = "";
		try {
			FileInputStream fin = context.openFileInput(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
