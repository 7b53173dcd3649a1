/*
 * Hosts one page component inside a navigation scene and decorates its view. The page config comes
 * from the scene's arguments, and the factory creates the component, which is attached, loaded
 * with the "url" argument and kept in contentView; the lifecycle, back and visibility overrides
 * forward to it. Depending on the page type and the "actionBar" option, the view is wrapped with
 * an action bar, a drag-to-exit container or a swipe-back layout whose gestures drive a pop
 * animation on the navigation scene. The class also records opened http links in LinkHistory and
 * shows short toasts.
 */
package com.raltarel.siteviewer.ui;

import app.netcache.asset.ScreenUtils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.base.component.api.view.ColorProvider;
import app.base.component.api.view.ComponentContainer;
import app.base.component.api.view.ComponentFactory;
import app.base.component.api.view.DragExitComponent;
import app.base.component.api.view.PageComponent;
import app.base.component.api.view.VisibilityListener;
import app.base.core.ui.LayoutUtil;
import app.netcache.asset.ToastUtil;
import app.base.core.widget.drag.DragExitLayout;
import app.base.history.record.LinkHistory;
import app.res2.ResourceIds;
import app.base.kit.comment.CommentBar;
import app.base.kit.config.ActionBarMode;
import app.base.kit.config.PageConfig;
import app.base.kit.config.PageType;
import app.base.kit.model.ContentItem;
import app.base.kit.model.PageInfo;
import app.base.kit.widget.ActionBarView;
import app.base.res.Drawables;
import b.e.a.c0.l;
import b.e.a.i;

