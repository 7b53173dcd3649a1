/*
 * Copies the app's internal bookmark directory out to a path the caller gives, then reports how it
 * went. run checks the path, creates it if it is missing, resolves the bookmark directory under
 * the context's files dir and passes both to copy. It then sends a success or failure text through
 * MessageSender.sendByTag with the task's channel and notifyId, and 0, 0 as the middle arguments.
 * copy chooses its action by whether each side is a file or a directory, and it recurses into
 * subdirectories.
 */
package app.bookmark.transfer;

import app.common.FileUtils;
import app.core.AppContext;
import app.core.MessageSender;

import java.io.File;

/**
 * The fields are public and read only in run, so changing them before the task runs changes where
 * it writes and which channel and id it reports to.
 */
public class ExportTask implements Runnable {
    public String channel;
    public int notifyId;
    public String targetPath;
    public ExportTask(String channel, int notifyId, String targetPath) {
        this.channel = channel;
        this.notifyId = notifyId;
        this.targetPath = targetPath;
    }

    @Override
    public void run() {
        // A null or empty path is reported as a failure at once, before any directory is created.
        if (this.targetPath == null || this.targetPath.length() == 0) {
            MessageSender.sendByTag(this.channel, this.notifyId,
                    0, 0, "导出失败");
            return;
        }

        File target = new File(this.targetPath);
        if (!target.exists()) {
            // The mkdirs result is ignored; if the folder cannot be made, target is neither a file
            // nor a directory, so copy takes its last branch and the failure text is sent.
            target.mkdirs();
        }
        // If the bookmark directory does not exist, copy returns false for the same reason, so
        // exporting with nothing saved reports failure.
        File bookmark = new File(AppContext.getContext().getFilesDir(), "bookmark");
        boolean copy = copy(bookmark, target);
        if (copy) {
            MessageSender.sendByTag(this.channel, this.notifyId,
                    0, 0, "导出成功");
        } else {
            MessageSender.sendByTag(this.channel, this.notifyId,
                    0, 0, "导出失败");
        }
    }

    // Copies a file, or the contents of a directory recursively, into target.
    public static boolean copy(File source, File target) {
        if (source == null || target == null) {
            return false;
        }
        if (source.isFile() && target.isFile()) {
            return FileUtils.copyFile(source, target);
        } else if (source.isDirectory() && target.isFile()) {
            return false;
        } else if (source.isFile() && target.isDirectory()) {
            // A file copied into a directory keeps its name: source bookmark/x with target /out
            // gives /out/x.
            target = new File(target, source.getName());
            return FileUtils.copyFile(source, target);
        } else if (source.isDirectory() && target.isDirectory()) {
            File[] files = source.listFiles();
            if (files == null) {
                return false;
            }
            // res starts true, so an empty directory counts as success; &= lets the loop go on
            // after a failed entry, so the rest are still copied while the result stays false.
            boolean res = true;
            for (File file : files) {
                if (file.isDirectory()) {
                    File dir = new File(target, file.getName());
                    dir.mkdir();
                    res &= copy(file, dir);
                } else if (file.isFile()) {
                    res &= copy(file, target);
                }
            }
            return res;
        } else {
            return false;
        }
    }
}
