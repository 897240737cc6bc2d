/*
 * Static helpers for copying Android asset files to disk, reading files, assets and streams into
 * byte arrays, writing byte arrays to files, and deleting files or whole directory trees. Copying
 * and writing both put the data into a temporary file in the target's directory and then rename it
 * onto the target, so the target path is touched only by that final rename. Most failures are
 * logged through MSDKPopupLog and reported as false, an empty string or null instead of being
 * thrown. The delete methods call each other recursively and pass IOException on unchecked through
 * rethrow, so forceDelete and cleanDirectory can throw it without declaring it.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 判断asset目录下是否存在指定文件
	 *
	 * @param context
	 * @param fileName
	 */
	public static boolean isAssetExists(Context context, String fileName) {
		AssetManager assetManager = context.getAssets();
		try {
			// check if file exists
			InputStream inputStream = assetManager.open(fileName);
			inputStream.close();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 拷贝asset中的文件到指定目录
	 *
	 * @param context
	 * @param fileDir
	 * @param fileName
	 */
	public static String copyAssetsToData(Context context, String fileDir, String fileName) {
		return copyAssetsToData(context, new File(fileDir), fileName);
	}

	/**
	 * 拷贝asset中的文件到指定目录
	 *
	 * @param context
	 * @param fileDir
	 * @param fileName
	 */
	public static String copyAssetsToData(Context context, File fileDir, String fileName) {
		// If the directory cannot be created or the copy fails, the result is an empty string
		// rather than null.
		if (fileDir.exists() || fileDir.mkdirs()) {
			File file = new File(fileDir, fileName);
			if (copyAssetsToFile(context, file, fileName)) {
				return file.getAbsolutePath();
			}
		}
		return "";
	}

	/**
	 * 拷贝asset中的文件到指定文件
	 *
	 * @param context
	 * @param outFile
	 * @param fileNameInAssets
	 * @return true是拷贝ok
	 */
	public static boolean copyAssetsToFile(Context context, String outFile, String fileNameInAssets) {
		return copyAssetsToFile(context, new File(outFile), fileNameInAssets);
	}

	/**
	 * 拷贝asset中的文件到指定文件
	 *
	 * @param context
	 * @param outFile
	 * @param fileNameInAssets
	 * @return true是拷贝ok
	 */
	public static boolean copyAssetsToFile(Context context, File outFile, String fileNameInAssets) {
		if (context == null) {
			MSDKPopupLog.e("copyAssetsToFile failed: context is null!");
			return false;
		}

		if (outFile == null) {
			MSDKPopupLog.e("copyAssetsToFile failed: outFile is null!");
			return false;
		}

		if (TextUtils.isEmpty(fileNameInAssets)) {
			MSDKPopupLog.e("copyAssetsToFile failed: fileNameInAssets is empty!");
			return false;
		}

		// A bare file name with no parent component gives null here, so callers pass a path that
		// includes a directory.
		File dir = outFile.getParentFile();;
		if (!dir.exists() && !dir.mkdirs()) {
			MSDKPopupLog.e("copyAssetsToFile failed: can not create dir!");
			return false;
		}

		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		File tmpFile = null;
		try {
			// The temporary name is the current time in milliseconds prepended to the target name,
			// e.g. "1234" + "a.json" gives "1234a.json". It sits in the same directory, so the
			// later rename stays within one directory.
			tmpFile = new File(dir, System.currentTimeMillis() + outFile.getName());
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			boolean isSuccessed = tmpFile.createNewFile();
			if (!isSuccessed) {
				MSDKPopupLog.e("copyAssetsToFile failed: can not create tmpFile");
				return false;
			}
			inputStream = assetManager.open(fileNameInAssets);
			outputStream = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[1024 * 4];
			int readBytes;
			// The asset is copied in 4 KB chunks, and the loop ends when read returns -1 or 0.
			while ((readBytes = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readBytes);
			}
			outputStream.flush();
		} catch (IOException e) {
			// The partial temporary file is removed so a failed copy leaves nothing behind; the
			// streams are still closed in the finally block.
			MSDKPopupLog.e("copyAssetsToFile failed: " + e.toString());
			if (tmpFile != null) {
				tmpFile.delete();
			}
			return false;
		} finally {
			try {
				CloseableUtils.closeIO(inputStream, outputStream);
			} catch (IOException e) {
				MSDKPopupLog.e("copyAssetsToFile, CloseableUtils failed: " + e.toString());
			}
		}
		// When the rename succeeds the temporary path no longer exists, so the delete does
		// nothing. When it fails, the delete removes the leftover copy and false is returned.
		boolean result = tmpFile.renameTo(outFile);
		tmpFile.delete();
		return result;
	}

	/**
	 * 强制删除目录或文件
	 * 
	 * @param dir
	 */
	public static void forceDelete(String dir) {
		forceDelete(new File(dir));
	}

	/**
	 * 强制删除目录或文件
	 * 
	 * @param dir
	 */
	public static void forceDelete(File dir) {
		try {
			// A path that does not exist is silently ignored; directories are emptied and removed
			// through deleteDirectory.
			if (dir.exists()) {
				if (dir.isDirectory()) {
					deleteDirectory(dir);
				} else {
					// filePresent is used only when delete fails, to pick FileNotFoundException
					// over a plain IOException.
					boolean filePresent = dir.exists();
					if (!dir.delete()) {
						if (!filePresent) {
							throw new FileNotFoundException("File does not exist: " + dir);
						} else {
							String message = "Unable to delete file: " + dir;
							throw new IOException(message);
						}
					}
				}
			}
		} catch (IOException e) {
			// IOException在此方法签名中未声明，原样抛出
			throw rethrow(e);
		}
	}

	/**
	 * 删除目录
	 * 
	 * @param dir
	 * @throws IOException
	 */
	public static void deleteDirectory(File dir) throws IOException {
		if (dir.exists()) {
			// The contents are removed first because File.delete fails on a directory that is not
			// empty.
			cleanDirectory(dir);
			if (!dir.delete()) {
				String message = "Unable to delete directory " + dir + ".";
				throw new IOException(message);
			}
		}
	}

	/**
	 * 清空文件夹
	 * 
	 * @param directory
	 *            文件夹路径
	 */
	public static void cleanDirectory(File directory) {
		IOException exception = null;

		// A missing path or a non-directory throws IllegalArgumentException before anything is
		// deleted.
		File[] files = verifiedListFiles(directory);
		for (File file : files) {
			try {
				// A failure on one entry does not stop deletion of the others. Only the last
				// IOException is kept and rethrown after the loop, while RuntimeExceptions stop
				// the loop at once.
				forceDelete(file);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception ioe) {
				// forceDelete未声明地抛出的IOException
				exception = (IOException) ioe;
			}
		}

		if (exception != null) {
			throw rethrow(exception);
		}
	}

	/**
	 * 验证目录并列出其中的文件
	 */
	private static File[] verifiedListFiles(File directory) {
		if (!directory.exists()) {
			String message = directory + " does not exist";
			throw new IllegalArgumentException(message);
		}

		if (!directory.isDirectory()) {
			String message = directory + " is not a directory";
			throw new IllegalArgumentException(message);
		}

		File[] files = directory.listFiles();
		// listFiles returns null on an I/O error, and that is turned into an unchecked
		// IOException.
		if (files == null) {
			throw rethrow(new IOException("Failed to list contents of " + directory));
		}

		return files;
	}

	/**
	 * 读取指定文件
	 *
	 * @param file
	 */
	public static byte[] read(File file) {
		// Returns null for a null file, a missing file or a read error; an existing empty file
		// gives an empty array.
		if (file == null) {
			MSDKPopupLog.e("FileUtils.read error: file is null");
			return null;
		}

		if (!file.exists()) {
			MSDKPopupLog.e("FileUtils.read error: file is not exists");
			return null;
		}

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			return readFromStream(inputStream);
		} catch (IOException e) {
			MSDKPopupLog.e("FileUtils.read error: " + e.toString());
			return null;
		} finally {
			try {
				CloseableUtils.closeIO(inputStream);
			} catch (IOException e) {
				MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
			}
		}
	}

	/**
	 * 读取指定文件
	 *
	 * @param filePath
	 */
	public static byte[] read(String filePath) {
		// Same as read(File), but an empty or null path is rejected first.
		if (TextUtils.isEmpty(filePath)) {
			MSDKPopupLog.e("FileUtils.read error: filePath is empty");
			return null;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			MSDKPopupLog.e("FileUtils.read error: file is not exists");
			return null;
		}

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			return readFromStream(inputStream);
		} catch (IOException e) {
			MSDKPopupLog.e("FileUtils.read error: " + e.toString());
			return null;
		} finally {
			try {
				CloseableUtils.closeIO(inputStream);
			} catch (IOException e) {
				MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
			}
		}
	}

	/**
	 * 从asset目录中读取资源
	 * 
	 * @param context
	 * @param assetsFileName
	 */
	public static byte[] readAssets(Context context, String assetsFileName) {
		// context must be non-null; a missing asset logs the IOException and returns null.
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(assetsFileName);
			return readFromStream(inputStream);
		} catch (IOException e) {
			MSDKPopupLog.e("FileUtils.readFromAssets error: " + e.toString());
			return null;
		} finally {
			try {
				CloseableUtils.closeIO(inputStream);
			} catch (IOException e) {
				MSDKPopupLog.e("FileUtils.readFromAssets error: close io failed: " + e.toString());
			}
		}
	}

	/**
	 * 读取流
	 * 
	 * @param inputStream
	 */
	private static byte[] readFromStream(InputStream inputStream) {
		// The whole content is held in memory, so the result is as large as the stream.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024 * 4];
			int readBytes;
			while ((readBytes = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readBytes);
			}
			outputStream.flush();
			// On a read error the bytes collected so far are dropped and null is returned.
			return outputStream.toByteArray();
		} catch (IOException e) {
			MSDKPopupLog.e("FileUtils.readFromStream error: " + e.toString());
			return null;
		} finally {
			try {
				CloseableUtils.closeIO(outputStream);
			} catch (IOException e) {
				MSDKPopupLog.e("FileUtils.readFromStream error: close io failed: " + e.toString());
			}
		}
	}

	/**
	 * 将字节数组的数据写入到指定文件中
	 *
	 * @param filePath
	 * @param data
	 */
	public static boolean write(String filePath, byte[] data) {
		if (TextUtils.isEmpty(filePath)) {
			MSDKPopupLog.e("FileUtils.write error: filePath is empty");
			return false;
		}

		// Empty data is rejected, so this method never creates an empty file.
		if (data == null || data.length <= 0) {
			MSDKPopupLog.e("FileUtils.write error: data is null or empty");
			return false;
		}

		File file = new File(filePath);
		File dir = file.getParentFile();
		// As in copyAssetsToFile, filePath needs a parent directory, which is created if it is
		// absent.
		if (!dir.exists() && !dir.mkdirs()) {
			MSDKPopupLog.e("FileUtils.write failed: can not create dir!");
			return false;
		}

		OutputStream outputStream = null;
		File tmpFile = null;
		try {
			// The data goes into a millisecond-prefixed temporary file in the same directory, and
			// is renamed onto the target below.
			tmpFile = new File(dir, System.currentTimeMillis() + file.getName());
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			boolean isSuccessed = tmpFile.createNewFile();
			if (!isSuccessed) {
				MSDKPopupLog.e("FileUtils.write failed: can not create tmpFile");
				return false;
			}
			outputStream = new FileOutputStream(tmpFile);
			outputStream.write(data);
			outputStream.flush();
		} catch (IOException e) {
			MSDKPopupLog.e("FileUtils.write error: " + e.toString());
			if (tmpFile != null) {
				tmpFile.delete();
			}
			return false;
		} finally {
			try {
				CloseableUtils.closeIO(outputStream);
			} catch (IOException e) {
				MSDKPopupLog.e("FileUtils.write error: close io failed: " + e.toString());
			}
		}
		// Same rename-then-delete ending as copyAssetsToFile: true only when the rename onto
		// filePath succeeded.
		boolean result = tmpFile.renameTo(file);
		tmpFile.delete();
		return result;
	}

	/**
	 * 不声明地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		// At each call site T is inferred as RuntimeException, so the compiler asks for no throws
		// clause. The cast is erased at runtime, so the original checked exception propagates
		// unchanged. The method never returns; the RuntimeException return type only lets callers
		// write throw rethrow(e).
		throw (T) throwable;
	}
}
