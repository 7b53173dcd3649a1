package app.widget;

import android.content.Context;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class ScrollableView extends SmartRefreshLayout {


    public ScrollableView(Context context) {
        super(context);
    }

    /**
     * Delegates to canScrollVertically on the refresh content's view: negative direction checks upward, positive
     * checks downward.
     */
    public boolean canScrollVertically2(int direction) {
        return mRefreshContent.getView().canScrollVertically(direction);
    }
}
