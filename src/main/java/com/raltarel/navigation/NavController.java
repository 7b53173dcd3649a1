/*
 * Keeps a stack of Ability pages as the child views of one FrameLayout and moves between them with
 * view animations. The stack is never stored: getStack rebuilds it on each call from the
 * container's children in child order, skipping destroyed ones, so the last child is the top.
 * navigate resolves a request to an Ability, pauses the current top, then creates, attaches, shows
 * and resumes the new one and animates it in. popTop pauses the top, resumes the one below, and
 * detaches and destroys the top when its remove animation ends. A lifecycle observer on the host
 * activity passes pause and resume to the top and destroys every Ability when the activity is
 * destroyed.
 */
package com.raltarel.navigation;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import core.nav.ability.Ability;
import core.nav.ability.AbilityContainer;
import core.nav.ability.AbilityFactory;
import core.nav.ability.AnimationSet;
import core.nav.ability.NavRequest;
import core.nav.ability.NavResult;
import core.ui.page.Page;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Built only through Builder, since the constructor is private; the host FrameLayout's Context
 * must be a FragmentActivity because getActivity casts it.
 */
public class NavController {

    public final ContainerManager containerManager;
    public final Context context;
    public final DefaultObserver lifecycleObserver;
    public final Map<String, AbilityFactory> factories;
    public final AnimationSet animations;
    public final AbilityRouter router;
    public boolean animating;

    /**
     * Runs from the observer's onDestroy and destroys each live Ability from bottom to top without
     * animation. It iterates a snapshot from getStack, so detaching views inside the loop does not
     * disturb the iteration. Unregistering the observer afterwards stops later lifecycle events
     * from reaching this controller.
     */
    public void destroy() {
        for (Ability ability : getStack()) {
            destroyAbility(ability);
        }
        getActivity().getLifecycle().removeObserver(lifecycleObserver);
    }

    /**
     * Stop condition for popWhile: removal ends at the first top for which matches returns true.
     */
    public interface AbilityPredicate {
        boolean matches(Ability ability);
    }

    /**
     * Collects constructor arguments; factories, router and request have no setters and are set
     * through the public fields. A null animations falls back to AnimationSet.DEFAULT, and a
     * non-null request is navigated to during build.
     */
    public static class Builder {
        public Map<String, AbilityFactory> factories = new HashMap<>();
        //动画
        public AnimationSet animations;
        public AbilityRouter router;
        public NavRequest request;

        public Builder setAnimations(AnimationSet animations) {
            this.animations = animations;
            return this;
        }

        /**
         * Clears the host of any views and registers with the activity lifecycle, so it needs a
         * host whose Context is a FragmentActivity.
         */
        public NavController build(FrameLayout host) {
            return new NavController(host, factories, animations, router, request);
        }

    }

    /**
     * Called by ContainerManager.detach with the new top after a view is removed; not called when
     * the stack becomes empty.
     */
    public interface TopChangeListener {
        void onTopChanged(Ability ability);
    }

    /**
     * Owns the host FrameLayout; every child must be an AbilityContainer, since collectStack casts
     * each one.
     */
    public static class ContainerManager {
        public TopChangeListener listener;
        public final FrameLayout container;

        public ContainerManager(FrameLayout container) {
            // Views already in the host are dropped so child order matches the stack from the
            // start.
            container.removeAllViews();
            this.container = container;
        }
        //拿到当前所有未销毁的Ability
        public Stack<Ability> collectStack() {
            // Child index 0 becomes the bottom and the last child the top; for example children A,
            // B (destroyed), C give the stack [A, C] with C on top.
            Stack<Ability> stack = new Stack<>();
            for (int i = 0; i < container.getChildCount(); i++) {
                Ability ability = ((AbilityContainer) container.getChildAt(i)).getAbility();
                if(!ability.isDestroyed()){
                    stack.add(ability);
                }
            }
            return stack;
        }

        public void attach(Ability ability) {
            //判断view在不在容器内，要是在就先移除
            if (container.indexOfChild(ability.getView()) >= 0) {
                container.removeView(ability.getView());
            }
            //处于隐藏状态的ability不显示
            if (ability.isHidden()) {
                ability.setVisibility(View.GONE);
            }
            //view添加进去，充满父类
            container.addView(ability.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // onAttached gets the container's Context only after the view has been added.
            ability.onAttached(container.getContext());
        }

        public void detach(Ability ability) {
            // The view is removed first so the collectStack call below no longer sees this
            // Ability, and the listener gets the one now on top.
            container.removeView(ability.getView());
            ability.onDetached();
            ability.getClass().getSimpleName();
            if (listener != null) {
                Stack<Ability> stack = collectStack();
                if (!stack.isEmpty()) {
                    listener.onTopChanged(stack.lastElement());
                }
            }
        }
    }

