package com.zhpan.bannerview.holder;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the banner library's page holder (not served for the support library): makes a
 * page view and binds one entry to it.
 */
public interface ViewHolder<T> {

    View createView(ViewGroup parent, int viewType);

    void onBind(View itemView, T data, int position, int size);

    int getLayoutId();
}
