/*
 * Base card view that adds the CardItem contract to a nested-scroll container. bind keeps the
 * bound Panel for getData, and every lifecycle hook is an empty default.
 */
package app.feed.item;

import android.content.Context;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.scroll.NestedScrollParent;

public abstract class AbstractCard extends NestedScrollParent implements CardItem {

    public Panel data;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AbstractCard(Context context, ViewItem style) {
        // The style argument is accepted but unused here; only the context reaches the superclass.
        super(context);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void bind(Panel item, int position, JSONObject row) {
        data = item;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public Panel getData() {
        return data;
    }

    @Override
    public void onResume() {
    }

}
