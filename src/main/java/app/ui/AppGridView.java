/*
 * Shows a list of AppItem entries as a vertical grid of four columns, each cell an AppItemView.
 * The outer view builds a RecyclerView with 15dp padding on a white background and installs the
 * inner adapter. setItems hands the list to that adapter and triggers a full rebind. Every cell
 * shares the one click listener passed to the constructor, so the listener has to tell cells apart
 * from the clicked view, for example through AppItemView.getItem.
 */
package app.ui;

import app.netcache.asset.ScreenUtils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.model.AppItem;

import java.util.ArrayList;

public class AppGridView extends RelativeLayout{

    public RecyclerView recyclerView;

    public AppGridAdapter adapter;

    public OnClickListener clickListener;

    public AppGridView(Context context, OnClickListener listener) {
        super(context);
        this.clickListener = listener;

        initViews(context);
    }

    public final void initViews(Context context) {
        recyclerView = new RecyclerView(context);

        int padding = ScreenUtils.dp2px(15);
        recyclerView.setPadding(padding, padding, padding, padding);

        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL,
                false));
        adapter = new AppGridAdapter(context);
        recyclerView.setAdapter(adapter);

        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setItems(ArrayList<AppItem> appItems){
        adapter.setItems(appItems, true);
    }

    public class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context ;

        public ArrayList<AppItem> apps;

        public AppGridAdapter(Context context) {
            this.context = context;
            apps = new ArrayList<AppItem>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            String log = "onCreateViewHolder viewType:" + viewType;
            LinearLayout itemView = new AppItemView(context);
            // Cells get the full column width and content height, unless AppItemView already set
            // params of its own.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (clickListener != null) {
                itemView.setOnClickListener(clickListener);
            }
            return new AppGridViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder.itemView, position);
        }

        public final void bindItem(View itemView, int position) {
            // The cast holds because onCreateViewHolder only ever creates AppItemView cells.
            AppItem item = apps.get(position);
            ((AppItemView) itemView).setAppItem(item);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so an id belongs to a slot, not to an item.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public void setItems(ArrayList<AppItem> applications, boolean forceUpdate) {
            // A null list is ignored and the current one kept. Otherwise the caller's list is
            // stored as is, not copied, so later changes to it show up on the next bind. With
            // forceUpdate false nothing is redrawn until the adapter is notified some other way.
            if (applications != null) {
                apps = applications;
                if (forceUpdate) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    public static class AppGridViewHolder extends RecyclerView.ViewHolder {

        public AppGridViewHolder(View itemView) {
            super(itemView);
        }
    }

}
