/*
 * Adds owner actions to a feed list page: long-pressing an attachment or tapping a panel's more
 * button opens an action sheet, and each choice runs a delete, report, attachment-delete or
 * attachment-URL-edit request. Each request takes a URL template from the page rules, fills in the
 * item's o_id, and sends it with the channel's account token on the shared fixed thread pool. The
 * JSON reply is posted back to the main handler, where a code of 1 counts as success, the list is
 * updated in place and a localized toast reports the outcome. Which menu appears depends on
 * whether the page data URL names a specific owner.
 */
package com.raltarel.browser.component;

import android.content.Context;

import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.menu.FormViews;
import app.core.AppContext;
import app.netcache.asset.ToastUtil;
import app.config.AccountStore;
import app.expression.PageController;
import app.json.JsonBuilder;
import app.registry.LoadListener;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.actionsheet.ActionSheet;

import org.json.JSONObject;

public class PageShareFeed extends PageListView {

    public PageShareFeed(Context context, ViewItem item) {
        super(context, item);
    }

    /**
     * Removes a whole panel from the server and, on success, from the list, using the panel's o_id
     * both in the URL and as the list key.
     */
    public final void deletePage(final Panel panel) {
        // A null rule means the page defines no delete endpoint, so the call does nothing and
        // shows no toast.
        final String deleteUrl = pageContext.applyRule("delete");
        if (deleteUrl == null) {
            return;
        }
        final String objectId = panel.o_id;
        // The blocking request runs off the main thread. Only the final JSONObject crosses back,
        // and it is captured as a final local.
        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // String.replace swaps every {o_id} occurrence; for example, a rule
                // "/del?id={o_id}" with o_id "42" gives "/del?id=42".
                ResourceRequest req = new ResourceRequest(deleteUrl.replace("{o_id}", objectId));
                req.putHeader("Token", AccountStore.getToken(AppContext.getChannel()));
                final JSONObject jo = req.getJson();
                // List changes and toasts must happen on the main thread, hence the post rather
                // than updating from the pool thread.
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply or a missing code (optInt falls back to 0) both take the
                        // failure branch.
                        if (jo != null && jo.optInt("code", 0) == 1) {
                            listView.removeItemByKey(objectId, true);
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@delete") + " " + PageController.localize("@success"));
                        } else {
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@delete") + " " + PageController.localize("@fail"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports a panel to the server. Unlike deletePage, it first checks for a token and sends the
     * user to login when there is none.
     */
    public final void reportPage(final Panel panel, String text) {
        final String reportUrl = pageContext.applyRule("report");
        if (reportUrl == null) {
            return;
        }

        String token = AccountStore.getToken(AppContext.getChannel());
        // An empty token is treated the same as none. No request is sent, and the user is taken to
        // the login page instead.
        if (token == null || token.length() == 0) {
            CellHelper.openSchemeWithCell(getContext(), String.format("https://%s/login", AppContext.getChannel()), null, this);
            return;
        }

        final String objectId = panel.o_id;
        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ResourceRequest req = new ResourceRequest(reportUrl.replace("{o_id}", objectId));
                // The token is read again on the worker thread, so the value checked above and the
                // value sent are separate reads.
                req.putHeader("Token", AccountStore.getToken(AppContext.getChannel()));
                final JSONObject jo = req.getJson();
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A successful report leaves the list untouched; only the toast differs
                        // between outcomes.
                        if (jo != null && jo.optInt("code", 0) == 1) {
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@report") + " " + PageController.localize("@success"));
                        } else {
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@report") + " " + PageController.localize("@fail"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes one attachment inside a group entry. The list is keyed by the group's o_id, not the
     * attachment's, so both ids are captured before the background work starts.
     */
    public final void deleteAttach(final FeedItem attach) {
        final String deleteUrl = pageContext.applyRule("deleteAttach");
        if (deleteUrl == null) {
            return;
        }
        final String objectId = attach.o_id;
        final String groupOid = attach.getGroupOid();
        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ResourceRequest req = new ResourceRequest(deleteUrl.replace("{o_id}", objectId));
                req.putHeader("Token", AccountStore.getToken(AppContext.getChannel()));
                final JSONObject jo = req.getJson();
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (jo != null && jo.optInt("code", 0) == 1) {
                            // If the group has left the list while the request ran, nothing is
                            // changed locally, but the success toast still shows.
                            FeedItem group = listView.getItemByKey(groupOid);
                            if (group != null) {
                                group.removeItem(objectId);
                                // Refreshes the group's row after its child was removed, so the
                                // attachment disappears without reloading the page.
                                listView.updateItemByKey(groupOid, true, true);
                            }
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@delete") + " " + PageController.localize("@success"));
                        } else {
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@delete") + " " + PageController.localize("@fail"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the text entered in the edit-URL dialog and forwards it to updateAttach for the
     * attachment held by the menu listener.
     */
    private class AttachUrlCallback implements ResultCallback {
        private AttachMenuListener mMenu;
        public AttachUrlCallback(AttachMenuListener menu) {
            mMenu = menu;
        }
        @Override
        public void onResult(int code, String message, Object data) {
            // Only result code 10001 with text beginning "http" is applied; any other result
            // leaves the attachment unchanged and sends nothing.
            if (code == 10001) {
                String text = (String)data;
                if (text.startsWith("http")) {
                    // The new URL is written into the menu's FeedItem before the request. That
                    // object was parsed from the long-click args, so the list's own item is
                    // untouched until the server accepts the change.
                    mMenu.item.url = text;
                    updateAttach(mMenu.item);
                }
            }
        }
    }

    /**
     * Maps the attachment action sheet's positions to actions: 1 deletes, 2 opens the URL edit
     * dialog prefilled with the current URL, and any other position does nothing.
     */
    private class AttachMenuListener implements ActionSheet.OnItemClickListener {
        private PageShareFeed feed;
        private FeedItem item;
        public AttachMenuListener(PageShareFeed feed, FeedItem item) {
            this.feed = feed;
            this.item = item;
        }
        @Override
        public void onItemClick(int position, ActionSheet.ActionSheetItem item1) {
            if (position == 1) {
                feed.deleteAttach(item);
            } else if (position == 2) {
                FormViews.showSimpleDialog(feed.getContext(), PageController.localize("@edit_attach_url"), item.url, new AttachUrlCallback(this));
            }
        }
    }

    /**
     * Posts the edited attachment as a JSON body. On success, it copies the new URL into the
     * matching item held by the list.
     */
    public final void updateAttach(final FeedItem attach) {
        final String updateUrl = pageContext.applyRule("updateAttach");
        if (updateUrl == null) {
            return;
        }
        final String objectId = attach.o_id;
        final String groupOid = attach.getGroupOid();
        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ResourceRequest req = new ResourceRequest(updateUrl.replace("{o_id}", objectId));
                req.putHeader("Token", AccountStore.getToken(AppContext.getChannel()));
                req.putHeader("Content-Type", "application/json;charset=utf-8");
                // This request sets explicit timeouts (60000 and 120000), unlike the GET requests
                // above, which use whatever ResourceRequest does by default.
                req.setTimeouts(60000, 120000);
                // The request body is the attachment's toString, and the Content-Type header above
                // declares it as UTF-8 JSON.
                final JSONObject jo = req.postJson(attach.toString());
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (jo != null && jo.optInt("code", 0) == 1) {
                            FeedItem group = listView.getItemByKey(groupOid);
                            if (group != null) {
                                // The attachment is looked up inside its group by o_id because the
                                // edited object is a separate copy; only its url field is carried
                                // over.
                                FeedItem item = group.getItemById(objectId);
                                if (item != null) {
                                    item.url = attach.url;
                                }
                                listView.updateItemByKey(groupOid, true, true);
                            }
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@update") + " " + PageController.localize("@success"));
                        } else {
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@update") + " " + PageController.localize("@fail"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles the two menu-opening actions. Every action, including these two, is still passed to
     * the parent first.
     */
    @Override
    public void loadPageWithCallback(String action, final JSONObject args, final LoadListener listener) {
        super.loadPageWithCallback(action, args, listener);
        if ("longClick".equals(action)) {
            // Builds a new FeedItem from the event args. Edits made through the menu act on this
            // copy, not on the list's item.
            FeedItem attach = FeedItem.fromJson(args);
            // Lists without a specific owner id offer no attachment editing
            boolean own = this.data == null || this.data.url == null || data.url.contains("o_id=all");
            if (own) {
                return;
            }

            // Both sheets share the same setup: cancelable, closable by touching outside, black 16
            // items and a red 18 cancel entry.
            ActionSheet menu = new ActionSheet(getContext());
            menu.build();
            menu.setCancelable(true);
            menu.setCanceledOnTouchOutside(true);
            menu.setDefaultItemStyle(new ActionSheet.TextStyle("#000000", 16));
            menu.setCancelStyle(new ActionSheet.TextStyle("#ff0000", 18));
            // The listener keeps this feed and the parsed attachment, so a later tap can call
            // deleteAttach or open the edit dialog.
            menu.setOnItemClickListener(new AttachMenuListener(this, attach));
            menu.addItem(PageController.localize("@delete_attach"));
            menu.addItem(PageController.localize("@edit_attach_url"));
            menu.show();

        } else if ("more_click".equals(action)) {
            // Parses the tapped panel once. The final local is shared by whichever listener is
            // built below, so every menu choice acts on the same panel.
            final Panel panel = Panel.parseWithResolver(args, null);
            // Lists without a specific owner id offer report instead of delete
            boolean own = this.data == null || this.data.url == null || data.url.contains("o_id=all");

            ActionSheet menu = new ActionSheet(getContext());
            menu.build();
            menu.setCancelable(true);
            menu.setCanceledOnTouchOutside(true);
            menu.setDefaultItemStyle(new ActionSheet.TextStyle("#000000", 16));
            menu.setCancelStyle(new ActionSheet.TextStyle("#ff0000", 18));
            ActionSheet.OnItemClickListener listener1;
            // Both branches add three items in the same order, and positions 1 to 3 follow it;
            // only the first item and its action differ (report versus delete).
            if (own) {
                menu.addItem(PageController.localize("@report"));
                menu.addItem(PageController.localize("@share"));
                menu.addItem(PageController.localize("@copy_url"));
                listener1 = new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, ActionSheet.ActionSheetItem item) {
                        if (position == 1) {
                            reportPage(panel, null);
                        } else if (position == 2) {
                            // Share and copy are handled by calling this method again with a null
                            // listener. The nested call goes to the parent and matches neither
                            // branch here, so no new menu opens.
                            loadPageWithCallback("systemShare", panel.toJson(), null);
                        } else if (position == 3) {
                            // The link is passed as {"arg0": url}, built from the panel's URL.
                            loadPageWithCallback("copyLink", JsonBuilder.of("arg0", panel.getUrl()), null);
                        }
                    }
                };
            } else {
                menu.addItem(PageController.localize("@delete"));
                menu.addItem(PageController.localize("@share"));
                menu.addItem(PageController.localize("@copy_url"));
                listener1 = new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, ActionSheet.ActionSheetItem item) {
                        if (position == 1) {
                            deletePage(panel);
                        } else if (position == 2) {
                            loadPageWithCallback("systemShare", panel.toJson(), null);
                        } else if (position == 3) {
                            loadPageWithCallback("copyLink", JsonBuilder.of("arg0", panel.getUrl()), null);
                        }
                    }
                };
            }
            menu.setOnItemClickListener(listener1);
            menu.show();
        }
    }
}
