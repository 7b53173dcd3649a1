/*
 * Lets the user edit a profile's avatar, large cover and description, then uploads it. onData must
 * run before submitProfile, because it finds the buttons and the three text fields by name,
 * attaches one shared click listener and reads updateUrl from the page context's "update" rule.
 * Submitting starts from the cached feed item, overwrites its fields with the text fields' values,
 * and then does one of two things: with no stored token it opens the channel's login page,
 * otherwise it posts the upload on the app's single-thread executor. The response comes back on
 * the main handler, where code 1 saves the submitted object as account info, broadcasts 58000101
 * and goes back, and anything else shows a failure toast.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.cell.helper.CellHelper;
import app.common.ResourceRequest;
import app.core.AppContext;
import app.core.MessageSender;
import app.netcache.asset.ToastUtil;
import app.config.AccountStore;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.TextButton;
import app.feed.item.TextItemView;
import app.browser.nav.ScrollablePage;
import app.model.template.ViewItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PageUploadProfile extends ScrollablePage {

    public TextButton positiveButton;
    public TextButton negativeButton;

    public String updateUrl;

    public TextItemView avatarView;
    public TextItemView largeCoverView;
    public TextItemView descView;

    public PageUploadProfile(Context context, ViewItem options) {
        super(context, options);
    }

    @Override
    public void bind(Panel listener, int pos, JSONObject options) {
        super.bind(listener, pos, options);
    }

    @Override
    public void onData(int type, Object data) {
        super.onData(type, data);

        // Views are looked up again on every onData call, and any name that is not found leaves
        // its field null; later steps check for null and skip that view.
        positiveButton = (TextButton) findViewByName("positive");
        negativeButton = (TextButton) findViewByName("negative");

        avatarView = (TextItemView) findViewByName("avatar");
        largeCoverView = (TextItemView) findViewByName("large_cover");
        descView = (TextItemView) findViewByName("desc");

        if (positiveButton != null) {
            positiveButton.setOnClickListener(clickListener);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(clickListener);
        }

        // When pageContext is null, updateUrl stays unset and submitProfile stops at its
        // empty-address check.
        if (pageContext != null) {
            updateUrl = pageContext.applyRule("update");
        }
    }

    public final void submitProfile() {
        ToastUtil.hideKeyboard(getContext(), avatarView);
        ToastUtil.hideKeyboard(getContext(), largeCoverView);
        ToastUtil.hideKeyboard(getContext(), descView);
        // TextUtils.isEmpty covers both a null and a "" address.
        if (TextUtils.isEmpty(updateUrl)) {
            ToastUtil.show(getContext(), "Upload Server Address Invalid");
            return;
        }

        SiteUpload siteInfo = new SiteUpload();

        // start from the cached item
        if (pageContext != null) {
            final FeedItem site = pageContext.cache;
            if (site != null) {
                // Type 10 and the copied fields are set only when a cached item exists; otherwise
                // the fresh SiteUpload keeps its defaults.
                siteInfo.type = 10;
                siteInfo.o_id = site.o_id;
                siteInfo.title = site.title;
                siteInfo.desc = site.desc;
                siteInfo.cover = site.cover;
                siteInfo.content = site.content;
                siteInfo.url = site.url;
                siteInfo.extras = site.extras;
            }
        }

        // site avatar
        if (avatarView != null) {
            // The field's text always replaces the cached value, even when the field is empty.
            siteInfo.cover = avatarView.getText().toString();
        }
        if (largeCoverView != null) {
            // The large cover goes through putNestedExtra under the key "large_cover" rather than
            // into a direct field.
            siteInfo.putNestedExtra(null, "large_cover", largeCoverView.getText().toString());
        }
        // desc
        if (descView != null) {
            siteInfo.desc = descView.getText().toString();
        }

        final String token = AccountStore.getToken(AppContext.getChannel());
        if (TextUtils.isEmpty(token)) {
            CellHelper.openSchemeWithCell(getContext(), String.format("https://%s/login", AppContext.getChannel()), null, this);
            return;
        }

        // info
        final FeedItem info = AccountStore.loadAccountInfo(AppContext.getChannel());
        // The nested Panel carries only the account's o_id, and SiteUpload.toJson writes it under
        // the "upload" key.
        final Panel data = new Panel(10);
        data.o_id = info.o_id;
        siteInfo.uploadData = data;

        // The single-thread executor runs uploads one at a time, in the order they were submitted.
        AppContext.getSingleThreadExecutor().execute(new UploadTask(this, token, siteInfo));
    }

    /**
     * Holds the page, the token and the payload, so the worker thread and the result step both use
     * the same SiteUpload.
     */
    private static class UploadTask implements Runnable {

        final PageUploadProfile profile;
        final String token;
        final SiteUpload data;

        UploadTask(final PageUploadProfile profile, final String token,
                                  final SiteUpload data) {
            this.profile = profile;
            this.token = token;
            this.data = data;
        }

        @Override
        public void run() {
            // updateUrl is read when the task runs, not when it was queued.
            final ResourceRequest request = new ResourceRequest(profile.updateUrl);
            request.putHeader("Content-Type", "application/json;charset=utf-8");
            request.putHeader("Token", token);
            request.setTimeouts(60000, 120000);

            final JSONObject response = request.postJson(data.toString());
            // The response, which may be null, is handed back to the main thread so that the
            // toast, the save and goBack run there.
            AppContext.getMainHandler().post(new ResultRunnable(this, response));
        }

        private static class ResultRunnable implements Runnable {

            final UploadTask task;
            final JSONObject response;

            private ResultRunnable(final UploadTask task,
                                   final JSONObject response) {
                this.task = task;
                this.response = response;
            }

            @Override
            public void run() {
                // Only a "code" of exactly 1 counts as success; if the key is missing, optInt
                // returns 0 and the upload is treated as failed.
                if (response == null || response.optInt("code", 0) != 1) {
                    ToastUtil.show(AppContext.getContext(), PageController.localize("@update_failed"));
                    return;
                }

                task.profile.saveProfile(task.data);

                ToastUtil.show(AppContext.getContext(), PageController.localize("@update_success"));
                task.profile.goBack();
            }
        }
    }

    /**
     * Extends Panel with two optional nested panels, and toJson adds "site" and "upload" only when
     * they are non-null; a JSONException just leaves that key out.
     */
    public class SiteUpload extends Panel {

        public Panel siteData;
        public Panel uploadData;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            if (siteData != null) {
                try {
                    json.put("site", siteData.toJson());
                } catch (JSONException ignored) {
                }
            }
            if (uploadData != null) {
                try {
                    json.put("upload", uploadData.toJson());
                } catch (JSONException ignored) {
                }
            }
            return json;
        }
    }

    /**
     * Persists the item for the current channel, then notifies every receiver with message
     * 58000101 and zero arguments.
     */
    public final void saveProfile(final FeedItem info) {
        AccountStore.saveAccountInfo(AppContext.getChannel(), info);
        MessageSender.sendToAll(58000101, 0, 0, null);
    }

    /**
     * The listener tells the two buttons apart by reference; a click on any other view does
     * nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == positiveButton) {
                submitProfile();
            } else if (view == negativeButton) {
                goBack();
            }
        }
    };
}
