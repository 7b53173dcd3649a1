package app.anim;

import support.common.transition.BaseTransition;
import support.common.transition.BoundsChange;
import support.common.transition.ClipBoundsChange;
import support.common.transition.TransformChange;
import support.common.transition.TransitionGroup;
import support.common.transition.TransitionRunner;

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

/**
 * Builds and runs the scene enter and exit animations. Every piece lasts 300 ms and uses a
 * decelerating interpolator.
 */
public class SceneTransitions {

    /**
     * 构建进入转场：时长300ms，减速插值，API 21及以上额外加入一项变化，
     * 并把转场的开始/结束转发给监听器。
     */
    public static BaseTransition buildEnterTransition(final Animator.AnimatorListener animatorListener) {
        final TransitionGroup transitionSet = new TransitionGroup();
        transitionSet.setDuration(300);
        transitionSet.addTransition(new BoundsChange());

        // ClipBoundsChange is added only on API 21 and above. On older versions the enter
        // transition animates bounds alone.
        if (Build.VERSION.SDK_INT >= 21) {
            transitionSet.addTransition(new ClipBoundsChange());
        }

        transitionSet.setInterpolator(new DecelerateInterpolator());

        if (animatorListener != null) {
            transitionSet.addListener(new BaseTransition.Listener() {

                // Cancel and pause are not forwarded, so the listener hears only start and end.
                @Override
                public void onTransitionCancel(BaseTransition transition) {
                }

                @Override
                public void onTransitionEnd(BaseTransition transition) {
                    // The listener receives null instead of an Animator, so its callbacks must not
                    // rely on the argument.
                    animatorListener.onAnimationEnd(null);
                }

                @Override
                public void onTransitionStart(BaseTransition transition) {
                    animatorListener.onAnimationStart(null);
                }

                @Override
                public void onTransitionPause(BaseTransition transition) {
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
        Scene thisAppHost = ((SceneActivity) view.getContext()).getAppHost();
        // The cast above requires the view's context to be a SceneActivity, or it throws
        // ClassCastException. With no Scene, no other view is touched and only the fade runs.
        if (thisAppHost != null) {
            thisAppHost.getView();
            ((support.common.core.view.ViewCompatUtils) null).setBackground(thisAppHost.getView(), (Drawable) null);
            Scene lastAppHost = thisAppHost.getNavigator().getPreviousHost();
            if (lastAppHost != null) {
                lastAppHost.getView();
                lastAppHost.getView().setVisibility(View.VISIBLE);
            }
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float sharedVal = (Float) animation.getAnimatedValue();
                // Alpha maps 0..1 onto 0..255 with truncation, so 0.5 gives 127. The colour stays
                // black. startAlpha and endAlpha are expected within 0..1.
                int colorBackground = Color.argb((int) (sharedVal*255), 0, 0, 0);
                view.setBackgroundColor(colorBackground);
            }
        });
        // Matches the 300 ms used by both transitions.
        valueAnimator.setDuration(300);
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * 在View的父容器上运行进入转场。
     */
    public static void runEnterTransition(final View view, final Animator.AnimatorListener animatorListener) {
        // The view's parent must be a ViewGroup, or the cast throws ClassCastException. The
        // transition runs on that parent, not on the view itself.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        BaseTransition transition = buildEnterTransition(animatorListener);
        TransitionRunner.beginDelayedTransition(viewGroup, transition);
    }

    /**
     * 构建退出转场：与进入转场相同，但API 21及以上额外加入两项变化。
     */
    public static BaseTransition buildExitTransition(final Animator.AnimatorListener animatorListener) {
        final TransitionGroup transitionSet = new TransitionGroup();
        transitionSet.setDuration(300);
        transitionSet.addTransition(new BoundsChange());

        if (Build.VERSION.SDK_INT >= 21) {
            transitionSet.addTransition(new ClipBoundsChange());
            // Only exit adds TransformChange, and only on API 21 and above. Enter never animates
            // transforms.
            transitionSet.addTransition(new TransformChange());
        }

        transitionSet.setInterpolator(new DecelerateInterpolator());

        if (animatorListener != null) {
            transitionSet.addListener(new BaseTransition.Listener() {

                @Override
                public void onTransitionCancel(BaseTransition transition) {
                }

                @Override
                public void onTransitionEnd(BaseTransition transition) {
                    animatorListener.onAnimationEnd(null);
                }

                @Override
                public void onTransitionStart(BaseTransition transition) {
                    animatorListener.onAnimationStart(null);
                }

                @Override
                public void onTransitionPause(BaseTransition transition) {
                }
            });
        }
        return transitionSet;
    }

    /**
     * 在View的父容器上运行退出转场。
     */
    public static void runExitTransition(final View view, final Animator.AnimatorListener animatorListener) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        BaseTransition transition = buildExitTransition(animatorListener);
        TransitionRunner.beginDelayedTransition(viewGroup, transition);
    }
}
