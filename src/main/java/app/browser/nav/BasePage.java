/*
 * Builds a template-driven page that lazily sets up a worker pool, a MessageSender-registered
 * handler and a PageController, then runs PageTask loads on the pool and reacts to the messages
 * that come back through dispatchMessage. A "screen" value of "full" hides the status bar at
 * construction, and onDestroy shows it again, unregisters the handler and releases the controller.
 * setPayload records the host: a Scene host allows navigation pops and status-bar updates, and a
 * DialogController host is dismissed on back. Status-bar appearance comes from the style's
 * "statusBar" or "statusbar-light" keys. initPageContext must run before loadUrl, because loadUrl
 * does nothing until all three parts exist.
 */
package app.browser.nav;

import android.support.v7.graphics.Palette;

import app.cell.helper.PageView;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import app.bridge.system.PageTask;
import app.cell.helper.CardItem;
import app.common.ResultCallback;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.core.WorkerPool;
import app.dialog.DialogController;
import app.expression.PageController;
import app.feed.Panel;
import app.feed.item.StyledLinearView;
import com.bytedance.scene.Scene;
import app.model.template.ViewItem;
import app.netcache.asset.WindowUtils;
import app.registry.LoadListener;

import com.bytedance.scene.navigation.NavigationScene;

import org.json.JSONObject;

/**
 * Base for template-driven pages. It owns a worker pool, a handler registered with MessageSender,
 * and the PageController that load tasks run against.
 */
public abstract class BasePage extends StyledLinearView implements PageView {
    /**
     * Shared by page loads and palette extraction. It stays null until initPageContext or
     * initHandler runs.
     */
    public WorkerPool executor;
    /**
     * Forwards every message it receives to dispatchMessage. It is registered once, when created,
     * and unregistered in onDestroy.
     */
    public ObserverHandler handler;

    /**
     * Host object from setPayload. It is copied into pageContext.host only when the controller is
     * created, so a payload set after that is not seen by the controller.
     */
    public Object target;
    /**
     * Last non-null url given to loadUrl. It is stored even when the load is skipped because the
     * pool, handler or controller is missing.
     */
    public String url;
    public PageController pageContext;
    /**
     * Set only here in the constructor, and only when the template's "screen" is "full". onDestroy
     * uses it to restore the status bar.
     */
    public boolean fullScreen;

    /**
     * Set only when the payload is a Scene. goBack uses it to pop navigation, and onCreate skips
     * the status-bar update while it is null.
     */
    public Scene scene;

    @Override
    public boolean canGoBack() {
        return false;
    }

    public BasePage(Context context, ViewItem template) {
        super(context, template);

        // Any value other than "full", or a missing value, leaves the page in normal mode and the
        // status bar untouched.
        String screen = template.getStringValue("screen", null);
        if (screen != null) {
            if (screen.equals("full")) {
                fullScreen = true;
                if (context instanceof Activity) {
                    WindowUtils.hideStatusBar((Activity) getContext());
                }
            }
        }
    }

    /**
     * Each part is created only while it is null, so repeated binds reuse the same pool, handler
     * and context. Only the call that creates the PageController uses url and data.
     */
    public void initPageContext(String url, JSONObject data) {
        if (executor == null) {
            executor = new WorkerPool(1, 2);
        }

        if (handler == null) {
            handler = new ObserverHandler() {
                @Override
                public void handleMessage(Message msg) {
                    BasePage.this.dispatchMessage(msg);
                }
            };
            MessageSender.registerHandler(handler);
        }

        if (pageContext == null) {
            // parse may yield null, and then loadUrl never starts a task. A later call retries the
            // parse because the field is still null.
            pageContext = PageController.parse(url, data);
            if (pageContext != null) {
                pageContext.context = getContext();
                pageContext.host = target;
                pageContext.view = this;
            }
        }
    }


    @Override
    public PageController getPageContext() {
        return pageContext;
    }

    public void onData(int type, Object data) {

    }

    public void onLoading(boolean show) {

    }

    /**
     * The base handles only the two load-finished codes. Subclasses call super first and then add
     * their own cases, so loading is already hidden when they act.
     */
    public void dispatchMessage(Message msg) {
        int id = msg.arg1;
        int server = msg.what;
        int code = msg.arg2;
        Object data = msg.obj;

        switch (msg.what) {
            case 20003:
            case 20004: {
                // page load finished
                onLoading(false);
                break;
            }
        }
    }

    /**
     * A panel with items is shown directly through onData(1, ...). A panel with only a url is
     * fetched. A panel with neither only gets its context initialised.
     */
    @Override
    public void bind(Panel data, int index, JSONObject options) {
        super.bind(data, index, options);
        initPageContext(data.url, options);
        if (data.url != null && data.items == null) {
            loadUrl(data.url);
        } else if (data.items != null) {
            onData(1, data);
        }
    }

