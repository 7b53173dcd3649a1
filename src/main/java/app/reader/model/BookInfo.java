/*
 * Serializable record of a book's id, title, author, counts, status and update time.
 */
package app.reader.model;

import java.io.Serializable;

public class BookInfo implements Serializable{

	public int bookId;
	public int chapterCount;
	public int status;
	public String title;
	public int wordCount;
	public String author;
	public int updateTime;
}
