/*
 * Shows a titled block of text that starts collapsed to five lines, with a button beside the title
 * that toggles between five and fifty lines. bind fills the title, button and body from a Panel
 * and turns each http or https address in the description into a span that opens the in-app
 * browser. It also adds a one-shot pre-draw listener, which shows the toggle button only when the
 * laid-out body runs past five lines.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cell.helper.CellHelper;
import app.expression.PageController;
import app.feed.Panel;
import app.feed.item.StyledLinearView;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.ui.list.TextLabel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ExpandableText extends StyledLinearView {


    public TextView title;
    public TextView body;
    public TextView expandButton;

    public static class UrlSpan extends ClickableSpan {

        public String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            CellHelper.openPageBrowser(widget.getContext(), this.url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn white with no underline, the same color as the body text, so only
            // their click behaviour sets them apart.
            ds.setColor(Color.parseColor("#ffffff"));
            ds.setUnderlineText(false);
        }
    }

    public ExpandableText(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(final Context context) {
        setOrientation(VERTICAL);
        int padding = ScreenUtils.dp2px(10f);
        this.setPadding(padding, padding, padding, padding);

        final LinearLayout groupLayout = new LinearLayout(context);
        // The title gets weight 1 in this row, which pushes the toggle button to the right edge;
        // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT values.
        addView(groupLayout, LayoutBuilder.linearParams(-1, -2));

        title = TextLabel.create(context, "", 16f, -1, 1, true);
        LinearLayout.LayoutParams titleLayoutParam = LayoutBuilder.linearParams(-1, -2);
        titleLayoutParam.weight = 1;
        groupLayout.addView(title, titleLayoutParam);

        expandButton = TextLabel.create(context, "", 14f, -1, 1, false);
        groupLayout.addView(expandButton, LayoutBuilder.linearParams(-2, -2));
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fifty lines marks the expanded state: from 50 the button collapses to 5 and
                // shows the style's sub_title or the localized @expand fallback; from any other
                // count it expands to 50 with sub_neg_title or @shrink. Text longer than fifty
                // lines stays cut even when expanded.
                if (body.getMaxLines() == 50) {
                    expandButton.setText(ExpandableText.this.style.getStringValue("sub_title", PageController.localize("@expand")));
                    body.setMaxLines(5);
                } else {
                    expandButton.setText(ExpandableText.this.style.getStringValue("sub_neg_title", PageController.localize("@shrink")));
                    body.setMaxLines(50);
                }
            }
        });
        body = new TextView(context);
        body.setTextIsSelectable(true);
        body.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), 0);
        body.setTextColor(Color.WHITE);
        body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        body.setLineSpacing(ScreenUtils.dp2px(5f), 1f);
        body.setMaxLines(5);
        // Lets the UrlSpan clicks set by linkify reach onClick.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        this.addView(body);
        setLayoutParams(LayoutBuilder.linearParams(-1, -2));
    }

    @Override
    public void bind(Panel feed, int index, JSONObject context) {
        // Rebinding the same Panel object returns early, keeping the current expanded state and
        // not adding another pre-draw listener.
        if (feed == this.data) return;
        super.bind(feed, index, context);
        title.setText(feed.getTitle());
        expandButton.setText(feed.getSubTitle());
        body.setMaxLines(5);
        body.getViewTreeObserver().addOnPreDrawListener(new ExpandVisibilityListener());
        linkify(body, feed.getDesc());
    }

    public static void linkify(TextView v, String text) {
        // A null description returns before setText, so the view keeps whatever text it already
        // had.
        if (text == null) {
            return;
        }
        Pattern pattern = Pattern.compile("https?://[0-9A-Za-z:/_#?=.-]*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        SpannableString spannableString = new SpannableString(text);
        int match = 0;
        while (matcher.find(match)) {
            match = matcher.end();
            String url = matcher.group();
            spannableString.setSpan(new UrlSpan(url), match - url.length(), match, 33);
        }
        v.setText(spannableString);
    }

    /**
     * TextView视图树监听，处理折叠按钮 可见性
     */
    public final class ExpandVisibilityListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            // Removes itself first so the check runs once per bind; at pre-draw the body is laid
            // out, so getLineCount reflects the new text.
            ExpandableText.this.body.getViewTreeObserver().removeOnPreDrawListener(this);
            String msg = "mTitle.getLineCount():" + ExpandableText.this.title.getLineCount();
            // 行数大于最大行数时，显示折叠功能
            int visible = ExpandableText.this.body.getLineCount() > 5 ? VISIBLE : GONE;
            ExpandableText.this.expandButton.setVisibility(visible);
            return true;
        }
    }
}
