/*
 * Shows the installed user scripts as a paged settings list and handles the actions on them. Every
 * install path (demo, local file, remote URL, tap or edit) ends in openSchemeWithCell on the
 * channel's stm/install URL, with the script as JSON under "item". Context-menu entries and page
 * actions arrive as action names in loadPageWithCallback. Downloads and page loads run on
 * workerPool and return to the UI thread through handler. While a download runs, refreshMode 3 and
 * onWindowFocus(true) mark the page busy. Message 58000600, registered in initPageContext, reloads
 * the list.
 */
package com.raltarel.browser.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import app.browser.bookmark.ScriptStore;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.common.FileUtils;
import app.common.HashUtil;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.core.AppContext;
import app.menu.FormViews;
import app.ui.widget.SnackbarUtils;
import app.bridge.system.SystemApi;
import app.expression.LinkTarget;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.browser.nav.SettingsPage;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.userscript.UserScriptManager;
import com.bytedance.scene.Scene;
import app.listener.ResultListener;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class PageStm extends SettingsPage {

    /**
     * Text cell template for the empty-list placeholder; applyConfig builds it, registers it as a
     * cell type and uses it as the placeholder panel's template.
     */
    public ViewItem textCell;
    /**
     * Replaced on each long press, so it holds only the menu for the most recently pressed card.
     */
    public ActionSheet contextMenu; // 上下文菜单

    public PageStm(Context context, ViewItem config) {
        super(context, config);
    }

    /**
     * Order kept here: textCell and both listeners are assigned before super.applyConfig, and
     * listView is used only after that call returns.
     */
    @Override
    public void applyConfig(Context context, ViewItem config) {
        // 当前页面列表空时需要显示的空布局
        this.textCell = new ViewItem(ViewType.Text.getCode());
        this.textCell.putNestedExtra(null, "width", -1);
        this.textCell.putNestedExtra(null, "height", -1);
        this.textCell.putNestedExtra((String) null, "gravity", (Object) "center");
        this.textCell.putNestedExtra(null, "textSize", 20);
        // 0xff777777 is an opaque mid-grey in ARGB.
        this.textCell.putNestedExtra(null, "textColor", 0xff777777);
        // 卡片的事件响应效果
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only CardItem views carry a Panel; a tap hands it to installItem, which itself
                // skips panels without an o_id.
                if (v instanceof CardItem) {
                    CardItem item = (CardItem) v;
                    Panel itemData = item.getData();
                    PageStm.this.installItem(itemData);
                }
            }
        };
        this.longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Leaves the long click unconsumed, with no menu, before the page context exists
                // or while the list is in edit mode.
                if (pageContext == null) {
                    return false;
                }
                // 判断列表是否处在编辑模式
                if (listView.isEditMode()) {
                    return false;
                }
                // 显示一个上下文菜单
                if (v instanceof CardItem) {
                    final CardItem item = (CardItem) v;
                    final Panel itemData = item.getData();
                    // Items without an o_id get no menu, since every action below identifies the
                    // script by it.
                    if (itemData == null || itemData.o_id == null) {
                        return false;
                    }

                    contextMenu = new ActionSheet(v.getContext());
                    contextMenu.setMode(1);
                    // Each entry's URL names an action (view, update, copyUrl, deleteItem) that
                    // loadPageWithCallback dispatches on. Update and copy-URL appear only when the
                    // url starts with "http", which matches both http and https.
                    contextMenu.addItem(PageController.localize("@edit"), "method://view()");
                    if (itemData.url != null && itemData.url.startsWith("http")) {
                        contextMenu.addItem(PageController.localize("@update"), "method://update()");
                        contextMenu.addItem(PageController.localize("@copy_url"), "method://copyUrl()");
                    }
                    contextMenu.addItem(PageController.localize("@delete"), "method://deleteItem()");
                    contextMenu.build();
                    contextMenu.setListener(new ActionMenu.ActionMenuListener() {
                        @Override
                        public boolean onItemClick(int pos, ActionSheetItem item) {
                            // 将数据容器转换成JSON，并调用openScheme
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The pressed item travels as JSON under "cache"; viewCache,
                                // updateCache, copyCacheUrl and deleteCache all read it back from
                                // that key.
                                jsonObject.put("cache", itemData.toJson());
                                return CellHelper.openSchemeWithCell(getContext(), item.getUrl(), jsonObject, PageStm.this);
                            } catch (Exception e) {
                            }
                            return false;
                        }
                    });
                    // Anchors the menu at the list's last touch point rather than at the card.
                    contextMenu.show(v, new Point(listView.getTouchX(), listView.getTouchY()));
                    return true;
                }
                return false;
            }
        };
        super.applyConfig(context, config);
        // 增加空白占位信息
        Panel infoPanel = new Panel();
        infoPanel.template = this.textCell;
        infoPanel.title = PageController.localize("@list_empty");
        this.listView.addCellType(this.textCell);
        this.listView.setCustomInfoCell(infoPanel);
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        // 58000600 only reaches this page because initPageContext adds it to the handler.
        if (msg.what == 58000600) {
            // 重新加载列表数据
            reload();
        }
    }

    /**
     * 调用统一的油猴脚本安装接口
     */
    private void addNewScript() {
        // Parses the bundled demo script and opens the install URL with it. The o_id is "appara_"
        // plus a hash of a random UUID, so each call produces a fresh id. Failures are swallowed
        // silently.
        try {
            String scripts = ScriptStore.loadDemoScript();
            String name = String.format("https://%s/stm/install", AppContext.getChannel());
            FeedItem item = ScriptStore.parseUserScriptHeader(scripts, "");
            item.o_id = "appara_" + HashUtil.hash(UUID.randomUUID().toString());

            // 构造参数列表
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item", item.toJson());
            CellHelper.openSchemeWithCell(getContext(), name, jsonObject, this);
        } catch (Throwable e) {
        }
    }

    /**
     * 从本地添加一个脚本
     */
    private void addLocalScript() {
        try {
            final Scene app = LinkTarget.getSceneRoot(getContext());
            // Without a scene root there is nothing to start the document picker from, so nothing
            // happens.
            if (app != null) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/javascript");
                // Request code 1111 tags this picker; only RESULT_OK with data continues, so a
                // cancelled pick does nothing.
                app.getNavigationScene().startActivityForResult(intent, 1111, new ResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            Uri uri = data.getData();
                            try {
                                InputStream stream = AppContext.getContext().getContentResolver().openInputStream(uri);
                                byte[] buffer = FileUtils.readBytes(stream);
                                // The file is decoded as UTF-8 and parsed with an empty source
                                // URL, as addNewScript does.
                                String text = new String(buffer, "utf-8");

                                FeedItem scriptItem = ScriptStore.parseUserScriptHeader(text, "");

                                String name = String.format("https://%s/stm/install", AppContext.getChannel());
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("item", scriptItem.toJson());
                                CellHelper.openSchemeWithCell(getContext(), name, jsonObject, PageStm.this);
                            } catch (Throwable e) {
                                // Read, parse or install errors are shown in a snackbar with the
                                // exception message.
                                SnackbarUtils.showDefault(getContext(), "添加脚本失败：" + e.getMessage());
                            }
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 从远端添加一个脚本
     */
    private void addRemoteScript() {
        // Returns without prompting when canRefresh() reports true, the same guard updateCache
        // uses before starting a download.
        if (canRefresh()) {
            return;
        }
        FormViews.showInputDialog(getContext(), PageController.localize("@add_remote_script"), "", PageController.localize("@add_url_hint"), new ResultCallback() {
            @Override
            public void onResult(int resultCode, String code, Object result) {
                // Only result code 10001 with a non-empty String URL continues.
                if (resultCode == 10001 && result instanceof String) {
                    final String url = (String) result;
                    if (url.length() > 0) {
                        // 开始加载
                        refreshMode = 3;
                        onWindowFocus(true);
                        // 启动下载线程
                        workerPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Loading and header parsing run on workerPool, off the UI thread;
                                // the parsed item is handed back through handler.
                                String text = ResourceRequest.loadText(url);
                                final FeedItem item = ScriptStore.parseUserScriptHeader(text, url);

                                // 在UI线程中更新列表
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onWindowFocus(false);
                                        refreshMode = 0;
                                        try {
                                            // 调用安装脚本的接口
                                            String name = String.format("https://%s/stm/install", AppContext.getChannel());
                                            // 构造参数列表
                                            JSONObject jsonObject = new JSONObject();
                                            // If parsing returned null, toJson throws here and the
                                            // message appears in the snackbar.
                                            jsonObject.put("item", item.toJson());
                                            CellHelper.openSchemeWithCell(getContext(), name, jsonObject, PageStm.this);
                                        } catch (Throwable e) {
                                            SnackbarUtils.showDefault(getContext(), "添加脚本失败：" + e.getMessage());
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

    /**
     * 安装脚本项
     */
    private void installItem(Panel itemData) {
        // Panels with a null or empty o_id are ignored. The Panel's fields are copied into a new
        // FeedItem, so content read from disk or re-parsed metadata changes only the copy.
        if (itemData != null && itemData.o_id != null && itemData.o_id.length() != 0) {
            try {
                String name = String.format("https://%s/stm/install", AppContext.getChannel());
                FeedItem item = new FeedItem();
                item.o_id = itemData.o_id;
                item.type = itemData.type;
                item.title = itemData.title;
                item.desc = itemData.desc;
                item.url = itemData.url;
                item.cover = itemData.cover;
                item.from = itemData.from;
                item.extras = itemData.extras;
                item.status = itemData.status;

                // 如果原始内容是写在本地路径里，必须读取本地内容
                if (itemData.content != null && itemData.content.startsWith("file://")) {
                    byte[] buffer = FileUtils.readFileBytes(itemData.content.substring(7));
                    String text = new String(buffer, "utf-8");
                    item.content = text;
                } else if (itemData.url != null && itemData.url.startsWith("file://")) {
                    byte[] buffer = FileUtils.readFileBytes(itemData.url.substring(7));
                    String text = new String(buffer, "utf-8");
                    item.content = text;
                } else {
                    item.content = itemData.content;
                }

                // 从缓存中取到数据后，如果没有元数据信息，则必须重新解析脚本
                if (item.desc == null) {
                    FeedItem scriptItem = ScriptStore.parseScript(item.content);
                    if (scriptItem != null) {
                        if (scriptItem.desc != null) {
                            item.desc = scriptItem.desc;
                        }
                        if (scriptItem.cover != null) {
                            item.cover = scriptItem.cover;
                        }
                    }
                }

                // 构造参数列表
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item", item.toJson());
                CellHelper.openSchemeWithCell(getContext(), name, jsonObject, this);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void bind(Panel itemData, int type, JSONObject jsonObject) {
        super.bind(itemData, type, jsonObject);

        // The froze_mode toggle is selected while user scripts are disabled, the same rule
        // toggleFrozenMode applies.
        View toggle = this.findViewByKey("froze_mode");
        if (toggle != null) {
            toggle.setSelected(!UserScriptManager.getInstance().isEnabled());
        }
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject extras, LoadListener context) {
        // Action names not handled here fall through to SettingsPage.
        if ("addNew".equals(action)) {
            addNewScript();
        } else if ("addLocal".equals(action)) {
            addLocalScript();
        } else if ("addRemote".equals(action)) {
            addRemoteScript();
        } else if ("view".equals(action)) {
            viewCache(extras);
        } else if ("update".equals(action)) {
            updateCache(extras);
        } else if ("copyUrl".equals(action)) {
            copyCacheUrl(extras);
        } else if ("deleteItem".equals(action)) {
            deleteCache(extras);
        } else if ("switchFrozeMode".equals(action)) {
            toggleFrozenMode(extras);
        } else if ("set".equals(action)) {
            String key = extras.optString("key", null);
            boolean status = extras.optBoolean("value", false);

            // Stores 1 for on and 2 for off; prepareItems treats only 2 as unchecked. The row's
            // status changes only when the store returns a non-negative result.
            long ret = ScriptStore.updateStatus(key, status ? 1L : 2L);
            if (ret >= 0) {
                listView.getItemByKey(key).status = status ? 1L : 2L;
            }
        } else {
            super.loadPageWithCallback(action, extras, context);
        }
    }

    /**
     * 安装脚本项
     */
    private void viewCache(JSONObject extras) {
        // Rebuilds the Panel from the "cache" JSON and reopens it through installItem, as a tap on
        // the card does.
        JSONObject cache = extras.optJSONObject("cache");
        if (cache == null) {
            return;
        }
        Panel itemData = Panel.parseWithLocalizer(cache, null);

        this.installItem(itemData);
    }

    /**
     * 更新缓存
     */
    private void updateCache(JSONObject extras) {
        JSONObject cache = extras.optJSONObject("cache");
        if (cache == null) {
            return;
        }
        final Panel itemData = Panel.parseWithLocalizer(cache, null);
        if (itemData == null) {
            return;
        }

        // Same busy guard as addRemoteScript: when canRefresh() reports true no download starts.
        if (canRefresh()) {
            return;
        }

        final String url = itemData.url;
        refreshMode = 3;
        onWindowFocus(true);
        // 启动下载线程
        workerPool.execute(new Runnable() {
            @Override
            public void run() {
                // status ends as -1 when nothing was saved (empty download, no parsed header, or
                // same version), -2 on an exception, and otherwise holds what saveScript returned.
                long status = -1;
                String from = "";
                String to = "";
                try {
                    String text = ResourceRequest.loadText(url);
                    if (text != null && text.length() > 0) {
                        FeedItem item = ScriptStore.parseUserScriptHeader(text, url);
                        // 比对版本号，没有更新则不覆盖
                        if (item != null) {
                            // Any difference in version strings overwrites, not only a newer one:
                            // "1.2" to "1.1" still saves, while two missing versions (both "")
                            // count as equal and save nothing.
                            from = itemData.getExtraString("version", "");
                            to = item.getExtraString("version", "");
                            if (!to.equals(from)) {
                                itemData.title = item.title;
                                itemData.desc = item.desc;
                                itemData.cover = item.cover;
                                itemData.content = item.content;
                                itemData.extras = item.extras;
                                itemData.status = item.status;

                                status = ScriptStore.saveScript(itemData);
                            }
                        }
                    }
                } catch (Throwable e) {
                    status = -2;
                }

                // Copied into finals so the UI-thread Runnable can read them.
                final long outcome = status;
                final String outcomeFrom = from;
                final String outcomeTo = to;

                // 在UI线程中更新列表
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onWindowFocus(false);
                        refreshMode = 0;
                        // -1 reports no update; a non-negative save reloads the list and shows
                        // e.g. "更新完成 1.0 -> 1.1"; anything else is reported as an error.
                        if (outcome == -1) {
                            SnackbarUtils.showDefault(getContext(), "暂无更新");
                        } else if (outcome >= 0) {
                            reload();
                            SnackbarUtils.showDefault(getContext(), String.format("更新完成 %s -> %s", outcomeFrom, outcomeTo));
                        } else {
                            SnackbarUtils.showDefault(getContext(), "出现异常");
                        }
                    }
                });
            }
        });
    }

    /**
     * 复制脚本的URL地址
     */
    private void copyCacheUrl(JSONObject extras) {
        JSONObject cache = extras.optJSONObject("cache");
        if (cache == null) {
            return;
        }
        // Only the parsed item's url is used; clipboard errors are swallowed.
        FeedItem item = Panel.parseWithLocalizer(cache, null);
        if (item == null) {
            return;
        }
        try {
            SystemApi.Clipboard.setClipboardText(getContext(), item.url);
        } catch (Throwable e) {
        }
    }

    /**
     * 删除指定的脚本
     */
    private void deleteCache(JSONObject extras) {
        JSONObject cache = extras.optJSONObject("cache");
        if (cache == null) {
            return;
        }
        FeedItem item = Panel.parseWithLocalizer(cache, null);
        if (item == null) {
            return;
        }
        // Deletes from the store first, then removes the row by o_id from the list.
        ScriptStore.deleteScript(item);
        this.listView.removeItemByKey(item.o_id, true);
    }

    @Override
    public void initPageContext(String name, JSONObject extras) {
        super.initPageContext(name, extras);
        // Without this registration onMessage never sees 58000600, and the list is not
        // reloaded.
        handler.addWhat(58000600);
    }

    /**
     * 切换冻结状态
     */
    private void toggleFrozenMode(JSONObject extras) {
        // Disabling waits for dialog result 10001; re-enabling is immediate and confirmed by a
        // snackbar. Either way the froze_mode toggle ends selected exactly when scripts are off.
        if (UserScriptManager.getInstance().isEnabled()) {
            String title = PageController.localize("@tips");
            String text = PageController.localize("@stm_froze_msg");
            FormViews.showMessageDialog(getContext(), title, text, new ResultCallback() {
                @Override
                public void onResult(int resultCode, String code, Object result) {
                    if (resultCode == 10001) {
                        UserScriptManager.getInstance().setEnabled(false);

                        View toggle = findViewByKey("froze_mode");
                        if (toggle != null) {
                            toggle.setSelected(true);
                        }
                    }
                }
            });
        } else {
            UserScriptManager.getInstance().setEnabled(true);
            View toggle = this.findViewByKey("froze_mode");
            if (toggle != null) {
                toggle.setSelected(false);
            }
            SnackbarUtils.showDefault(getContext(), PageController.localize("@stm_froze_disabled"));
        }
    }

    @Override
    public void loadPage(int pageNum) {
        // Each page loads on workerPool through PageLoader, which posts its result back through
        // postToUi as an ApplyLoadedPage.
        workerPool.execute(new PageLoader(this, pageNum));
    }

    /**
     * 对Panel进行加工
     */
    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int pageNum) {
        // Mutates items in place and returns the same list; null or empty lists pass through. Only
        // Panels with an o_id change: a missing template or one with id 0 becomes a
        // settings-switch cell, the switch is checked unless status is 2, and an empty cover gets
        // the default script icon.
        if (items != null) {
            if (items.size() != 0) {
                for (int i = 0; i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    if (item instanceof Panel && item.o_id != null) {
                        Panel panel = (Panel) item;
                        if (panel.template == null || panel.template.getIntId() == 0) {
                            panel.template = new ViewItem(ViewType.CellSettingsSwitch.getCode());
                        }
                        item.setChecked(item.status == 2 ? false : true);

                        // 没有封面时显示默认的图标
                        if (item.cover == null || item.cover.length() == 0 ){
                            item.cover = "@drawable/bookmark_script";
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * 供分页加载任务访问页面状态
     */
    boolean isLoadStopped() {
        // Package-private hooks for PageLoader and ApplyLoadedPage. Loading counts as stopped once
        // the page is destroyed, so results arriving after that are dropped.
        return destroyed;
    }

    void postToUi(Runnable task) {
        handler.post(task);
    }

    void applyLoadedData(int page, Object data) {
        onDataLoaded(page, data);
    }

    void refreshList() {
        // Only the title is updated here; the rows themselves come from onDataLoaded in
        // applyLoadedData.
        updateTitle();
    }

}
