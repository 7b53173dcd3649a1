/*
 * Adds a newest-first ordering by dateTaken and a readable one-line dump to the image record.
 */
package app.model;

public class MediaItem extends MediaInfo implements Comparable<MediaItem> {

    @Override
    public int compareTo(MediaItem obj) {
        // A null argument sorts after this item. Otherwise the later dateTaken comes first: with
        // this at 100 and obj at 200 the result is 1, so obj is placed ahead.
        if (obj == null) {
            return -1;
        }

        if (dateTaken == obj.dateTaken) {
            return 0;
        } else if (obj.dateTaken > this.dateTaken) {
            return 1;
        } else {
            return -1;
        }
    }

    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("id [").append(id).append("], ");
        builder.append("time [").append(dateTaken).append("], ");
        builder.append("mimeType [").append(mimeType).append("], ");
        builder.append("path [").append(path).append("]");
        return builder.toString();
    }

}
