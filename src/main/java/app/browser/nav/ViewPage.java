/*
 * Base page that loads content through a worker pool and a handler, and styles the status bar for
 * either an Activity or a dialog window. initPageContext creates the pool, a handler registered
 * with MessageSender that calls onMessage, and a PageController whose host is the current payload.
 * loadUrl submits a PageTask tagged with that handler. Subclasses react to messages in onMessage
 * and build children in onChildLoaded, using onChildAttached and onChildReady as hooks. onDestroy
 * unregisters the handler and releases the controller, and goBack closes the page through its
 * scene or its dialog.
 */
package app.browser.nav;

import app.cell.helper.PageView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;

import com.bytedance.scene.navigation.NavigationScene;

import android.support.v7.graphics.Palette;

import app.bridge.system.PageTask;
import app.expression.PageController;
import app.feed.Panel;
import app.feed.item.BaseView;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.common.ResultCallback;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.core.WorkerPool;
import app.netcache.asset.WindowUtils;
import app.cell.helper.CardItem;
import app.dialog.DialogController;

import com.bytedance.scene.Scene;

import org.json.JSONObject;

/**
 * Page base on BaseView, hosted by a scene (an Scene payload) or a DialogController. bindItem sets
 * up the context and then either loads panel.url or passes existing items to onChildLoaded.
 */
public abstract class ViewPage extends BaseView implements PageView {

    /**
     * Made once by initPageContext; loadUrl does nothing while it is null.
     */
    public PageController pageContext;
    /**
     * Registered with MessageSender when created; its tag is passed with every PageTask that
     * loadUrl submits.
     */
    public ObserverHandler handler;
    public WorkerPool workerPool;
    public Scene scene;
    public Object payload;
    public boolean fullScreen;
    /**
     * Last non-null url given to loadUrl; it is stored even when the load is skipped because
     * resources are missing.
     */
    public String url;
    /**
     * When false, bind sets up the controller but leaves panel.url unloaded, so loading waits for
     * an explicit loadUrl or action.
     */
    public boolean autoLoad = true;
    /**
     * Only read back through isHidden.
     */
    public boolean hidden;

    public ViewPage(Context context, ViewItem viewItem) {
        super(context, viewItem);
        String screen = viewItem.getStringValue("screen", null);
        if (screen != null && screen.equals("full")) {
            this.fullScreen = true;
            if (context instanceof Activity) {
                WindowUtils.hideStatusBar((Activity) getContext());
            }
        }
    }

    @Override
    public void onCreate() {
        // A dialog-hosted page restyles the status bar only when its dialog's gravity fills the
        // window, which requires getDialog() to return a dialog.
        super.onCreate();
        // 119 is Gravity.FILL
        if (scene != null || (payload instanceof DialogController && ((DialogController) payload).getDialog().getGravity() == 119)) {
            updateStatusBar();
        }
    }

    public void onChildLoaded(int arg1, Object loadData) {
    }

    public void onMessage(android.os.Message msg) {
        final int what = msg.what;
        final int arg1 = msg.arg1;
        final int arg2 = msg.arg2;
        final Object value = msg.obj;
        // Both codes call onVisibilityChanged(false), which in TemplateContainerPage removes a
        // leading HeaderCard; every other code is ignored here.
        if (msg.what == 20003 || msg.what == 20004) {
            onVisibilityChanged(false);
        }
    }


    @Override
    public void bind(Panel panel, int index, JSONObject args) {
        super.bind(panel, index, args);
        // The controller is built before the load decision because loadUrl needs it. A panel with
        // items is shown directly even when it also has a url; with neither, nothing happens.
        initPageContext(panel.url, args);
        if (panel.url != null && panel.items == null) {
            if (autoLoad) {
                loadUrl(panel.url);
            }
        } else if (panel.items != null) {
            onChildLoaded(1, panel);
        }
    }

    public void onChildAttached(CardItem child) {
    }

    public void onChildReady(CardItem child, Panel data, int index, JSONObject args) {
    }

    @Override
    public void setPayload(Object payload) {
        this.payload = payload;
        if (payload instanceof Scene) {
            this.scene = (Scene) payload;
            updateStatusBar();
        }
    }

    @Override
    public void loadUrl(String url) {
        // A null url is ignored entirely. The load runs only when the pool, the handler and the
        // controller all exist, that is after bind or initPageContext; otherwise only the url is
        // stored. Before the task is submitted, progress is shown and the controller is reset to
        // page 1 with the current child count.
        if (url == null) {
            return;
        }
        this.url = url;
        if (this.workerPool != null && this.handler != null && this.pageContext != null) {
            onVisibilityChanged(true);
            this.pageContext.page = 1;
            this.pageContext.count = getChildCount();
            this.pageContext.context = getContext();
            this.workerPool.execute(new PageTask(this.handler.getTag(), 0, this.pageContext));
        }
    }

