/*
 * Base page that keeps a host payload, styles the status bar from its style keys and tears its
 * resources down on destroy. setPayload stores the host and, for a Scene, makes it the scene.
 * initPageContext then builds the PageController, which takes the payload current at that moment
 * as its host, so the payload should be set first. ensureResources lazily creates the worker pool
 * and a handler registered with MessageSender that feeds onMessage; onDestroy unregisters that
 * handler and releases the controller. popScene and dismissParentPage close the page through its
 * scene or through a DialogController found on itself or on an ancestor page.
 */
package app.browser.nav;

import app.cell.helper.PageView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.view.ViewParent;

import com.bytedance.scene.navigation.NavigationScene;

import app.expression.PageController;
import app.feed.Panel;
import app.feed.item.BaseItemLayout;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.core.WorkerPool;
import app.netcache.asset.WindowUtils;
import app.dialog.DialogController;

import com.bytedance.scene.Scene;
import com.bytedance.scene.animation.animatorexecutor.NoAnimationExecutor;
import app.listener.Session;

import org.json.JSONObject;

/**
 * Page base on BaseItemLayout. The host is either a scene (an Scene payload) or a DialogController,
 * and the payload decides how the status bar is styled and how the page closes.
 */
public abstract class ScenePage extends BaseItemLayout implements PageView {
    /**
     * Created lazily by ensureResources with the arguments 1 and 2; nothing in this class submits
     * work to it.
     */
    public WorkerPool workerPool;
    /**
     * Non-null only after ensureResources has run; it stays registered with MessageSender until
     * onDestroy, and the field itself is not cleared there.
     */
    public ObserverHandler handler;
    /**
     * Set only when setPayload receives a Scene; its presence makes onCreate restyle the status
     * bar and makes popScene pop the navigation stack.
     */
    public Scene scene;
    /**
     * Whatever host setPayload last received; a DialogController here lets popScene and
     * dismissParentPage dismiss it directly.
     */
    public Object payload;
    /**
     * Built once by initPageContext; it stays null if PageController.parse returns null, and in
     * that case a later call tries again.
     */
    public PageController pageContext;
    /**
     * True while this page has hidden the status bar; onDestroy resets it after showing the bar,
     * so a second onDestroy does not show it again.
     */
    public boolean fullScreen;
    /**
     * Only read back through isHandled.
     */
    public boolean handled;

    /**
     * A "screen" value of "full" hides the status bar, but only when the context is an Activity.
     * fullScreen records this so onDestroy() and configuration changes can act on it later.
     */
    public ScenePage(Context context, ViewItem viewItem) {
        super(context, viewItem);
        String screen = viewItem.getStringValue("screen", null);
        if (screen != null && screen.equals("full")) {
            this.fullScreen = true;
            if (context instanceof Activity) {
                WindowUtils.hideStatusBar((Activity) getContext());
            }
        }
    }

    /**
     * Only a page already attached to a scene restyles here; a scene that arrives later through
     * setPayload restyles there instead.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (scene != null) {
            updateStatusBar();
        }
    }

    /**
     * Every message from the handler lands here. The base version reads the fields and acts on
     * none of them, so subclasses override it to react.
     */
    public void onMessage(android.os.Message msg) {
        final int what = msg.what;
        final int arg1 = msg.arg1;
        final int arg2 = msg.arg2;
        final Object value = msg.obj;
    }

    @Override
    public void bind(Panel panel, int index, JSONObject args) {
        super.bind(panel, index, args);
    }

