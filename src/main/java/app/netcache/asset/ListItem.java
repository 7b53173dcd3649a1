package app.netcache.asset;

/**
 * One row of a list: a title, a selection flag, a path and a summary.
 */
public class ListItem {
    public String title;
    public boolean selected;
    public String path;
    public String summary;
}
