/*
 * Text input card whose autocomplete dropdown draws on bookmarks, history and a loaded "hot" list,
 * chosen by a bitmask parsed from the style's "auto" string. The constructor styles the field and,
 * when "auto" is set, installs a SuggestAdapter. The adapter's filter gathers matches off the UI
 * thread and swaps in its list when results are published. Picking a suggestion passes the row
 * view to the listener from setAutoItemClickListener, and bind shows the panel's title as text.
 */
package app.feed.item;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import app.bridge.system.PageTask;
import app.browser.bookmark.BookmarkUtils;
import app.browser.bookmark.HistoryDatabase;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

public class SuggestInput extends AutoCompleteTextView implements CardItem {
    /**
     * Turns a "|"-separated list into bits: bookmark 1, history 2, hot 4. Unknown names are
     * ignored and repeats change nothing; "bookmark|hot" gives 1 | 4 = 5, and null or empty input
     * gives 0.
     */
    public static int parseSources(String str) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        // The pattern is a character class because a bare "|" regex would match the empty string
        // and split between every character.
        String[] split = str.split("[|]");
        int length = split.length;
        int i2 = 0;
        for (int i3 = 0; i3 < length; i3++) {
            String str2 = split[i3];
            if ("bookmark".equals(str2)) {
                i2 |= 1;
            } else if ("history".equals(str2)) {
                i2 |= 2;
            } else if ("hot".equals(str2)) {
                i2 |= 4;
            }
        }
        return i2;
    }

    public ViewItem config;
    public Panel currentItem;
    /**
     * Receives the tapped suggestion row; while it is null, choosing a suggestion only updates the
     * text.
     */
    public OnClickListener itemClickListener;

    public class SuggestAdapter extends BaseAdapter implements Filterable {
        /**
         * Replaced as a whole by publishResults; getView and getItem index into whichever list is
         * current.
         */
        private ArrayList<FeedItem> items = new ArrayList();

        private int sources;

        public SuggestAdapter(int i2) {
            this.sources = 0;
            this.sources = i2;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.items.size();
        }

        @Override // android.widget.Filterable
        public Filter getFilter() {
            // Each call builds a new Filter, and that filter reads the adapter's sources mask at
            // filtering time.
            return new Filter() {
                @Override // android.widget.Filter
                public CharSequence convertResultToString(Object obj) {
                    if (obj instanceof FeedItem) {
                        FeedItem feedItem = (FeedItem) obj;
                        String str = feedItem.url;
                        // A chosen suggestion goes into the field as its url, or as its title when
                        // the url is null.
                        return str != null ? str : feedItem.title;
                    }
                    return super.convertResultToString(obj);
                }

                @Override // android.widget.Filter
                public Filter.FilterResults performFiltering(CharSequence charSequence) {
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    ArrayList arrayList = new ArrayList();
                    if (charSequence != null) {
                        if ((SuggestAdapter.this.sources & 1) != 0) {
                            ArrayList<Panel> searchBookmarks = BookmarkUtils.searchBookmarks(charSequence + "");
                            if (searchBookmarks != null) {
                                arrayList.addAll(searchBookmarks);
                            }
                        }
                        if ((SuggestAdapter.this.sources & 2) != 0) {
                            ArrayList<Panel> searchHistory = HistoryDatabase.searchHistory(charSequence + "");
                            if (searchHistory != null) {
                                arrayList.addAll(searchHistory);
                            }
                        }
                        if ((SuggestAdapter.this.sources & 4) != 0) {
                            // The query is URI-encoded into the suggest path and the page is
                            // loaded synchronously; only the Panel entries of the result are kept.
                            PageController pageController = new PageController("https://search.example/suggest/" + Uri.encode(charSequence.toString()), null);
                            FeedItem load = new PageTask(pageController, false).load();
                            if (load != null && load.items != null) {
                                for (FeedItem feedItem : load.items) {
                                    if (feedItem instanceof Panel) {
                                        arrayList.add((Panel) feedItem);
                                    }
                                }
                            }
                        }
                    }
                    filterResults.values = arrayList;
                    filterResults.count = arrayList.size();
                    return filterResults;
                }

                @Override // android.widget.Filter
                public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    // Runs on the UI thread; a value that is not a list leaves the previous
                    // suggestions shown.
                    if (filterResults == null) {
                        return;
                    }
                    Object obj = filterResults.values;
                    if (obj instanceof ArrayList) {
                        SuggestAdapter.this.items = (ArrayList) obj;
                        SuggestAdapter.this.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override // android.widget.Adapter
        public Object getItem(int i2) {
            return this.items.get(i2);
        }

        @Override // android.widget.Adapter
        public long getItemId(int i2) {
            return i2;
        }

        @Override // android.widget.Adapter
        public View getView(int i2, View view, ViewGroup viewGroup) {
            ListItemView listItemView;
            if (view == null) {
                // New rows get a compact fixed style: no minimum height or divider, padding 10, a
                // 24 by 24 cover with radius 12, and text size 14.
                ViewItem viewItem = new ViewItem();
                viewItem.putNestedExtra(null, "minHeight", 0);
                viewItem.putNestedExtra(null, "divider", false);
                viewItem.putNestedExtra(null, "padding", 10);
                viewItem.putNestedExtra("cover", "width", 24);
                viewItem.putNestedExtra("cover", "height", 24);
                viewItem.putNestedExtra("cover", "radius", 12);
                viewItem.putNestedExtra("cover", "tint", -13421773);
                viewItem.putNestedExtra("cover", "placeholder", (Object) "first");
                viewItem.putNestedExtra("title", "textSize", 14);
                listItemView = new ListItemView(viewGroup.getContext(), viewItem);
                // Row clicks are turned off so the row doesn't consume taps and the dropdown's
                // item click handling receives them.
                listItemView.setOnClickListener(null);
                listItemView.setClickable(false);
            } else {
                listItemView = (ListItemView) view;
            }
            // The cast to Panel holds because performFiltering adds only Panel lists and Panel
            // items.
            listItemView.bind((Panel) this.items.get(i2), i2, null);
            return listItemView;
        }

        public void setSources(int i2) {
            this.sources = i2;
        }
    }

    public SuggestInput(Context context, ViewItem viewItem) {
        super(context);
        if (viewItem == null) {
            viewItem = new ViewItem();
        }
        this.config = viewItem;
        ViewItem viewItem2 = this.config;
        if (viewItem2 != null) {
            String str = viewItem2.o_id;
            if (str != null) {
                // The view id comes from the hash of the config's o_id, so the same o_id gives the
                // same id.
                setId(Math.abs(str.hashCode()));
            }
        }
        setStyle(this.config);
        String stringValue = viewItem.getStringValue("auto", null);
        if (stringValue != null) {
            // The adapter is installed only when the style names suggestion sources under "auto".
            initAdapter(stringValue);
        }
    }

    @Override // app.cell.helper.CardItem
    public void bind(Panel panel, int i2, JSONObject jSONObject) {
        this.currentItem = panel;
        setText(this.currentItem.getTitle());
        // An opening click listener is added only when the panel has a url and the field has no
        // listener yet, so rebinding never stacks or replaces one.
        if (!TextUtils.isEmpty(this.currentItem.url) && !hasOnClickListeners()) {
            setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    CellHelper.openCellItem(view);
                }
            });
        }
    }

    @Override // app.cell.helper.CardItem
    public Panel getData() {
        return this.currentItem;
    }

    @Override // app.cell.helper.CardItem
    public void onViewCreated() {
    }

    public void initAdapter(String str) {
        int parseSources = parseSources(str);
        // Threshold 1 starts filtering from the first typed character.
        setThreshold(1);
        setAdapter(new SuggestAdapter(parseSources));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i2, long j2) {
                // The tapped row view, not the adapter item, is passed on; nothing happens when no
                // listener is set.
                if (SuggestInput.this.itemClickListener != null) {
                    SuggestInput.this.itemClickListener.onClick(view);
                }
            }
        });
    }

    @Override // app.cell.helper.CardItem
    public void onCreate() {
    }

    @Override // app.cell.helper.CardItem
    public void onResume() {
    }

    @Override // app.cell.helper.CardItem
    public void onPause() {
    }

    public void setAutoItemClickListener(OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    public void setSources(String str) {
        int parseSources = parseSources(str);
        // Only an installed SuggestAdapter is updated, and the new mask takes effect on the next
        // filtering pass; without an adapter the call does nothing.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SuggestAdapter) {
            ((SuggestAdapter) adapter).setSources(parseSources);
        }
    }

    public void setStyle(ViewItem viewItem) {
        // A base text colour and a size of 14 in unit 1 (dip) are set first, so the style applied
        // next can override them.
        setTextColor(-16777216);
        setTextSize(1, 14.0f);
        ViewAttrs.applyViewStyle(this, viewItem);
        ViewAttrs.applyTextView(this, viewItem, false);
        ViewAttrs.applyTextView(this, viewItem);
    }

    @Override // app.cell.helper.CardItem
    public void onDestroy() {
    }
}
