/*
 * Search history entity: a FeedItem with no extra fields, mapped to SearchHistoryDao.
 */
package d.b.task.db;

import app.feed.FeedItem;

public class SearchHistoryItem extends FeedItem {
}
