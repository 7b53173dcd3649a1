/*
 * List of image items built on ItemListView. The defaults make each child an image item, and a tap
 * on any item goes to CellHelper.openCellItem.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import app.cell.helper.CellHelper;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.model.template.ViewType;

/**
 * 图片滑动列表.
 */
public class ImageRowCard extends ItemListView {

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public ImageRowCard(Context context, ViewItem style) {
        super(context, style);
        // A style that carries its own Panel is bound at once, at position 0 with no row, so the
        // card shows content without waiting for an outside bind.
        Panel data = style.getData();
        if (data != null) {
            bind(data, 0, null);
        }
    }

    @Override
    public void setStyle(ViewItem style) {
        style.putNestedExtraIfAbsent(null, "width", -1);
        style.putNestedExtraIfAbsent(null, "height", 50);
        style.putNestedExtraIfAbsent(null, "layout-gravity", "bottom");

        style.putNestedExtraIfAbsent("items", "id", ViewType.Image.getCode());
        style.putNestedExtraIfAbsent("items", "width", -1);
        style.putNestedExtraIfAbsent("items", "height", -1);
        style.putNestedExtraIfAbsent("items", "layout-weight", 1);

        // Assigned before super.setStyle, so the listener is already in place when the base class
        // applies the style.
        itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CellHelper.openCellItem(v);
            }
        };
        super.setStyle(style);
    }
}
