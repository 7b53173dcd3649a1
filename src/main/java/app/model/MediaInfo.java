/*
 * Plain holder for one image's id, capture time, MIME type and file path.
 */
package app.model;

public class MediaInfo {

    public int id;

    public long dateTaken;

    public String mimeType;

    public String path;

}
