/*
 * Maps a sort-mode code to a File comparator: 101 gives reverse name order, 102 and 103 both give
 * name order, and any other code returns null.
 */
package app.file.util;

import java.io.File;
import java.util.Comparator;

public class ComparatorFactory {
	public static Comparator<File> comparatorFor(int sortMode) {
		Comparator<File> fileComparator = null;
		switch (sortMode) {
		case 101:
			fileComparator = new ReverseNameComparator();
			break;
		case 102:
			fileComparator = new NameComparator();
			break;
		case 103:
			fileComparator = new NameComparator();
			break;
		default:
			break;
		}
		return fileComparator;
	}
}
