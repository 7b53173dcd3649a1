/*
 * A profile page that wires option, avatar, cover and description views after data binding and
 * refreshes them when a message arrives. onData shows the option menu and long-press editing only
 * when the stored account's o_id equals the page item's o_id; taps on avatar or cover open their
 * URL in a page viewer. initPageContext registers message 58000101 with the handler, and
 * dispatchMessage then rebinds avatar, cover and description from reloaded account info. Editing
 * opens an editprofile URL on the channel host with the stored account as cache, with a type code
 * per entry point.
 */
package com.raltarel.account.component;

import android.content.Context;
import android.os.Message;
import android.view.View;

import app.browser.nav.ScrollablePage;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.common.ResultCallback;
import app.config.AccountStore;
import app.core.AppContext;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.HtmlTextView;
import app.feed.item.TemplateImageView;
import app.model.template.ViewItem;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PageFeedProfile extends ScrollablePage {

    /**
     * Only ever set to true, in onData; it stays true once set.
     */
    public boolean isOwnProfile;

    public TemplateImageView optionButton;
    public TemplateImageView avatarButton;
    public TemplateImageView coverButton;
    public HtmlTextView descView;

    public PageFeedProfile(Context context, ViewItem dv) {
        super(context, dv);
    }

    @Override
    public void onData(int position, Object data) {
        super.onData(position, data);

        // The option view may be missing, but avatar and large_cover are used below without null
        // checks, so the template must provide them.
        optionButton = (TemplateImageView) findViewByName("option");
        if (optionButton != null) {
            JSONObject account = AccountStore.readAccount(AppContext.getChannel());
            if (account != null) {
                String ownerId = account.optString("o_id", null);
                FeedItem feedData = this.data;
                // Ownership needs a stored account and a matching non-null o_id on the bound item;
                // otherwise the option button keeps its bound visibility.
                if (feedData != null && feedData.o_id != null && feedData.o_id.equals(ownerId)) {
                    isOwnProfile = true;
                    optionButton.setVisibility(View.VISIBLE);
                    optionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMenu(v);
                        }
                    });
                }
            }
        }

        avatarButton = (TemplateImageView) findViewByName("avatar");
        avatarButton.setOnClickListener(clickListener);
        coverButton = (TemplateImageView) findViewByName("large_cover");
        coverButton.setOnClickListener(clickListener);
        // A cover with no URL reuses the avatar's URL and is rebound, e.g. a null cover URL and an
        // avatar URL of a.jpg make both show a.jpg.
        if (coverButton.getData() != null && coverButton.getData().url == null
                && avatarButton.getData() != null && avatarButton.getData().url != null) {
            coverButton.getData().url = avatarButton.getData().url;
            coverButton.bind(coverButton.getData(), 1, null);
        }

        descView = (HtmlTextView) findViewByName("desc");

        if (isOwnProfile) {
            if (avatarButton != null) {
                avatarButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showChoices(v, PageController.localize("@edit_profile"), new ResultCallback() {
                            @Override
                            public void onResult(int actionId, String tag, Object obj) {
                                // Long-press edit codes: 1 from the avatar, 2 from the cover; the
                                // menu uses 3.
                                startEditProfile(1);
                            }
                        });
                        return true;
                    }
                });
            }
            if (coverButton != null) {
                coverButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showChoices(v, PageController.localize("@edit_profile"), new ResultCallback() {
                            @Override
                            public void onResult(int actionId, String tag, Object obj) {
                                startEditProfile(2);
                            }
                        });
                        return true;
                    }
                });
            }
        }

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Both views are CardItems; nothing opens when the bound item or its URL is null.
            if (v == avatarButton || v == coverButton) {
                FeedItem feedItem = ((CardItem) v).getData();
                if (feedItem != null && feedItem.url != null) {
                    CellHelper.openPageViewer(getContext(), feedItem.url);
                }
            }
        }
    };

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        int what = msg.what;
        // Each view is rebound only when both the view and its bound panel exist; the avatar takes
        // the account's cover field and the cover its large_cover extra.
        if (what == 58000101) {
            FeedItem feedData = AccountStore.loadAccountInfo(AppContext.getChannel());
            if (feedData != null) {
                if (avatarButton != null) {
                    Panel avatarPanel = avatarButton.getData();
                    if (avatarPanel != null) {
                        avatarPanel.url = feedData.cover;
                        avatarButton.bind(avatarPanel, 1, null);
                    }
                }
                if (coverButton != null) {
                    Panel coverPanel = coverButton.getData();
                    if (coverPanel != null) {
                        coverPanel.url = feedData.getExtraStringOrNull("large_cover");
                        coverButton.bind(coverPanel, 1, null);
                    }
                }
                if (descView != null) {
                    Panel descPanel = descView.getData();
                    if (descPanel != null) {
                        descPanel.title = feedData.desc;
                        descView.bind(descPanel, 1, null);
                    }
                }
            }
        }
    }

    public final void startEditProfile(int type) {
        JSONObject userInfo = new JSONObject();
        JSONObject account = AccountStore.readAccount(AppContext.getChannel());
        try {
            // A null account leaves no cache key; a JSONException is ignored and the editor still
            // opens.
            userInfo.put("cache", account);
        } catch (JSONException e) {
        }
        // The channel string becomes the host of the edit URL.
        String url = String.format("https://%s/editprofile", AppContext.getChannel());
        CellHelper.openSchemeWithCell(getContext(), url, userInfo, this);
    }

    public final void showChoices(View view, final String title, final ResultCallback callback) {
        // One-item sheet; the callback gets action 1 and the tapped index, which both callers
        // ignore.
        final CharSequence[] actionItems = new CharSequence[] { title };

        Context context = getContext();
        ActionSheet sheet = new ActionSheet(context);
        sheet.setMode(1);
        sheet.setItems(actionItems);
        sheet.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public boolean onItemClick(int index, ActionSheetItem item) {
                callback.onResult(1, null, index);
                return true;
            }
        });
        sheet.show(view);
    }

    public final void showMenu(View anchorView) {
        final CharSequence[] actionItems = new CharSequence[] {
                PageController.localize("@logout"), PageController.localize("@edit_profile")
        };
        Context context = getContext();
        ActionSheet sheet = new ActionSheet(context);
        sheet.setMode(1);
        sheet.setItems(actionItems);
        sheet.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public boolean onItemClick(int index, ActionSheetItem item) {
                if (index == 0) {
                    logout();
                } else if (index == 1) {
                    startEditProfile(3);
                }
                return true;
            }
        });
        sheet.show(anchorView);
    }

    @Override
    public void initPageContext(String url, JSONObject context) {
        super.initPageContext(url, context);
        if (handler != null) {
            // Lets dispatchMessage receive 58000101.
            handler.addWhat(58000101);
        }
    }

    public final void logout() {
        AccountStore.deleteAccount(AppContext.getChannel());
        // The account is deleted even when there is no scene to go back from.
        if (this.scene != null) {
            goBack();
        }
    }

}
