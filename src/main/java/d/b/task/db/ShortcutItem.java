/*
 * Shortcut entity for ShortcutDao; the time and sort fields start at -1.
 */
package d.b.task.db;

import app.feed.FeedItem;

public class ShortcutItem extends FeedItem {

    public long createTime = -1;
    public long updateTime = -1;
    public long lastOpenTime = -1;
    
    public long sortOrder = -1;

}
