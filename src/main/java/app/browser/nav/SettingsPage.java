/*
 * Shows a settings list whose values live in per-site Preferences, found through Site.loadConfig
 * with the page's o_id. prepareItems overlays saved strings onto the items before display. The
 * "set", "get" and "updateSettings" actions write, read and reload, and every "set" with a key
 * broadcasts that key through MessageSender. onMeasure pushes the path tabs and the list below the
 * action bar, and setStyle supplies defaults before the superclass applies them.
 */
package app.browser.nav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.cell.helper.PageListView;
import app.common.Preferences;
import app.feed.FeedItem;
import app.feed.Site;
import app.model.template.ViewItem;
import app.registry.LoadListener;

import app.core.MessageSender;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsPage extends PageListView {
    public SettingsPage(Context context, ViewItem template) {
        super(context, template);
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int type) {
        // Each item with an o_id shows the saved string for that key, or keeps its content when
        // nothing is saved. Example: an item "font" with content "Medium" and a saved value
        // "Large" shows "Large". Nothing changes when the page has no o_id.
        if (items != null && items.size() != 0) {
            if (data != null && data.o_id != null) {
                String site = data.o_id;
                Preferences pref = Site.loadConfig(site);
                for (int i = 0; i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    if (item.o_id != null) {
                        item.content = pref.getString(item.o_id, item.content);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public void onDataLoaded(int type, Object data) {
        super.onDataLoaded(type, data);
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject packet, LoadListener listener) {
        // Super handles the action first. The settings actions below work only when the page has
        // an o_id.
        super.loadPageWithCallback(action, packet, listener);
        if (data != null && data.o_id != null) {
            String site = data.o_id;
            Preferences pref = Site.loadConfig(site);
            if ("set".equals(action)) {
                String key = packet.optString("key", null);
                Object value = packet.opt("value");
                if (key != null) {
                    // Only Boolean, String, Integer, Long and Float values are stored. A value of
                    // another type, such as a nested JSON object, is not written, yet the
                    // broadcast below is still sent.
                    if (value instanceof Boolean) {
                        pref.putFlag(key, (Boolean) value);
                    } else if (value instanceof String) {
                        pref.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        pref.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        pref.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        pref.putFloat(key, (Float) value);
                    }
                    // The broadcast carries the changed key, so listeners can reread that one
                    // value.
                    MessageSender.sendToAll(58000100, 0, 0, key);
                }
            } else if ("get".equals(action)) {
                String key = packet.optString("key", null);
                // "fallback" is returned when no value is saved. Without a listener, nothing is
                // read.
                String value = packet.optString("fallback", null);
                if (listener != null) {
                    listener.onResult(pref.getString(key, value));
                }
            } else if ("updateSettings".equals(action)) {
                reload();
            }
        }
    }

    /**
     * Example: with an action bar of 120 and path tabs of 48, the tabs get a top margin of 120 and
     * the list 168. Without path tabs, the list gets 120. Without an action bar, no margins
     * change.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LinearLayout topBar = getActionBar();
        View pathTabs = findViewByKey("path_tab");
        if (topBar != null && pathTabs != null) {
            ViewGroup.LayoutParams lp = pathTabs.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) lp;

                ml.topMargin = topBar.getMeasuredHeight();

            }

            lp = listView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) lp;

                ml.topMargin = topBar.getMeasuredHeight() + pathTabs.getMeasuredHeight();
            }
        } else if (topBar != null) {
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) lp;

                ml.topMargin = topBar.getMeasuredHeight();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setStyle(ViewItem template) {
        // Set before super.setStyle, so the superclass sees these defaults unless the template
        // already gives values.
        template.putNestedExtraIfAbsent(null, "space", Integer.valueOf(0));
        template.putNestedExtraIfAbsent(null, "enable_refresh", Boolean.valueOf(false));

        template.putNestedExtraIfAbsent(null, "actionBar", "tool");
        super.setStyle(template);
    }
}
