/*
 * Pages through images by path on a black background, with title and subtitle text over the pager.
 * setImages replaces the adapter's path list and refreshes the pages. setDragOffset fades the
 * background and the text as the drag distance grows, and setCurrentItem jumps straight to a page.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.framework.image.ImageLoader;
import app.netcache.asset.ScreenUtils;
import com.bumptech.glide.Glide;
import app.core.imaging.widget.ScalableImageView;

import java.util.ArrayList;

public class ImagePagerView extends RelativeLayout {

    public ViewPager pager;

    public ImagePagerAdapter adapter;

    public TextView titleView;

    public TextView subtitleView;

    public ImagePagerView(Context context) {
        super(context);

        initViews(context);
    }

    public final void initViews(Context context) {
        setBackgroundColor(Color.BLACK);

        pager = new ViewPager(context);
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        addView(pager);

        titleView = new TextView(context);
        addView(titleView);

        subtitleView = new TextView(context);
        addView(subtitleView);
    }

    public void setImages(ArrayList<String> paths) {
        adapter.setPaths(paths);
        adapter.notifyDataSetChanged();
    }

    public View getDragContentView() {
        return pager;
    }

    public void setDragOffset(float distance) {
        // The fade is measured against a third of the screen height. At one twelfth of it, alpha
        // is 0.25, the background alpha is 1 - 0.0625 = 0.9375 (239 of 255) and the text alpha is
        // 0.5. From a third of the height on, the background is fully transparent and the text
        // hidden.
        float alpha = Math.abs((distance * 3.0f / ScreenUtils.getScreenHeight()));
        if (alpha > 1) {
            alpha = 1;
        }
        float bkAlpha = 1 - alpha * alpha;
        setBackgroundColor(Color.argb((int) (bkAlpha * 255), 0, 0, 0));
        alpha = 1 - alpha * 2;
        if (alpha < 0) {
            alpha = 0;
        }
        titleView.setAlpha(alpha);
        subtitleView.setAlpha(alpha);
    }

    public void setCurrentItem(int pos) {
        // false skips the scroll animation and shows the page at once.
        pager.setCurrentItem(pos, false);
    }

    public static class ImagePagerAdapter extends PagerAdapter {

        public ArrayList<String> paths;

        public ImagePagerAdapter() {
            paths = new ArrayList<String>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ScalableImageView(container.getContext());
            imageView.setTransitionName(paths.get(position));
            Glide.with(container.getContext()).load(paths.get(position)).into(imageView);
            ImageLoader.getInstance().displayUrl(paths.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void a(ViewGroup container) {
            try {
                super.a(container);
            } catch (Exception e) {
                String error = "Exception:" + e.getMessage();
            }
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, skipping a null container or an
            // object that is not a View.
            if (container != null && object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        public void setPaths(ArrayList<String> p) {
            // Null clears the held list in place. Because a non-null list is stored without
            // copying, this can empty a list the caller passed earlier.
            if (p == null) {
                paths.clear();
            } else {
                paths = p;
            }
        }
    }
}