    /**
     * Second lookup step in resolve, tried before the name-based factories; returning null lets
     * the factory lookup run.
     */
    public interface AbilityRouter {
        Ability route(Context context, NavRequest request);
    }

    private NavController(FrameLayout host, Map<String, AbilityFactory> factories, AnimationSet animations, AbilityRouter router, NavRequest request) {
        containerManager = new ContainerManager(host);
        this.factories = factories == null ? new HashMap<>() : factories;
        this.animations = animations != null ? animations : AnimationSet.DEFAULT;
        this.router = router;
        this.context = host.getContext();

        lifecycleObserver = new DefaultObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {
                super.onCreate(owner);
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                super.onDestroy(owner);
                //销毁所有Ability
                destroy();
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                super.onPause(owner);
                // Only the top gets pause and resume; an Ability lower down was paused when
                // another was pushed over it.
                Ability top = top();
                if (top != null) {
                    top.performPause();
                }
            }

            @Override
            public void onResume(LifecycleOwner owner) {
                super.onResume(owner);
                Ability top = top();
                if (top != null) {
                    top.performResume();
                }
            }
        };
        // The observer is registered before the initial navigate, so the first Ability already
        // gets lifecycle callbacks routed through this controller.
        getActivity().getLifecycle().addObserver(lifecycleObserver);
        if (request != null) {
            navigate(request);
        }
    }

    public NavResult startAbility(Ability navigator, Bundle bundle) {
        // Wraps an already built Ability, so resolve returns at once without the router or
        // factories.
        return navigate(NavRequest.create(navigator, bundle));
    }

