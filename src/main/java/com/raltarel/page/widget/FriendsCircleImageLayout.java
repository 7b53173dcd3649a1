/*
 * Lays out up to maxSize media thumbnails in a grid. setData, or the older setImageUrls, replaces
 * all children and sets itemAspectRatio from the item count and media kind. onMeasure then picks
 * columnCount and one shared cell size from the available width, and onLayout places each child by
 * its index at that size. Click and long-click listeners are kept on the layout and attached to
 * each child as it is created.
 */
package com.raltarel.page.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import app.image.ImageLoader;
import app.netcache.asset.ScreenUtils;
import app.sdk.common.widget.SquareImageView;
import app.res2.ResourceIds;
import app.feed.FeedItem;
import app.widget.VideoCoverView;

import java.util.ArrayList;
import java.util.List;

public class FriendsCircleImageLayout extends ViewGroup {

    /**
     * Reassigned on every onMeasure, so a value from setColumnCount lasts only until the next
     * measure.
     */
    public int columnCount;
    public int itemWidth;
    public int itemHeight;
    public float itemAspectRatio;
    /**
     * Gap between cells in pixels, 5dp unless setSpacing changes it.
     */
    public float spacing;
    public OnClickListener clickListener;
    public OnLongClickListener longClickListener;
    /**
     * Upper limit on the children setData and setImageUrls create; list entries past it are
     * ignored.
     */
    public int maxSize = 9;

    public FriendsCircleImageLayout(Context context) {
        this(context, null);
    }