    /**
     * Every payload is kept, but only an Scene payload also becomes the scene and restyles the
     * status bar.
     */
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
    }

    @Override
    public void loadPage(String action, JSONObject args) {
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject args, LoadListener loadListener) {

    }

    @Override
    public void onReselected() {
        String log = "onReSelected:" + this;
    }

    /**
     * Resources come first so that the handler exists before the controller is built. The
     * controller is made only once: later calls with another url or other args are ignored. Its
     * host is the payload at this moment, so a payload set afterwards is not seen by the
     * controller.
     */
    public void initPageContext(String url, JSONObject args) {
        ensureResources();
        if (this.pageContext == null) {
            this.pageContext = PageController.parse(url, args);
            if (this.pageContext != null) {
                this.pageContext.context = getContext();
                this.pageContext.host = payload;
                this.pageContext.view = this;
            }
        }
    }

    /**
     * Acts only when the context is an Activity; a page shown in any other context leaves the
     * status bar untouched.
     */
    public void setStatusBarLight(boolean lightColor) {
        if (getContext() instanceof Activity) {
            WindowUtils.setStatusBarDarkMode((Activity) getContext(), lightColor);
        }
    }

    /**
     * The status bar is shown again before teardown. The handler is unregistered so no further
     * messages reach onMessage. The controller is then released before the base class finishes
     * destroying.
     */
    @Override
    public void onDestroy() {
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

    public void onWindowFocus(boolean hasFocus) {
    }


    @Override
    public void onSelected() {
        String log = "onSelected:" + this;
        updateStatusBar();
    }

    @Override
    public void onUnselected() {
        String log = "onUnSelected:" + this;
    }

    @Override
    public boolean canGoBack() {
        String log = "onBack:" + this;
        return false;
    }

    @Override
    public PageController getPageContext() {
        return pageContext;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
    }

    /**
     * A full-screen page hides the status bar again on every configuration change; a page that
     * isn't full-screen leaves it alone.
     */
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
     * The "statusBar" key wins: "light" and "dark" map to true and false, "auto" only queries the
     * background, and any other value does nothing. "statusbar-light" is read only when
     * "statusBar" is absent and the key exists, so a page with neither key keeps the current
     * status bar.
     */
    public void updateStatusBar() {
        String value = style.getStringValue("statusBar", null);
        if (value != null) {
            if ("light".equals(value)) {
                setStatusBarLight(true);
            } else if ("dark".equals(value)) {
                setStatusBarLight(false);
            } else if ("auto".equals(value)) {
                getBackground();
            }
        } else if (style.hasKey("statusbar-light")) {
            setStatusBarLight(style.getBoolean("statusbar-light", true));
        }
    }

    /**
     * This creates the pool and handler at most once. The handler forwards every message to
     * onMessage and stays registered until onDestroy() unregisters it.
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
                    ScenePage.this.onMessage(msg);
                }
            };
            MessageSender.registerHandler(this.handler);
        }
    }

    /**
     * With a scene set, only its navigation scene is popped, using a session whose host is a
     * NoAnimationExecutor, and a null navigation scene means nothing closes. The dialog branch
     * runs only when no scene is set.
     */
    public void popScene() {
        if (this.scene != null) {
            NavigationScene navigationScene = this.scene.getNavigationScene();
            if (navigationScene != null) {
                Session.SessionBuilder builder = new Session.SessionBuilder();
                builder.setHost(new NoAnimationExecutor());
                navigationScene.pop(builder.build());
            }
        } else if (this.payload instanceof DialogController) {
            ((DialogController) this.payload).dismiss();
        }
    }

    /**
     * The page's own dialog is dismissed first and ends the search; otherwise the walk below looks
     * for an ancestor.
     */
    public void dismissParentPage() {
        getContext();
        if (payload instanceof DialogController) {
            ((DialogController) payload).dismiss();
            return;
        }
        // Walk up the view tree to the first page hosted in a dialog
        ViewParent parent = getParent();
        // Ancestors that are PageViews without a controller, or whose controller has another host,
        // are passed over; if no dialog-hosted page is found, nothing is dismissed.
        while (parent != null) {
            if (parent instanceof PageView) {
                PageView pageController = (PageView) parent;
                if (pageController.getPageContext() != null && pageController.getPageContext().host instanceof DialogController) {
                    ((DialogController) pageController.getPageContext().host).dismiss();
                    return;
                }
            }
            parent = parent.getParent();
        }
    }

    public boolean isHandled() {
        return this.handled;
    }
}