import com.bytedance.scene.navigation.NavigationScene;
import com.bytedance.scene.ui.SceneActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ApparaScene extends b.e.a.y.c_2 {
    /**
     * Holds the bare component, never the decorated wrapper that the view-creating override
     * returns. Every forwarding override checks its type first, so it may stay null until that
     * override has run.
     */
    public ViewGroup contentView;
    /**
     * Set by f(Bundle); the view-creating override dereferences it, so that override must not run
     * before f(Bundle).
     */
    public PageConfig pageConfig;

    public static ViewGroup getContentView(ApparaScene scene) {
        return scene.contentView;
    }

    /**
     * Fades the action bar in as the list scrolls: fully transparent at the top and fully opaque
     * once the list has scrolled one action-bar height.
     */
    public class ActionBarBehavior extends CoordinatorLayout.Behavior<ActionBarView> {
        /**
         * Scroll distance over which alpha goes from 0 to 1. It is read lazily from the action
         * bar's height, and while that height is still 0 it is read again on the next call.
         */
        public float scrollRange;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, ActionBarView actionBar, View view) {
            if (view instanceof RecyclerView) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, ActionBarView actionBar, View view) {
            if (!(view instanceof RecyclerView)) {
                return false;
            }
            RecyclerView recyclerView = (RecyclerView) view;
            int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
            if (this.scrollRange == 0.0f) {
                this.scrollRange = actionBar.getHeight();
            }
            // With a 150 px bar, an offset of 75 gives alpha 0.5 and an offset of 300 gives 2.0,
            // which is clamped to 1. If scrollRange is still 0, any positive offset divides to
            // infinity and is likewise clamped to 1.
            float alpha = computeVerticalScrollOffset > 0 ? computeVerticalScrollOffset / this.scrollRange : 0.0f;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            } else if (alpha < 0.0f) {
                alpha = 0.0f;
            }
            actionBar.setAlpha(alpha);
            if (alpha > 0.0f) {
                // A visible bar takes the list's own background color when the list is a
                // ColorProvider and -1 otherwise; at alpha 0 it switches to a resource background
                // instead.
                actionBar.setBackgroundColor(view instanceof ColorProvider ? ((ColorProvider) view).getBackgroundColor() : -1);
            } else {
                actionBar.setBackgroundResource(17170445);
            }
            return true;
        }
    }

    @Override
    public void e(Bundle bundle) {
        super.e(bundle);
        // Registers a back handler with O(): a PageComponent content decides through onBackPressed
        // whether it consumes the press, and any other content returns false.
        O().a(this, new b.e.a.a0.g() {
            @Override
            public boolean a() {
                if (ApparaScene.this.contentView instanceof PageComponent) {
                    return ((PageComponent) ApparaScene.this.contentView).onBackPressed();
                }
                return false;
            }
        });
    }

    @Override
    public void K() {
        super.K();
        if (this.contentView instanceof PageComponent) {
            ((PageComponent) this.contentView).onPause();
        }
    }

    @Override
    public void J() {
        super.J();
        if (this.contentView instanceof PageComponent) {
            ((PageComponent) this.contentView).onResume();
        }
    }

    /**
     * The component's onDestroyView runs before super.F(), while the view still exists.
     */
    @Override
    public void F() {
        StringBuilder sb = new StringBuilder();
        sb.append("onDestroyView:");
        sb.append(this);
        sb.toString();
        if (this.contentView instanceof PageComponent) {
            ((PageComponent) this.contentView).onDestroyView();
        }
        super.F();
    }

    @Override
    public void a(boolean visible) {
        super.a(visible);
        if (this.contentView instanceof VisibilityListener) {
            ((VisibilityListener) this.contentView).onVisibilityChanged(visible);
        }
    }

    /**
     * A positive "page_type" wins over "page_name": {"page_type":0,"page_name":"feed"} uses the
     * name, because 0 is not positive. With no arguments, or with neither key, the config is built
     * with type 0.
     */
    @Override
    public void f(Bundle bundle) {
        super.f(bundle);
        JSONObject args = r();
        if (args != null) {
            int optInt = args.optInt("page_type", 0);
            if (optInt > 0) {
                this.pageConfig = new PageConfig(optInt);
                return;
            }
            String optString = args.optString("page_name", null);
            if (optString != null) {
                this.pageConfig = new PageConfig(optString);
                return;
            }
        }
        this.pageConfig = new PageConfig(0);
    }

    public ActionBarView getActionBar() {
        return (ActionBarView) a(ResourceIds.appara_action_bar);
    }

    /**
     * Called from the swipe-back animation's d() callback; it passes to t() a scene made by the
     * builder around a new b.e.a.w.k.c_2.
     */
    public void pushNavigationScene() {
        NavigationScene scene = t();
        b.e.a.z.d_2.b_2 builder = new b.e.a.z.d_2.b_2();
        builder.a(new b.e.a.w.k.c_2());
        scene.a(builder.a());
    }

    @Override
    public void a(View view, Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("view:");
        sb.append(view.getMeasuredWidth());
        sb.append(" ");
        sb.append(view.getMeasuredHeight());
        sb.toString();
        super.a(view, bundle);
        if (this.contentView instanceof PageComponent) {
            ((PageComponent) this.contentView).onViewCreated();
        }
    }

    /**
     * Before the factory runs, it sets "fitSystemWindow" on the config so the component is created
     * with it. A config type of 0 leaves the component undecorated, while any other type goes
     * through applyActionBarMode, which returns null when there is no host activity, and this
     * method then returns null too.
     */
    @Override
    public ViewGroup a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        boolean hasType;
        View view;
        this.pageConfig.putNestedExtra(null, "fitSystemWindow", Boolean.valueOf(true));
        PageComponent component = ComponentFactory.createComponent(o(), this.pageConfig);
        View componentView = (View) component;
        if (this.pageConfig.getType() == 0) {
            hasType = false;
        } else {
            hasType = true;
        }
        if (hasType) {
            view = applyActionBarMode(null, componentView, this.pageConfig);
        } else {
            view = componentView;
        }
        if (component instanceof PageComponent) {
            component.attach(this);
            JSONObject args = r();
            // Missing arguments are replaced by an empty object, so load gets non-null extras and
            // the URL becomes the empty string that optString returns for an absent key.
            if (args == null) {
                args = new JSONObject();
            }
            PageInfo pageInfo = new PageInfo();
            pageInfo.url = args.optString("url");
            component.load(pageInfo, 0, args);
        }
        this.contentView = (ViewGroup) component;
        return (ViewGroup) view;
    }

    /**
     * Looks through a ComponentContainer to the component inside it; returns null when the content
     * is neither a container nor a page component.
     */
    public PageComponent getContentComponent() {
        if (this.contentView instanceof ComponentContainer) {
            return ((ComponentContainer) this.contentView).getComponent();
        }
        if (this.contentView instanceof PageComponent) {
            return (PageComponent) this.contentView;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApparaScene{mView=");
        sb.append(this.contentView);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Stacks the views vertically: a divided action bar on top, then the content with weight 1 so
     * it takes all the remaining height, and an optional CommentBar at the bottom. The mode
     * argument is not read here.
     */
    public View createActionBarLayout(ViewGroup viewGroup, int mode, boolean showCommentBar) {
        LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
        linearLayout.setOrientation(1);
        PageConfig config = new PageConfig();
        config.putNestedExtra(null, "divider", Boolean.valueOf(true));
        config.putNestedExtra(null, "background-color", Integer.valueOf(-1));
        ActionBarView actionBar = new ActionBarView(viewGroup.getContext(), config);
        actionBar.load(ActionBarView.defaultItem(), 0, null);
        linearLayout.addView(actionBar);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.weight = 1.0f;
        linearLayout.addView(viewGroup, layoutParams);
        if (showCommentBar) {
            linearLayout.addView(new CommentBar(viewGroup.getContext()), new LinearLayout.LayoutParams(-1, -2));
        }
        return linearLayout;
    }

    /**
     * The action bar is added after the content, so it is drawn over the content's top edge
     * instead of pushing the content down.
     */
    public ViewGroup wrapWithOverlayActionBar(ViewGroup viewGroup) {
        PageConfig config = new PageConfig();
        config.setOption(null, "light", Boolean.valueOf(false));
        ActionBarView actionBar = new ActionBarView(viewGroup.getContext(), config);
        actionBar.load(ActionBarView.overlayItem(), 1, null);
        FrameLayout frameLayout = new FrameLayout(viewGroup.getContext());
        frameLayout.addView(viewGroup, LayoutUtil.frameParams(-1, -1));
        frameLayout.addView(actionBar, LayoutUtil.frameParams(-1, -2));
        return frameLayout;
    }

    /**
     * Decides the decoration from the page type. Type 350 gets drag-to-exit only. Types 370 and
     * 361 get nothing. Type 1 gets the coordinator action bar and swipe-back when t().a0() holds
     * more than one entry. Every other type gets swipe-back under that same condition, or always
     * when t() is null. The "actionBar" mode adds a wrapper only when the type-1 wrapper was not
     * chosen: mode 3 adds an overlay bar and any other positive mode adds a stacked bar. The view
     * argument, null when called from the view-creating override, only has its background cleared.
     */
    public View applyActionBarMode(View view, View view2, PageConfig config) {
        boolean swipeBack;
        boolean dragExit;
        if (o() == null) {
            return null;
        }
        int mode = ActionBarMode.parse(config.getString("actionBar", null));
        boolean commentBar = config.getBoolean("commentBar", false);
        int y = config.getType();
        boolean wrapActionBar = true;
        // The page type decides the action bar wrapper and the exit gesture
        if (y == 350) {
            dragExit = true;
            swipeBack = false;
            wrapActionBar = false;
        } else if (y != 370) {
            if (y != 1) {
                if (y != 361) {
                    if (y == PageType.PageLinear.getValue() || y == PageType.PageFrame.getValue()) {
                        swipeBack = t().a0().size() > 1;
                    } else {
                        if (t() != null) {
                            List<i> scenes = t().a0();
                            Iterator<i> it = scenes.iterator();
                            while (it.hasNext()) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("scene:");
                                sb.append((i) it.next());
                                sb.toString();
                            }
                            // The loop over the scenes only builds strings; what matters is the
                            // count, where more than one entry means there is a scene to swipe
                            // back to.
                            swipeBack = scenes.size() > 1;
                        } else {
                            swipeBack = true;
                        }
                    }
                } else {
                    swipeBack = false;
                }
                dragExit = false;
                wrapActionBar = false;
            } else {
                swipeBack = t().a0().size() > 1;
                dragExit = false;
            }
        } else {
            dragExit = false;
            swipeBack = false;
            wrapActionBar = false;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("---actionBarMode:");
        sb2.append(mode);
        sb2.toString();
        // When the host is a SceneActivity, decoration happens only if its p() returns false; with
        // any other host it always happens.
        boolean enabled = o() instanceof SceneActivity ? !((SceneActivity) o()).p() : true;
        if (enabled) {
            if (wrapActionBar) {
                view2 = wrapWithActionBar((ViewGroup) view2);
            } else {
                if (mode == 3) {
                    view2 = wrapWithOverlayActionBar((ViewGroup) view2);
                } else if (mode > 0) {
                    view2 = createActionBarLayout((ViewGroup) view2, mode, commentBar);
                }
            }
            // The DragExitComponent check runs on the possibly wrapped view, so a type-350 page
            // that an action-bar layout has already wrapped gets no drag container.
            if (dragExit) {
                if (view2 instanceof DragExitComponent) {
                    if (view != null) {
                        view.setBackground(null);
                    }
                    view2 = createDragContainer(view2);
                }
            } else if (swipeBack) {
                // The outer view's background is cleared so that the scene beneath shows through
                // during the swipe.
                if (view != null) {
                    view.setBackground(null);
                }
                view2 = createSwipeBackView(view2);
            }
        }
        return view2;
    }

    /**
     * Shows at most the first 10 characters, so "Hello, world!" becomes "Hello, wor"; a null text
     * or a missing host activity shows nothing.
     */
    public void showToast(String str) {
        Activity activity = o();
        if (str != null && activity != null) {
            if (str.length() > 10) {
                str = str.substring(0, 10);
            }
            ToastUtil.show(activity, null, str, 0);
        }
    }

    /**
     * Only records the link in LinkHistory, and only for URLs starting with "http", which also
     * covers "https". Without a linked item, the page's own title and cover are stored with no
     * item id. With a linked item, an empty page title or cover is filled from the item, and the
     * item's o_id is stored. A null item is let through only when force is true.
     */
    public void openLink(ContentItem item, PageInfo pageInfo, boolean force) {
        if (o() != null && (item != null || force)) {
            if (pageInfo != null && pageInfo.url != null && pageInfo.url.startsWith("http")) {
                if (item == null || !item.isLinked()) {
                    LinkHistory.getInstance(w()).add(pageInfo.url, pageInfo.title, pageInfo.cover, null);
                    return;
                }
                LinkHistory.getInstance(w()).add(pageInfo.url, TextUtils.isEmpty(pageInfo.title) ? item.getTitle() : pageInfo.title, TextUtils.isEmpty(pageInfo.cover) ? item.getCover() : pageInfo.cover, item.o_id);
            }
        }
    }

    /**
     * Wraps the view in a DragExitLayout and uses the component's own drag content view as the
     * part that follows the finger; the caller guarantees that the view is a DragExitComponent.
     */
    public ViewGroup createDragContainer(View view) {
        final View view2 = view;
        DragExitLayout dragLayout = new DragExitLayout(view.getContext());
        dragLayout.addView(view2, new ViewGroup.LayoutParams(-1, -1));
        View dragContentView = ((DragExitComponent) view).getDragContentView();
        dragLayout.setDragContentView(dragContentView);
        new b.e.a.w.l.a_2() {
            public i target;

            @Override
            public boolean a(float f) {
                return f > 0.5f;
            }

            @Override
            public boolean a(i from, i to) {
                this.target = to;
                return true;
            }

            @Override
            public List<b.e.a.w.l.d.b_2> b(i from, i to) {
                ArrayList<b.e.a.w.l.d.b_2> arrayList = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                sb.append("getVisibility:");
                sb.append(to.B().getVisibility());
                sb.toString();
                to.B().setVisibility(0);
                return arrayList;
            }

            @Override
            public void c() {
                this.target.B().setVisibility(8);
            }

            @Override
            public void d() {
            }
        };
        dragLayout.setMoveExitListener(new DragExitLayout.OnMoveExitListener() {
            public Drawable savedBackground;
            public boolean moved;

            @Override
            public void onMove(float f) {
                // The moved flag limits the setup to the first move of each gesture: it saves and
                // clears the background of the view of the scene from W() and makes the view of
                // the scene from Y() visible so it shows underneath. The flag is reset by
                // onRestore and onExit.
                if (!this.moved) {
                    i current = ApparaScene.this.O().W();
                    if (current != null) {
                        this.savedBackground = current.B().getBackground();
                        ViewCompat.setBackground(current.B(), (Drawable) null);
                    }
                    i previous = ApparaScene.this.O().Y();
                    if (previous != null) {
                        previous.B().setVisibility(0);
                    }
                    this.moved = true;
                }
                ((DragExitComponent) view2).setDragProgress(f);
            }

            // An aborted drag undoes the first-move setup, hides the view of the scene from Y()
            // again, resets the progress to 1 and animates the drag content back to the given x
            // and y at full scale over 300 ms.
            @Override
            public void onRestore(float f, float f2) {
                this.moved = false;
                i previous = ApparaScene.this.O().Y();
                if (previous != null) {
                    previous.B().setVisibility(8);
                }
                i current = ApparaScene.this.O().W();
                if (current != null) {
                    ViewCompat.setBackground(current.B(), this.savedBackground);
                }
                ((DragExitComponent) view2).setDragProgress(1.0f);
                ((DragExitComponent) view2).getDragContentView().animate().setDuration(300).x(f).y(f2).scaleX(1.0f).scaleY(1.0f).start();
            }

            @Override
            public void onExit() {
                this.moved = false;
                // A completed drag calls O().c0().
                ApparaScene.this.O().c0();
            }
        });
        return dragLayout;
    }

    /**
     * Adds the fading action bar into the given group itself instead of wrapping it. Its behavior
     * reacts to RecyclerView siblings, and it is anchored to the view with the appara_list id.
     */
    public ViewGroup wrapWithActionBar(ViewGroup viewGroup) {
        PageConfig config = new PageConfig();
        config.setOption(null, "light", Boolean.valueOf(false));
        ActionBarView actionBar = new ActionBarView(viewGroup.getContext(), config);
        actionBar.load(ActionBarView.overlayItem(), 1, null);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(-1, -2);
        layoutParams.setBehavior(new ActionBarBehavior());
        layoutParams.setAnchorId(ResourceIds.appara_list);
        viewGroup.addView(actionBar, layoutParams);
        return viewGroup;
    }

    /**
     * Builds a swipe layout holding an 11 dp shadow strip and a frame with the content, and
     * connects the layout's callbacks to a pop animation and a back interceptor.
     */
    public ViewGroup createSwipeBackView(View view) {
        b.e.a.d0.e swipeLayout = new b.e.a.d0.e(P());
        final View shadowView = new View(P());
        shadowView.setBackgroundResource(Drawables.araapp_shadow_left);
        // A content view without a background gets the one from l.a(P()), so the scene beneath
        // does not show through it.
        if (view.getBackground() == null) {
            ViewCompat.setBackground(view, l.a(P()));
        }
        final FrameLayout frameLayout = new FrameLayout(P());
        frameLayout.addView(view);
        final b.e.a.w.l.a_2 popAnimation = new b.e.a.w.l.a_2() {
            public i target;

            @Override
            public boolean a(float f) {
                // A swipe counts as finished only past half the width.
                return f > 0.5f;
            }

            @Override
            public boolean a(i from, i to) {
                this.target = to;
                return true;
            }

            @Override
            public List<b.e.a.w.l.d.b_2> b(i from, i to) {
                List<b.e.a.w.l.d.b_2> list = new ArrayList<>();
                shadowView.setVisibility(0);
                b.e.a.w.l.d.c_2 shadowAnim = b.e.a.w.l.d.c_2.a(shadowView);
                // For a 1080 px wide scene and a 30 px shadow, the shadow moves from -30 to 1050
                // and the content from 0 to 1080, while the previous scene's view slides from -540
                // to 0, starting half its width to the left.
                shadowAnim.a(0.0f - shadowView.getWidth(), from.B().getWidth() - shadowView.getWidth());
                list.add(shadowAnim.a());
                b.e.a.w.l.d.c_2 contentAnim = b.e.a.w.l.d.c_2.a(frameLayout);
                contentAnim.a(0.0f, from.B().getWidth());
                list.add(contentAnim.a());
                b.e.a.w.l.d.c_2 previousAnim = b.e.a.w.l.d.c_2.a(to.B());
                previousAnim.a(-to.B().getWidth() / 2, 0.0f);
                list.add(previousAnim.a());
                return list;
            }

            // Restores the resting state: no elevation, a hidden shadow and an untranslated
            // previous view.
            @Override
            public void c() {
                ViewCompat.setElevation(frameLayout, 0.0f);
                shadowView.setVisibility(8);
                i previous = this.target;
                if (previous != null) {
                    previous.B().setTranslationX(0.0f);
                }
            }

            @Override
            public void d() {
                ApparaScene.this.pushNavigationScene();
            }
        };
        // While a swipe is in progress, a back press runs popAnimation.b(), unregisters this
        // interceptor and consumes the press.
        final b.e.a.a0.g backInterceptor = new b.e.a.a0.g() {
            @Override
            public boolean a() {
                popAnimation.b();
                ApparaScene.this.O().a(this);
                return true;
            }
        };
        swipeLayout.setCallback(new b.e.a.d0.e.a_2() {
            @Override
            public void a() {
                // The interceptor is passed to t() before popAnimation.a() runs; nothing happens
                // when t() is null.
                NavigationScene scene = ApparaScene.this.t();
                if (scene != null) {
                    scene.a(backInterceptor);
                    popAnimation.a();
                }
            }

            @Override
            public void a(float f) {
                popAnimation.b(f);
            }

            @Override
            public boolean c() {
                return ApparaScene.this.O().a(popAnimation);
            }

            // Only when O().b(popAnimation) succeeds is the content raised by 8 units of elevation
            // above the previous scene and the back interceptor registered.
            @Override
            public void b() {
                if (ApparaScene.this.O().b(popAnimation)) {
                    ViewCompat.setElevation(frameLayout, TypedValue.applyDimension(1, 8.0f, ApparaScene.this.v().getDisplayMetrics()));
                    ApparaScene.this.O().a(ApparaScene.this, backInterceptor);
                }
            }
        });
        swipeLayout.addView(shadowView, ScreenUtils.dp2px(11.0f), -1);
        swipeLayout.addView(frameLayout);
        swipeLayout.setSwipeEnabled(true);
        return swipeLayout;
    }
}
