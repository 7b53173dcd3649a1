/*
 * Sorts directories before files, then by modification time, newest first.
 */
package app.file.util;

import java.io.File;
import java.util.Comparator;

/**
 * 先比较文件夹和文件，再按修改时间从新到旧排列
 *
 */
public class ModifiedTimeComparator implements Comparator<File> {

    @Override
    public int compare(File one, File two) {
        if (one.isDirectory() && two.isFile()) {
            return -1;
        } else if (one.isFile() && two.isDirectory()) {
            return 1;
        }
        // Only the sign of the long difference is used, with no int cast, so gaps beyond the int
        // range still order correctly.
        long timeDifference = one.lastModified() - two.lastModified();
        if (timeDifference > 0) {
            return -1;
        }
        if (timeDifference == 0) {
            return 0;
        }
        return 1;
    }

}
