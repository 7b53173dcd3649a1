/*
 * Adjusts a list menu's items before display, then fills two account views once data has loaded.
 * prepareItems checks whether the page's web URL is already bookmarked. If it is, the bookmark
 * item is marked as added and its action becomes a delete. Every other item with an id gets its
 * selected state from a config boolean stored under that id. onDataLoaded posts a delayed lookup
 * of the two views and then calls refreshBottomInfo, which shows the current site's account name
 * and cover and points any profile link at the account id.
 */
package com.raltarel.browser.component;

import org.json.JSONObject;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.bookmark.BookmarkUtils;
import app.config.AccountStore;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.cell.helper.CardItem;
import app.cell.helper.PageListView;
import app.image.ImageLoader;

import java.util.ArrayList;

public class PageBottomMenu extends PageListView {

    public ImageView searchView;
    public TextView stackCell;

    public PageBottomMenu(Context context, ViewItem attrs) {
        super(context, attrs);
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int position) {
        // Null or empty input is returned unchanged, which also keeps the last-item access below
        // from running on an empty list.
        if (items == null || items.size() == 0) {
            return items;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            FeedItem panel = items.get(i);
            if (panel.o_id != null) {
                if ("add_bookmark".equals(panel.o_id)) {
                    String url = null;
                    if (pageContext != null) {
                        // With no page context the URL stays null and is still passed to the
                        // bookmark lookup.
                        url = pageContext.getExtra("weburl", (String)null);
                    }
                    if (BookmarkUtils.getBookmarkByUrl(url) != null) {
                        panel.title = PageController.localize("@added");
                        panel.url = "method://deleteBookmark()";
                        panel.setSelected(true);
                    }
                } else {
                    // Items with no stored flag default to unselected.
                    boolean selected = PageController.getConfig().getBoolean(panel.o_id, false);
                    panel.setSelected(selected);
                }
            }
        }
        // The last item must be a Panel; its template is registered as a cell type on the list
        // view.
        Panel last = (Panel)items.get(items.size() - 1);
        listView.addCellType(last.template);
        return items;
    }

    @Override
    public void onDataLoaded(int requestCode, Object result) {
        super.onDataLoaded(requestCode, result);
        // The view lookup runs after the superclass has handled the result, posted to the list
        // view with a 50 ms delay.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView = (ImageView)findViewById(Math.abs(2087196086));
                String logMsg = "mUserAvatar:" + searchView;

                stackCell = (TextView)findViewById(Math.abs(2138849832));
                logMsg = "mUserName:" + stackCell;

                refreshBottomInfo();
            }
        }, 50);
    }

    public final void refreshBottomInfo() {
        // Both views come from the delayed lookup, so a call made before it has run returns
        // without change.
        if (searchView == null || stackCell == null) {
            return;
        }
        FeedItem item = pageContext.site;
        String account = null;
        if (item != null) {
            account = item.o_id;
        }
        // The site's id serves as the account key; the stored account JSON is parsed into a panel
        // whose title becomes the shown name and whose cover becomes the avatar image.
        if (account != null) {
            JSONObject json = AccountStore.readAccount(account);
            FeedItem panel = Panel.parseWithResolver(json, pageContext.site);
            if (panel == null) {
                return;
            }

            String userCover = panel.cover;
            String userName = panel.title;
            if (userName != null) {
                stackCell.setText(userName);
            }
            if (userCover != null) {
                ImageLoader.getInstance().displayUrl(userCover, searchView);
            }

            if (searchView instanceof CardItem) {
                FeedItem data = ((CardItem)searchView).getData();
                String profile = data.getExtraStringOrNull("profile");
                if (profile != null) {
                    // For example, profile "p" and account id "42" give the URL "p/42".
                    data.url = String.format("%s/%s", profile, panel.o_id);
                }
            }

            if (stackCell instanceof CardItem) {
                FeedItem data = ((CardItem)stackCell).getData();
                String profile = data.getExtraStringOrNull("profile");
                if (profile != null) {
                    data.url = String.format("%s/%s", profile, panel.o_id);
                }
            }
        }
    }
}
