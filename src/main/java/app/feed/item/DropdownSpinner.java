/*
 * Shows a Panel's items in a spinner whose closed view and dropdown rows use one inflated layout,
 * and records the content string of the selected item. bind installs an OptionAdapter over the
 * panel's item list, setInitValue then preselects by content, and the selection listener stores
 * the chosen content in value for getValue. The dropdownOpen flag is shared by the adapter and the
 * listener: it is raised when a dropdown row is built, and after that selections highlight the
 * chosen row and mark the spinner selected.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.feed.FeedItem;
import app.feed.Panel;
import app.cell.helper.CardItem;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.res2.LayoutIds;

import java.util.ArrayList;

import org.json.JSONObject;

public class DropdownSpinner extends Spinner implements CardItem {

    public final ViewItem style;
    public Panel data;
    public String value;
    public boolean dropdownOpen;
    public int normalColor;
    public int activeColor;

    public DropdownSpinner(Context context, ViewItem style) {
        super(context);

        this.style = style;

        // The id comes from the hash of o_id, so spinners built from the same o_id get the same
        // id; without an o_id the id is left unchanged.
        if (style.o_id != null) {
            setId(Math.abs(style.o_id.hashCode()));
        }
        setStyle(style);
        // The offset is given in dp and converted to pixels; 0 leaves the spinner's offset
        // untouched.
        int verticalOffset = style.getIntOrDefault("verticalOffset", 0);
        if (verticalOffset != 0) {
            setDropDownVerticalOffset(ScreenUtils.dp2px(verticalOffset));
        }
        this.normalColor = style.getInt("normal-color", Color.BLACK);
        this.activeColor = style.getInt("active-color", Color.BLACK);
        setOnItemSelectedListener(itemSelectedListener);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void bind(Panel item, int position, JSONObject params) {
        this.data = item;
        // Without items, any earlier adapter stays in place.
        if (item.items != null) {
            setAdapter(new OptionAdapter(getContext(), item.items));
        }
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

    public String getValue() {
        return value;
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
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        getWidth();
        getHeight();

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Must run after bind, since it scans data.items; null or empty content, or no bound data,
     * changes nothing. Positions count from 0 in list order, matching the adapter built from the
     * same list, and the first match wins, e.g. contents [a, b, b] with "b" selects position 1.
     */
    public void setInitValue(String content) {
        if (content == null || content.length() == 0) {
            return;
        }
        if (data != null && data.items != null) {
            int position = 0;
            for (FeedItem item : data.items) {
                if (content.equals(item.content)) {
                    setSelection(position);
                    break;
                }
                position++;
            }
        }
    }

    public void setStyle(ViewItem style) {
        ViewAttrs.applyViewStyle(this, style);
    }

    public class OptionAdapter extends ArrayAdapter<FeedItem> {

        public OptionAdapter(Context context, ArrayList<FeedItem> items) {
            // Resource id 0 is passed because getItemView inflates its own layout.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, false);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            dropdownOpen = true;
            return getItemView(position, convertView, parent, true);
        }

        public final View getItemView(int position, View convertView, ViewGroup parent, boolean dropdown) {
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(getContext()).inflate(LayoutIds.appara_spinner_dropdown_item, parent, false);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            ImageView imageView = convertView.findViewById(android.R.id.icon1);
            FeedItem item = getItem(position);
            if (item != null) {
                if (textView != null) {
                    // Only an open dropdown row at the selected position gets activeColor; with
                    // position 2 selected, row 2 of the open list is active while the other rows
                    // and the closed view use normalColor.
                    textView.setTextColor(dropdownOpen && dropdown && position == getSelectedItemPosition() ?
                            activeColor : normalColor);
                    textView.setText(item.getTitle());
                }
                if (imageView != null) {
                    // INVISIBLE hides the icon in dropdown rows but keeps its space, so their text
                    // lines up with the closed view, where the icon shows.
                    if (dropdown) {
                        imageView.setVisibility(INVISIBLE);
                    } else {
                        imageView.setVisibility(VISIBLE);
                    }
                }
            }
            return convertView;
        }

    }

    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            FeedItem item = data.getItem(position);
            if (item != null) {
                value = item.content;
            }
            ImageView imageView = view.findViewById(android.R.id.icon1);
            if (imageView != null) {
                Drawable drawable = getResources().getDrawable(DrawableRes.icon_trangle_normal, getContext().getTheme());
                drawable.setTint(0xFFB6B8BF);
                imageView.setImageDrawable(drawable);
            }
            // A selection made while dropdownOpen is still false, such as one from setInitValue
            // before the list is first opened, leaves the spinner itself unselected.
            if (dropdownOpen) {
                DropdownSpinner.this.setSelected(true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

}
