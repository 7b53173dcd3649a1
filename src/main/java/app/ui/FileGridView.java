/*
 * Shows files as a vertical grid of four columns, each cell an ImageThumbView that loads the file
 * as an image. The RecyclerView fills the view, with a centered text on top that serves as both
 * the empty and the loading message; showEmpty and showLoading swap it with the grid. setFiles
 * gives the adapter the caller's list and rebinds every cell. getList and the scroll getters let a
 * caller read back the list and the scroll position.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.files.R;

import ext.ui.scroll.effect.helper.ScrollEffectHelper;

import java.io.File;
import java.util.ArrayList;

public class FileGridView extends RelativeLayout {

    public RecyclerView recyclerView;

    public FileGridAdapter adapter;

    public TextView emptyView;

    public OnClickListener clickListener;

    public FileGridView(Context context, OnClickListener listener) {
        super(context);

        this.clickListener = listener;
        initViews(context);
    }

    public final void initViews(Context context) {
        setBackgroundColor(Color.WHITE);

        recyclerView = new RecyclerView(context);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));

        adapter = new FileGridAdapter(context);
        recyclerView.setAdapter(adapter);

        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //显示空提示
        emptyView = new TextView(context);//创建显示为空的TextView
        emptyView.setTextColor(context.getResources().getColor(R.color.araapp_framework_secondary_text));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);//字体大小
        emptyView.setVisibility(View.GONE);//隐藏
        emptyView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(emptyView, layoutParams);

        ScrollEffectHelper.setUp(recyclerView, 0);
    }

    public void setFiles(ArrayList<File> files) {
        adapter.setFiles(files, true);
    }

    /**
     * Sets the text on every call because showLoading reuses the same view with different text.
     */
    public void showEmpty(boolean visible){
        if (visible) {
            emptyView.setText("文件列表为空");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading(final boolean visible){
        if (visible) {
            emptyView.setText("加载中...");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the adapter's live list, the same object last given to setFiles, not a copy.
     */
    public ArrayList<File> getList(){
        return adapter.files;
    }

    public int getScrollIndex(){
        // The cast works because GridLayoutManager is a subclass of LinearLayoutManager. It gives
        // the first visible cell's position, or -1 when there are none.
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getScrollOffset(){
        // Returns the top of the first laid-out cell, which is negative when it is partly scrolled
        // off, or 0 with no cells. Paired with getScrollIndex, it describes the scroll position.
        View topView = recyclerView.getChildAt(0);
        if (topView != null) {
            return topView.getTop();
        }
        return 0;
    }

    public static class FileGridViewHolder extends RecyclerView.ViewHolder {

        public FileGridViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FileGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;

        public ArrayList<File> files;

        public FileGridAdapter(Context context) {
            this.context = context;
            files = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            String log = "onCreateViewHolder viewType:" + viewType;
            // Typed as FrameLayout because ImageThumbView extends it. bindItem casts back to
            // ImageThumbView.
            FrameLayout itemView = new ImageThumbView(context);
            if (itemView.getLayoutParams() == null) {
                // Cells fill their column width, and the height follows the thumbnail.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // All cells share one listener, which can get the clicked file from
            // ImageThumbView.getItem.
            if (clickListener != null) {
                itemView.setOnClickListener(clickListener);
            }
            return new FileGridViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder.itemView, position);
        }

        public final void bindItem(View itemView, int position) {
            File item = files.get(position);
            ((ImageThumbView) itemView).setAppItem(item);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id follows the slot, not the file.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public void setFiles(ArrayList<File> files, boolean forceUpdate) {
            // A null list keeps the current one. Otherwise the caller's list is stored without
            // copying.
            if (files != null) {
                this.files = files;
                if (forceUpdate) {
                    notifyDataSetChanged();
                }
            }
        }
    }
}
