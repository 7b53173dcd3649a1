package com.zhpan.bannerview.holder;

/**
 * Stand-in for the banner library's holder factory (not served for the support library).
 */
public interface HolderCreator<VH extends ViewHolder> {

    VH createViewHolder();
}
