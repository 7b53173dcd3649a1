/*
 * Customises the text-selection menu of a BrowserWebView. startActionMode passes the system
 * callback through wrapCallback, which on Android M and later returns a Callback2; when the menu
 * has no paste item, that callback rebuilds it with copy, select all and the menuActions entries
 * in group 8888. Tapping one of those entries runs JavaScript to read the selection, hands the
 * resulting JSON and the entry's intent to actionListener, and then closes the menu. menuActions
 * and the platform titles are filled once, on the first wrap.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import app.expression.PageController;
import app.webview.BrowserWebView;

public class SelectionWebView extends BrowserWebView {

    public interface ActionListener {

        /**
         * Receives the selection as parsed JSON with a value field, plus the intent of the tapped
         * item; notifyAction ignores the returned boolean.
         */
        public boolean onAction(JSONObject json, Intent intent);
    }

    public ActionListener actionListener;

    public String selectAllTitle;
    public String copyTitle;
    public String pasteTitle;

    /**
     * Read only by the two startActionMode overloads; disableActionMode is the only method here
     * that changes it.
     */
    public boolean enabled = true;
    /**
     * The insertion order of this map sets the order of the custom menu items.
     */
    public LinkedHashMap<String, Intent> menuActions;

    /**
     * The title extra becomes the menu item's label in onPrepareActionMode; a null or empty url
     * adds no url extra.
     */
    public static Intent buildIntent(String id, String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("o_id", id);
        intent.putExtra("title", title);
        if (url != null && url.length() > 0) {
            intent.putExtra("url", url);
        }
        return intent;
    }

    public SelectionWebView(Context context) {
        super(context);
    }

    public void disableActionMode() {
        this.enabled = false;
    }

    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public final void evaluateSelectedText(ValueCallback<String> callback) {
        // The script tries three selection APIs in turn. If the result is an empty string, it
        // reads the selection inside the contentWindow of the element with id readview.
        // evaluateJavascript delivers the returned object serialized as JSON, e.g.
        // {"value":"hello"}.
        String js = "(function getSelectedText(){var res={};var txt;if(window.getSelection){txt=window.getSelection().toString()}else if(window.document.getSelection){txt=window.document.getSelection().toString()}else if(window.document.selection){txt=window.document.selection.createRange().text}if(txt == ''){let view = document.getElementById('readview');\n" +
                "                    if (view && view.contentWindow && view.contentWindow.getSelection) {\n" +
                "                        txt=view.contentWindow.getSelection().toString();\n" +
                "                    }}res.value=txt;return res})()";
        evaluateJavascript(js, callback);
    }

    public final void notifyAction(String selectedText, Intent intent) {
        // Does nothing without a listener or an intent; a parse failure, or an exception thrown by
        // the listener, is swallowed.
        if (actionListener != null && intent != null) {
            try {
                actionListener.onAction(new JSONObject(selectedText), intent);
            } catch (Exception ex) {
            }
        }
    }

    public final ActionMode.Callback wrapCallback(final ActionMode.Callback callback) {
        // Runs before the version check, so the actions and titles are set even when the callback
        // is returned unwrapped below M.
        initMenuActions();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return callback;
        }
        return new ActionMode.Callback2() {

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                if (item == null) {
                    return true;
                }
                Intent intent = item.getIntent();
                int groupId = item.getGroupId();
                // 8888 is the group given to the custom items in onPrepareActionMode. The
                // selection arrives asynchronously, so the mode is finished only inside the
                // JavaScript callback, after the listener has run.
                if (groupId == 8888) {
                    requestSelectedText(new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String selectedText) {
                            dispatchAction(selectedText, item.getIntent());
                            mode.finish();
                        }
                    });
                    return true;
                }
                // Copy, select all and all other items go to the original callback.
                return callback.onActionItemClicked(mode, item);
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return callback.onCreateActionMode(mode, menu);
            }

            public void onDestroyActionMode(ActionMode mode) {
                callback.onDestroyActionMode(mode);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // Uses the original callback's content rectangle when it can supply one, otherwise
                // the default implementation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && callback instanceof ActionMode.Callback2) {
                    ((ActionMode.Callback2) callback).onGetContentRect(mode, view, outRect);
                } else {
                    super.onGetContentRect(mode, view, outRect);
                }
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The original callback fills the menu first so its items can be found by title;
                // its result is ignored, and this method always returns true.
                callback.onPrepareActionMode(mode, menu);
                if (menu == null) {
                    return true;
                }
                try {
                    MenuItem selectAllItem = null;
                    MenuItem copyItem = null;
                    MenuItem pasteItem = null;
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        // Items are matched by title against the platform strings, with at most
                        // one role per item; if two items share a title, the later one wins.
                        if (getSelectAllTitle() != null && getSelectAllTitle().equals(item.getTitle())) {
                            selectAllItem = item;
                        } else if (getCopyTitle() != null && getCopyTitle().equals(item.getTitle())) {
                            copyItem = item;
                        } else if (getPasteTitle() != null && getPasteTitle().equals(item.getTitle())) {
                            pasteItem = item;
                        }
                        CharSequence title = item.getTitle();
                        int groupId = item.getGroupId();
                        int itemId = item.getItemId();
                        Intent intent = item.getIntent();
                    }
                    // Without a paste item, rebuild the menu with copy, select all and the custom actions.
                    if (pasteItem == null) {
                        // Example: for a menu of Copy, Select all and other entries, everything is
                        // cleared, Copy is re-added with order 0 and Select all with order 1, and
                        // share, search and translate then get item id and order 2, 3 and 4. With
                        // paste present, the menu is left as the original callback prepared it.
                        menu.clear();
                        if (copyItem != null) {
                            menu.add(copyItem.getGroupId(), copyItem.getItemId(), 0, copyItem.getTitle());
                        }
                        if (selectAllItem != null) {
                            menu.add(selectAllItem.getGroupId(), selectAllItem.getItemId(), 1, selectAllItem.getTitle());
                        }
                        // If copy or select all is missing, the custom items start at order 1
                        // instead, or at 0 if both are missing.
                        int order = menu.size();
                        if (getMenuActions() != null) {
                            for (String key : getMenuActions().keySet()) {
                                Intent intent = getMenuActions().get(key);
                                if (intent != null) {
                                    MenuItem moreItem = menu.add(8888, order, order, intent.getStringExtra("title"));
                                    moreItem.setIntent(intent);
                                    order++;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while rebuilding is printed, and the menu is still shown as far as
                    // it was built.
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    public final void initMenuActions() {
        // menuActions doubles as the initialised flag; the titles come from android.R.string for
        // the current locale, and the labels come from PageController.localize.
        if (menuActions == null) {
            menuActions = new LinkedHashMap<>();
            menuActions.put("share", buildIntent("share", PageController.localize("@share"), null));
            menuActions.put("search", buildIntent("search", PageController.localize("@search"), null));
            menuActions.put("translate", buildIntent("translate", PageController.localize("@translate"), null));
            selectAllTitle = getContext().getResources().getString(android.R.string.selectAll);
            copyTitle = getContext().getResources().getString(android.R.string.copy);
            pasteTitle = getContext().getResources().getString(android.R.string.paste);
        }
    }

    private String getCopyTitle() {
        return copyTitle;
    }

    private String getPasteTitle() {
        return pasteTitle;
    }

    private LinkedHashMap<String, Intent> getMenuActions() {
        return menuActions;
    }

    private String getSelectAllTitle() {
        return selectAllTitle;
    }

    private void requestSelectedText(ValueCallback<String> callback) {
        evaluateSelectedText(callback);
    }

    private void dispatchAction(String selectedText, Intent intent) {
        notifyAction(selectedText, intent);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both overloads wrap only while enabled, so after disableActionMode the system callback
        // runs unchanged.
        if (enabled) {
            return super.startActionMode(wrapCallback(callback));
        }
        return super.startActionMode(callback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (enabled) {
            return super.startActionMode(wrapCallback(callback), type);
        }
        return super.startActionMode(callback, type);
    }
}
