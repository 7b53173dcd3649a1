/*
 * Shows a scrolling list or grid of JSON items inside a FrameLayout: setup builds a RecyclerView
 * whose layout manager and spacing depend on the column count, and setItems hands the objects to
 * the ItemAdapter. The adapter takes each row's view type from the item's "type" field, asks the
 * registered ViewCreator for a view of that type, falls back to a placeholder, and binds the item
 * through ItemBinder. All row views share one click listener that forwards taps to the
 * ItemClickListener, and both listeners are read only when rows are created or tapped.
 */
package app.ui.list;

import android.support.v7.widget.RecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;

public class ItemListView extends FrameLayout {

    public RecyclerView recyclerView;
    public ItemAdapter adapter;
    public ViewCreator viewCreator;
    public ItemClickListener itemClickListener;

    public ItemListView(Context context, int orientation, int columnCount) {
        super(context);

        setup(context, orientation, columnCount);
    }

    /**
     * Looks up the item click listener at click time, so a listener set after rows exist still
     * receives taps. It passes on the row view itself, not the item's position.
     */
    public View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getItemClickListener(ItemListView.this) != null) {
                getItemClickListener(ItemListView.this).onItemClick(ItemListView.this, v);
            }
        }
    };

    public final void setup(Context context, int orientation, int columnCount) {
        recyclerView = new RecyclerView(context);
        recyclerView.setVerticalScrollBarEnabled(false);

        // One column gives a linear list with 10dp below each row in the given orientation; any
        // other count gives a grid with that many columns and 10dp gutters.
        if (columnCount == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
            recyclerView.addItemDecoration(new BottomSpacingDecoration(ScreenUtils.dp2px(10.0F)));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount, ScreenUtils.dp2px(10.0F), false));
        }

        adapter = new ItemAdapter(context);
        recyclerView.setAdapter(adapter);

        addView(recyclerView);
    }

    public void setItems(ArrayList<JSONObject> items) {
        adapter.updateItems(items, true);
    }

    public interface ItemBinder {
        void bind(JSONObject item);

        interface ChildListener {
        }
    }

    /**
     * initView runs inside this constructor, so a subclass builds its children there, before its
     * own constructor body and field initializers have run.
     */
    public static abstract class AbstractItemView extends FrameLayout implements ItemBinder {

        public AbstractItemView(Context context) {
            super(context);
            initView(context);
        }

        public abstract void initView(Context context);
    }

    public static class DefaultItemView extends View implements ItemBinder {
        public DefaultItemView(Context cxt) {
            super(cxt);
            final int dp50 = ScreenUtils.dp2px(50.0F);
            setLayoutParams(LayoutBuilder.viewParams(dp50, dp50));

            setBackgroundColor(0xFF666666);
        }

        @Override
        public void bind(JSONObject item) {
        }

        public JSONObject getItem() {
            return null;
        }

        public void setChildListener(ChildListener listener) {

        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<JSONObject> items = new ArrayList<>();

        public ItemAdapter(Context cxt) {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // optInt gives 0 when "type" is missing or not a number, so such items share view type
            // 0 and reach the ViewCreator with that value.
            return items.get(position).optInt("type");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            if (getViewCreator(ItemListView.this) != null) {
                v = getViewCreator(ItemListView.this).createView(ItemListView.this, parent, viewType);
            }
            // The placeholder keeps a row on screen when no creator is set or it returns null;
            // rows made either way get the shared click listener.
            if (v == null) {
                v = new DefaultItemView(parent.getContext());
            }
            v.setOnClickListener(getRowClickListener(ItemListView.this));
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder.itemView, position);
        }

        /**
         * Rows made by onCreateViewHolder are either AbstractItemView or DefaultItemView, both of
         * which implement ItemBinder, so they always receive their item here.
         */
        public final void bindItem(View view, int position) {
            JSONObject item = items.get(position);
            if (view instanceof ItemBinder) {
                ((ItemBinder) view).bind(item);
            }
        }

        /**
         * A null list is ignored and the old items stay. The list reference itself is stored, so
         * later changes to it appear only after a notify; with refresh false, the caller must
         * notify the adapter itself.
         */
        public void updateItems(ArrayList<JSONObject> items, boolean refresh) {
            if (items != null) {
                this.items = items;
                if (refresh) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        public int bottomOffset;

        public BottomSpacingDecoration(int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = bottomOffset;
        }
    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with spanCount 2, spacing 10 and includeEdge false, which is what setup
            // passes: position 3 is column 1, so left = 1*10/2 = 5 and right = 10 - 2*10/2 = 0,
            // while column 0 gets left 0 and right 5. That gives a 10 gap between columns, none at
            // the outer edges, and top = 10 only for rows after the first.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                // With edges included, column 0 of 2 gets left 10 and right 5 and column 1 gets
                // left 5 and right 10; the first row also gets top spacing and every row gets
                // bottom spacing.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    public interface ViewCreator {
        AbstractItemView createView(ItemListView listView, ViewGroup parent, int viewType);
    }

    /**
     * Null is ignored, so a listener once set cannot be cleared here; setOnItemCreateListener does
     * the same.
     */
    public void setOnItemClickListener(ItemClickListener l) {
        if (l != null) {
            itemClickListener = l;
        }
    }

    public void setOnItemCreateListener(ViewCreator c) {
        if (c != null) {
            viewCreator = c;
        }
    }

    public interface ItemClickListener {
        void onItemClick(ItemListView list, View view);
    }

    public static ItemClickListener getItemClickListener(ItemListView itemListView) {
        return itemListView.itemClickListener;
    }

    public static ViewCreator getViewCreator(ItemListView itemListView) {
        return itemListView.viewCreator;
    }

    public static View.OnClickListener getRowClickListener(ItemListView itemListView) {
        return itemListView.rowClickListener;
    }
}
