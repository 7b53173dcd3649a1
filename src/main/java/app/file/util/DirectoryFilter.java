/*
 * FileFilter that accepts a path only when it exists as a directory, so regular files and missing
 * paths are rejected.
 */
package app.file.util;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
            return true;
        }

        return false;
    }

}
