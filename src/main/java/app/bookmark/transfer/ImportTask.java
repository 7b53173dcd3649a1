/*
 * Copies a bookmark file or folder from a path the caller gives into the app's internal bookmark
 * directory, then reports how it went. run rejects a null, empty or nonexistent path with the
 * failure text. Otherwise it makes sure the bookmark directory under the context's files dir
 * exists, calls copy, and sends the success or failure text through MessageSender.sendByTag with
 * the task's channel and notifyId. A source file lands in the bookmark directory under its own
 * name, and a source directory has its contents merged into it.
 */
package app.bookmark.transfer;

import app.common.FileUtils;
import app.core.AppContext;
import app.core.MessageSender;

import java.io.File;

public class ImportTask implements Runnable {
    public String channel;
    public int notifyId;
    public String sourcePath;
    public ImportTask(String channel, int notifyId, String sourcePath) {
        this.channel = channel;
        this.notifyId = notifyId;
        this.sourcePath = sourcePath;
    }

    @Override
    public void run() {
        // The existence check comes before any File is built, so a missing source never creates
        // the bookmark directory.
        if (this.sourcePath == null || this.sourcePath.length() == 0 ||
                !FileUtils.exists(this.sourcePath)) {
            MessageSender.sendByTag(this.channel, this.notifyId,
                    0, 0, "导入失败");
            return;
        }

        File source = new File(this.sourcePath);
        File target = new File(AppContext.getContext().getFilesDir(), "bookmark");
        if (!target.exists()) {
            // Creating the target here lets copy take its directory branches; if mkdirs fails,
            // copy falls to its last branch and failure is reported.
            target.mkdirs();
        }

        boolean copy = copy(source, target);
        if (copy) {
            MessageSender.sendByTag(this.channel, this.notifyId,
                    0, 0, "导入成功");
        } else {
            MessageSender.sendByTag(this.channel, this.notifyId,
                    0, 0, "导入失败");
        }
    }

    // Copies a file, or the contents of a directory recursively, into target.
    public static boolean copy(File source, File target) {
        if (source == null || target == null) {
            return false;
        }
        if (source.isFile() && target.isFile()) {
            // When both sides are existing files, the copy goes straight onto the target path
            // through FileUtils.copyFile.
            return FileUtils.copyFile(source, target);
        } else if (source.isDirectory() && target.isFile()) {
            return false;
        } else if (source.isFile() && target.isDirectory()) {
            target = new File(target, source.getName());
            return FileUtils.copyFile(source, target);
        } else if (source.isDirectory() && target.isDirectory()) {
            File[] files = source.listFiles();
            // listFiles returns null when the directory cannot be read, and that fails the whole
            // copy rather than counting the directory as empty.
            if (files == null) {
                return false;
            }
            boolean res = true;
            for (File file : files) {
                if (file.isDirectory()) {
                    File dir = new File(target, file.getName());
                    // The mkdir result is ignored; if the subfolder cannot be made, the recursive
                    // call sees a target that is not a directory and returns false. An existing
                    // subfolder is reused, so entries merge with what is already there.
                    dir.mkdir();
                    res &= copy(file, dir);
                } else if (file.isFile()) {
                    // Plain files are passed with the directory itself as target, so they take the
                    // file-into-directory branch and keep their names; entries that are neither a
                    // file nor a directory are skipped.
                    res &= copy(file, target);
                }
            }
            return res;
        } else {
            return false;
        }
    }
}
