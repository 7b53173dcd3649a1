/*
 * A frame view holding one ImageView that shows a Panel's image, with helpers that move the image
 * in from a given rectangle and back out to one. applyLayout places the image at a start
 * rectangle, then a posted runnable starts the enter transition and resets the image to fill the
 * frame. animateLayout runs the exit transition and moves the image to a target rectangle. Click
 * and long-click listeners set on this view are routed to the inner image.
 */
package app.ui.card;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.anim.SceneTransitions;
import app.image.ImageLoader;
import app.netcache.asset.LayoutBuilder;
import app.feed.Panel;
import app.feed.item.BaseView;
import app.model.template.ViewItem;

import org.json.JSONObject;

public class DraggableImage extends BaseView {
    public ImageView image;
    /**
     * Forwards long presses on the image to the external listener, passing this view rather than
     * the image. When no listener is set it returns false and leaves the press unconsumed.
     */
    public OnLongClickListener longClickHandler = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (externalLongClickListener != null) {
                return externalLongClickListener.onLongClick(DraggableImage.this);
            }
            return false;
        }
    };
    public OnLongClickListener externalLongClickListener;

    public DraggableImage(Context context, ViewItem item) {
        super(context, item);
    }

    @Override
    public void onCreate() {
        Context context = this.getContext();
        image = new ImageView(context);
        image.setOnLongClickListener(longClickHandler);
        image.setLayoutParams(LayoutBuilder.frameParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER is the resting scale type, which applyLayout's runnable restores.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(image);
        this.setLayoutParams(LayoutBuilder.linearParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bind(Panel item, int index, JSONObject props) {
        super.bind(item, index, props);
        // Both callbacks are empty, so load success or failure changes nothing here.
        ImageLoader.getInstance().displayTagged(item, image, new ImageLoader.ImageCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception error) {

            }
        });
    }

    public void applyLayout(JSONObject attrs) {
        if (attrs == null) {
            return;
        }
        // Missing keys read as 0 through optInt, so a rectangle without width or height gives a
        // zero-size image.
        int x = attrs.optInt("x");
        int y = attrs.optInt("y");
        int w = attrs.optInt("width");
        int h = attrs.optInt("height");

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;

        // CENTER_CROP fills the start rectangle without empty bars.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(lp);
        // Posted to run later on the main thread. Inside the runnable the enter transition is
        // started before the params go back to full size.
        post(new Runnable() {
            @Override
            public void run() {
                SceneTransitions.runEnterTransition(image, null);

                // reset to fitting
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.leftMargin = 0;
                lp.topMargin = 0;

                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setLayoutParams(lp);
            }
        });
    }

    public void animateLayout(JSONObject attrs, Animator.AnimatorListener listener) {
        if (attrs != null) {
            int x = attrs.optInt("x");
            int y = attrs.optInt("y");
            int w = attrs.optInt("width");
            int h = attrs.optInt("height");

            // The caller's listener goes to the exit transition, and the target rectangle below is
            // set right after, in the same call.
            SceneTransitions.runExitTransition(image, listener);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
            lp.width = w;
            lp.height = h;
            lp.leftMargin = x;
            lp.topMargin = y;
            // Clears any translation and scale left on the image, so only the size and margins
            // place it.
            image.setTranslationX(0f);
            image.setTranslationY(0f);
            image.setScaleX(1f);
            image.setScaleY(1f);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.requestLayout();
        } else {
            // With no target, the listener is told at once that the animation ended, with a null
            // Animator, so the listener must not be null here.
            listener.onAnimationEnd(null);
        }
    }

    public View getDragView() {
        return image;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        image.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Stored instead of being set on this view. The image's longClickHandler calls it, so only
        // long presses on the image reach it.
        externalLongClickListener = listener;
    }
}
