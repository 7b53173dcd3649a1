package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.List;

/**
 * Stand-in for the banner pager the cards were built on (the support-library line of that
 * library is not served): written from the app's calls. Pages come from the holder creator; the
 * pager can loop, play by itself every interval, show neighbours (reveal width and page margin,
 * scaled down in page style 8) and draws a row of indicator dots in the given colours and
 * gravity (0 centre, 1 start, 2 end). Every indicator style and slide mode is drawn as dots, and
 * pages change at the pager's own speed.
 */
public class BannerViewPager<T, VH extends ViewHolder<T>> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager pager;
    private final Indicator indicator;
    private List<T> list;
    private HolderCreator<VH> holderCreator;
    private OnPageClickListener clickListener;
    private boolean canLoop = true;
    private boolean autoPlay = true;
    private int interval = 3000;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            startLoop();
        }
    };

    public BannerViewPager(Context context) {
        super(context);
        pager = new ViewPager(context);
        pager.setClipToPadding(false);
        addView(pager, new LayoutParams(-1, -1));
        indicator = new Indicator(context);
        addView(indicator, new LayoutParams(-1, (int) (16 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public BannerViewPager<T, VH> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager<T, VH> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int margin) {
        pager.setPageMargin(margin);
        return this;
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T, VH> setPageStyle(int pageStyle) {
        pager.setPageTransformer(false, pageStyle == 8 ? new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scale = 1f - 0.15f * Math.min(1f, Math.abs(position));
                page.setScaleY(scale);
            }
        } : null);
        return this;
    }

    public BannerViewPager<T, VH> setRevealWidth(int revealWidth) {
        pager.setPadding(revealWidth, 0, revealWidth, 0);
        return this;
    }

    /**
     * The style is ignored in this stub, so every indicator is drawn as the circles of
     * Indicator.onDraw; in the library the style picks the indicator's shape, such as a circle,
     * dash or rounded rectangle.
     */
    public BannerViewPager<T, VH> setIndicatorStyle(int style) {
        return this;
    }

    /**
     * The mode is ignored in this stub, so the checked dot jumps when onPageSelected redraws the
     * indicator; in the library the mode sets how it moves between pages, such as smooth or worm
     * sliding.
     */
    public BannerViewPager<T, VH> setIndicatorSlideMode(int mode) {
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorColor(int normalColor, int checkedColor) {
        indicator.normalColor = normalColor;
        indicator.checkedColor = checkedColor;
        indicator.invalidate();
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorGravity(int gravity) {
        indicator.gravity = gravity;
        indicator.invalidate();
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
        return this;
    }

    /**
     * The duration is ignored in this stub, so setCurrentItem scrolls at ViewPager's default
     * speed; the library applies it to the pager's scroller.
     */
    public BannerViewPager<T, VH> setScrollDuration(int scrollDuration) {
        return this;
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        this.holderCreator = holderCreator;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public List<T> getList() {
        return list;
    }

    private int getCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Shows the list; a looping pager starts in the middle of its virtual range.
     */
    public void create(List<T> list) {
        this.list = list;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                int count = BannerViewPager.this.getCount();
                return canLoop && count > 1 ? Integer.MAX_VALUE / 2 : count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final int real = position % BannerViewPager.this.getCount();
                VH holder = holderCreator.createViewHolder();
                View view = holder.createView(container, 0);
                holder.onBind(view, BannerViewPager.this.list.get(real), real, BannerViewPager.this.getCount());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPageClick(real);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int count = getCount();
        if (canLoop && count > 1) {
            int middle = Integer.MAX_VALUE / 4;
            pager.setCurrentItem(middle - middle % count, false);
        }
        indicator.invalidate();
        startLoop();
    }

    /**
     * Nothing in this stub pauses autoplay while a finger is on the pager, unlike the library,
     * which stops the loop on touch down and starts it again on release.
     */
    public void startLoop() {
        removeCallbacks(next);
        if (autoPlay && getCount() > 1) {
            postDelayed(next, interval);
        }
    }

    public void stopLoop() {
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private class Indicator extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int normalColor = 0x88ffffff;
        int checkedColor = 0xffffffff;
        int gravity;

        Indicator(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getCount();
            if (count < 2) {
                return;
            }
            float radius = getHeight() / 5f;
            float step = radius * 3;
            float width = step * (count - 1);
            float start = gravity == 1 ? step : gravity == 2 ? getWidth() - step - width : (getWidth() - width) / 2;
            int current = pager.getCurrentItem() % count;
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? checkedColor : normalColor);
                canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
            }
        }
    }
}
