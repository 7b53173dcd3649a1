/*
 * Sorts directories before files, then by String.compareTo on the names. That comparison is
 * case-sensitive, so B sorts before a because uppercase letters have lower code units.
 */
package app.file.util;

import java.io.File;
import java.util.Comparator;

/**
 * 先比较文件夹和文件，再以名字顺序排列
 *
 */
public class NameComparator implements Comparator<File> {

    @Override
    public int compare(File one, File two) {
        if (one.isDirectory() && two.isFile()) {
            return -1;
        } else if (one.isFile() && two.isDirectory()) {
            return 1;
        } else {
            return (one.getName().compareTo(two.getName()));
        }

    }

}
