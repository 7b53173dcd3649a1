package app.policy;

import app.adblock.filter.AdBlockManager;
import app.common.ResourceRequest;
import app.feed.FeedItem;

/**
 * The user's site whitelist (the ad-block exclusions, one host part per entry). Page features
 * such as media sniffing (1) or the stm menu (4) are refused on a listed site; the list holds for
 * every feature.
 */
public class WhiteList {

    public static boolean contains(String url, int feature) {
        String host = ResourceRequest.extractHost(url);
        if (host == null) {
            return false;
        }
        for (FeedItem item : AdBlockManager.getInstance().excludedItems) {
            if (item.content != null && host.contains(item.content)) {
                return true;
            }
        }
        return false;
    }
}