    public NavResult navigate(NavRequest request) {
        checkMainThread();
        resolve(request);
        Ability ability = request.getAbility();
        // Nothing resolved: an empty result is returned and the stack is untouched.
        if (ability == null) {
            return new NavResult();
        }
        Stack<Ability> stack = getStack();
        Ability source = stack.isEmpty() ? null : stack.peek();
        // Navigating to the current top does not recreate it; only its arguments change, and the
        // returned result is a fresh one.
        if (source == ability) {
            ability.updateArguments(request.getBundle(), request.getExtras());
            return new NavResult();
        }
        // Stored before the animations run, because createPushAnimation and later popTop read it.
        ability.animationSet = request.getAnimationSet();
        final NavResult result = new NavResult();
        if (source != null) {
            // The old top is paused before the new one is created, so its pause precedes the new
            // one's resume.
            source.performPause();
        }
        ability.setNavResult(result);
        ability.performCreate(context);
        ability.initArguments(request.getBundle(), request.getExtras());
        ability.setNavController(this);
        // attach appends the view last, so from here top() returns the new Ability.
        containerManager.attach(ability);
        ability.performCreateView((Bundle) null);
        //ability已在栈中时，同样更新为这次的参数
        if (stack.contains(ability)) {
            ability.updateArguments(request.getBundle(), request.getExtras());
        }
        ability.performResume();
        //设置ability动画，动画结束时调用NavResult回调
        createPushAnimation(ability, source == null).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The result completes when the push animation ends, not when navigate returns.
                result.notifyComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The covered page gets its own enter animation only when the new Ability has no pushAnim
        // of its own (negative), and it uses the new Ability's AnimationSet.
        if (source != null && ability.pushAnim < 0) {
            Ability sourceFinal = source;
            createEnterAnimation(source, ability.animationSet).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (sourceFinal.getView() != null) {
                        // Resetting translation leaves the covered view at its layout position
                        // once the enter animation is over.
                        sourceFinal.getView().setTranslationX(0);
                        sourceFinal.getView().setTranslationY(0);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return result;
    }

    public final void checkMainThread() {
        // Throws when called off the main looper; navigate is the caller that checks this.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("必须在主线程执行");
        }
    }

    public void removeAbility(Ability ability) {
        Stack<Ability> stack = getStack();
        int index = stack.indexOf(ability);
        // An Ability not in the live stack, including a destroyed one, is ignored.
        if (index < 0) {
            return;
        }
        // The top is removed through popTop so the one below is resumed and the remove animation
        // plays; a lower Ability is destroyed at once with no animation.
        if (index == stack.size() - 1) {
            popTop();
        } else {
            destroyAbility(ability);
        }
    }

    /**
     * Fills in the request's Ability in priority order and leaves it null when no step produces
     * one, which navigate turns into an empty result.
     */
    public final void resolve(NavRequest request) {
        //已存在
        if (request.getAbility() != null) {
            return;
        }
        //路由解析
        if (router != null) {
            request.setAbility(router.route(context, request));
        }
        //已解析
        if (request.getAbility() != null) {
            return;
        }
        //按名称查找工厂
        if (request.getName() != null) {
            AbilityFactory factory = factories.get(request.getName());
            // A name with no registered factory leaves the request unresolved.
            if (factory != null) {
                request.setAbility(factory.create(context));
            }
        }
    }

    public boolean isTopResumed() {
        Ability ability = top();
        return ability != null && ability.isResumed();
    }

    public void destroyAbility(Ability ability) {
        // Guards against running the teardown twice; the isDestroyed check also keeps collectStack
        // from listing this Ability again.
        if (ability.isDestroyed()) {
            return;
        }
        ability.finishing = true;
        ability.onFinish();
        ability.performPause();
        ability.performDestroy();
        // detach removes the view at once, with no animation, and tells the listener about the new
        // top.
        containerManager.detach(ability);
    }

    public final Animation createRemoveAnimation(Ability ability) {
        // Resource id precedence: the Ability's removeAnim, then its AnimationSet's value, then
        // the controller default, where -1 at a level means fall through to the next. For example
        // default R1, set -1 and removeAnim R2 give R2. If the result is 0 or -1, a zero-distance
        // TranslateAnimation is used, so popTop still has an animation whose end triggers the
        // teardown.
        int remove = animations.getRemoveAnim();
        if (ability.animationSet != null && ability.animationSet.getRemoveAnim() != -1) {
            remove = ability.animationSet.getRemoveAnim();
        }
        if (ability.removeAnim != -1) {
            remove = ability.removeAnim;
        }
        Animation animation;
        if (remove != 0 && remove != -1) {
            animation = AnimationUtils.loadAnimation(getActivity(), remove);
        } else {
            animation = new TranslateAnimation(0, 0, 0, 0);
        }
        //已被设置动画时，先清除当前动画，改用不改变界面的动画
        if (ability.getView().getAnimation() != null) {
            ability.getView().clearAnimation();
            animation = new AlphaAnimation(1, 1);
        }
        ability.getView().startAnimation(animation);
        return animation;
    }

    public final Animation createEnterAnimation(Ability ability, AnimationSet animationSet) {
        // Runs on the covered page during a push; only the AnimationSet passed in can override the
        // default, and Ability fields are not read.
        int enter = animations.getEnterAnim();
        if (animationSet != null && animationSet.getEnterAnim() != -1) {
            enter = animationSet.getEnterAnim();
        }
        Animation animation;
        if (enter != 0 && enter != -1) {
            animation = AnimationUtils.loadAnimation(getActivity(), enter);
        } else {
            animation = new TranslateAnimation(0, 0, 0, 0);
        }
        ability.getView().startAnimation(animation);
        return animation;
    }

    public final Animation createPushAnimation(Ability ability, boolean firstPage) {
        // Same precedence as the remove animation but with push ids. firstPage forces 0, so the
        // first Ability pushed onto an empty stack appears without a loaded animation.
        int enter = animations.getPushAnim();
        if (ability.animationSet != null && ability.animationSet.getPushAnim() != -1) {
            enter = ability.animationSet.getPushAnim();
        }
        if (ability.pushAnim != -1) {
            enter = ability.pushAnim;
        }
        if (firstPage) {
            enter = 0;
        }
        Animation animation;
        if (enter != 0 && enter != -1) {
            animation = AnimationUtils.loadAnimation(getActivity(), enter);
        } else {
            animation = new TranslateAnimation(0, 0, 0, 0);
        }
        ability.getView().startAnimation(animation);
        return animation;
    }

    public final Animation createExitAnimation(Ability ability, AnimationSet animationSet) {
        // Runs on the page revealed by popTop, with the popped Ability's AnimationSet overriding
        // the default.
        int exit = animations.getExitAnim();
        if (animationSet != null && animationSet.getExitAnim() != -1) {
            exit = animationSet.getExitAnim();
        }
        Animation animation;
        if (exit != 0 && exit != -1) {
            animation = AnimationUtils.loadAnimation(getActivity(), exit);
        } else {
            animation = new TranslateAnimation(0, 0, 0, 0);
        }
        ability.getView().startAnimation(animation);
        return animation;
    }

    public Page getTopAbility() {
        // The cast needs the top to be a Page; an empty stack gives null.
        return (Page) top();
    }

    public Page getPreviousAbility() {
        // Second from top: the stack [A, B, C] gives B, and fewer than two entries give null.
        Stack<Ability> stack = getStack();
        if (stack != null && stack.size() >= 2) {
            return ((Page) stack.get(stack.size() - 2));
        }
        return null;
    }

    //当前顶层Ability
    public Ability top() {
        return popAndPeek(0);
    }

    public Ability getRootAbility() {
        Stack<Ability> stack = getStack();
        if (!stack.isEmpty()) {
            return stack.get(0);
        }
        return null;
    }

    public Stack<Ability> getStack() {
        return containerManager.collectStack();
    }

    public int size2() {
        return getStack().size();
    }

    public Ability popAndPeek(int less) {
        // Pops from a fresh copy made by getStack, so the container is unchanged. For [A, B, C],
        // less 1 returns B and less 5 returns null.
        Stack<Ability> stack = getStack();
        while (less > 0 && !stack.isEmpty()) {
            stack.pop();
            less--;
        }
        return stack.isEmpty() ? null : stack.peek();
    }

    public final FragmentActivity getActivity() {
        // Throws ClassCastException when the host's Context is not a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        return activity;
    }


    public boolean isAnimating() {
        return this.animating;
    }

    public boolean handleBackPress() {
        // The root is never popped: with one or no Ability it returns false so the caller can
        // handle back itself.
        if (size2() <= 1) {
            return false;
        }
        popTop();
        return true;
    }

    public void handleBack() {
        Ability ability = top();
        if (isTopResumed()) {
            ability.isResumed();
        }
    }

    public NavResult push(Ability ability) {
        NavResult navResult = startAbility(ability, null);
        return navResult;
    }

    public void popTop() {
        // An empty stack is a no-op.
        if (size2() == 0) {
            return;
        }
        Ability ability = top();
        // Both are read before anything changes, and previous is the second from top.
        Ability previous = popAndPeek(1);
        ability.performPause();
        if (previous != null) {
            // The revealed page resumes right away, while the popped view stays in the container
            // until its remove animation ends. Until then top() and getStack still include the
            // popped Ability, since it is neither detached nor destroyed.
            previous.performResume();
        }
        Runnable runnable = () -> {
            // Detach runs before performDestroy here, the reverse of destroyAbility's order, so
            // the listener is told of the revealed page before the popped one is destroyed.
            containerManager.detach(ability);
            ability.performDestroy();
        };
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation popAnimation = createRemoveAnimation(ability);
        popAnimation.setAnimationListener(listener);
        // The revealed page animates only when the popped Ability has no removeAnim of its own.
        if (previous != null && ability.removeAnim < 0) {
            createExitAnimation(previous, ability.animationSet);
        }
    }

    public void popToRoot() {
        popWhile(new AbilityPredicate() {
            // The root is captured once, when the predicate is created and before any removal.
            final Ability root = getRootAbility();

            @Override
            public boolean matches(Ability ability) {
                return root == ability;
            }
        });
    }
    //删除Ability，直到ability满足predicate
    public void popWhile(AbilityPredicate predicate) {
        // The loop runs only if the top is resumed when it starts, and stops at the first top that
        // matches. Each removal uses destroyAbility, so nothing is animated.
        boolean topResumed = isTopResumed();
        while (topResumed && top() != null && !predicate.matches(top())) {
            destroyAbility(top());
        }
        // The remaining top is resumed whether or not anything was removed.
        if (top() != null) {
            top().performResume();
        }
    }

    public static NavController findNavController(View view) {
        // Walks up the parents: the first AbilityContainer with a controller wins, and a container
        // without one continues the walk. Returns null at a view whose parent is not a View.
        if (view instanceof AbilityContainer) {
            AbilityContainer container = (AbilityContainer) view;
            if (container.getNavController() != null) {
                return container.getNavController();
            }
            return findNavController((View) container.getParent());
        } else if (view != null && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            return findNavController(parent);
        } else {
            return null;
        }
    }

    /**
     * Empty handlers bound to lifecycle events by the annotations; the controller overrides them
     * in an anonymous subclass.
     */
    public class DefaultObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate(LifecycleOwner owner) {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy(LifecycleOwner owner) {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume(LifecycleOwner owner) {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause(LifecycleOwner owner) {
        }

    }
}