    public void bindItem(CardItem cell) {
    }

    public void onItemBound(CardItem cell, Panel data, int index, JSONObject options) {
    }

    @Override
    public void setPayload(Object obj) {
        target = obj;
        // Only an Scene payload is used for navigation and the status bar; any other payload is
        // kept only in target.
        if (target instanceof Scene) {
            scene = (Scene) target;
            updateStatusBar();
        }
    }



    /**
     * Paging resets to page 1 with count 0 before the task is queued, so every call reloads from
     * the first page. The task carries the handler's tag and the controller.
     */
    @Override
    public void loadUrl(String url) {
        if (url == null) {
            return;
        }
        this.url = url;

        if (executor != null && handler != null && pageContext != null) {
            onLoading(true);
            pageContext.url = url;
            pageContext.currentUrl = url;
            pageContext.page = 1;
            pageContext.count = 0;
            executor.execute(new PageTask(handler.getTag(), 0, pageContext));
        }
    }

    @Override
    public void loadPage(String action, JSONObject packet) {
    }

    /**
     * Only "back" is handled here. Subclasses call super and then handle their own actions.
     */
    @Override
    public void loadPageWithCallback(String action, JSONObject packet, LoadListener callback) {
        if ("back".equals(action)) {
            goBack();
        }
    }

    /**
     * A Scene payload takes precedence: when it has no navigation scene, nothing happens. A
     * DialogController payload is dismissed instead.
     */
    public void goBack() {
        if (scene != null) {
            NavigationScene navigationScene = scene.getNavigationScene();
            if (navigationScene != null) {
                navigationScene.pop();
            }
        } else if (target instanceof DialogController) {
            DialogController dialog = (DialogController) target;
            dialog.dismiss();
        }
    }

    /**
     * The flag is passed unchanged to setStatusBarDarkMode. Outside an Activity the call does
     * nothing.
     */
    public void setStatusBarLight(boolean light) {
        if (getContext() instanceof Activity) {
            WindowUtils.setStatusBarDarkMode((Activity) getContext(), light);
        }
    }

    /**
     * Updates the status bar only when a Scene payload exists. onSelected and onResume update it
     * without that check.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (scene != null) {
            updateStatusBar();
        }
    }

    @Override
    public void onReselected() {
    }

    @Override
    public void onSelected() {
        updateStatusBar();
    }

    @Override
    public void onUnselected() {
        String message = "onUnSelected:" + this;

    }

    /**
     * Shows the status bar again only if this page hid it. The handler is unregistered before the
     * controller is released, and both happen before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (fullScreen) {
            if (getContext() instanceof Activity) {
                WindowUtils.showStatusBar((Activity) getContext());
            }
        }
        if (handler != null) {
            MessageSender.unregisterHandler(handler);
        }
        if (pageContext != null) {
            pageContext.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
    }

    /**
     * "statusBar" takes precedence: "light" and "dark" set the mode, "auto" colors the background
     * from a palette, and any other value returns without reading "statusbar-light". With neither
     * key present, nothing changes.
     */
    public void updateStatusBar() {
        String value = style.getStringValue("statusBar", null);
        if (value != null) {
            if ("light".equals(value)) {
                setStatusBarLight(true);
            } else if ("dark".equals(value)) {
                setStatusBarLight(false);
            } else if ("auto".equals(value)) {
                applyBackground();
            }
            return;
        }
        if (!style.hasKey("statusbar-light")) {
            return;
        }
        boolean lightMode = style.getBoolean("statusbar-light", true);
        setStatusBarLight(lightMode);
    }

    public void applyBackground() {
        // The palette is requested through the same pool and handler used for loads. Only a result
        // with code 1 that holds a Palette is applied; the dominant color falls back to the given
        // ARGB value when the palette has none.
        PageController.loadPalette(data, style, executor, handler, new ResultCallback() {
            @Override
            public void onResult(int code, String message, Object data) {
                if (code == 1 && data instanceof Palette) {
                    Palette dominant = (Palette) data;
                    int color = dominant.getDominantColor(0xFF35374C);
                    setBackgroundColor(color);
                }
            }
        });
    }

    /**
     * Performs the same first two steps as initPageContext and creates no PageController, so
     * loadUrl still does nothing after this alone.
     */
    @Deprecated
    public void initHandler() {
        if (executor == null) {
            executor = new WorkerPool(1, 2);
        }

        if (handler == null) {
            handler = new ObserverHandler() {
                @Override
                public void handleMessage(Message msg) {
                    BasePage.this.dispatchMessage(msg);
                }
            };
            MessageSender.registerHandler(handler);
        }
    }
}
