package com.raltarel.browser.component;

import android.support.v4.provider.DocumentFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import app.adblock.filter.AdBlockManager;
import app.browser.bookmark.RuleStore;
import app.browser.nav.SettingsPage;
import app.bridge.system.SystemApi;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.common.FileUtils;
import app.common.HashUtil;
import app.common.ResultCallback;
import app.common.ResourceRequest;
import app.common.TimeUtils;
import app.core.AppContext;
import app.expression.LinkTarget;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.listener.ResultListener;
import app.menu.FormViews;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.ToastUtil;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;
import app.registry.LoadListener;
import com.bytedance.scene.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Relies on state inherited from SettingsPage: listView, workerPool, handler, refreshMode,
 * longClickListener and pageContext.
 */
public class PageAbpRuleList extends SettingsPage {
    
    /**
     * Rebuilt on every long press, so it always holds the menu for the row most recently pressed.
     */
    public ActionSheet contextMenu;
    /**
     * Template for the full-size centered gray text cell shown when the list has no rows;
     * applyConfig registers it with listView.
     */
    public ViewItem emptyCell;
    
    public PageAbpRuleList(Context context, ViewItem cell) {
        super(context, cell);
        
        new ResultCallback() {
            @Override
            public void onResult(int result, String message, Object data) {
                if (result == 1) {
                    reload();
                }
            }
        };
    }
    
    
    @Override
    public void applyConfig(Context context, ViewItem cell) {
        // emptyCell must be built here, before listView.addCellType uses it further down.
        emptyCell = new ViewItem(ViewType.Text.getCode());
        emptyCell.putNestedExtra(null, "width", Integer.valueOf(-1));
        emptyCell.putNestedExtra(null, "height", Integer.valueOf(-1));
        emptyCell.putNestedExtra((String) null, "gravity", (Object) "center");
        emptyCell.putNestedExtra(null, "textSize", Integer.valueOf(20));
        // 0xFF777777 is an opaque mid-gray in ARGB form.
        emptyCell.putNestedExtra(null, "textColor", Integer.valueOf(0xFF777777));
      
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unhandled, both when the page has no
                // context and while the list is in edit mode.
                if (pageContext == null) return false;
                if (listView.isEditMode()) return false;
                if (view instanceof CardItem) {
                    final Panel panel = ((CardItem) view).getData();
                    contextMenu = new ActionSheet(view.getContext());
                    contextMenu.setMode(1);
                    contextMenu.addItem(PageController.localize("@view"), "method://view()");
                    contextMenu.addItem(PageController.localize("@copy_url"), "method://copyUrl()");
                    contextMenu.addItem(PageController.localize("@delete"), "method://deleteItem()");
                    // Only rules with an http(s) URL get an update entry, because a local rule's
                    // URL is a content Uri and cannot be downloaded again.
                    if (panel.url != null && panel.url.startsWith("http")) {
                        contextMenu.addItem(PageController.localize("@update"), "method://syncOne()");
                    }
                    contextMenu.build();
                    contextMenu.setListener(new ActionMenu.ActionMenuListener() {
                        @Override
                        public boolean onItemClick(int index, ActionSheetItem item) {
                            // The pressed panel is sent as JSON under "cache", the key that
                            // copyUrl, deleteItem, syncOne and viewRule read it back from.
                            JSONObject params = new JSONObject();
                            try {
                                params.put("cache", panel.toJson());
                                return CellHelper.openSchemeWithCell(PageAbpRuleList.this.getContext(), item.getUrl(), params, PageAbpRuleList.this);
                            } catch (Exception e) {
                                // ignore
                            }
                            // Reached only when serializing the panel throws; the exception is
                            // swallowed and the click counts as unhandled.
                            return false;
                        }
                    });
                    // The menu is anchored at the last touch point recorded by listView, not at
                    // the view's corner.
                    contextMenu.show(view, new Point(listView.getTouchX(), listView.getTouchY()));
                    return true;
                }
                return false;
            }
        };
        
        super.applyConfig(context, cell);
       
        // This panel is the list's info cell, so the localized "@list_empty" text shows in
        // emptyCell when there are no rules.
        Panel emptyItem = new Panel();
        emptyItem.template = emptyCell;
        emptyItem.title = PageController.localize("@list_empty");
        listView.addCellType(emptyCell);
        listView.setCustomInfoCell(emptyItem);
    }
    
    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int index) {
        
        // An empty or null list is returned unchanged, so no section header appears above an empty
        // page.
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                FeedItem item = items.get(i);
                if (item instanceof Panel) {
                    // Items without an o_id are left as they are; they are not decorated and still
                    // stay in the list.
                    if (item.o_id == null) continue;
                    Panel panel = (Panel) item;
                    // Rules with no template, or a template whose id is 0, are shown with the
                    // settings check cell.
                    if (panel.template == null || panel.template.getIntId() == 0) {
                        panel.template = new ViewItem(ViewType.CellSettingsNotificationCheck.getCode());
                    }
                    // The check cell reads its state from content as text, so an enabled rule gets
                    // "true".
                    item.content = "" + item.isEnabled();
                    // The description is the formatted size, three spaces, then an "updated at"
                    // label for remote rules or a "local" label otherwise, followed by update_time
                    // as yyyy-MM-dd HH:mm:ss. A missing size extra formats as 0.
                    if (item.url != null && item.url.startsWith("http")) {
                        item.desc = String.format("%s   更新于：%s", FileUtils.formatBinarySize(item.getExtraLongOrZero("size")), TimeUtils.formatDate(item.update_time, "yyyy-MM-dd HH:mm:ss"));
                    } else {
                        item.desc = String.format("%s   本地：%s", FileUtils.formatBinarySize(item.getExtraLongOrZero("size")), TimeUtils.formatDate(item.update_time, "yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }
            
            // The header is inserted after the loop, so index 0 is never decorated as a rule.
            Panel section = new Panel();
            section.template = new ViewItem(ViewType.CellSettingsSection.getCode());
            items.add(0, section);
        }
        return items;
    }
    
    @Override
    public void loadPageWithCallback(String url, JSONObject params, LoadListener callback) {
        // Dispatches action names to handlers. Names that match none of them fall through to
        // SettingsPage.
        if ("sync".equals(url)) {
            syncAll();
        } else if ("syncOne".equals(url)) {
            syncOne(params);
        } else if ("addRemote".equals(url)) {
            addRemoteRule();
        } else if ("addLocal".equals(url)) {
            pickLocalRule();
        } else if ("view".equals(url)) {
            viewRule(params);
        } else if ("copyUrl".equals(url)) {
            copyUrl(params);
        } else if ("deleteItem".equals(url)) {
            deleteItem(params);
        } else if ("set".equals(url)) {
            // The check cell's toggle: a missing key does nothing, a missing value means disable,
            // and a key with no stored rule is ignored.
            String key = params.optString("key", null);
            boolean value = params.optBoolean("value", false);
            if (key != null) {
                FeedItem item = RuleStore.findRule(key);
                if (item != null) {
                    item.setEnabled(value);
                    // The new state is persisted before the blocker reloads, so the reload sees
                    // it.
                    RuleStore.updateConfigRule(item);
                    AdBlockManager.getInstance().startLoading();
                }
            }
        } else {
            super.loadPageWithCallback(url, params, callback);
        }
    }
    
    public final void copyUrl(final JSONObject params) {
        JSONObject cache = params.optJSONObject("cache");
        if (cache == null) return;
        
        // No Site is passed when rebuilding the panel from its JSON; only its url is used here.
        Panel panel = Panel.parseWithResolver(cache, (Site) null);
        if (panel == null) return;
        
        SystemApi.Clipboard.setClipboardText(getContext(), panel.url);
    }
    
    public final void deleteItem(final JSONObject params) {
        JSONObject cache = params.optJSONObject("cache");
        if (cache == null) return;
        
        Panel panel = Panel.parseWithResolver(cache, (Site) null);
        if (panel == null) return;
        
        // The record is removed from the store first, then the row is removed by o_id without a
        // full reload, and the blocker reloads the remaining rules.
        RuleStore.removeConfigRule(panel);
        listView.removeItemByKey(panel.o_id, true);
        AdBlockManager.getInstance().startLoading();
    }
    
    public final void syncOne(final JSONObject params) {
        JSONObject cache = params.optJSONObject("cache");
        if (cache == null) return;
        // The cached panel only supplies o_id; the stored record it matches is the one that gets
        // downloaded and updated.
        final Panel panel = Panel.parseWithResolver(cache, (Site) null);
        if (panel == null) return;
        // Returns early when canRefresh() is true, the same guard syncAll and addRemoteRule use.
        if (canRefresh()) return;
        
        // refreshMode 3 and onWindowFocus(true) stay set until the posted runnable below restores
        // 0 and false.
        refreshMode = 3;
        onWindowFocus(true);
        workerPool.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike syncAll, this loop skips only null URLs, but the menu offers this action
                // only for http URLs.
                FeedItem remote = RuleStore.getConfigRules();
                if (remote != null && remote.items != null) {
                    for (FeedItem item : remote.items) {
                        if (item.url == null) continue;
                        if (item.o_id != null && item.o_id.equals(panel.o_id)) {
                            File parent = RuleStore.getDataDir();
                            // The file name comes from the URL, so a new download overwrites the
                            // earlier copy of the same rule in the data directory.
                            File file = new File(parent, FileUtils.getFileName(item.url));
                            // On failure the record keeps its old time, size and path; the loop
                            // still stops at the first o_id match.
                            if (ResourceRequest.download(item.url, file.getAbsolutePath())) {
                                item.update_time = file.lastModified();
                                item.putExtraLong("size", file.length());
                                item.setExtra("path", file.getAbsolutePath());
                                RuleStore.updateConfigRule(item);
                            }
                            break;
                        }
                    }
                }
                // Always posted, whether or not anything was downloaded, so the busy state is
                // always cleared on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onWindowFocus(false);
                        refreshMode = 0;
                        reload();
                        AdBlockManager.getInstance().startLoading();
                    }
                });
            }
        });
    }
    
    public final void viewRule(final JSONObject params) {
        JSONObject cache = params.optJSONObject("cache");
        if (cache == null) return;
        
        Panel panel = Panel.parseWithResolver(cache, (Site) null);
        if (panel == null) return;
        // Rules without a downloaded or copied file have no "path" and cannot be viewed.
        String path = panel.getExtraString("path", null);
        if (path == null) return;
        
        // Uri.encode escapes the whole file URL, so path "/d/a.txt" becomes
        // "file%3A%2F%2F%2Fd%2Fa.txt" inside the url query parameter opened by PageWeb.
        String url = String.format("appara://page?url=%s&page_name=PageWeb", Uri.encode("file://" + path));
        CellHelper.openScheme(getContext(), url, (JSONObject) null);
    }
    
    /**
     * Downloads each rule whose URL starts with http, one after another on a single worker task.
     * Local rules are skipped, and a failed download leaves that rule's record unchanged.
     */
    public final void syncAll() {
        if (canRefresh()) return;
        refreshMode = 3;
        onWindowFocus(true);
        workerPool.execute(new Runnable() {
            @Override
            public void run() {
                FeedItem remote = RuleStore.getConfigRules();
                if (remote != null && remote.items != null) {
                    for (FeedItem item : remote.items) {
                        if (item.url == null || !item.url.startsWith("http")) continue;
                        File parent = RuleStore.getDataDir();
                        File file = new File(parent, FileUtils.getFileName(item.url));
                        if (ResourceRequest.download(item.url, file.getAbsolutePath())) {
                            item.update_time = file.lastModified();
                            item.putExtraLong("size", file.length());
                            item.setExtra("path", file.getAbsolutePath());
                            RuleStore.updateConfigRule(item);
                        }
                    }
                }
                // The list and the blocker reload once, after every download has been attempted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onWindowFocus(false);
                        refreshMode = 0;
                        reload();
                        AdBlockManager.getInstance().startLoading();
                    }
                });
            }
        });
    }
    
    public final void addRemoteRule() {
        if (canRefresh()) return;
        FormViews.showInputDialog(getContext(), PageController.localize("@add_remote_rule"), "", PageController.localize("@add_url_hint"), new ResultCallback() {
            @Override
            public void onResult(int result, String message, final Object data) {
                // 10001 with a String is the dialog's confirm result; cancel and an empty input do
                // nothing.
                if (result == 10001 && data instanceof String) {
                    final String url = (String) data;
                    if (url.length() > 0) {
                        refreshMode = 3;
                        onWindowFocus(true);
                        workerPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Result codes: 1 is added, -10 is a duplicate, and -1 is a failed
                                // download, which clears the busy state with no message.
                                int result = 1;
                                // Duplicates are found by looking up the hash of the URL as the
                                // rule key.
                                FeedItem oldItem = RuleStore.findRule(HashUtil.hash(url));
                                if (oldItem != null) {
                                    result = -10;
                                } else {
                                    File parent = RuleStore.getDataDir();
                                    File file = new File(parent, FileUtils.getFileName(url));
                                    if (ResourceRequest.download(url, file.getAbsolutePath())) {
                                        FeedItem item = new FeedItem();
                                        item.title = file.getName();
                                        item.url = url;
                                        item.update_time = file.lastModified();
                                        // New remote rules start enabled and take the downloaded
                                        // file's name as their title.
                                        item.setEnabled(true);
                                        item.putExtraLong("size", file.length());
                                        item.setExtra("path", file.getAbsolutePath());
                                        RuleStore.addConfigRule(item);
                                    } else {
                                        result = -1;
                                    }
                                }
                                
                                final int code = result;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onWindowFocus(false);
                                        refreshMode = 0;
                                        if (code == 1) {
                                            reload();
                                            AdBlockManager.getInstance().startLoading();
                                        } else if (code == -10) {
                                            // Toast saying a rule file with the same URL already
                                            // exists.
                                            ToastUtil.show(AppContext.getContext(), "已经存在相同URL的规则文件");
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }
    
    public final void pickLocalRule() {
        try {
            // Without a scene root no picker opens, and any error while starting it is swallowed.
            Scene sceneRoot = LinkTarget.getSceneRoot(getContext());
            if (sceneRoot != null) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The picker is limited to openable plain-text documents; 2222 is the request code
                // passed with it.
                intent.setType("text/plain");
                sceneRoot.getNavigationScene().startActivityForResult(intent, 2222, new ResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            final Uri treeUri = data.getData();
                            try {
                                // Stays -1 when the copy fails or the target lies outside the data
                                // directory, which gives no reload and no message.
                                int result = -1;
                                // The content Uri string stands in for a URL, so choosing the same
                                // document twice gives -10.
                                FeedItem oldItem = RuleStore.findRule(HashUtil.hash(treeUri.toString()));
                                if (oldItem != null) {
                                    result = -10;
                                } else {
                                    File parent = RuleStore.getDataDir();
                                    DocumentFile doc = DocumentFile.fromSingleUri(AppContext.getContext(), treeUri);
                                    // Only the last path segment of the display name is kept. A
                                    // null name makes the File constructor throw, and the catch
                                    // below swallows it.
                                    String name = new File(doc.getName()).getName();
                                    doc.exists();
                                    File file = new File(parent, name);
                                    // The file is copied only when its canonical parent is the
                                    // data directory; a rule with the same name in that directory
                                    // is overwritten.
                                    if (isInsideDir(parent, file) && FileUtils.copyStream(AppContext.getContext().getContentResolver().openInputStream(treeUri), new FileOutputStream(file))) {
                                        result = 1;
                                        FeedItem item = new FeedItem();
                                        item.title = file.getName();
                                        // The Uri is stored as url, so prepareItems labels this
                                        // rule as local and the menu offers no update entry.
                                        item.url = treeUri.toString();
                                        item.update_time = file.lastModified();
                                        item.setEnabled(true);
                                        item.putExtraLong("size", file.length());
                                        item.setExtra("path", file.getAbsolutePath());
                                        RuleStore.addConfigRule(item);
                                    }
                                }
                                
                                
                                final int code = result;
                                // Posted like the remote path: busy state cleared, then reload on
                                // success or a toast for a duplicate.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onWindowFocus(false);
                                        refreshMode = 0;
                                        if (code == 1) {
                                            reload();
                                            AdBlockManager.getInstance().startLoading();
                                        } else if (code == -10) {
                                            ToastUtil.show(AppContext.getContext(), "已经存在相同URL的规则文件");
                                        }
                                    }
                                });
                                
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // ignore
        }
    }
    
    /**
     * Resolves both paths canonically and compares the file's parent with the directory. For
     * example, dir/a.txt passes, while a name resolving to dir/sub/a.txt or to a path outside dir
     * fails. The method can throw IOException.
     */
    private static boolean isInsideDir(File dir, File file) throws java.io.IOException {
        File parentDir = file.getCanonicalFile().getParentFile();
        return parentDir != null && parentDir.equals(dir.getCanonicalFile());
    }
    
    @Override
    public void loadPage(int state) {
        // Only state 1 loads anything. The store is read on the worker, and the result is applied
        // on the handler's thread.
        if (state == 1) {
            workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Panel panel = RuleStore.getConfigRules();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loaded rules are dropped when canRefresh() is true at delivery
                            // time.
                            if (!canRefresh()) {
                                onDataLoaded(1, panel);
                                updateTitle();
                            }
                        }
                    });
                }
            });
        }
    }
}