    @Override
    public void loadPage(String action, JSONObject args) {
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject args, LoadListener loadListener) {
        // Only "back" is handled; every other action is dropped here.
        if ("back".equals(action)) {
            goBack();
        }
    }

    @Override
    public ObserverHandler getHandler() {
        return this.handler;
    }

    /**
     * A dialog payload styles its own window; otherwise only an Activity context is styled, and
     * any other context is left as it is.
     */
    public void applyStatusBar(boolean lightColor) {
        if (this.payload instanceof DialogController) {
            WindowUtils.setLightStatusBar(((DialogController) this.payload).getDialog().getWindow(), lightColor);
        } else if (getContext() instanceof Activity) {
            WindowUtils.setStatusBarDarkMode((Activity) getContext(), lightColor);
        }
    }

    @Override
    public void onReselected() {
    }

    /**
     * Same lazy setup as ensureResources, followed by a controller that is built only once; later
     * calls with another url are ignored, and the host stays the payload current at the first
     * successful call.
     */
    public void initPageContext(String url, JSONObject args) {
        if (this.workerPool == null) {
            this.workerPool = new WorkerPool(1, 2);
        }
        if (this.handler == null) {
            this.handler = new ObserverHandler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    ViewPage.this.onMessage(msg);
                }
            };
            MessageSender.registerHandler(this.handler);
        }
        if (this.pageContext == null) {
            this.pageContext = PageController.parse(url, args);
            if (this.pageContext != null) {
                this.pageContext.context = getContext();
                this.pageContext.host = payload;
                this.pageContext.view = this;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The status bar is shown before teardown, and fullScreen is cleared so it is not shown
        // twice. Unregistering the handler stops onMessage before the controller is released.
        if (this.fullScreen) {
            if (getContext() instanceof Activity) {
                WindowUtils.showStatusBar(((Activity) getContext()));
            }
            this.fullScreen = false;
        }
        if (this.handler != null) {
            MessageSender.unregisterHandler(this.handler);
        }
        if (this.pageContext != null) {
            this.pageContext.release();
        }
        super.onDestroy();
    }

    @Override
    public void onSelected() {
        updateStatusBar();
    }

    @Override
    public void onUnselected() {
    }

    @Override
    public PageController getPageContext() {
        return pageContext;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public String getViewOID() {
        return style.o_id;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fullScreen) {
            if (getContext() instanceof Activity) {
                WindowUtils.hideStatusBar((Activity) getContext());
            }
        }
    }

    /**
     * The "statusBar" value wins: "light" and "dark" pass true and false to applyStatusBar, "auto"
     * only reads the background, and other values do nothing. "statusbar-light" is read only when
     * "statusBar" is missing and the key is present.
     */
    public void updateStatusBar() {
        String value = style.getStringValue("statusBar", null);
        if (value != null) {
            if ("light".equals(value)) {
                applyStatusBar(true);
            } else if ("dark".equals(value)) {
                applyStatusBar(false);
            } else if ("auto".equals(value)) {
                getBackground();
            }
        } else if (style.hasKey("statusbar-light")) {
            applyStatusBar(style.getBoolean("statusbar-light", true));
        }
    }

    /**
     * This uses this page's pool and handler, so ensureResources or initPageContext must have run.
     * Only code 1 with a Palette result changes the background, with -13289652 passed to getDominantColor.
     */
    public void loadBackground() {
        PageController.loadPalette(data, style, workerPool, handler, new ResultCallback() {
            @Override
            public void onResult(int code, String message, Object value) {
                if (code == 1 && value instanceof Palette) {
                    int bgColor = ((Palette) value).getDominantColor(-13289652);
                    ViewPage.this.setBackgroundColor(bgColor);
                }
            }
        });
    }

    /**
     * This creates the pool and handler at most once. The handler forwards messages to onMessage
     * until onDestroy() unregisters it.
     */
    @Deprecated
    public void ensureResources() {
        if (this.workerPool == null) {
            this.workerPool = new WorkerPool(1, 2);
        }
        if (this.handler == null) {
            this.handler = new ObserverHandler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    ViewPage.this.onMessage(msg);
                }
            };
            MessageSender.registerHandler(this.handler);
        }
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
        // A scene takes precedence. With a scene set, only its navigation scene is popped with the
        // no-argument pop(), and a null navigation scene means nothing closes. The dialog is
        // dismissed only when no scene is set.
        if (this.scene != null) {
            NavigationScene navigationScene = this.scene.getNavigationScene();
            if (navigationScene != null) {
                navigationScene.pop();
            }
        } else if (this.payload instanceof DialogController) {
            ((DialogController) this.payload).dismiss();
        }
    }

    public boolean isHidden() {
        return hidden;
    }
}
