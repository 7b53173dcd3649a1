/*
 * A feed card that inflates the dynamic layout and, on bind, fills it from a Panel: avatar, user
 * name, content, image grid, topic, comment and like texts and a sex icon. The content is capped
 * at four lines. A LineCountListener attached on each bind shows the separate all-content view
 * only when the text runs past four lines. Taps on the avatar or user name go through onClick to
 * click, which opens the panel's from-url; click also accepts a target of the form @{...}, which
 * evalExpression evaluates against the panel. Taps on the image grid open the tapped panel's
 * detail.
 */
package app.feed.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.page.widget.FriendsCircleImageLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.image.ImageLoader;
import app.res2.DrawableRes;
import app.res2.IconRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import d.k.a.b.ExpressionEvaluator;
import app.expr.engine.value.Script;

public class DynamicCellView extends BaseView implements View.OnClickListener {

    public ImageView sexView;
    public ImageView avatarView;
    public TextView userNameView;
    public TextView contentView;
    public TextView allContentView;
    public TextView topicView;
    public TextView likeView;
    public TextView commentView;

    public FriendsCircleImageLayout imagesLayout;


    public DynamicCellView(Context context) {
        super(context);
        setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(LayoutIds.cell_dynamic, this, true);

        avatarView = (ImageView) view.findViewById(ResourceIds.ivHeader);
        userNameView = (TextView) view.findViewById(ResourceIds.tvUserName);
        contentView = (TextView) view.findViewById(ResourceIds.tvContent);
        contentView.setMaxLines(4);
        allContentView = (TextView) view.findViewById(ResourceIds.tvAllContent);
        imagesLayout = (FriendsCircleImageLayout) view.findViewById(ResourceIds.items);
        likeView = (TextView) view.findViewById(ResourceIds.tvLike);
        commentView = (TextView) view.findViewById(ResourceIds.tvComment);

        sexView = (ImageView) view.findViewById(ResourceIds.ivSex);
        topicView = (TextView) view.findViewById(ResourceIds.tvTopic);

        // The clicked grid view must carry its item in tag_1 and an Integer position in tag_2.
        // Only Panel items open a detail view.
        imagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedItem item = (FeedItem) view.getTag(ResourceIds.tag_1);
                int index = ((Integer) view.getTag(ResourceIds.tag_2)).intValue();
                if (item instanceof Panel) {
                    CellHelper.openItemDetail((Panel) item, view);
                    return;
                }
            }
        });
        // A listener is attached only where none is set yet, so an existing one is kept. Both
        // views share this class's onClick.
        if (avatarView != null && !avatarView.hasOnClickListeners()) {
            avatarView.setOnClickListener(this);
        }
        if (userNameView != null && !userNameView.hasOnClickListeners()) {
            userNameView.setOnClickListener(this);
        }
    }

    @Override
    public void bind(Panel data, int index, JSONObject pageInfo) {
        super.bind(data, index, pageInfo);
        int sex = 0;
        String topicName = null;
        if (data.extras != null) {
            sex = data.extras.optInt("sex", 0);
        }
        if (data.extras != null) {
            topicName = data.extras.optString("topicName", null);
        }
        if (!TextUtils.isEmpty(this.data.getFromCover())) {
            ImageLoader.getInstance().displayUrl(this.data.getFromCover(), avatarView);
        }
        userNameView.setText(this.data.getFromTitle());
        // The listener goes on before setText, so it runs at the next pre-draw, once the new text
        // has been laid out and its line count is known.
        contentView.getViewTreeObserver().addOnPreDrawListener(new LineCountListener(contentView, allContentView));
        contentView.setText(data.getTitle());
        imagesLayout.setData(this.data.items);
        // An empty or missing topic clears the line, so the topic from an earlier bind does not
        // stay.
        if (!TextUtils.isEmpty(topicName)) {
            topicView.setText("# " + topicName);
        } else {
            topicView.setText("");
        }
        commentView.setText(this.data.getExtraStringOrNull("comments"));
        likeView.setText(this.data.getExtraStringOrNull("likes"));
        // Only sex 1 picks the men icon; any other value, including a missing key read as 0, shows
        // the women icon.
        if (sex == 1) {
            sexView.setImageResource(IconRes.icon_men);
        } else {
            sexView.setImageResource(IconRes.icon_women);
        }
    }

    /**
     * Shows the "more" view only when the content needs more than four lines.
     */
    public final class LineCountListener implements ViewTreeObserver.OnPreDrawListener {

        public final TextView contentView;
        public final TextView moreView;

        public LineCountListener(TextView contentView, TextView moreView) {
            this.contentView = contentView;
            this.moreView = moreView;
        }

        @Override
        public boolean onPreDraw() {
            // The listener removes itself on its first call, so each bind measures once. Returning
            // true lets that frame draw.
            contentView.getViewTreeObserver().removeOnPreDrawListener(this);
            boolean showMore = contentView.getLineCount() > 4;
            moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
            return true;
        }
    }

    /**
     * The expression sees the panel as item and null as a literal. Any failure to compile or
     * evaluate yields null.
     */
    public static Object evalExpression(Panel item, String expression) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("item", item);
        values.put("null", null);
        try {
            Script script = ExpressionEvaluator.compile(expression, values);
            String msg = "object:" + script.getValue();
            return script.getValue();
        } catch (Exception e) {
            return null;
        }
    }

    public void click(View view, String target) {
        if (target == null || target.length() == 0) {
            return;
        }
        if (target.startsWith("@{")) {
            // The leading @{ and the last character are cut off, so @{item.url} becomes item.url.
            Object obj = evalExpression(data, target.substring(2, target.length() - 1));
            if (obj == null) {
                return;
            }
            // A String result is opened as a scheme. A result of any other type falls through, and
            // the raw target text is opened instead.
            if (obj instanceof String) {
                CellHelper.openScheme(getContext(), (String) obj, (JSONObject) null);
                return;
            }
        }
        CellHelper.openScheme(getContext(), target, (JSONObject) null);
    }

    @Override
    public void onClick(View view) {
        // Only the avatar and the user name map to a url; any other view passes null, which click
        // ignores.
        String url = (view == avatarView || view == userNameView) ? data.getFromUrl() : null;
        click(view, url);
    }

    @Override
    public void onCreate() {

    }
}
