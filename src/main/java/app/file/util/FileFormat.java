/*
 * Builds display strings for local File entries and USB UsbFile entries: a size in binary units
 * with two decimals, an item count for directories, and a minute-precision modification time.
 */
package app.file.util;

import com.github.mjdev.libaums.fs.UsbFile;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class FileFormat {
	public static String formatFileSize(File file) {
		String fileSizeTxt = null;

		// A path that is neither a file nor a directory, such as a missing one, skips both
		// branches and returns null.
		if (file.isFile()) {
			long length = file.length();
			if (length < 1024) {
				fileSizeTxt = length + "B";
			} else if (length >= 1024 && length < 1024 * 1024) {
				// Example: 1536 bytes gives 1536 / 1024 = 1.5, formatted as 1.50KB; the UsbFile
				// branch below repeats the same thresholds.
				fileSizeTxt = String.format("%.2fKB",
						(double) length / 1024);
			} else if (length >= 1024 * 1024 && length < 1024 * 1024 * 1024) {
				fileSizeTxt = String.format("%.2fMB",
						(double) length / (1024 * 1024));
			} else if (length >= 1024 * 1024 * 1024) {
				fileSizeTxt = String.format("%.2fGB",
						(double) length / (1024 * 1024 * 1024));
			}
		} else if (file.isDirectory()) {
			int count = countChildren(file);
			fileSizeTxt = String.format("%s项", count);
		}

		return fileSizeTxt;
	}

	public static String formatEntrySize(UsbFile entry) {
		if (entry.isDirectory()) {
			try {
				return String.format("%s项", entry.listFiles().length);
			} catch (IOException e) {
				// A listing failure is shown as zero items rather than thrown to the caller.
				return "0项";
			}
		}
		String fileSizeTxt = null;
		long length = entry.getLength();
		if (length < 1024) {
			fileSizeTxt = length + "B";
		} else if (length >= 1024 && length < 1024 * 1024) {
			fileSizeTxt = String.format("%.2fKB", (double) length / 1024);
		} else if (length >= 1024 * 1024 && length < 1024 * 1024 * 1024) {
			fileSizeTxt = String.format("%.2fMB", (double) length / (1024 * 1024));
		} else if (length >= 1024 * 1024 * 1024) {
			fileSizeTxt = String.format("%.2fGB", (double) length / (1024 * 1024 * 1024));
		}
		return fileSizeTxt;
	}

	public static String formatFileTime(File file) {
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state and
		// is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(file.lastModified()));
	}

	public static String formatEntryTime(UsbFile entry) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(entry.lastModified()));
	}

	/**
	 * 查询该目录下文件与文件夹的总和
	 * 
	 */
	public static int countChildren(File file) {
		int fileSum = 0;
		File[] files = file.listFiles();

		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// counts as 0.
		if (files != null) {
			fileSum = files.length;
		}
		return fileSum;
	}
}
