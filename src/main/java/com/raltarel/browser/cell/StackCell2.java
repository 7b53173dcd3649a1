/*
 * Shows the recent tasks as a horizontal, centred list of cards, or an empty-state cell when there
 * are no tasks or the feature is turned off. The constructor builds the optional empty cell from
 * the nested "empty" style and the cards from the nested "items" style. A decoration pads the list
 * ends so that the first and last cards sit centred, and an ItemTouchHelper removes a card on a
 * vertical swipe. Every bind reloads the tasks and switches visibility between the two views.
 * Removing one card or clearing all of them finishes the matching tasks, and once the list is
 * empty the empty view comes back.
 */
package com.raltarel.browser.cell;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;
import app.core.MessageSender;
import app.netcache.asset.ScreenUtils;
import app.feed.item.BaseView;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.pagemodel.BitmapPage;
import app.pagecard.PageCardView;
import d.b.task.TaskHelper;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.ItemListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StackCell2 extends BaseView {

    /**
     * When this is false, bind shows the empty view and loads no tasks.
     */
    private boolean enabled = true;

    /**
     * Kept as a field because onCreateViewHolder builds every PageCardView from it.
     */
    private ViewItem itemsStyle;

    //当没有任务时显示
    private CardItem emptyView;

    //正常的任务列表
    private ItemListView recyclerView;
    private ItemAdapter adapter;
    private ItemTouchHelper touchHelper;

    /**
     * Card size in px, used by SpaceDecoration. Each stays 0 unless the items style gives a
     * positive dp value.
     */
    int itemWidth;
    int itemHeight;

    public StackCell2(Context context, ViewItem style) {
        super(context, style);

        // parseNested returns null when there is no "empty" style, so emptyView stays null. The
        // instanceof check below is false for null and for a CardItem that is not a View.
        ViewItem empty = style.parseNested("empty");
        if (empty != null) {
            emptyView = CellHelper.createCell(context, empty);
        }
        if (emptyView instanceof View) {
            ((View) emptyView).setOnClickListener(clickListener);
            this.addView((View) emptyView);
        }

        itemsStyle = style.parseNested("items");

        // This local shadows the field. Only a positive value is converted and stored.
        int itemWidth = itemsStyle.getIntOrDefault("width", 0);
        if (itemWidth > 0) {
            this.itemWidth = ScreenUtils.dp2px(itemWidth);
        }
        int itemHeight = itemsStyle.getIntOrDefault("height", 0);
        if (itemHeight > 0) {
            this.itemHeight = ScreenUtils.dp2px(itemHeight);
        }
        // Gravity stays 0 unless layout-gravity is set. The decoration centres cards vertically
        // only for Gravity.CENTER.
        String layoutGravity = itemsStyle.getStringValue("layout-gravity", null);
        int gravity = 0;
        if (layoutGravity != null) {
            gravity = ViewAttrs.parseGravity(layoutGravity);
        }

        int space = style.getIntOrDefault("space", 0);
        if (space > 0) {
            space = ScreenUtils.dp2px(space);
        }

        recyclerView = new ItemListView(context, LinearLayoutManager.HORIZONTAL);

        ViewAttrs.applyViewStyle(recyclerView, style);
        // The decoration receives px values, and the spacing comes from the top-level style rather
        // than the items style.
        recyclerView.addItemDecoration(new SpaceDecoration(space, this.itemWidth, this.itemHeight, gravity));
        recyclerView.setAdapter(adapter = new ItemAdapter());

        //上下滑动移除任务
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            boolean dragging;

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                if (dragging) {
                    dragging = false;
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // No drag flags. Swipe flags 3 are UP | DOWN, so a card can only be removed by
                // swiping it vertically.
                return ItemTouchHelper.Callback.makeMovementFlags(0, 3);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // removeItem ignores positions outside the list, including NO_POSITION (-1) for a
                // holder that has already left the adapter.
                adapter.removeItem(viewHolder.getAdapterPosition());
            }
            });
        touchHelper.attachToRecyclerView(recyclerView);

        // With capture on, which is the default, every touch that reaches the list asks the parent
        // not to intercept. An outer scroller therefore cannot take over horizontal scrolls or
        // vertical swipes. Returning false still lets the RecyclerView handle the event as usual.
        boolean capture = style.getBoolean("capture", true);
        if (capture) {
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }

        this.addView(recyclerView);
    }

    @Override
    public void bind(Panel panel, int position, JSONObject extInfo) {
        super.bind(panel, position, extInfo);

        // The empty view is bound whether or not tasks are enabled, so it is ready whichever view
        // is shown.
        if (emptyView != null) {
            emptyView.bind(panel, position, extInfo);
        }

        if (!enabled) {
            if (emptyView instanceof View) ((View) emptyView).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        // Tasks are reloaded on every bind, including rebinds from refresh.
        ArrayList<FeedItem> list = TaskHelper.getRecentTasks(AppContext.getContext());
        // A null list and an empty list both lead to the empty view.
        if (list == null || list.size() == 0) {
            if (emptyView instanceof View) ((View) emptyView).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (emptyView instanceof View) ((View) emptyView).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The fetched list replaces the adapter's list and the adapter is notified. The scroll
            // call that follows brings the first card back to the start.
            adapter.setData(list, true);

            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * The new flag takes effect at once through refresh, which does nothing if no data has been
     * bound yet.
     */
    public void setTaskEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    /**
     * Only "closeAllTask" is acted on. Any other event id is ignored.
     */
    public void handleEvent(String eventId, JSONObject extInfo) {
        if ("closeAllTask".equals(eventId)) {
            adapter.clearAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * data is the panel most recently passed to bind, so this re-runs bind with it. It always
     * passes position 0 and null extInfo, whatever the original call used.
     */
    public void refresh() {
        if (data != null) {
            bind(data, 0, null);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void setStyle(ViewItem item) {

        item.putNestedExtraIfAbsent(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        // Defaults are in dp: the cell is 340 high, with 30 between cards and cards 200 wide.
        item.putNestedExtraIfAbsent(null, "height", 340);
        item.putNestedExtraIfAbsent(null, "space", 30);

        item.putNestedExtraIfAbsent("items", "width", 200);
        // Puts each card below the status bar plus 3 dp. For example, a 24 dp status bar gives a
        // margin-top of 27.
        item.putNestedExtraIfAbsent("items", "margin-top", ScreenUtils.px2dp(ScreenUtils.getStatusBarHeight(getContext())) + 3);
        item.putNestedExtraIfAbsent("items", "height", ViewGroup.LayoutParams.MATCH_PARENT);

        super.setStyle(item);
    }

    //首尾两项留出边距使其居中显示
    private class SpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * Each item adds half the space on each of its inner sides, so two neighbours together
         * leave the full space between them. For example, a space of 30 px gives 15 on each side,
         * which is 30 between cards.
         */
        private int halfSpace;
        private int itemWidth;
        private int itemHeight;
        private int gravity;

        public SpaceDecoration(int space, int itemWidth, int itemHeight, int gravity) {
            this.halfSpace = space / 2;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.gravity = gravity;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Outer padding that centres the first and last cards. For example, a 1080 px wide
            // list with 400 px cards gives (1080 - 400) / 2 = 340. With an itemWidth of 0 this
            // becomes half the list width.
            int startPadding = (parent.getWidth() - itemWidth) / 2;

            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            int position = parent.getChildAdapterPosition(view);
            int count = manager.getItemCount();

            // Views that are being removed report -1 and get no offsets.
            if (position == -1 || count == 0) {
                return;
            }

            if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // When there is only one item, position 0 is also count - 1, but this first branch
                // wins: left is startPadding and right is halfSpace.
                if (position == 0) {
                    outRect.left = startPadding;
                    outRect.right = halfSpace;
                } else if (position == count - 1) {
                    outRect.left = halfSpace;
                    outRect.right = startPadding;
                } else {
                    outRect.left = halfSpace;
                    outRect.right = halfSpace;
                }

                // Vertical centring applies only when gravity is CENTER. For example, a 600 px
                // high list with 400 px cards gives 100 at the top and 100 at the bottom.
                if (gravity == Gravity.CENTER) {
                    int vSpace = (parent.getHeight() - itemHeight) / 2;
                    outRect.top = vSpace;
                    outRect.bottom = vSpace;
                }
            }
        }
    }

    /**
     * One listener serves both the empty cell and every card. The empty cell opens through
     * openCellItem, and a card opens its item's url through the webapp scheme.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == emptyView) {
                CellHelper.openCellItem(v);
            } else if (v instanceof PageCardView) {
                FeedItem item = ((PageCardView) v).getData();
                CellHelper.openScheme(getContext(), String.format("appara://webapp?url=%s", Uri.encode(item.url)), null);
            }
        }
    };

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<FeedItem> items = new ArrayList<>();

        /**
         * A null list is ignored. Otherwise the given list is kept by reference, so removeItem and
         * clearAll change that same list.
         */
        public void setData(ArrayList<FeedItem> items, boolean notify) {
            if (items != null) {
                this.items = items;

                if (notify) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();

            // Each card is built from the shared items style and uses the shared click listener.
            PageCardView cardView = new PageCardView(context, itemsStyle);

            cardView.setOnClickListener(clickListener);

            return new ItemListView.ItemViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder.itemView, position, null);
        }

        /**
         * Only BitmapPage items are bound. Such a card gets the page data and its bitmap as the
         * thumbnail.
         */
        private void bindItem(View view, int position, List<Object> payloads) {
            FeedItem item = items.get(position);
            if (item instanceof BitmapPage) {
                PageCardView picView = (PageCardView) view;
                picView.bind((BitmapPage) item, 0, null);
                picView.setThumb(((BitmapPage) item).bitmap);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Finishes the task of every card by id before clearing the list, then switches to the
         * empty view and sends a message through MessageSender.
         */
        private void clearAll() {
            for (int i = 0; i < items.size(); i++) {
                FeedItem item = items.get(i);
                TaskHelper.finishTaskById(AppContext.getContext(), item.id);
            }

            items.clear();
            notifyDataSetChanged();
            ((View) emptyView).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            MessageSender.sendEmpty(58000110);
        }

        /**
         * Runs in this order: remove the item from the list, finish its task, then notify removal
         * at the same index. When the last card has gone, the empty view replaces the list.
         */
        public void removeItem(int adapterPosition) {

            if (adapterPosition < 0 || adapterPosition >= items.size()) {
                return;
            }

            FeedItem item = items.remove(adapterPosition);

            TaskHelper.finishTaskById(AppContext.getContext(), item.id);

            notifyItemRemoved(adapterPosition);

            if (items.size() == 0) {
                ((View) emptyView).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
