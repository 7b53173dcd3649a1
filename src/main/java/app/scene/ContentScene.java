/*
 * Hosts one page view built by CellHelper inside a navigation scene, wrapped as its config asks
 * with an action bar and a swipe-back or drag-to-dismiss gesture layer. onCreate turns the scene
 * arguments into args, and onCreateView builds the page from args, binds it to a Panel made from
 * the arguments and keeps it in contentView. The lifecycle callbacks then forward view creation,
 * resume, pause, visibility and destroy to that view. A back press first asks the page whether it
 * can go back, and the gesture layers leave through the navigation scene. openArticle records http
 * article links in the browsing history.
 */
package app.scene;

import app.cell.helper.PageView;

import android.support.v4.view.ViewCompat;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.raltarel.page.behavior.ActionBarBehavior;
import com.bytedance.scene.Scene;
import com.bytedance.scene.animation.animatorexecutor.NoAnimationExecutor;
import com.bytedance.scene.animation.interaction.InteractionNavigationPopAnimationFactory;
import com.bytedance.scene.animation.interaction.progressanimation.InteractionAnimation;
import com.bytedance.scene.animation.interaction.progressanimation.InteractionAnimationBuilder;
import com.bytedance.scene.group.UserVisibleHintGroupScene;
import com.bytedance.scene.navigation.NavigationScene;
import com.bytedance.scene.navigation.OnBackPressedListener;
import com.bytedance.scene.ui.SceneActivity;
import com.bytedance.scene.ui.view.SlidePercentFrameLayout;
import com.bytedance.scene.utlity.SceneUtility;

