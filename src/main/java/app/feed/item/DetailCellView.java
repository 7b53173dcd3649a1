/*
 * Inflates the dynamic-detail layout into this view and shows one Panel in it: the poster's title,
 * avatar and sex icon, the content text, an image grid, a relative creation time and a topic line.
 * bind keeps the first panel it receives as the view's own. On later calls it only copies in the
 * new title, so the other shown fields keep coming from that first panel. For a WeiboTextView
 * content view, resolveBaseUri finds and caches a base uri from the style or from the enclosing
 * section's page data before the text is set. Taps on the image grid open the tapped panel's
 * detail.
 */
package app.feed.item;

import app.cell.helper.PageView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.page.widget.FriendsCircleImageLayout;
import com.raltarel.page.widget.WeiboTextView;

import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.image.ImageLoader;
import app.res2.IconRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.common.TimeUtils;

public class DetailCellView extends BaseView {

    public ImageView coverView;
    public TextView titleView;
    public TextView contentView;
    public TextView timeView;
    public ImageView sexView;
    public TextView topicView;

    public FriendsCircleImageLayout imagesLayout;

    public String baseUri;

    public DetailCellView(Context context) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(LayoutIds.cell_dynamic_detail, this, true);

        coverView = (ImageView) view.findViewById(ResourceIds.from_cover);
        titleView = (TextView) view.findViewById(ResourceIds.from_title);
        contentView = (TextView) view.findViewById(ResourceIds.title);
        imagesLayout = (FriendsCircleImageLayout) view.findViewById(ResourceIds.items);
        sexView = (ImageView) view.findViewById(ResourceIds.ivSex);
        topicView = (TextView) view.findViewById(ResourceIds.tvTopic);
        timeView = (TextView) view.findViewById(ResourceIds.create_time);

        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        imagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view carries its item in tag_1 and an Integer position in tag_2.
                // Only Panel items open a detail view.
                FeedItem item = (FeedItem) view.getTag(ResourceIds.tag_1);
                int index = ((Integer) view.getTag(ResourceIds.tag_2)).intValue();
                if (item instanceof Panel) {
                    CellHelper.openItemDetail((Panel) item, view);
                    return;
                }
            }
        });
    }

    @Override
    public void bind(Panel data, int index, JSONObject pageInfo) {
        if (this.data == null) {
            this.data = data;
            // The first panel becomes this view's data, and its url is cleared on that same
            // object, which the caller also holds.
            this.data.url = null;
        } else {
            // Binding the same panel again returns at once without refreshing anything.
            if (data == this.data) {
                return;
            }
            this.data.title = data.title;
        }
        int sex = 0;
        String topicName = null;
        if (this.data.extras != null) {
            sex = this.data.extras.optInt("sex", 0);
        }
        if (this.data.extras != null) {
            topicName = this.data.extras.optString("topicName", null);
        }
        if (this.data.getFromTitle() != null) {
            titleView.setText(this.data.getFromTitle());
            if (!TextUtils.isEmpty(this.data.getFromCover())) {
                ImageLoader.getInstance().displayUrl(this.data.getFromCover(), coverView);
            }
            // Only sex 1 picks the men icon; 0, a missing key or any other value shows the women
            // icon. None of this runs when there is no from-title.
            if (sex == 1) {
                sexView.setImageResource(IconRes.icon_men);
            } else {
                sexView.setImageResource(IconRes.icon_women);
            }
        }
        if (contentView != null) {
            if (contentView instanceof WeiboTextView) {
                // The base uri is handed to the text view before the text goes in as SPANNABLE.
                resolveBaseUri();
                WeiboTextView wtv = (WeiboTextView) contentView;
                wtv.setHtmlBaseUri(baseUri);
                contentView.setText(data.title, TextView.BufferType.SPANNABLE);
            } else {
                contentView.setText(data.title);
            }
        }
        if (this.data.items != null) {
            imagesLayout.setData(this.data.items);
        }
        // The time is set only for a positive create_time; otherwise the text from an earlier bind
        // stays.
        if (this.data.create_time > 0) {
            timeView.setText(TimeUtils.formatRelativeTime(this.data.getCreateTime()));
        }
        if (!TextUtils.isEmpty(topicName)) {
            topicView.setText("# " + topicName);
        } else {
            topicView.setText("");
        }
    }

    public final void resolveBaseUri() {
        // Once found, the base uri is cached for the life of the view. A null result is looked up
        // again on the next call.
        if (null == baseUri) {
            // extract base uri from style
            baseUri = style.getStringValue("baseUri", null);
            // still null, try to use section url
            if (null == baseUri) {
                PageView section = CellHelper.findSection(this);
                if (section != null && section.getPageContext() != null) {
                    FeedItem item = section.getPageContext().data;
                    if (null != item) {
                        baseUri = item.url;
                    }
                }
            }
        }
    }
}
