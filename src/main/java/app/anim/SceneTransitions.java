/*
 * Builds and starts the view animations used when moving between scenes. There are two
 * TransitionSets, one for entering and one for exiting, each run on a view's parent through
 * TransitionManager, plus a ValueAnimator that fades a view's black background. The run methods
 * build a set and pass it to beginDelayedTransition, so the caller changes the layout afterwards
 * and that difference is what animates. Before the background fade starts, the code clears the
 * current SceneActivity scene's background and makes the previous scene's view visible. Any
 * listener passed in receives start and end callbacks from either kind of animation.
 */
package app.anim;

import android.support.transition.ChangeBounds;
import android.support.transition.ChangeClipBounds;
import android.support.transition.ChangeTransform;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.view.ViewCompat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.bytedance.scene.ui.SceneActivity;

import com.bytedance.scene.Scene;

import org.json.JSONObject;

public class SceneTransitions {

    /**
     * 构建进入转场：时长300ms，减速插值，API 21及以上额外加入一项变化，
     * 并把转场的开始/结束转发给监听器。
     */
    public static Transition buildEnterTransition(final Animator.AnimatorListener animatorListener) {
        final TransitionSet transitionSet = new TransitionSet();
        transitionSet.setDuration(300);
        transitionSet.addTransition(new ChangeBounds());

        // ChangeClipBounds is added only from API 21 on. Below that, the set animates bounds
        // alone.
        if (Build.VERSION.SDK_INT >= 21) {
            transitionSet.addTransition(new ChangeClipBounds());
        }

        transitionSet.setInterpolator(new DecelerateInterpolator());

        if (animatorListener != null) {
            // Only start and end reach the listener, and both pass null as the Animator because a
            // Transition has none. Cancel, pause and resume are not forwarded.
            transitionSet.addListener(new Transition.TransitionListener() {

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    animatorListener.onAnimationEnd(null);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    animatorListener.onAnimationStart(null);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }
        return transitionSet;
    }

    /**
     * 把View的黑色背景透明度从startAlpha渐变到endAlpha，时长300ms。
     */
    public static ValueAnimator animateBackgroundAlpha(
        View view, final float startAlpha, final float endAlpha,
        final JSONObject parameters, final Animator.AnimatorListener animatorListener) {

        //动画开始前，让上一个AppHost的View可见
        Scene thisAppHost = ((SceneActivity) view.getContext()).getCurrentScene();
        // The cast above requires the view's context to be a SceneActivity, or it throws
        // ClassCastException. With no Scene, no other view is touched and only the fade runs.
        if (thisAppHost != null) {
            thisAppHost.getView();
            ViewCompat.setBackground(thisAppHost.getView(), (Drawable) null);
            // getPreviousScene gives the scene below this one in the navigation stack. When it
            // returns null, no other view is changed.
            Scene lastAppHost = thisAppHost.getNavigationScene().getPreviousScene();
            if (lastAppHost != null) {
                lastAppHost.getView();
                lastAppHost.getView().setVisibility(View.VISIBLE);
            }
        }
        // startAlpha and endAlpha are fractions where 1 means opaque black. For example, a fade
        // from 0 to 0.6 ends at alpha (int)(0.6*255) = 153.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float sharedVal = (Float) animation.getAnimatedValue();
                // The int cast truncates, so 0.5 becomes 127 rather than 128.
                int colorBackground = Color.argb((int) (sharedVal*255), 0, 0, 0);
                // Each frame replaces the view's background with a plain colour, so any drawable
                // the view had before is dropped.
                view.setBackgroundColor(colorBackground);
            }
        });
        valueAnimator.setDuration(300);
        if (animatorListener != null) {
            // Unlike the transition adapters, this listener receives the real Animator callbacks,
            // cancel included.
            valueAnimator.addListener(animatorListener);
        }
        // The animator is started here and also returned, so the caller can cancel it or add more
        // listeners.
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * 在View的父容器上运行进入转场。
     */
    public static void runEnterTransition(final View view, final Animator.AnimatorListener animatorListener) {
        // getParent returns a ViewParent. The cast throws ClassCastException if the parent is not
        // a ViewGroup.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        Transition transition = buildEnterTransition(animatorListener);
        // beginDelayedTransition records the current layout of the parent's children. Only changes
        // the caller makes after this call, before the next frame, get animated.
        TransitionManager.beginDelayedTransition(viewGroup, transition);
    }

    /**
     * 构建退出转场：与进入转场相同，但API 21及以上额外加入两项变化。
     */
    public static Transition buildExitTransition(final Animator.AnimatorListener animatorListener) {
        final TransitionSet transitionSet = new TransitionSet();
        transitionSet.setDuration(300);
        transitionSet.addTransition(new ChangeBounds());

        if (Build.VERSION.SDK_INT >= 21) {
            transitionSet.addTransition(new ChangeClipBounds());
            // ChangeTransform appears only in the exit set, so scale, rotation and translation
            // changes animate on exit but not on enter.
            transitionSet.addTransition(new ChangeTransform());
        }

        transitionSet.setInterpolator(new DecelerateInterpolator());

        if (animatorListener != null) {
            transitionSet.addListener(new Transition.TransitionListener() {

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    animatorListener.onAnimationEnd(null);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    animatorListener.onAnimationStart(null);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }
        return transitionSet;
    }

    /**
     * 在View的父容器上运行退出转场。
     */
    public static void runExitTransition(final View view, final Animator.AnimatorListener animatorListener) {
        // Works the same way as runEnterTransition, with the exit set and the same parent cast.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        Transition transition = buildExitTransition(animatorListener);
        TransitionManager.beginDelayedTransition(viewGroup, transition);
    }
}
