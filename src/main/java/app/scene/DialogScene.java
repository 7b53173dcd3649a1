package app.scene;

import a.a.b.c_2;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.scene.navigation.NavigationScene;

import app.cell.helper.CellHelper;
import app.cell.helper.PageController;
import app.cell.helper.PageHostView;
import app.common.JsonBundleUtils;
import app.expression.LinkTarget;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import d.d.a.i_2;
import app.listener.e_2;

import org.json.JSONObject;

public class DialogScene extends d.d.a.x.a_2 {
    public ViewGroup contentView;
    public ViewItem args;
    public int peekHeight = -1;

    public DialogScene() {
    }

    /**
     * Each guard skips the push silently: a destroyed lifecycle, a missing, finishing or destroyed
     * activity, or no navigation scene.
     */
    public void showDialog(i_2 host) {
        if (host.a().a() == c_2.b_2.DESTROYED) {
            return;
        }
        Activity activity = host.o();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        // Activity.isDestroyed() exists only from API 17, so older devices rely on the
        // isFinishing() check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        NavigationScene navigationScene = host.t();
        if (navigationScene == null) {
            return;
        }
        SlideTransition animation = new SlideTransition();
        e_2.b_2 builder = new e_2.b_2();
        builder.a(animation);
        builder.a(true);
        navigationScene.a(this, builder.a());
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);
        this.args = LinkTarget.pageConfigOf(r());
    }

    /**
     * Only a positive peekHeight goes through ScreenUtils.dp2px. -1 and 0 are kept as they are.
     */
    public View applyPeekHeight(View parent, View view, ViewItem config) {
        if (config != null) {
            this.peekHeight = config.getInt("peekHeight", -1);
        }
        if (this.peekHeight > 0) {
            this.peekHeight = ScreenUtils.dp2px((float) this.peekHeight);
        }
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        View decorView = B();
        width = decorView.getMeasuredWidth();
        height = decorView.getMeasuredHeight();
        // Translucent dim behind the dialog.
        B().setBackgroundColor(2130706432);
        c(this.peekHeight);
        z();
        if (this.contentView instanceof PageController) {
            ((PageController) this.contentView).onViewCreated();
        }
    }

    @Override
    public void a(boolean visible) {
        super.a(visible);
        if (this.contentView instanceof PageHostView) {
            ((PageHostView) this.contentView).onUserVisible(visible);
        }
    }

    @Override
    public View b(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // args is assigned only in f(), so f() must have run before this view is built.
        this.args.putBoolean(null, "fitSystemWindow", Boolean.valueOf(true));
        PageController cell = CellHelper.createSection(o(), this.args);
        View view = (View) cell;
        // Type 0 skips peek height parsing, which leaves peekHeight at -1 unless it was set
        // earlier.
        if (this.args.getType() != 0) {
            applyPeekHeight(null, view, this.args);
        }
        if (cell instanceof PageController) {
            cell.setPayload(this);
            JSONObject jo = r();
            if (jo == null) {
                // Without r(), the JSON is built from q(). A missing "url" becomes an empty string
                // through optString.
                jo = JsonBundleUtils.toJson(q());
            }
            Panel item = new Panel();
            item.url = jo.optString("url");
            cell.bind(item, 0, jo);
        }
        // contentView keeps the page itself, and the lifecycle and visibility calls below are
        // forwarded to it.
        this.contentView = (ViewGroup) cell;
        return view;
    }

    @Override
    public void F() {
        // The page is destroyed before super.F() runs. Resume and pause reach it only after super.
        if (this.contentView instanceof PageController) {
            ((PageController) this.contentView).onDestroy();
        }
        super.F();
    }

    @Override
    public void J() {
        super.J();
        if (this.contentView instanceof PageController) {
            ((PageController) this.contentView).onResume();
        }
    }

    @Override
    public void K() {
        super.K();
        if (this.contentView instanceof PageController) {
            ((PageController) this.contentView).onPause();
        }
    }

    @Override
    public String toString() {
        return "ApparaDialogScene{mView=" + this.contentView + '}';
    }
}
