/*
 * Base feed card: a FrameLayout that keeps its style and the last bound panel, and gives the
 * CardItem lifecycle hooks empty bodies. The styled constructor calls setStyle before the style
 * field is assigned, so subclasses must style from the parameter there. It then gives the view an
 * id from the hash of o_id. findViewByKey uses the same rule, so a child can be found by its key.
 */
package app.feed.item;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewItem;

public abstract class BaseView extends FrameLayout implements CardItem {

	public final ViewItem style;
	public Panel data;

	/**
	 * Gets a fresh empty ViewItem, with no setStyle call and no id.
	 */
	public BaseView(Context context) {
		super(context);
		this.style = new ViewItem();
	}

	public BaseView(Context context, ViewItem style) {
		super(context);
		setStyle(style);
		this.style = style;
		if (style.o_id != null) {
			setId(Math.abs(style.o_id.hashCode()));
		}
	}

	public void setStyle(ViewItem style) {
		/* do nothing, setStyle must from inherited class. */
	}

	@Override
	public void onCreate() {
		/* do nothing, make a empty method. */
	}

	@Override
	public void bind(Panel item, int index, JSONObject options) {
		String msg = this.getClass().getSimpleName();
		// Only records the panel; getData returns it and subclasses read it when clicked.
		data = item;
	}

	/* called when add a child. */
	@Override
	public void addView(View child, int index) {
		// Before API 24, a child with margin params that are not FrameLayout params is re-added
		// with FrameLayout params built from them, so its margins are kept. Other children, and
		// all children on newer releases, pass through unchanged.
		if (Build.VERSION.SDK_INT < 24) {
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof FrameLayout.LayoutParams) {
				super.addView(child, index);
			} else if (lp instanceof ViewGroup.MarginLayoutParams) {
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
				super.addView(child, index, flp);
			} else {
				super.addView(child, index);
			}
		} else {
			super.addView(child, index);
		}
	}

    public CardItem findComponent(String id) {
        View view = findViewByKey(id);
        // Gives null when no view carries that key or the view found is not a CardItem.
        return (view instanceof CardItem) ? (CardItem) view : null;
    }

    /* child ids are the absolute hash of their key. */
    public <T extends View> T findViewByKey(String key) {
        // A null or empty key gives null. Otherwise it mirrors the constructor's hash-and-abs id,
        // so a key equal to a child's o_id finds that child. The cast is unchecked, so a wrong T
        // fails at the caller.
        return ((key != null && key.length() != 0) ? ((T) findViewById(Math.abs(key.hashCode()))) : null);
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

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getWidth();
		int h = getHeight();
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

}
