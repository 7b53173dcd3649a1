/*
 * Base fragment that can work outside the framework's attachment. It keeps its own context and
 * activity, given through attachContext and attachActivity, and most host lookups try getActivity
 * first and these fields after. It locates, themes and wires the top bar from the content view or
 * a TopBarProvider activity, wraps bodies with bars or a swipe-back layout, and asks a
 * FragmentFactory host to create or wrap fragments. A PerfTimer tracks visible time across resume,
 * pause and hide changes, and onCreateAnimator sizes slide transitions to the screen.
 */
package com.raltarel.core.ui;

import app.res2.ResourceIds;

import app.netcache.asset.ScreenUtils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltarel.core.ui.widget.ActionBottomBarView;
import com.raltarel.core.ui.widget.ActionTopBarView;

import app.common.PerfTimer;
import app.menu.FragmentFactory;
import app.menu.TopBarProvider;
import app.base.common.menu.swipe.SwipeBackLayout;
import app.netcache.asset.ToastUtil;
import app.base.res.DimenIds;
import app.res.color.DrawableIds;
import app.res.anim.TransitionResources;

public class Fragment extends android.app.Fragment {

   /**
    * Null until onCreate. The lifecycle methods check it before use.
    */
   public PerfTimer timer;

   /**
    * Set only through attachContext. getContext returns this field rather than the framework host,
    * so it is null until attachContext runs. Wrappers, animators and the inflater all read it.
    */
   public Context context;
   /**
    * Fallback when getActivity returns null, as when the fragment is used without being added.
    * Cleared in onDestroy.
    */
   public android.app.Activity attachedActivity;
   /**
    * The view passed to onViewCreated, cleared in onDestroyView. While it is set, top-bar lookups
    * search only inside it.
    */
   public View contentView;
   public String pageName;

   /**
    * When true, onCreateAnimator returns the no-animation resource whatever the transition.
    */
   public boolean noAnimation;

   /**
    * Cached by attachContext. A width of 0 makes onCreateAnimator fall back to the default
    * animator.
    */
   public int screenWidth = 0;
   public int screenHeight = 0;

   static {
      int defaultFlag = Activity.defaultFlag;
      int themeLight = Activity.themeLight;
      int themeDark = Activity.themeDark;
      int themeTransparent = Activity.themeTransparent;
   }
   
