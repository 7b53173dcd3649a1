/*
 * Lists files as single-column rows, with a right-hand letter index for jumping through the list.
 * One RelativeLayout stacks four children: the full-size RecyclerView, a centered 80dp oval hint
 * that shows the touched letter, a centered text used for both the empty and the loading message,
 * and a 20dp side bar pinned to the right edge and hidden at first. Touching a letter shows the
 * hint and scrolls to the first matching file, and releasing hides the hint. getScrollIndex and
 * getScrollOffset let a caller save the position and later restore it with
 * scrollToPositionWithOffset.
 */
package app.ui;

import app.netcache.asset.ScreenUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.files.R;
import app.ui.list.LetterIndexView;

import ext.ui.scroll.effect.helper.ScrollEffectHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserView extends RelativeLayout {

    public RecyclerView recyclerView;

    public FileBrowserAdapter adapter;

    public OnClickListener clickListener;

    public LetterIndexView sideBar;

    public TextView hintView;

    public TextView emptyView;

    public final void hideHintView() {
        hintView.setVisibility(View.GONE);
    }

    /**
     * The cast holds because initViews installs a LinearLayoutManager. It fails if the layout
     * manager is ever replaced with another type.
     */
    public void scrollToPositionWithOffset(int position, int offset){
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    public FileBrowserView(Context context, OnClickListener listener) {
        super(context);

        this.clickListener = listener;
        initViews(context);
    }

    public final void initViews(Context context) {
        setBackgroundColor(Color.WHITE);

        recyclerView = new RecyclerView(context);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        adapter = new FileBrowserAdapter(context);
        recyclerView.setAdapter(adapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 提示
        hintView = new TextView(context);

        // The oval is drawn inside the 80dp square set below, so the hint shows as a gray circle.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(0xFF969696);
        hintView.setBackground(drawable);

        hintView.setTextColor(Color.WHITE);
        hintView.setTypeface(Typeface.DEFAULT_BOLD);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        hintView.setVisibility(GONE);
        hintView.setGravity(Gravity.CENTER);

        int size = ScreenUtils.dp2px(80);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(hintView, lp);

        //显示空提示
        emptyView = new TextView(context);//创建显示为空的TextView
        emptyView.setTextColor(context.getResources().getColor(R.color.araapp_framework_secondary_text));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);//字体大小
        emptyView.setVisibility(View.GONE);//隐藏
        emptyView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(emptyView, layoutParams);

        // 侧边
        sideBar = new LetterIndexView(context);
        int w = ScreenUtils.dp2px(20);
        lp = new LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        addView(sideBar, lp);

        // The side bar starts hidden, so the letter index appears only after a caller passes true
        // to setSideBarVisible.
        setSideBarVisible(false);

        ScrollEffectHelper.setUp(recyclerView, 0);

        // The selection callback reads adapter.getFiles() each time it runs, so it always searches
        // the list last passed to setFiles.
        sideBar.setOnLetterUpdateListener(new LetterIndexView.LetterUpdateListener() {
            @Override
            public void onTouchReleased() {
                hideHintView();
            }

            @Override
            public void onLetterSelected(String letter) {
                setHintText(letter);
                // Both symbols jump straight to position 0 without searching names.
                if ("↑".equalsIgnoreCase(letter) || "☆".equalsIgnoreCase(letter)) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                } else {
                    List<File> list = adapter.getFiles();
                    // The first name starting with the letter, ignoring case, wins. With no match
                    // the list stays put, but the hint still shows.
                    for (int i = 0; i < list.size(); i++) {
                        // Compares only the first letter.length() characters of the name. A name
                        // shorter than the letter never matches. For example, "B" matches
                        // "books.txt".
                        if (list.get(i).getName().regionMatches(true, 0, letter, 0, letter.length())) {
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                }
            }

        });
    }

    /**
     * Sets visibility as well as text, so each new letter touch makes the hint visible again after
     * hideHintView.
     */
    public final void setHintText(String str) {
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(str);
    }

    /**
     * Passes the caller's own list to the adapter and rebinds every row. A null list is ignored.
     */
    public void setFiles(ArrayList<File> files) {
        adapter.setFiles(files, true);
    }

    /**
     * Shares emptyView with showLoading, so whichever was called last decides the text. Passing
     * false to either one shows the list again.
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


    public void setSideBarVisible(boolean visible) {
        if (sideBar != null) {
            sideBar.setVisibility(visible ? VISIBLE : GONE);
            sideBar.invalidate();
        }
    }

    public int getScrollIndex(){
        // Returns RecyclerView.NO_POSITION (-1) when there are no rows.
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getScrollOffset(){
        // Child 0 is the topmost laid-out row, and its top is negative when that row is partly
        // scrolled off. If it is scrolled up by 20px this returns -20, and passing -20 with
        // getScrollIndex() to scrollToPositionWithOffset puts it back. With no children it returns
        // 0.
        View topView = recyclerView.getChildAt(0);
        if (topView != null) {
            return topView.getTop();
        }
        return 0;
    }

    public static class FileBrowserViewHolder extends RecyclerView.ViewHolder {

        public FileBrowserViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FileBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;

        public ArrayList<File> files;

        public FileBrowserAdapter(Context context) {
            this.context = context;
            files = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            String log = "onCreateViewHolder viewType:" + viewType;
            LinearLayout itemView = new FileItemView(context);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (clickListener != null) {
                itemView.setOnClickListener(clickListener);
            }
            return new FileBrowserViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder.itemView, position);
        }

        public final void bindItem(View itemView, int position) {
            // The cast holds because onCreateViewHolder creates only FileItemView rows.
            File item = files.get(position);
            ((FileItemView) itemView).setAppItem(item);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * A null list is ignored. The stored list is the caller's own, and getFiles returns that
         * same object, so the letter search sees exactly what the rows show.
         */
        public void setFiles(ArrayList<File> files, boolean forceUpdate) {
            if (files != null) {
                this.files = files;
                if (forceUpdate) {
                    notifyDataSetChanged();
                }
            }
        }

        public ArrayList<File> getFiles() {
            return files;
        }
    }

}
