/*
 * Answers nested-scroll questions by screen position: it collects the views under a point with
 * each parent before its children, picks the topmost child of a NestedScrollParent there, and
 * measures vertical scroll room. Each vertical query first resolves the view that really scrolls,
 * through layoutTargetId and then any ScrollContainer chain. A view whose NestedLayoutParams turn
 * nested scrolling off counts as not scrollable, and hit collection skips it along with its
 * subtree.
 */
package app.scroll;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScrollUtils {

    /**
     * Static scratch rectangle that canScrollDirection passes to rv.a for each child; its contents
     * matter only within that loop.
     */
    public static final Rect tempRect = new Rect();

    /**
     * 获取触摸的坐标
     */
    public static int getRawX(View view, MotionEvent event, int pointerIndex) {
        if (Build.VERSION.SDK_INT >= 29) {
            return (int) event.getRawX(pointerIndex);
        } else {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            return (int) (loc[0] + event.getX(pointerIndex));
        }
    }


    /**
     * 查看在同一个位置上哪一个view在最上面
     */
    public static View findTopChild(NestedScrollParent parent, int x, int y) {
        View top = null;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && containsPoint(child, x, y)) {
                if (top == null
                        || ViewCompat.s(child) > ViewCompat.s(top)
                        || (ViewCompat.s(child) == ViewCompat.s(top) && parent.getChildOrder(child) > parent.getChildOrder(top))) {
                    top = child;
                }
            }
        }
        return top;
    }

    /**
     * 包含这个点的父布局
     */
    public static List<NestedScrollParent> findNestedParents(View scrollableChild, int x, int y) {
        final List<NestedScrollParent> parents = new ArrayList<>();
        for (View view : findHitViews(scrollableChild, x, y)) {
            if (view instanceof NestedScrollParent) {
                parents.add((NestedScrollParent) view);
            }
        }
        return parents;
    }

    /**
     * 从内到外查找,触摸点是否落在处于激活状态的子view上
     */
    public static boolean isTouchOnActiveChild(View view, int x, int y) {
        final List<NestedScrollParent> parents = findNestedParents(view, x, y);
        for (int i = parents.size() - 1; i >= 0; i--) {
            NestedScrollParent parent = parents.get(i);
            View child = findTopChild(parent, x, y);
            if (child != null && parent.isSpecialChild(child) && parent.isChildActive(child)
                    && !((NestedScrollParent.NestedLayoutParams) child.getLayoutParams()).ignoreActive) {
                return true;
            }
        }
        return false;
    }

    /**
     * 包含这个点的view(包含viewGroup)
     */
    public static List<View> findHitViews(View scrollableChild, int x, int y) {
        final List<View> views = new ArrayList<>();
        collectHitViews(views, scrollableChild, x, y);
        return views;
    }

    /**
     * 循环添加包含这个点的view
     */
    public static void collectHitViews(List<View> collector, View parent, int x, int y) {
        if (!isNestedScrollEnabled(parent)) {
            return;
        }
        if (!containsPoint(parent, x, y)) {
            return;
        }
        collector.add(parent);

        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            final int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectHitViews(collector, group.getChildAt(i), x, y);
            }
        }
    }

    /**
     * view是不是包含了这个点
     */
    public static boolean containsPoint(View target, int x, int y) {
        if (target == null) {
            return false;
        }
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        final int left = loc[0];
        final int top = loc[1];
        final int right = left + target.getMeasuredWidth();
        final int bottom = top + target.getMeasuredHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * 向上滑动范围
     */
    public static int getUpwardScroll(View child) {
        if (isNestedScrollEnabled(child)) {
            if (canScrollDirection(child, -1)) {
                return Math.min(-getVerticalScrollOffset(child), -1);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 向下滑动范围
     */
    public static int getRemainingScroll(View child) {
        if (isNestedScrollEnabled(child)) {
            if (canScrollDirection(child, 1)) {
                int offset = getVerticalScrollRange(child) - getVerticalScrollOffset(child) - getVerticalScrollExtent(child);
                return Math.max(offset, 1);
            } else {
                return 0;
            }
        } else {
            return 0;
        }

    }

    /**
     * 是不是View是否可滚动
     */
    public static boolean isScrollable(View view) {
        return isNestedScrollEnabled(view) && (canScrollDirection(view, 1) || canScrollDirection(view, -1));
    }

    /**
     * 是不是可以滚动
     */
    public static boolean isHorizontallyScrollable(View view) {
        return isNestedScrollEnabled(view)
                && (view.canScrollHorizontally(1) || view.canScrollHorizontally(-1));
    }

    /**
     * 触摸点下是否有可以水平滚动的view
     */
    public static boolean canScrollHorizontallyAt(View view, int x, int y) {
        for (View hit : findHitViews(view, x, y)) {
            if (hit.canScrollHorizontally(1) || hit.canScrollHorizontally(-1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否可以滚动
     */
    public static boolean canScrollDirection(View view, int direction) {
        final View scrollTarget = unwrapScrollable(view);
        if (scrollTarget.getVisibility() == View.GONE) {
            return false;
        } else if (scrollTarget instanceof AbsListView) {
            AbsListView listView = (AbsListView) scrollTarget;
            if (Build.VERSION.SDK_INT >= 19) {
                return listView.canScrollList(direction);
            } else {
                return false;
            }
        } else if (scrollTarget instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) scrollTarget;
            // A sideways-scrolling RecyclerView is answered false at once when canScrollVertically
            // denies the direction; any other RecyclerView goes on to the item checks.
            if ((rv.canScrollHorizontally(1) || rv.canScrollHorizontally(-1)) && !rv.canScrollVertically(direction)) {
                return false;
            }
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (layoutManager == null || adapter == null || adapter.getItemCount() <= 0) {
                return false;
            }
            // Index of the edge item in the asked direction: with 20 items, 19 going down and 0
            // going up.
            final int offset = direction > 0 ? adapter.getItemCount() - 1 : 0;
            // A null from layoutManager.e for that index counts as scrollable. Otherwise each
            // child is passed with tempRect to rv.a, and the rect is compared with the padded edge
            // on the asked side.
            if (layoutManager.e(offset) == null) {
                return true;
            } else {
                final int count = rv.getChildCount();
                if (direction > 0) {
                    for (int i = count - 1; i >= 0; i--) {
                        rv.a(rv.getChildAt(i), tempRect);
                        if (tempRect.bottom > (rv.getHeight() - rv.getPaddingBottom())) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    for (int i = 0; i < count; i++) {
                        rv.a(rv.getChildAt(i), tempRect);
                        if (tempRect.top < rv.getPaddingTop()) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }

        // Any view that is neither an AbsListView nor a RecyclerView uses canScrollVertically.
        return scrollTarget.canScrollVertically(direction);
    }

    /**
     * 触摸的y坐标
     */
    public static int getRawY(View view, MotionEvent event, int pointerIndex) {
        if (Build.VERSION.SDK_INT >= 29) {
            return (int) event.getRawY(pointerIndex);
        } else {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            return (int) (loc[1] + event.getY(pointerIndex));
        }
    }

    /**
     * view是否可以滚动
     */
    public static boolean isNestedScrollEnabled(View child) {
        if (child != null) {
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof NestedScrollParent.NestedLayoutParams) {
                return ((NestedScrollParent.NestedLayoutParams) lp).isNestedScrollEnabled;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * ScrollingView targets answer directly. For others, View's protected
     * computeVerticalScrollRange is invoked reflectively, which dispatches to any override on the
     * target; if that fails, the trace is printed and the height is returned.
     */
    public static int getVerticalScrollRange(View child) {
        final View scrollTarget = unwrapScrollable(child);

        if (scrollTarget instanceof ScrollingView) {
            return ((ScrollingView) scrollTarget).computeVerticalScrollRange();
        } else {
            try {
                Method method = View.class.getDeclaredMethod("computeVerticalScrollRange");
                method.setAccessible(true);
                Object result = method.invoke(scrollTarget);
                if (result != null) {
                    return (Integer) result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scrollTarget.getHeight();
        }
    }

    /**
     * 垂直方向上的滚动偏移
     */
    public static int getVerticalScrollOffset(View child) {
        final View scrollTarget = unwrapScrollable(child);

        if (scrollTarget instanceof ScrollingView) {
            return ((ScrollingView) scrollTarget).computeVerticalScrollOffset();
        } else {
            try {
                Method method = View.class.getDeclaredMethod("computeVerticalScrollOffset");
                method.setAccessible(true);
                Object result = method.invoke(scrollTarget);
                if (result != null) {
                    return (Integer) result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scrollTarget.getScrollY();
        }
    }

    /**
     * 垂直方向上的可见范围
     */
    public static int getVerticalScrollExtent(View child) {
        final View scrollTarget = unwrapScrollable(child);

        if (scrollTarget instanceof ScrollingView) {
            return ((ScrollingView) scrollTarget).computeVerticalScrollExtent();
        } else {
            try {
                Method method =  View.class.getDeclaredMethod("computeVerticalScrollExtent");
                method.setAccessible(true);
                Object result = method.invoke(scrollTarget);
                if (result != null) {
                    return (Integer) result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scrollTarget.getHeight();
        }
    }

    /**
     * 获取真正滚动的view
     */
    public static View unwrapScrollable(View view) {
        view = findLayoutTarget(view);
        while (view instanceof ScrollContainer) {
            final View parent = view;
            view = ((ScrollContainer) view).getScrollTarget();
            if (parent == view) {
                break;
            }
        }
        return view;
    }

    /**
     * 按布局参数中的id查找目标view
     */
    public static View findLayoutTarget(View view) {
        if (view == null) {
            return null;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof NestedScrollParent.NestedLayoutParams) {
            final int id = ((NestedScrollParent.NestedLayoutParams) lp).layoutTargetId;
            final View target = view.findViewById(id);
            return target != null ? target : view;
        } else {
            return view;
        }
    }

    /**
     * Climbs ancestors to the first NestedScrollParent and answers whether the view directly below
     * it, not necessarily child, has nested scrolling on. If there is no such ancestor, it returns
     * false.
     */
    public static boolean isInNestedParent(View child) {
        View parent = child;
        while (parent.getParent() instanceof ViewGroup) {
            if (parent.getParent() instanceof NestedScrollParent) {
                if (isNestedScrollEnabled(parent)) {
                    return true;
                } else {
                    return false;
                }
            }
            parent = (View) parent.getParent();
        }
        return false;
    }

    /**
     * Acts only on RecyclerViews tagged "InterceptRequestLayout", invoking the declared method c
     * with false by reflection and swallowing any failure.
     */
    public static void suppressRecyclerLayout(RecyclerView rv) {
        if ("InterceptRequestLayout".equals(rv.getTag())) {
            try {
                Method m = RecyclerView.class.getDeclaredMethod("c", boolean.class);
                m.setAccessible(true);
                m.invoke(rv, false);
            } catch (Exception ex) {
                // ignore.
            }
        }
    }

    /**
     * Uses the same tag gate and invokes M reflectively; returns true only when the tag matched
     * and the call did not throw.
     */
    public static boolean notifyRecyclerLayout(RecyclerView rv) {
        if ("InterceptRequestLayout".equals(rv.getTag())) {
            try {
                Method m = RecyclerView.class.getDeclaredMethod("M");
                m.setAccessible(true);
                m.invoke(rv);
                return true;
            } catch (Exception ex) {
                // ignore.
            }
        }
        return false;
    }
}