    public FriendsCircleImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendsCircleImageLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                context.getResources().getDisplayMetrics());
    }

    public final int computeHeight(int w) {
        int h = getPaddingTop() + getPaddingBottom();
        int count = getChildCount();
        if (count > 0) {
            // Counts the rows after the first. With 5 children and 3 columns, (5-1)/3 = 1, so the
            // height is 2w plus one spacing. Relies on columnCount having been set by onMeasure.
            int rows = (count - 1) / columnCount;

            h += (int) ((rows + 1) * w + rows * spacing);
        }
        return h;
    }

    public final int computeWidth(int w) {
        int width = getPaddingLeft() + getPaddingRight();
        int count = getChildCount();
        if (count > 0) {
            // A single partial row is only as wide as its children: 2 children in 3 columns give
            // 2w plus one spacing.
            int columns = Math.min(count, columnCount);
            width += (int) (w * columns + spacing * (columns - 1));
        }
        return width;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public float getItemAspectRatio() {
        return itemAspectRatio;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public float getSpacing() {
        return spacing;
    }

    @Override
    public void measureChild(View child, int widthMeasureSpec,
                                int heightMeasureSpec) {
        LayoutParams lp = child.getLayoutParams();
        // onMeasure has already set lp.width and lp.height to fixed pixel sizes, so these specs
        // come out EXACTLY at the cell size and the padding passed in has no effect.
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int i, int i1, int i2) {
        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            // Children are placed row by row. With 2 columns, child 3 lands at column 1, row 1,
            // shifted by one cell plus one spacing in each direction.
            int columns = j % columnCount;
            int rows = j / columnCount;
            int left = (int) (getPaddingLeft() + columns * (itemWidth + spacing));
            int top = (int) (getPaddingTop() + rows * (itemHeight + spacing));
            child.layout(left, top, left + itemWidth, top + itemHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int sw = MeasureSpec.getSize(widthMeasureSpec);
        // A lone item is sized from 0.7714286 of the width; at sw 1080 that is 833px. A ratio of
        // 1.376 keeps width 833 and sets height 605. A ratio below 1 keeps height 833 and narrows
        // the width. A ratio of exactly 1 gives a square of about 605 (0.7267442 × 833).
        if (count == 1) {
            columnCount = 1;
            int width = (int) (sw * 0.7714286f);
            if (itemAspectRatio < 1f) {
                itemHeight = width;
                itemWidth = (int) (width * itemAspectRatio);
            } else if (itemAspectRatio == 1f) {
                itemWidth = (int) (width * 0.7267442f);
                itemHeight = itemWidth;
            } else {
                itemWidth = width;
                itemHeight = (int) (width / itemAspectRatio);
            }
        } else {
            // Two or four items use 2 columns and every other count uses 3. The cell width is a
            // third of the inner width either way: (1080 - 2×15) / 3 = 350 with no padding and
            // 15px spacing.
            columnCount = count % 2 == 0 && count <= 4 ? 2 : 3;
            itemWidth = (int) ((sw - getPaddingLeft() - getPaddingRight() - spacing * 2) / 3);
            itemHeight = (int) (itemWidth / itemAspectRatio);
        }

        // Each child's layout params are overwritten with the cell size before measuring, so sizes
        // set on the children elsewhere do not survive.
        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            LayoutParams lp = child.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Mode 0 is UNSPECIFIED. In that mode and in AT_MOST the layout reports its content size
        // as exact; otherwise it keeps the parent's spec.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == 0 /* MeasureSpec.UNSPECIFIED */) {
            height = MeasureSpec.makeMeasureSpec(computeHeight(itemHeight),
                    MeasureSpec.EXACTLY);
        } else {
            height = heightMeasureSpec;
        }

        int width;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST || widthMode == 0 /* MeasureSpec.UNSPECIFIED */) {
            width = MeasureSpec
                    .makeMeasureSpec(computeWidth(itemWidth), MeasureSpec.EXACTLY);
        } else {
            width = widthMeasureSpec;
        }
        // The base View measure records the sizes of these specs as the measured width and height.
        super.onMeasure(width, height);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        invalidate();
    }

    @JavascriptInterface
    public void setData(Object value) {
        // Any value that is not an ArrayList, including null, just clears the grid. The list's
        // elements are cast to FeedItem.
        boolean isList = value instanceof ArrayList;
        removeAllViews();
        if (!isList) {
            return;
        }

        ArrayList<FeedItem> list = (ArrayList<FeedItem>) value;
        int defaultSize = ScreenUtils.dp2px(4);
        int size = Math.min(maxSize, list.size());
        // The aspect ratio and the size passed to each child view depend on the items. A lone
        // audio item is square with 12dp. A lone video uses 1.376 and a lone image 0.7267442, both
        // with 8dp. Two or more items are square with 4dp.
        if (size == 1) {
            FeedItem item = list.get(0);
            if (item.isAudio()) {
                itemAspectRatio = 1.0f;
                defaultSize = ScreenUtils.dp2px(12);
            } else {
                itemAspectRatio = item.isVideo() ? 1.376f : 0.7267442f;
                defaultSize = ScreenUtils.dp2px(8);
            }
        } else {
            itemAspectRatio = 1.0f;
        }

        for (int i = 0; i < size; i++) {
            FeedItem item = list.get(i);
            String url = item.url;
            // Items without a url, and video or audio items without a cover, are skipped, so there
            // can be fewer children than size. tag_2 still holds each child's index in the source
            // list.
            if (url == null) {
                continue;
            }

            if (item.isVideo() || item.isAudio()) {
                String cover = item.cover;
                if (cover == null) {
                    continue;
                }
                VideoCoverView view = new VideoCoverView(getContext(), defaultSize, defaultSize);
                view.setImageUrl(cover);
                view.setTag(ResourceIds.tag_1, list.get(i));
                view.setTag(ResourceIds.tag_2, Integer.valueOf(i));
                addView(view);
                view.setOnClickListener(clickListener);
                view.setOnLongClickListener(longClickListener);
                continue;
            }

            SquareImageView view = new SquareImageView(getContext(), defaultSize, defaultSize);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (url.startsWith("http")) {
                ImageLoader.getInstance().displayUrl(url, view);
            } else {
                view.setImageURI(Uri.parse(url));
            }
            // setTransitionName exists only from API 21; the name is built from the image url.
            if(Build.VERSION.SDK_INT >= 21){
                view.setTransitionName("album-"+url);
            }
            view.setTag(ResourceIds.tag_1, list.get(i));
            view.setTag(ResourceIds.tag_2, Integer.valueOf(i));
            addView(view);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
        }
    }

    @Deprecated
    public void setImageUrls(List<String> list) {
        removeAllViews();
        if (list == null || list.size() == 0) {
            return;
        }
        int defaultSize = ScreenUtils.dp2px(4);
        int size = Math.min(maxSize, list.size());
        if (size == 1) {
            itemAspectRatio = 0.7267442f;
            defaultSize = ScreenUtils.dp2px(8);
        } else {
            itemAspectRatio = 1.0f;
        }

        for (int i = 0; i < size; i++) {
            SquareImageView view = new SquareImageView(getContext(), defaultSize, defaultSize);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = list.get(i);
            if (url == null) {
                continue;
            }
            if (url.startsWith("http")) {
                ImageLoader.getInstance().displayUrl(url, view);
            } else {
                view.setImageURI(Uri.parse(url));
            }
            view.setTag(ResourceIds.tag_1, null);
            view.setTag(ResourceIds.tag_2, Integer.valueOf(i));
            addView(view);
            view.setOnClickListener(clickListener);
        }
    }

    public void setItemAspectRatio(float itemAspectRatio) {
        this.itemAspectRatio = itemAspectRatio;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        invalidate();
    }
}
