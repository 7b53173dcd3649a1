/*
 * Static helpers for the file system: size and date formatting, recursive deletion and sizing,
 * copying and moving with progress callbacks, merging parts into one file, reading and writing
 * text, bytes and JSON, unpacking and shifting bytes from a zip, and parsing names and extensions
 * from paths or URLs. Copy work flows from copyTo through copyDirectory, which recurses per entry,
 * into copyFileWithProgress, which reports to a FileOperationListener and polls its isCancelled
 * flag between chunks. Stream copies go through bufferedInput and bufferedOutput, which wrap each
 * stream in a buffer at most once. The class holds no fields, so nothing is shared between calls,
 * and failures are mostly reported by returning false, null or an empty string rather than by
 * throwing.
 */
package app.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Decimal units, 1000 per step: 999 gives "999B", 1500 gives "1.50KB" and 2,500,000 gives
     * "2.50MB"; any value below 1000, negatives included, prints as raw bytes. The two decimals
     * follow the default locale, so the separator may be a comma.
     */
    public static String formatDecimalSize(long bytes) {
        if (bytes < 1000) {
            return bytes + "B";
        } else if (bytes >= 1000 && bytes < 1000 * 1000) {
            return String.format("%.2fKB", bytes / (double) 1000);
        } else if (bytes >= 1000 * 1000 && bytes < 1000 * 1000 * 1000) {
            return String.format("%.2fMB", bytes / (double) (1000 * 1000));
        } else if (bytes >= 1000 * 1000 * 1000) {
            return String.format("%.2fGB", bytes / (double) (1000 * 1000 * 1000));
        } else {
            return "0B";
        }
    }

    /**
     * Same ladder with binary 1024 steps: 1536 gives "1.50KB" and 1,048,576 gives "1.00MB", while
     * 1000 still prints as "1000B".
     */
    public static String formatBinarySize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes >= 1024 && bytes < 1024 * 1024) {
            return String.format("%.2fKB", bytes / (double) 1024);
        } else if (bytes >= 1024 * 1024 && bytes < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", bytes / (double) (1024 * 1024));
        } else if (bytes >= 1024 * 1024 * 1024) {
            return String.format("%.2fGB", bytes / (double) (1024 * 1024 * 1024));
        } else {
            return "0B";
        }
    }

    /**
     * Returns "" for a null or missing file and also when reading or decoding fails, so callers
     * cannot tell an empty file from an error; a null or empty charset means UTF-8.
     */
    public static String readText(File file, String charset) {
        if (file == null || !file.exists()) {
            return "";
        }
        if (charset == null || charset.length() == 0) {
            charset = "UTF-8";
        }
        String result = "";
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // readBytes closes the stream itself, so no close is needed here.
            byte[] bytes = readBytes(inputStream);
            result = new String(bytes, charset);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 递归删除文件或者文件夹
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // A null argument throws NullPointerException here; a path that does not exist is a no-op.
        boolean exist = fileOrDirectory.exists();
        if (exist && fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
            return;
        }
        // File.delete fails on a non-empty directory, so the children go first; deleteChildren
        // calls back into this method for each entry, giving a depth-first walk. The results of
        // delete are ignored, so a failed delete leaves the tree partly removed without any
        // signal.
        if (exist && fileOrDirectory.isDirectory()) {
            deleteChildren(fileOrDirectory);
            fileOrDirectory.delete();
        }
    }

    /**
     * Empties a directory but keeps the directory itself; listFiles returns null for a
     * non-directory or on an I/O error, and then nothing is deleted.
     */
    public static void deleteChildren(File fileOrDirectory) {
        boolean exist = fileOrDirectory.exists();
        if (exist && fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
    }

    /**
     * Files get a binary size in the same format as formatBinarySize, e.g. "1.50KB" for 1536
     * bytes; directories get their direct entry count followed by 项, e.g. "3项"; a path that is
     * neither, such as a missing one, yields null.
     */
    public static String describeFile(File item) {
        String fileDescribe = null;
        if( item.isFile() ) {
            long fileLen = item.length();
            if (fileLen < 1024) {
                fileDescribe = fileLen + "B";
            } else if (fileLen >= 1024 && fileLen < 1024 * 1024) {
                fileDescribe = String.format("%.2fKB", fileLen / (double) 1024);
            } else if (fileLen >= 1024 * 1024 && fileLen < 1024 * 1024 * 1024) {
                fileDescribe = String.format("%.2fMB", fileLen / (double) (1024 * 1024));
            } else if (fileLen >= 1024 * 1024 * 1024) {
                fileDescribe = String.format("%.2fGB", fileLen / (double) (1024 * 1024 * 1024));
            }
        }else if( item.isDirectory() ) {
            int count = countChildren(item);
            fileDescribe = String.format("%s项", count);
        }
        return fileDescribe;
    }

    /**
     * Counts only direct entries, not nested ones; 0 when the path cannot be listed as a
     * directory.
     */
    public static int countChildren(File file) {
        int result = 0;
        File[] files = file.listFiles();
        if( files != null ) {
            result = files.length;
        }
        return result;
    }

    /**
     * Sums regular file lengths through every nested level; entries that are neither file nor
     * directory add nothing, and a directory that cannot be listed counts as 0.
     */
    public static long getDirectorySize(File dir) {
        File[] files = dir.listFiles();
        long size = 0;
        if (files == null) {
            return 0;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                size += getDirectorySize(child);
            } else if (child.isFile()) {
                size += child.length();
            }
        }
        return size;
    }

    /**
     * Formats the modification time as "yyyy-MM-dd HH:mm" in the default time zone; java.sql.Date
     * extends java.util.Date, so the formatter accepts it. A missing file has lastModified 0,
     * which prints the epoch in local time. A new formatter per call means no SimpleDateFormat
     * instance is shared between callers.
     */
    public static String formatModifiedDate(File file) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long timestamp = file.lastModified();
        Date date = new Date(timestamp);
        String dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * Mirrors srcDir into targetDir, recursing into subdirectories and passing each file to
     * copyFileWithProgress with the same listener.
     */
    public static void copyDirectory(File srcDir, File targetDir, FileOperationListener listener) {
        File[] files = srcDir.listFiles();
        // The target directory is created before the listing is checked, so an empty or unreadable
        // source still leaves an empty target directory.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Cancellation is checked before each entry, and nested calls check it too, so a
            // cancel stops the whole walk at the next entry.
            if (listener != null && listener.isCancelled()) {
                break;
            }
            if (file.isDirectory()) {
                copyDirectory(file, new File(targetDir, file.getName()), listener);
            } else {
                copyFileWithProgress(file, new File(targetDir, file.getName()), listener);
            }
        }
    }

    /**
     * Copies one file in 8192-byte chunks, calling onProgress after every chunk with the running
     * count and the source length; a 20,000-byte file reports 8192, 16384, then 20000.
     */
    public static void copyFileWithProgress(File srcFile, File targetFile, FileOperationListener listener) {
        File finalTargetFile = targetFile;
        InputStream in = null;
        OutputStream out = null;
        Exception exception = null;
        try {
            // Opening a FileOutputStream on the source itself would truncate it before reading, so
            // the target is renamed by makeCopyName, e.g. /d/a.txt becomes /d/a(copy).txt.
            if (finalTargetFile.getAbsolutePath().equals(srcFile.getAbsolutePath())) {
                finalTargetFile = makeCopyName(srcFile);
            }
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(finalTargetFile);
            byte[] buf = new byte[8192];
            int len;

            in = bufferedInput(in);
            out = bufferedOutput(out);
            long copySize = 0;
            long fileSize = srcFile.length();
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
                copySize += len;
                if (listener != null) {
                    // Checked after each write, so the loop stops with the current chunk already
                    // written and no onProgress call for it.
                    if (listener.isCancelled()) {
                        break;
                    }
                    listener.onProgress(srcFile, finalTargetFile, copySize, fileSize);
                }
            }
            out.flush();
        } catch (Exception e) {
            // Errors go only to onError; the method returns normally, and copyTo still goes on to
            // call onComplete afterwards.
            exception = e;
            if (listener != null) {
                listener.onError(exception);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                // On cancel, a partial target, one whose length differs from the source, is
                // removed; a target fully written before the cancel is kept.
                if (listener != null && listener.isCancelled()) {
                    if (finalTargetFile.exists() && finalTargetFile.length() != srcFile.length()) {
                        finalTargetFile.delete();
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Entry point for copying a file or a whole directory; with a listener, each call ends in one
     * onComplete: null after onError for a null or missing source, otherwise the target path.
     */
    public static void copyTo(File srcFile, File targetFile, FileOperationListener listener) {
        if (srcFile == null || targetFile == null) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("file null"));
                listener.onComplete((String) null);
            }
            return;
        }
        if (!srcFile.exists()) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("file not exist"));
                listener.onComplete((String) null);
            }
            return;
        }
        if (listener != null) {
            // onTotal receives srcFile.length() before any copying starts.
            listener.onTotal(srcFile.length());
        }
        if (srcFile.isDirectory()) {
            copyDirectory(srcFile, targetFile, listener);
        } else {
            copyFileWithProgress(srcFile, targetFile, listener);
        }
        if (listener != null) {
            // The target path is reported even when a chunk copy failed and onError has already
            // been called.
            listener.onComplete(targetFile.getAbsolutePath());
        }
    }


    /**
     * Moves with a single File.renameTo; a null or missing source or a refused rename each end in
     * onError followed by onComplete(null).
     */
    public static void moveFile(File srcFile, File targetFile, FileOperationListener listener) {
        if (srcFile == null || targetFile == null) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("file null"));
                listener.onComplete((String) null);
            }
            return;
        }
        if (!srcFile.exists()) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("file not exist"));
                listener.onComplete((String) null);
            }
            return;
        }
        if (listener != null) {
            listener.onTotal(srcFile.length());
        }
        if (!srcFile.renameTo(targetFile)) {
            if (listener != null) {
                listener.onError(new IOException("rename failed"));
                listener.onComplete((String) null);
            }
            return;
        }
        // onComplete gets the target path once renameTo has succeeded.
        if (listener != null) {
            listener.onComplete(targetFile.getAbsolutePath());
        }
    }

    /**
     * Deletes the path and, for a directory, everything under it.
     */
    public static void deleteFile(String filePath) {
        File targetFile = new File(filePath);
        deleteRecursive(targetFile);
    }

    public static boolean exists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * 批量合并文件
     */
    public static void mergeFiles(List<File> files, File destFile, byte[] key, byte[] aad, boolean deleteAfterMerge) {
        // Nothing happens for a null or empty list or a null destination; destFile is only created
        // or truncated after these checks pass.
        if (files == null || files.size() == 0 || destFile == null) {
            return;
        }
        boolean merged = false;
        FileOutputStream fileOutputStream = null;
        try {
            // destFile is opened once and stays open across all parts, because copyStreamQuietly
            // closes only its input; parts are appended in list order, so [a, b, c] gives a then b
            // then c.
            fileOutputStream = new FileOutputStream(destFile);
            for (int i = 0; i < files.size(); i++) {
                FileInputStream inputStream = new FileInputStream(files.get(i));
                InputStream input = (InputStream) inputStream;
                // Both key and aad must be non-null for a part to be read through the stream
                // returned by ByteTruncator.truncate; otherwise the part's raw bytes are copied.
                if( key != null && aad != null)  {
                    input = ByteTruncator.truncate(inputStream, key, aad);
                }
                if (!copyStreamQuietly(input, fileOutputStream)) {
                    // A failed part aborts the merge: the catch closes the output, merged stays
                    // false, and destFile keeps whatever was written before the failure.
                    throw new IOException("merge failed");
                }
            }
            fileOutputStream.close();
            merged = true;
        } catch (Exception e) {
            closeQuietly(fileOutputStream);
        }
        // Deletion runs only when the flag is set and every part was merged.
        if( deleteAfterMerge && merged ) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Returns copyStream's result, true only once both streams were copied and closed; a null
     * argument gives false without opening anything.
     */
    public static boolean copyFile(File inFile, File outFile) {
        boolean result = false;
        if( inFile != null && outFile != null ) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(inFile);
                result = copyStream(in, new FileOutputStream(outFile));
            } catch (Exception e) {
                // Reached only when opening a stream fails, since copyStream catches its own
                // errors; it closes the input if the output could not be opened.
                closeQuietly(in);
            }
        }
        return result;
    }

    /**
     * Copies to end of input and closes both streams; true only if every byte was written,
     * flushed, and the output then closed without error.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        boolean result = false;
        boolean copied = false;
        if( inputStream != null && outputStream != null ) {
            try {
                byte[] buf = new byte[8192];
                int len;

                // Streams that are already buffered are reused rather than wrapped again; either
                // way, closing the wrapper closes the stream beneath it.
                inputStream = FileUtils.bufferedInput(inputStream);
                outputStream = FileUtils.bufferedOutput(outputStream);
                while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                copied = true;
            } catch (Exception e) {
            } finally {
                try {
                    if( outputStream != null ) {
                        outputStream.close();
                        // success is reported once the output has been closed
                        result = copied;
                    }
                    if( inputStream != null ) {
                        inputStream.close();
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }


    /**
     * Like copyStream but leaves the output open, so a caller such as mergeFiles can append
     * several inputs to one stream; true only if the copy finished and the input closed.
     */
    public static boolean copyStreamQuietly(InputStream in, OutputStream out) {
        boolean result = false;
        boolean copied = false;
        if( in != null && out != null ) {
            try {
                byte[] buf = new byte[8192];
                int len;

                in = FileUtils.bufferedInput(in);
                // When out is not already buffered, a new BufferedOutputStream is made for this
                // call and is never closed here.
                out = FileUtils.bufferedOutput(out);
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
                // The wrapper is dropped without a close, so without this flush its buffered tail
                // would never reach the underlying stream.
                out.flush();
                copied = true;
            } catch (IOException e) {
            } finally {
                // only the input is closed; success is reported once it has been closed
                if (in != null) {
                    try {
                        in.close();
                        result = copied;
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns in unchanged when it is already a BufferedInputStream, so repeated calls do not
     * stack buffers; null stays null.
     */
    public static InputStream bufferedInput(InputStream in) {
        if (in == null) {
            return null;
        } else if (in instanceof BufferedInputStream) {
            return in;
        } else {
            return new BufferedInputStream(in, 8192);
        }
    }

    /**
     * Output counterpart of bufferedInput, with the same null and no-rewrap rules.
     */
    public static OutputStream bufferedOutput(OutputStream out) {
        if (out == null) {
            return null;
        } else if (out instanceof BufferedOutputStream) {
            return out;
        } else {
            return new BufferedOutputStream(out, 8192);
        }
    }



    public static boolean copyFile(String inPath, String outPath) {
        boolean result = false;
        String inFilepath = inPath;
        String outFilepath = outPath;
        if (inPath == null || outPath == null) {
            return result;
        }
        if (inPath.startsWith("file://")) {
            inFilepath = inFilepath.substring("file://".length());
        }
        if (outPath.startsWith("file://")) {
            outFilepath = outFilepath.substring("file://".length());
        }
        result = copyFile(new File(inFilepath), new File(outFilepath));
        return result;
    }

    public static boolean writeText(String filePath, String content, String charset) {
        boolean result = false;
        String targetFilePath = filePath;
        if (targetFilePath == null || targetFilePath.length() == 0) {
            String error = "file is invalid:" + filePath;
            return result;
        } else if (targetFilePath.startsWith("file://")) {
            targetFilePath = targetFilePath.substring("file://".length());
        }
        File file = new File(targetFilePath);
        result = writeText(file, content, charset);
        return result;
    }

    /**
     * Reads to end of stream and closes it, also when reading fails.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        // The whole stream is collected in memory before it is returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        try {
            while ((length = in.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        byte[] result = output.toByteArray();
        output.close();
        return result;
    }

    /**
     * Unpacks only the first zip entry and subtracts keySegment from each of its bytes, wrapping
     * within the byte range: with keySegment 3, byte 10 becomes 7 and byte 1 becomes -2. Returns
     * null for null or empty input or any exception, and an empty array when getNextEntry finds no
     * entry.
     */
    public static byte[] unzipBytesCopy(byte[] bytes, int keySegment) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        try {
            long start = System.currentTimeMillis();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(bytes));
            byte[] temp = new byte[2048];
            int len = 0;
            ZipEntry zipEntry;
            if ((zipEntry = zipIn.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                // read returns -1 at the end of the current entry, so later entries are never
                // read.
                while ((len = zipIn.read(temp, 0, temp.length)) != -1) {
                    for (int i = 0; i < len; i++) {
                        temp[i] -= keySegment;
                    }
                    out.write(temp, 0, len);
                }
            }
            zipIn.close();
            out.flush();
            out.close();
            long end = System.currentTimeMillis();
            long time1 = end - start;
            return out.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same as unzipBytesCopy except that a nonzero keySegment is first raised by 3, so keySegment
     * 2 subtracts 5 from each byte, while 0 leaves the bytes unchanged.
     */
    public static byte[] unzipBytes(byte[] bytes, int keySegment) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        try {
            if (keySegment != 0) {
                keySegment += 3;
            }
            long start = System.currentTimeMillis();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(bytes));
            byte[] temp = new byte[2048];
            int len;
            ZipEntry zipEntry;
            if ((zipEntry = zipIn.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                while ((len = zipIn.read(temp, 0, temp.length)) != -1) {
                    for (int i = 0; i < len; i++) {
                        temp[i] -= keySegment;
                    }
                    out.write(temp, 0, len);
                }
            }
            zipIn.close();
            out.flush();
            out.close();
            long end = System.currentTimeMillis();
            long time1 = end - start;
            return out.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the whole file, or null when it cannot be opened or read; once opened, the stream is
     * closed by readBytes.
     */
    public static byte[] readFileBytes(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] result = readBytes(inputStream);
            return result;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Path-string form with the same null-on-failure rule.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            byte[] result = null;
            result = readBytes(inputStream);
            return result;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    public static String getFileName(String filePath) {
        String fileName = "";
        String seperator = File.separator;
        if (filePath != null) {
            if (filePath.startsWith("http://")) {
                seperator = "/";
            }
            int fromIndex = filePath.indexOf('?');
            // index > 0 leaves a path that starts with '?' unchanged.
            if (fromIndex > 0) {
                filePath = filePath.substring(0, fromIndex);
            }
            int index = filePath.lastIndexOf(seperator);
            if (index >= 0) {
                fileName = filePath.substring(index + 1);
            }
        }
        return fileName;
    }

    /**
     * Name between the last separator and the last dot, e.g. "/a/b.tar.gz" gives "b.tar"; the dot
     * must come after the separator, so "/a.d/b" gives "b". No separator gives "", and query
     * strings are not stripped here.
     */
    public static String getBaseName(String path) {
        String fileName = "";
        String separator = File.separator;
        if (path != null) {
            if (path.startsWith("http://")) {
                separator = "/";
            }
            int index = path.lastIndexOf(separator);
            if (index >= 0) {
                int extIndex = path.lastIndexOf(".");
                if (extIndex > 0 && extIndex > index) {
                    fileName = path.substring(index + 1, extIndex);
                } else {
                    fileName = path.substring(index + 1);
                }
            }
        }
        return fileName;
    }

    /**
     * Text after the last dot with its case kept: "photo.JPG" gives "JPG", and a string without a
     * dot gives "".
     */
    public static String getExtension(String path) {
        String fileExtension = "";
        if (path != null) {
            int index = path.lastIndexOf(".");
            if (index >= 0) {
                fileExtension = path.substring(index + 1);
            }
        }
        return fileExtension;
    }

    /**
     * Comparisons ignore case, and a null extension matches nothing because equalsIgnoreCase(null)
     * is false; the same holds for isApk, isCss, isJs and isAudio.
     */
    public static boolean isImage(String extension) {
        if ("jpg".equalsIgnoreCase(extension) ||
                "jpeg".equalsIgnoreCase(extension) ||
                "png".equalsIgnoreCase(extension) ||
                "gif".equalsIgnoreCase(extension) ||
                "webp".equalsIgnoreCase(extension)) {
            return true;
        }
        return false;
    }

    public static boolean isApk(String extension) {
        if ("apk".equalsIgnoreCase(extension)) {
            return true;
        }
        return false;
    }


    public static boolean isCss(String extension) {
        if ("css".equalsIgnoreCase(extension)) {
            return true;
        }
        return false;
    }

    public static boolean isJs(String extension) {
        if ("js".equalsIgnoreCase(extension)) {
            return true;
        }
        return false;
    }

    public static boolean isAudio(String extension) {
        if ("mp3".equalsIgnoreCase(extension) ||
                "m4a".equalsIgnoreCase(extension) ||
                "wav".equalsIgnoreCase(extension)) {
            return true;
        }
        return false;
    }

    /**
     * Lowercases first and then compares exactly; null or empty returns false before the lowercase
     * call.
     */
    public static boolean isVideo(String extension) {
        if (extension == null || extension.length() == 0) {
            return false;
        }
        extension = extension.toLowerCase();
        if ("mp4".equals(extension) ||
                "m3u8".equals(extension) ||
                "webm".equals(extension) ||
                "flv".equals(extension) ||
                "mpd".equals(extension)) {
            return true;
        }
        return false;
    }

    public static String getUrlExtension(String path) {
        String urlExtension = "";
        if (path != null) {
            int pos = path.indexOf("?");
            if (pos > 0) {
                path = path.substring(0, pos);
            }
            int index = path.lastIndexOf(".");
            if (index >= 0) {
                urlExtension = path.substring(index + 1);
            }
        }
        return urlExtension;
    }

    /**
     * Writes the compact JSON text as UTF-8; false for a null object or a failed write.
     */
    public static boolean writeJson(File file, JSONObject json) {
        if (json == null) {
            return false;
        }
        return writeText(file, json.toString(), null);
    }

    /**
     * Null for a missing or empty file and for text that does not parse as a JSON object.
     */
    public static JSONObject readJson(File file) {
        String jsonString = readText(file, null);
        if (jsonString != null && jsonString.length() > 0) {
            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException je) {
            }
            return json;
        } else {
            return null;
        }
    }

    /**
     * Encodes with the given charset, UTF-8 when null or empty; null text, an unknown charset and
     * an empty result all give false, the last because writeBytes refuses empty arrays, so ""
     * never empties a file.
     */
    public static boolean writeText(File file, String text, String charset) {
        if (text == null) {
            return false;
        }
        if (charset == null || charset.length() == 0) {
            charset = "UTF-8";
        }
        try {
            byte[] fileBytes = text.getBytes(charset);
            return writeBytes(file, fileBytes);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }


    /**
     * Replaces the file's contents; null or empty bytes return false before the file is opened, so
     * the old file stays as it was.
     */
    public static boolean writeBytes(File file, byte[] fileBytes) {
        if (fileBytes == null || fileBytes.length == 0) {
            return false;
        }
        boolean result = true;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(fileBytes);
            fileOutputStream.close();
        } catch (Exception e) {
            // FileOutputStream truncates on open, so a write that fails afterwards can leave the
            // file empty or partly written.
            result = false;
            closeQuietly(fileOutputStream);
        }
        return result;
    }

    /**
     * Closes when non-null and ignores any IOException.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Inserts "(copy)" before the last dot: "report.pdf" gives "report(copy).pdf", "a.tar.gz"
     * gives "a.tar(copy).gz", and a name whose only dot is first, like ".env", gives ".env(copy)".
     * The result stays in the same parent directory and is not checked against an existing file.
     */
    public static File makeCopyName(File file) {
        File parent = file.getParentFile();
        String descFileName;
        String fileName = file.getName();
        String name = fileName;

        int lastIndex = fileName.lastIndexOf(".");
        String ext = "";
        if (lastIndex > 0) {
            ext = fileName.substring(lastIndex);
            name = fileName.substring(0, lastIndex);
        }
        descFileName = name + "(copy)" + ext;
        return new File(parent, descFileName);
    }

    /**
     * Callbacks as used here: onTotal once before work starts, onProgress after each copied chunk,
     * onError for failures, onComplete once with the target path or null, and isCancelled polled
     * between chunks and entries; cancel is never called in this class.
     */
    public interface FileOperationListener {
        void onTotal(long total);

        void onProgress(File srcFile, File targetFile, long copySize, long fileSize);

        void onError(Exception e);

        void onComplete(String path);

        boolean isCancelled();

        void cancel();
    }

}
