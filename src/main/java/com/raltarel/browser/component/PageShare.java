/*
 * Shows a list of share targets and opens a target's url scheme with share data when its row is
 * tapped. onItemCreated keeps a reference to the text input cell and attaches the row click
 * listener to list sections. The click listener builds the payload from the page's extras or the
 * typed text, and fills the url's {input} placeholder. A "systemShare" page load is caught and
 * opens the Android share chooser instead, using the same input-first text source.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.item.TextItemView;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.ui.card.ListSection;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;

import org.json.JSONException;
import org.json.JSONObject;

public class PageShare extends PageListView {

    /**
     * Set when a text cell is created; if several are created, the last one is kept. It stays null
     * when the page has none.
     */
    public TextItemView inputView;

    public PageShare(Context context, ViewItem xml) {
        super(context, xml);
    }

    @Override
    public void applyConfig(Context context, ViewItem xml) {
        super.applyConfig(context, xml);
    }

    @Override
    public void onItemCreated(CardItem item) {
        if (item instanceof TextItemView) {
            inputView = (TextItemView) item;
            // Lets the input grow from 100 dp to 200 dp before it stops expanding.
            inputView.setMinimumHeight(ScreenUtils.dp2px(100.0F));
            inputView.setMaxHeight(ScreenUtils.dp2px(200.0F));
        } else if (item instanceof ListSection) {
            ((ListSection)item).setListClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String log = "view:" + view;
                    final CardItem cell = (CardItem)view;
                    final FeedItem item = cell.getData();
                    JSONObject payload = new JSONObject();
                    // The row's url is the scheme to open, and may contain an {input} placeholder
                    // filled below.
                    String cmd = item.url;
                    // Prepared share data in extras takes precedence and is forwarded unchanged.
                    // Without it, the input text, or else share.TEXT, is wrapped as a FeedItem
                    // title. With no extras at all, only the input text can be used.
                    {
                        String shareData = PageShare.this.pageContext.extras != null
                                ? PageShare.this.pageContext.extras.optString("share.DATA", null) : null;
                        if (shareData != null) {
                            try {
                                payload.put("share.DATA", shareData);
                                String site = PageShare.this.pageContext.extras.optString("share.SITE", null);
                                if (site != null) {
                                    payload.put("share.SITE", site);
                                }
                                // The page id is read into the log variable. This branch adds only
                                // pageID, while the text branch below sets both pageID and id.
                                log = PageShare.this.pageContext.extras.optString("share.PAGEID", null);
                                if (log != null) {
                                    payload.put("pageID", log);
                                }
                            } catch (JSONException ex) {
                            }
                        } else {
                            String txt = null;
                            // Typed text wins over share.TEXT; an empty input still counts, since
                            // only a missing input view falls back to the extras.
                            if (PageShare.this.inputView != null) {
                                txt = PageShare.this.inputView.getText().toString();
                            } else if (PageShare.this.pageContext.extras != null) {
                                txt = PageShare.this.pageContext.extras.optString("share.TEXT", null);
                            }
                            if (txt != null) {
                                FeedItem textItem = new FeedItem();
                                textItem.title = txt;
                                try {
                                    payload.put("share.DATA", textItem.toString());
                                    log = null;
                                    if (PageShare.this.pageContext.extras != null) {
                                        log = PageShare.this.pageContext.extras.optString("share.PAGEID", null);
                                    }
                                    if (log != null) {
                                        payload.put("pageID", log);
                                        payload.put("id", log);
                                    }
                                    if (cmd != null && cmd.contains("{input}")) {
                                        cmd = cmd.replace("{input}", Uri.encode(txt));
                                    }
                                } catch (JSONException ex) {
                                }
                            }
                        }
                    }
                    // The row opens even when no text was found, then with an empty payload and
                    // the url unchanged.
                    CellHelper.openSchemeWithCell(PageShare.this.getContext(), cmd, payload, cell);
                }
            }, true);
        }
    }

    @Override
    public void loadPageWithCallback(final String page, final JSONObject params, final LoadListener listener) {
        // This page name is handled here and not passed on; params are ignored and the listener is
        // not called.
        if ("systemShare".equals(page)) {
            shareText();
        } else {
            super.loadPageWithCallback(page, params, listener);
        }
    }

    public final boolean shareText() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String txt = "";
        if (inputView != null) {
            txt = inputView.getText().toString();
        } else if (this.pageContext.extras != null) {
            // A missing share.TEXT gives null here, so the intent then carries no text.
            txt = this.pageContext.extras.optString("share.TEXT", null);
        }
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        intent = Intent.createChooser(intent, PageController.localize("@share"));
        ToastUtil.startActivitySafely(getContext(), intent);
        return true;
    }

}