import app.browser.bookmark.HistoryDatabase;
import app.cell.helper.CellHelper;
import app.cell.helper.NestedPageController;
import app.cell.helper.PageHostView;
import app.cell.helper.ScrollListener;
import app.common.log.Logger;
import app.expression.LinkTarget;
import app.feed.Panel;
import app.feed.Site;
import app.feed.item.TopBarView;
import app.listener.Session;
import app.menu.swipe.DragDismissLayout;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.WindowUtils;
import app.res.color.DrawableIds;
import app.res2.ResourceIds;
import app.widget.CommentBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContentScene extends UserVisibleHintGroupScene {
    /**
     * The page built in onCreateView, before any wrapping. Lifecycle and back callbacks reach it
     * only when it implements the matching interface.
     */
    public ViewGroup contentView;
    /**
     * Page config parsed from the scene arguments in onCreate. onCreateView and wrapView read it,
     * so onCreate has to run first.
     */
    public ViewItem args;

    public ContentScene() {
    }

    /**
     * Pops this scene with no animation. It is called from onInteractionEnd of the swipe-back
     * layer, after the drag has already moved the views.
     */
    public void pushDefaultScene() {
        NavigationScene navigationScene = getNavigationScene();
        Session.SessionBuilder builder = new Session.SessionBuilder();
        builder.setHost(new NoAnimationExecutor());
        navigationScene.pop(builder.build());
    }

    @Override
    public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fitSystemWindow is put into the config before the section is created, so the page gets
        // it at construction.
        this.args.putNestedExtra(null, "fitSystemWindow", Boolean.valueOf(true));
        PageView cell = CellHelper.createSection(getActivity(), this.args);
        View v = (View) cell;
        // A nonzero id in the config turns on wrapping. With 0, the bare page view becomes the
        // scene root.
        if (this.args.getIntId() != 0) {
            v = wrapView(null, v, this.args);
        }
        if (cell instanceof PageView) {
            cell.setPayload(this);
            JSONObject jo = getArgs();
            Panel item;
            // An argument object with both data and success keys is parsed into a full Panel. Any
            // other object gives a Panel with only url set, an empty string when the key is
            // missing.
            if (jo.has("data") && jo.has("success")) {
                item = Panel.parseWithDefaults(jo.optJSONObject("data"));
            } else {
                item = new Panel();
                item.url = jo.optString("url");
            }
            cell.bind(item, 0, jo);
        }
        // contentView keeps the unwrapped page while the returned v may be a wrapper, so lifecycle
        // calls reach the page itself.
        this.contentView = (ViewGroup) cell;
        return (ViewGroup) v;
    }

    /**
     * Returns null when getActivity() is null. The action bar is wrapped first and the gesture layout
     * second, so a swipe or drag moves the bar together with the content.
     */
    public View wrapView(View bkView, View v, ViewItem config) {
        if (getActivity() == null) {
            return null;
        }
        boolean lightStatusBar = config.getBoolean("statusbar-light", false);
        // A transparent scene clears bkView's background and makes the root view of requireNavigationScene().getPreviousScene()
        // visible (0 is View.VISIBLE).
        if (config.getBoolean("transparent", false)) {
            if (bkView != null) {
                bkView.setBackground(null);
            }
            Scene bs = requireNavigationScene().getPreviousScene();
            if (bs != null) {
                bs.getView().setVisibility(0);
            }
        }
        // The show mode picks one bar layout below. 4 adds a bar into the content itself, 3
        // overlays it in a FrameLayout, any other positive value stacks it above in a
        // LinearLayout, and 0 or less adds none.
        int actionBarMode = ViewAttrs.parseShowMode(config.getStringValue("actionBar", null));
        // Gesture type 2 chooses the drag-to-dismiss layout and 1 the swipe-back layout; other
        // values add neither.
        int navigationType = ViewAttrs.parseGestureType(config.getStringValue("wrapper", null));
        boolean hasCommentBar = config.getBoolean("commentBar", false);
        int flags = config.getIntId();
        // Ids 361 and 370 keep the configured gesture type; every other id lets stack depth
        // override it. For example, a config asking for 2 keeps it on a second scene but gets 0 on
        // the root.
        if (!(flags == 361 || flags == 370)) {
            // Scenes above the root default to swipe-back; the root gets no gesture wrapper.
            if (getNavigationScene() != null) {
                if (getNavigationScene().getSceneList().size() > 1) {
                    if (navigationType == 0) {
                        navigationType = 1;
                    }
                } else {
                    navigationType = 0;
                }
            }
        }
        // When the SceneActivity is in landscape, v is returned with no action bar and no
        // gesture wrapper.
        boolean landscape = getActivity() instanceof SceneActivity ? ((SceneActivity) getActivity()).isLandscape() : false;
        if (!landscape) {
            if (actionBarMode == 4) {
                v = addActionBar((ViewGroup) v, lightStatusBar);
            } else if (actionBarMode == 3) {
                v = createActionBarWrapper((ViewGroup) v);
            } else if (actionBarMode > 0) {
                v = createActionBarLayout((ViewGroup) v, actionBarMode, hasCommentBar);
            }
            if (navigationType == 2) {
                // Both gesture branches clear bkView's background. The content keeps its own,
                // since createSwipeBackLayout gives it the window background when it has none.
                if (bkView != null) {
                    bkView.setBackground(null);
                }
                v = createDragLayout(v);
            } else if (navigationType == 1) {
                if (bkView != null) {
                    bkView.setBackground(null);
                }
                v = createSwipeBackLayout(v);
            }
        }
        return v;
    }

    /**
     * Stacks a back-only top bar, the content and an optional comment bar vertically (orientation
     * 1). The content has height -1 with weight 1, so it ends up with the height the bars leave.
     */
    public View createActionBarLayout(ViewGroup content, int flags, boolean hasCommentBar) {
        LinearLayout panel = new LinearLayout(content.getContext());
        panel.setOrientation(1);
        ViewItem config = new ViewItem();
        config.putNestedExtra(null, "divider", Boolean.valueOf(true));
        // -1 as an ARGB color int is opaque white.
        config.putNestedExtra(null, "background-color", Integer.valueOf(-1));
        TopBarView actionBar = new TopBarView(content.getContext(), config);
        actionBar.bind(TopBarView.createBackOnly(), 0, null);
        panel.addView(actionBar);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
        contentParams.weight = 1.0f;
        panel.addView(content, contentParams);
        if (hasCommentBar) {
            panel.addView(new CommentBar(content.getContext()), new LinearLayout.LayoutParams(-1, -2));
        }
        return panel;
    }

    /**
     * Adds the bar into content itself and returns content, not a new wrapper. ActionBarBehavior
     * and the anchor to the appara_list view only take effect when content is a CoordinatorLayout.
     */
    public ViewGroup addActionBar(ViewGroup content, boolean lightStatusBar) {
        ViewItem config = new ViewItem();
        config.putNestedExtra(null, "light", Boolean.valueOf(lightStatusBar));
        TopBarView actionBar = new TopBarView(content.getContext(), config);
        actionBar.bind(TopBarView.createDefaultBackItem(), 1, null);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -2);
        params.setBehavior(new ActionBarBehavior());
        params.setAnchorId(ResourceIds.appara_list);
        content.addView(actionBar, params);
        return content;
    }

    /**
     * Overlays the bar on the content in one FrameLayout. Both fill the width, and the bar, added
     * second, is drawn on top with wrap-content height.
     */
    public ViewGroup createActionBarWrapper(ViewGroup content) {
        ViewItem config = new ViewItem();
        config.putNestedExtra(null, "light", Boolean.valueOf(false));
        TopBarView actionBar = new TopBarView(content.getContext(), config);
        actionBar.bind(TopBarView.createDefaultBackItem(), 1, null);
        FrameLayout contentWrapper2 = new FrameLayout(content.getContext());
        contentWrapper2.addView(content, LayoutBuilder.frameParams(-1, -1));
        contentWrapper2.addView(actionBar, LayoutBuilder.frameParams(-1, -2));
        return contentWrapper2;
    }

    /**
     * Builds the swipe-back layer: a SlidePercentFrameLayout holding a shadow strip and a
     * FrameLayout around the content. Starting a swipe asks the navigation scene for an
     * interactive pop with slideAnim, and progress drives that animation. onFinish ends it, and a
     * back press during the drag cancels it.
     */
    public ViewGroup createSwipeBackLayout(View content) {
        final SlidePercentFrameLayout wrapper = new SlidePercentFrameLayout(requireSceneContext());
        final View shadowView = new View(requireSceneContext());
        shadowView.setBackgroundResource(DrawableIds.araapp_shadow_left);
        // Content without a background gets the window background, so the scene shifted in behind
        // it is covered.
        if (content.getBackground() == null) {
            ViewCompat.setBackground(content, SceneUtility.getWindowBackground(requireSceneContext()));
        }
        final FrameLayout contentWrapper = new FrameLayout(requireSceneContext());
        contentWrapper.addView(content);
        final InteractionNavigationPopAnimationFactory slideAnim = new InteractionNavigationPopAnimationFactory() {
            public Scene toScene;

            @Override
            public boolean canExit(float offset) {
                // The pop completes only when released past half the slide: an offset of 0.6 exits
                // and 0.4 does not.
                return offset > 0.5f;
            }

            @Override
            public boolean isSupport(Scene fromScene, Scene toScene) {
                // toScene is kept here so onInteractionCancel can reset its translation.
                this.toScene = toScene;
                return true;
            }

            @Override
            public List<InteractionAnimation> onPopInteraction(Scene fromScene, Scene toScene) {
                List<InteractionAnimation> states = new ArrayList<>();
                shadowView.setVisibility(0);
                InteractionAnimationBuilder shadowState = InteractionAnimationBuilder.with(shadowView);
                // The shadow runs from just off the left edge to flush against the right edge. For
                // a 1080 px scene and a 30 px shadow, it moves from -30 to 1050, staying left of
                // the sliding content.
                shadowState.translationX(0.0f - ((float) shadowView.getWidth()), ((float) fromScene.getView().getWidth()) - ((float) shadowView.getWidth()));
                states.add(shadowState.build());
                InteractionAnimationBuilder state1 = InteractionAnimationBuilder.with(contentWrapper);
                // The content moves from 0 to the full width of the leaving scene.
                state1.translationX(0.0f, (float) fromScene.getView().getWidth());
                states.add(state1.build());
                InteractionAnimationBuilder topState = InteractionAnimationBuilder.with(toScene.getView());
                // The scene below starts shifted left by half its width and slides to 0 (integer
                // division, so 1081 px starts at -540).
                topState.translationX(-((float) (toScene.getView().getWidth() / 2)), 0.0f);
                states.add(topState.build());
                return states;
            }

            @Override
            public void onInteractionCancel() {
                // The end state resets the offsets and hides the shadow (8 is View.GONE). toScene
                // stays null if isSupport never ran.
                contentWrapper.setTranslationX(0.0f);
                shadowView.setVisibility(8);
                if (this.toScene != null) {
                    this.toScene.getView().setTranslationX(0.0f);
                }
            }

            @Override
            public void onInteractionEnd() {
                ContentScene.this.pushDefaultScene();
            }
        };
        final OnBackPressedListener backHandler = new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                // A back press during the drag cancels the pop and returns true to consume it. The
                // listener then removes itself, so later presses reach the other listeners.
                slideAnim.forceCancel();
                ContentScene.this.requireNavigationScene().removeOnBackPressedListener(this);
                return true;
            }
        };
        wrapper.setCallback(new SlidePercentFrameLayout.Callback() {
            @Override
            public void onProgress(float offset) {
                slideAnim.updateProgress(offset);
            }

            @Override
            public void onStart() {
                // pop returns whether the interactive pop began. Only then is the content raised
                // by 8 dp (unit 1 is dip) and the back handler registered with this scene as
                // owner.
                if (ContentScene.this.requireNavigationScene().pop(slideAnim)) {
                    ViewCompat.setElevation(contentWrapper, TypedValue.applyDimension(1, 8.0f, ContentScene.this.getResources().getDisplayMetrics()));
                    ContentScene.this.requireNavigationScene().addOnBackPressedListener(ContentScene.this, backHandler);
                }
            }

            @Override
            public boolean isSupport() {
                // Swiping is allowed only while the navigation scene accepts slideAnim for an
                // interactive pop.
                return ContentScene.this.requireNavigationScene().isInteractionNavigationPopSupport(slideAnim);
            }

            @Override
            public void onFinish() {
                // With no navigation scene left, cleanup is skipped. Otherwise the back handler is
                // removed and slideAnim finished.
                NavigationScene navigationScene = ContentScene.this.getNavigationScene();
                if (navigationScene != null) {
                    navigationScene.removeOnBackPressedListener(backHandler);
                    slideAnim.finish();
                }
            }
        });
        // The shadow strip is 11 dp wide and full height. It is added before contentWrapper, so
        // the content is drawn above it.
        wrapper.addView(shadowView, ScreenUtils.dp2px(11.0f), -1);
        wrapper.addView(contentWrapper);
        wrapper.setSwipeEnabled(true);
        return wrapper;
    }

    /**
     * Wraps content in a DragDismissLayout. During a drag, onScale shows the previous scene and
     * clears the current scene's background once per gesture, tracked by moved. onMove undoes both
     * and animates the content back, and onExit goes back or finishes the activity.
     */
    public ViewGroup createDragLayout(final View content) {
        final DragDismissLayout wrapper = new DragDismissLayout(content.getContext());
        wrapper.addView(content, new ViewGroup.LayoutParams(-1, -1));
        wrapper.setMoveExitListener(new DragDismissLayout.OnMoveExitListener() {
            // Background of the current scene's root, saved on the first onScale of a gesture and
            // put back in onMove.
            public Drawable originalBackground;
            public boolean moved;

            @Override
            public void onMove(float dx, float dy) {
                // Resetting moved lets the next gesture save the background again.
                this.moved = false;
                if (content instanceof ScrollListener) {
                    ((ScrollListener) content).onScroll(1.0f);
                }
                // Undoes onScale: hides the root of requireNavigationScene().getPreviousScene() (8 is View.GONE) and puts back the
                // background saved there.
                try {
                    Scene bs = ContentScene.this.requireNavigationScene().getPreviousScene();
                    if (bs != null) {
                        bs.getView().setVisibility(8);
                    }
                    bs = ContentScene.this.requireNavigationScene().getCurrentScene();
                    if (bs != null) {
                        ViewCompat.setBackground(bs.getView(), this.originalBackground);
                    }
                } catch (Throwable e) {
                    Logger.log("E_DRAG");
                }
                // The content animates over 300 ms to (dx, dy) at full scale.
                wrapper.getDragContentView().animate().setDuration(300L).x(dx).y(dy).scaleX(1.0f).scaleY(1.0f).start();
            }

            @Override
            public void onScale(float scale) {
                // Runs once per gesture, so originalBackground is not overwritten by the already
                // cleared null.
                if (!this.moved) {
                    Scene bs = ContentScene.this.requireNavigationScene().getCurrentScene();
                    if (bs != null) {
                        this.originalBackground = bs.getView().getBackground();
                        ViewCompat.setBackground(bs.getView(), (Drawable) null);
                    }
                    bs = ContentScene.this.requireNavigationScene().getPreviousScene();
                    if (bs != null) {
                        bs.getView().setVisibility(0);
                    }
                    this.moved = true;
                }
                // The scroll listener gets the current scale; onMove later sends it 1.0.
                if (content instanceof ScrollListener) {
                    ((ScrollListener) content).onScroll(scale);
                }
            }

            @Override
            public void onExit() {
                // Cleared here too, so a new gesture after an exit that did not finish starts
                // fresh.
                this.moved = false;
                // Finishes the activity only when the navigation finds nothing to go back to and an
                // activity is attached.
                if (!ContentScene.this.requireNavigationScene().onBackPressed() && ContentScene.this.getActivity() != null) {
                    ContentScene.this.getActivity().finish();
                }
            }
        });
        return wrapper;
    }

    /**
     * Passes the first 10 characters of toast to WindowUtils.setTaskDescription, so "Hello world!"
     * becomes "Hello worl". A null toast or missing activity does nothing.
     */
    public void showToast(String toast) {
        Activity activity = getActivity();
        if (toast != null && activity != null) {
            WindowUtils.setTaskDescription(activity, null, toast.substring(0, Math.min(toast.length(), 10)), 0);
        }
    }

    /**
     * A history entry is added only when site is non-null or mark is set, and the article url
     * starts with http, which also matches https. With a site that has a url, an empty article
     * title or cover falls back to the site's and site.o_id is stored. Otherwise the article's own
     * fields are stored with no id.
     */
    public void openArticle(Site site, Panel article, boolean mark) {
        if (getActivity() == null) {
            return;
        }
        if (site != null || mark) {
            if (article != null && article.url != null) {
                if (article.url.startsWith("http")) {
                    if (site != null && site.hasUrl()) {
                        HistoryDatabase.getInstance(getApplicationContext()).addItem(article.url, TextUtils.isEmpty(article.title) ? site.getTitle() : article.title, TextUtils.isEmpty(article.cover) ? site.getCover() : article.cover, site.o_id);
                    } else {
                        HistoryDatabase.getInstance(getApplicationContext()).addItem(article.url, article.title, article.cover, null);
                    }
                }
            }
        }
    }

    public PageView getPageView() {
        // Checked before PageView, so a nested page resolves to its parent page.
        if (this.contentView instanceof NestedPageController) {
            return ((NestedPageController) this.contentView).getParentPage();
        }
        if (this.contentView instanceof PageView) {
            return (PageView) this.contentView;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page's canGoBack answer decides whether this press is consumed. The listener is tied
        // to this scene's lifecycle.
        requireNavigationScene().addOnBackPressedListener(this, new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                // Returns false when the content is not a PageView.
                if (ContentScene.this.contentView instanceof PageView) {
                    return ((PageView) ContentScene.this.contentView).canGoBack();
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // args is rebuilt from getArgs() each time the scene is created.
        this.args = LinkTarget.pageConfigOf(getArgs());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

    public TopBarView getActionBar() {
        // Looks the bar up by id in this scene's view. It returns null when no view has
        // appara_action_bar and throws ClassCastException when that view is not a TopBarView.
        return (TopBarView) findViewById(ResourceIds.appara_action_bar);
    }

    @Override
    public String toString() {
        return "ApparaScene{mView=" + this.contentView + '}';
    }
}
