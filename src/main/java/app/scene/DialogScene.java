/*
 * Shows one page view built by CellHelper as a bottom sheet dialog scene, pushed onto the host's
 * navigation scene with a slide transition. onCreate parses the arguments into args.
 * onCreateContentView builds and binds the page and reads the peek height, and onViewCreated
 * applies the dim background and that height. The lifecycle callbacks forward view creation,
 * resume, pause, visibility and destroy to the page.
 */
package app.scene;

import app.cell.helper.PageView;

import android.arch.lifecycle.Lifecycle;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.scene.Scene;
import com.bytedance.scene.dialog.BottomSheetDialogScene;
import com.bytedance.scene.navigation.NavigationScene;

import app.cell.helper.CellHelper;
import app.cell.helper.PageHostView;
import app.common.JsonBundleUtils;
import app.expression.LinkTarget;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.listener.ViewConfig;

import org.json.JSONObject;

public class DialogScene extends BottomSheetDialogScene {
    public ViewGroup contentView;
    public ViewItem args;
    /**
     * -1 means no peek height was configured. A positive config value is converted from dp to
     * pixels in applyPeekHeight.
     */
    public int peekHeight = -1;

    public DialogScene() {
    }

    public void showDialog(Scene host) {
        // Nothing is pushed when the host is destroyed, has no activity, its activity is finishing
        // or destroyed, or it has no navigation scene. isDestroyed is only checked from API 17,
        // where it exists.
        if (host.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        NavigationScene navigationScene = host.getNavigationScene();
        if (navigationScene == null) {
            return;
        }
        SlideTransition animation = new SlideTransition();
        ViewConfig.ConfigBuilder builder = new ViewConfig.ConfigBuilder();
        builder.setHost(animation);
        builder.setEnabled(true);
        navigationScene.push(this, builder.build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.args = LinkTarget.pageConfigOf(getArgs());
    }

    /**
     * Returns view unchanged; the only effect is updating peekHeight from config.
     */
    public View applyPeekHeight(View parent, View view, ViewItem config) {
        if (config != null) {
            this.peekHeight = config.getInt("peekHeight", -1);
        }
        // Only positive values are converted, so 0 and -1 reach setPeekHeight as they are.
        // peekHeight is re-read from config first, so a second call does not convert twice.
        if (this.peekHeight > 0) {
            this.peekHeight = ScreenUtils.dp2px((float) this.peekHeight);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        View decorView = getView();
        width = decorView.getMeasuredWidth();
        height = decorView.getMeasuredHeight();
        // Translucent dim behind the dialog.
        getView().setBackgroundColor(2130706432);
        // Uses the peek height read in onCreateContentView, which runs before this; -1 is passed
        // when none was configured.
        setPeekHeight(this.peekHeight);
        layoutContent();
        if (this.contentView instanceof PageView) {
            ((PageView) this.contentView).onViewCreated();
        }
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        if (this.contentView instanceof PageHostView) {
            ((PageHostView) this.contentView).onUserVisible(visible);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.args.putNestedExtra(null, "fitSystemWindow", Boolean.valueOf(true));
        PageView cell = CellHelper.createSection(getActivity(), this.args);
        View view = (View) cell;
        // The peek height is read only when the config has a nonzero id.
        if (this.args.getIntId() != 0) {
            applyPeekHeight(null, view, this.args);
        }
        if (cell instanceof PageView) {
            cell.setPayload(this);
            JSONObject jo = getArgs();
            if (jo == null) {
                // Without getArgs(), the JSON is built from getArguments(). A missing "url" becomes an empty string
                // through optString.
                jo = JsonBundleUtils.toJson(getArguments());
            }
            // Unlike ContentScene, a data/success response is not parsed here; the Panel always
            // gets only the url.
            Panel item = new Panel();
            item.url = jo.optString("url");
            cell.bind(item, 0, jo);
        }
        // contentView keeps the page so the lifecycle callbacks below can forward to it.
        this.contentView = (ViewGroup) cell;
        return view;
    }

    @Override
    public void onDestroyView() {
        // The page is destroyed before super.onDestroyView tears the view down.
        if (this.contentView instanceof PageView) {
            ((PageView) this.contentView).onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.contentView instanceof PageView) {
            ((PageView) this.contentView).onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.contentView instanceof PageView) {
            ((PageView) this.contentView).onPause();
        }
    }

    @Override
    public String toString() {
        return "ApparaDialogScene{mView=" + this.contentView + '}';
    }
}
