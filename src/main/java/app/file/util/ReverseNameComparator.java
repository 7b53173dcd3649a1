/*
 * Puts non-files, such as directories, before files. Within each group, names that contain a
 * keyword from isPriorityFile come first, and any remaining ties sort by name in descending String
 * order.
 */
package app.file.util;

import java.io.File;
import java.util.Comparator;

/**
 * 先文件夹后文件，名字含特定关键字的排在前面，其余按名字倒序排列
 */
public class ReverseNameComparator implements Comparator<File> {

    @Override
    public int compare(File one, File two) {
        if (one.isFile() && !two.isFile()) {
            return 1;
        }
        if (!one.isFile() && two.isFile()) {
            return -1;
        }
        if (one.isFile() == two.isFile()) {
            if (isPriorityFile(one) && !isPriorityFile(two)) {
                return -1;
            }
            if (isPriorityFile(two) && !isPriorityFile(one)) {
                return 1;
            }
            return -one.getName().compareTo(two.getName());
        }
        return 0;
    }

    /**
     * The substring test is case-sensitive, so mydata.txt matches but DATA.txt does not.
     */
    public boolean isPriorityFile(File file) {
        String name = file.getName();
        return name.contains("snda") || name.contains("appara") || name.contains("lantern") || name.contains("data");
    }
}