   /**
    * Returns null, not the instance, when fname names a class that is not a subclass of this
    * Fragment.
    */
   public static Fragment instantiate(Context context, String fname, Bundle args) {
      android.app.Fragment f = android.app.Fragment.instantiate(context, fname, args);
      if (f instanceof Fragment) {
         return (Fragment) f;
      }
      return null;
   }
   
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      timer = new PerfTimer(getClass().getSimpleName());
      // Needed for the framework to deliver onOptionsItemSelected, where the top bar's back item
      // is handled.
      setHasOptionsMenu(true);
   }

   public void attachActivity(android.app.Activity activity) {
      attachedActivity = activity;
   }

   /**
    * Also caches the screen size used to size slide animations. The height is read without the
    * context.
    */
   public void attachContext(Context context) {
      String text = "setContext:" + context;
      this.context = context;
      screenWidth = ScreenUtils.getScreenWidth(context);
      screenHeight = ScreenUtils.getScreenHeight();
   }

   public Context getContext() {
      return context;
   }
   
   /**
    * Resolves the host from getActivity, then attachedActivity. An IllegalStateException from
    * onBackPressed is ignored, so the call then does nothing.
    */
   public void goBack() {
      android.app.Activity activity = getActivity();
      if (activity == null) {
         activity = getAttachedActivity();
      }
      if (activity != null) {
         try {
            activity.onBackPressed();
         } catch (IllegalStateException e) {
         }
      }
   }

   /**
    * Prefers the inflater service of the attached context. It falls back to the resolved
    * activity's inflater and returns null when neither is available.
    */
   public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      if (context != null) {
         return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }
      android.app.Activity activity = getActivity();
      if (activity == null) {
         activity = getAttachedActivity();
      }
      if (activity != null) {
         return activity.getLayoutInflater();
      }
      return null;
   }

   /**
    * Theme values 1, 2 and 3 select light, dark and transparent styling; any other value leaves
    * the bar unchanged. Each branch hides the divider and applies the status bar color for the
    * resolved activity, which may be null when neither getActivity nor attachedActivity is set.
    */
   public void applyTheme(ActionTopBarView topBar, int theme) {
      if (topBar == null) {
         return;
      }
      android.app.Activity activity;
      if (theme == 1) {
         topBar.setLightTheme(true);
         topBar.setBackgroundResource(DrawableIds.araapp_framework_actionbar_bg_light);
         topBar.setDividerVisibility(View.GONE);
         activity = getActivity();
         if (activity == null) {
            activity = getAttachedActivity();
         }
         topBar.applyStatusBarColor(activity);
      } else if (theme == 2) {
         topBar.setLightTheme(false);
         topBar.setBackgroundResource(DrawableIds.araapp_framework_actionbar_bg_dark);
         topBar.setDividerVisibility(View.GONE);
         activity = getActivity();
         if (activity == null) {
            activity = getAttachedActivity();
         }
         topBar.applyStatusBarColor(activity);
      } else if (theme == 3) {
         topBar.setLightTheme(false);
         topBar.setRealActionBarBackgroundResource(android.R.color.transparent);
         topBar.setStatusBarBackgroundColor(android.R.color.transparent);
         topBar.setDividerVisibility(View.GONE);
         activity = getActivity();
         if (activity == null) {
            activity = getAttachedActivity();
         }
         topBar.applyStatusBarColor(activity);
      }
   }
   
   /**
    * A top bar inside contentView takes the title first. Otherwise the activity is resolved from
    * getActivity, then attachedActivity, and finally context, but only when context is this
    * package's Activity. When none applies, the title is dropped.
    */
   public void setTitle(CharSequence title) {
      String msg =  "setTitle:" + title;
      if (contentView != null) {
         View topbar = contentView.findViewById(ResourceIds.actiontopbar);
         msg = "mContentView:" + contentView;
         if (topbar instanceof ActionTopBarView) {
            ((ActionTopBarView) topbar).setTitle(title);
            return;
         }
      }
      android.app.Activity activity = getActivity();
      if (activity == null) {
         activity = getAttachedActivity();
      }
      if (activity == null) {
         if (context == null || !(context instanceof Activity)) {
            return;
         }
         activity = (Activity) context;
      }
      activity.setTitle(title);
   }
   
   public void setPageName(String name) {
      pageName = name;
   }
   
   /**
    * Builds a vertical column: a light-themed top bar, then the body with weight 1 so it takes all
    * remaining height, then a hidden bottom bar at a fixed dimension height. Requires context from
    * attachContext.
    */
   public View wrapWithBars(View body) {
      LinearLayout wrapper = new LinearLayout(context);
      wrapper.setOrientation(LinearLayout.VERTICAL);
      ActionTopBarView topBar = new ActionTopBarView(context);
      applyTheme(topBar, 1);
      wrapper.addView(topBar);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
      layoutParams.weight = 1;
      wrapper.addView(body, layoutParams);
      RelativeLayout bottomBar = new ActionBottomBarView(context);
      bottomBar.setVisibility(View.GONE);
      wrapper.addView(bottomBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources()
            .getDimensionPixelSize(DimenIds.araapp_framework_action_bottom_bar_height)));
      return wrapper;
   }
   
   /**
    * Returns a SwipeBackLayout after attach has been given this fragment and the body.
    */
   public View wrapView(View body) {
      SwipeBackLayout wrapper = new SwipeBackLayout(context);
      wrapper.attach(this, body);
      return wrapper;
   }

   /**
    * A non-null view is searched by the top-bar id only. A null view falls back to
    * getActionTopBar.
    */
   public ActionTopBarView findActionTopBar(View bodyView) {
      if (bodyView != null) {
         return (ActionTopBarView) bodyView.findViewById(ResourceIds.actiontopbar);
      }
      return getActionTopBar();
   }
   
   public String getPageName() {
      return pageName;
   }
   
   /**
    * While contentView exists, only it is searched, and null is returned if it has no top bar.
    * Without it, the activity is resolved through getActivity, attachedActivity and context, and
    * its bar is used only when it implements TopBarProvider.
    */
   public ActionTopBarView getActionTopBar() {
      View topbar = null;
      if (contentView != null) {
         topbar = contentView.findViewById(ResourceIds.actiontopbar);
      } else {
         android.app.Activity activity = getActivity();
         if (activity == null) {
            activity = getAttachedActivity();
            if (activity == null && context instanceof android.app.Activity) {
               activity = (android.app.Activity) context;
            }
         }
         if (activity != null && activity instanceof TopBarProvider) {
            topbar = ((TopBarProvider) activity).getTopBarView();
         }
      }
      return (ActionTopBarView) topbar;
   }
   
   public Fragment instantiateFragment(String fname, Bundle args) {
      return instantiateFragment(context, fname, args);
   }
   
   /**
    * The host from getActivity is cast to FragmentFactory, so it must be attached and implement
    * that interface.
    */
   public Fragment instantiateFragment(Context context, String fname, Bundle args) {
      FragmentFactory factory = (FragmentFactory) getActivity();
      return factory.createFragment(context, fname, args);
   }
   
   public android.app.Activity getAttachedActivity() {
      return attachedActivity;
   }
   
   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
      String msg = "onStop:" + this;
   }

   /**
    * The timer runs only while the fragment is visible. Hidden fragments skip resume and pause
    * here, and onHiddenChanged handles showing and hiding.
    */
   public void onResume() {
      if (!isHidden()) {
         if (timer != null) timer.resume();
      }
      super.onResume();

      final String msg = "onResume:" + this;
   }

   public void onPause() {
      if (!isHidden()) {
         if (timer != null) timer.pause();
      }
      super.onPause();

   }

   public void onDestroy() {
      super.onDestroy();
      if (timer != null) {
         String msg = "onDestroy:" + this + " dura:" + timer.getDuration();
      }
      // Dropped so the destroyed fragment no longer holds the activity.
      attachedActivity = null;
   }

   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      if (timer != null) {
         if (hidden) {
            timer.pause();
         } else {
            timer.resume();
         }
      }
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Stored before getActionTopBar so the lookup searches the new view. The bar's actions then
      // go to the TopBarProvider's bar host, if the resolved activity is one.
      contentView = view;
      ActionTopBarView topBar = getActionTopBar();
      if (topBar != null) {
         android.app.Activity activity = getActivity();
         if (activity == null) {
            activity = getAttachedActivity();
            if (activity == null && context instanceof android.app.Activity) {
               activity = (android.app.Activity) context;
            }
         }
         if (activity != null && activity instanceof TopBarProvider) {
            topBar.setActionListener(((TopBarProvider) activity).getBarHost());
         }
      }
   }

   public void onDestroyView() {
      super.onDestroyView();
      // With contentView null, getActionTopBar falls back to the activity's provided bar.
      contentView = null;
   }

   public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
      if (noAnimation) {
         return AnimatorInflater.loadAnimator(context, TransitionResources.araapp_framework_fragment_no_anim);
      } else {
         if (enter) {
            // Translation animators get their distance from the cached screen size. With
            // screenWidth 1080, an entering translationX runs from 1080 to 0, sliding in from the
            // right edge, and an exiting one runs from 0 to 1080. translationY uses screenHeight
            // the same way, and other properties keep their resource values.
            if (nextAnim != 0 && screenWidth > 0) {
               Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
               if (animator instanceof ObjectAnimator) {
                  if ("translationX".equals(((ObjectAnimator) animator).getPropertyName())) {
                     ((ObjectAnimator) animator).setFloatValues(screenWidth, 0);
                  } else if ("translationY".equals(((ObjectAnimator) animator).getPropertyName())) {
                     ((ObjectAnimator) animator).setFloatValues(screenHeight, 0);
                  }
               }
               return animator;
            }
         } else if (nextAnim != 0 && screenWidth > 0) {
            Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
            if (animator instanceof ObjectAnimator) {
               if ("translationX".equals(((ObjectAnimator) animator).getPropertyName())) {
                  ((ObjectAnimator) animator).setFloatValues(0, screenWidth);
               } else if ("translationY".equals(((ObjectAnimator) animator).getPropertyName())) {
                  ((ObjectAnimator) animator).setFloatValues(0, screenHeight);
               }
            }
            return animator;
         }
         // Reached when nextAnim is 0 or the screen width was never cached.
         return super.onCreateAnimator(transit, enter, nextAnim);
      }
   }

   public boolean onOptionsItemSelected(MenuItem menuItem) {
      int id = menuItem.getItemId();
      // back item of the action top bar
      if (id == 88880002) {
         goBack();
         return true;
      }
      // Other ids return false, so the framework keeps offering the item to other handlers.
      return false;
   }

   /**
    * Lets a FragmentFactory host wrap this fragment. Returns null when the resolved activity is
    * null or is not a factory.
    */
   public Fragment getHostFragment() {
      android.app.Activity activity = getActivity();
      if (activity == null) {
         activity = getAttachedActivity();
      }
      if (activity instanceof FragmentFactory) {
         return ((FragmentFactory) activity).wrapFragment(this);
      }
      return null;
   }
   
}
