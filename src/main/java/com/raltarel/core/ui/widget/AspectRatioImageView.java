/*
 * Loads an image into a ratio-keeping image view, choosing between a tinted local drawable, a text
 * placeholder and a network load. Network loads go through the app ImageLoader by default, through
 * pageContext when staggered with a controller set, and straight through Glide when staggered
 * without one. Only the Glide path resets the aspect ratio from the decoded image size. Any Glide
 * request this view started earlier is cleared first, so a reused view does not receive the
 * previous image.
 */
package com.raltarel.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.feed.FeedItem;
import app.expression.PageController;
import app.model.template.ViewAttrs;
import app.image.ImageLoader;
import app.netcache.asset.ScreenUtils;
import app.ui.widget2.RatioImageView;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;

public class AspectRatioImageView extends RatioImageView {
    /**
     * Set before loadImage; only the staggered paths size the view from the image.
     */
    public boolean staggered = false;
    public PageController pageContext;
    private SimpleTarget<GlideDrawable> staggeredTarget;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void loadImage(String imageUrl, String mediaName, int imageDefTint) {
        this.loadImage(imageUrl, mediaName, imageDefTint, null);
    }

    /**
     * The inherited drawTextMode picks the placeholder: 0 gives none, -1 gives a rounded rectangle
     * with the whole mediaName, and n greater than 0 gives one with its first n characters.
     */
    public void loadImage(String imageUrl, String mediaName, int imageDefTint, String source) {
        if (this.staggeredTarget != null) {
            Glide.clear(this.staggeredTarget);
            this.staggeredTarget = null;
        }
        Drawable drawable = null;
        if (imageUrl != null && imageUrl.length() > 0) {
            if (imageUrl.startsWith("@")) {
                // A URL starting with @ is resolved locally as a tinted drawable, and a non-zero
                // imageDefTint replaces the inherited start tint.
                drawable = ViewAttrs.loadDrawableTint(imageUrl, imageDefTint != 0 ? imageDefTint : this.tintStart, this.tintEnd);
                this.setImageDrawable(drawable);
                return;
            }
        } else if (this.drawTextMode == 0) {
            this.setImageDrawable((Drawable)null);
            return;
        }

        Drawable placeHolder = null;
        if (this.drawTextMode == -1) {
            placeHolder = app.ui.drawable.ImageLoader.builder().buildRoundRect(mediaName, 0xFFEEEEEE, ScreenUtils.dp2px(16.0F));
        } else if (this.drawTextMode > 0) {
            // For example, drawTextMode 2 with mediaName "Sample" gives a limit of 2 and the text
            // "Sa"; a null name gives null text.
            int limit = Math.min(this.drawTextMode, mediaName != null ? mediaName.length() : 0);
            String text = mediaName != null ? mediaName.substring(0, limit) : null;
            placeHolder = app.ui.drawable.ImageLoader.builder().buildRoundRect(text, 0xFFEEEEEE, ScreenUtils.dp2px(16.0F));
        }
        // Without an image URL only the text drawable is shown
        if (imageUrl == null || imageUrl.length() == 0) {
            if (this.drawTextMode == -1 || this.drawTextMode > 0) {
                this.setImageDrawable(placeHolder);
            }
            return;
        }
        // A placeholder already set on the view, such as one from applyVideoCover, takes
        // precedence over the generated text placeholder.
        placeHolder = this.placeHolder != null ? this.placeHolder : placeHolder;
        if (!this.staggered) {
            if (source == null) {
                ImageLoader.getInstance().displayWithPlaceholder(imageUrl, placeHolder, this);
            } else {
                HashMap<String, String> requestHeaders = new HashMap<>();
                // A non-null source is sent as the Referer request header.
                requestHeaders.put("Referer", source);
                ImageLoader.getInstance().displayWithParams(imageUrl, requestHeaders, placeHolder, this);
            }
        } else if (this.pageContext != null) {
            this.pageContext.loadImage(imageUrl, placeHolder, this);
        } else {
            DrawableTypeRequest<String> builder = Glide.with(this.getContext()).load(imageUrl);
            if (placeHolder != null) {
                this.setImageDrawable(placeHolder);
            }

            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            // Integer.MIN_VALUE for both sizes asks Glide for the original image size, and the
            // returned target is kept so the next loadImage can clear it.
            this.staggeredTarget = builder.into(new SimpleTarget<GlideDrawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(GlideDrawable decodedDrawable, GlideAnimation<? super GlideDrawable> transition) {
                    int width = decodedDrawable.getIntrinsicWidth();
                    int height = decodedDrawable.getIntrinsicHeight();
                    // For example, an 800 by 400 image sets the ratio to 2.0. A drawable without a
                    // positive intrinsic size keeps the old ratio but is still shown.
                    if (width > 0 && height > 0) {
                        AspectRatioImageView.this.setRatio((float)width / (float)height);
                        AspectRatioImageView.this.requestLayout();
                    }

                    AspectRatioImageView.this.setImageDrawable(decodedDrawable);
                }
            });
        }

    }

    /**
     * Only stores the cover as the placeholder for the next loadImage. Returns true when
     * customPlaceHolder is set and the item type is 9; otherwise it returns false and changes
     * nothing.
     */
    public boolean applyVideoCover(FeedItem feedItem) {
        if (this.customPlaceHolder && feedItem.type == 9L) {
            this.placeHolder = ViewAttrs.loadDrawable(feedItem.cover, this.tintStart);
            return true;
        } else {
            return false;
        }
    }

    public void setPageContext(PageController context) {
        this.pageContext = context;
    }

    public void setStaggered(boolean staggered) {
        this.staggered = staggered;
    }
}
