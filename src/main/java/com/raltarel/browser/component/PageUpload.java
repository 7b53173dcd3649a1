/*
 * Share-composer page that loads a JSON share payload from the page extras, lets the user edit
 * cover, author and attachments through long-press action sheets, then saves a draft or uploads.
 * onData resolves named views, wires listeners and builds shareData, preferring a cached draft
 * stored under tmp by a hash of the URL. The setters after that need both shareData and the views.
 * Author lookups and the upload block on the single-thread executor and post results to the main
 * handler before touching views.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.browser.nav.ScrollablePage;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.common.FileUtils;
import app.common.HashUtil;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.config.AccountStore;
import app.core.AppContext;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.HtmlTextView;
import app.feed.item.StyledLinearView;
import app.feed.item.TemplateImageView;
import app.feed.item.TextButton;
import app.feed.item.TextItemView;
import app.menu.FormViews;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.ui.card.ListSection;
import app.ui.drawable.ImageLoader;
import app.feed.Site;
import app.model.template.ViewItem;
import ext.ui.menu.ActionMenu.ActionMenuListener;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PageUpload
        extends ScrollablePage {
    /**
     * Lookup endpoint from the "author" rule; when non-null, setTitle and setUrl query it. onData
     * assigns it after calling those setters, so on the first load they see null and send no
     * lookup.
     */
    public String authorName;
    public TextButton shareButton;
    public TextButton saveButton;
    public TextItemView titleView;
    public TextItemView urlView;
    public TemplateImageView coverView;
    public ListSection annexView;
    public TemplateImageView siteIconView;
    public HtmlTextView siteNameView;
    public TemplateImageView authorIconView;
    public HtmlTextView authorNameView;
    public HtmlTextView authorUrlView;
    public ListSection clipboardView;
    /**
     * Parsed from the "share.SITE" extra; stays null when that extra is missing or unparsable, and
     * ShareBundle.toJson then leaves out the site key.
     */
    public Panel siteData;
    /**
     * Draft being edited; the setters write into it and its from item, so onData must have set it
     * before any menu action runs.
     */
    public Panel shareData;
    /**
     * Upload endpoint from the "upload" rule; share refuses to post while it is null or empty.
     */
    public String uploadUrl;

    public PageUpload(Context ctx, ViewItem ctlr) {
        super(ctx, ctlr);
    }

    @Override
    public void bind(Panel data2, int idx, JSONObject extra) {
        super.bind(data2, idx, extra);
    }

    @Override
    public void onData(int type, Object data) {
        super.onData(type, data);

        // Views are looked up by name on every data delivery, so the fields track the current
        // layout.
        shareButton = (TextButton) findViewByName("share_button");
        saveButton = (TextButton) findViewByName("share_save_button");
        titleView = (TextItemView) findViewByName("share_title");
        urlView = (TextItemView) findViewByName("share_url");
        coverView = (TemplateImageView) findViewByName("share_cover");
        annexView = (ListSection) findViewByName("share_annex");
        siteIconView = (TemplateImageView) findViewByName("share_site_icon");
        siteNameView = (HtmlTextView) findViewByName("share_site_name");
        authorIconView = (TemplateImageView) findViewByName("share_author_icon");
        authorNameView = (HtmlTextView) findViewByName("share_author_name");
        authorUrlView = (HtmlTextView) findViewByName("share_author_url");
        clipboardView = (ListSection) findViewByName("share_clipboard");

        // Without these views nothing is bound, neither listeners nor data.
        if (shareButton == null || titleView == null || urlView == null
                || coverView == null || authorIconView == null) {
            return;
        }

        // saveButton and annexView are dereferenced here unchecked, so the layout must supply them
        // along with the five views above; clipboardView alone is optional.
        shareButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        coverView.setOnLongClickListener(coverLongClickListener);
        authorIconView.setOnLongClickListener(avatarLongClickListener);
        annexView.setOnItemLongClickListener(annexLongClickListener);
        if (clipboardView != null) {
            clipboardView.setOnItemLongClickListener(clipboardLongClickListener);
        }
        if (pageContext == null || pageContext.extras == null) {
            return;
        }

        // With a null fallback, a missing key ends the load here.
        String dataJson = pageContext.extras.optString("share.DATA", null);
        if (dataJson == null) {
            return;
        }

        shareData = Panel.fromString(dataJson);
        if (shareData == null) {
            return;
        }

        // A saved draft for the same URL replaces the freshly parsed payload, so earlier edits
        // come back when the share is reopened.
        Panel item = readCachedShare(shareData.url);
        if (item != null) {
            shareData = item;
        }
        // The from item is created when neither payload nor draft had one, because the setters
        // below write into it.
        if (((FeedItem) shareData).from == null) {
            ((FeedItem) shareData).from = new FeedItem(10);
        }
        // These write the source values back into from and refresh the author avatar, name and url
        // views.
        setCover(shareData.getFromCover());
        setTitle(shareData.getFromTitle());
        setUrl(shareData.getFromUrl());
        titleView.setText(shareData.getTitle());
        urlView.setText(shareData.getUrl());
        // An empty cover shows the N/A placeholder instead of an image.
        setCoverImage(shareData.cover);

        String siteJson = pageContext.extras.optString("share.SITE", null);
        if (siteJson != null) {
            siteData = Panel.fromString(siteJson);
            if (siteData != null) {
                siteIconView.loadImage(siteData.getCoverUrl(), siteData.getTitle(), 0);
                siteNameView.setText(siteData.getTitle());
            }
        }

        // See authorName for why these rules are read last.
        uploadUrl = pageContext.applyRule("upload");
        authorName = pageContext.applyRule("author");
    }

    // Drafts are cached under "tmp", one file per hashed share URL.
    public final Panel readCachedShare(String url) {
        // Null or empty URL means no draft. The tmp folder and hash naming must match
        // deleteCachedFile and saveToFile, or drafts are written where they are never read or
        // deleted.
        if (url == null || url.length() == 0) {
            return null;
        }
        File cacheDir = new File(AppContext.getInstance().getInternalDir(), "tmp");
        String hash = HashUtil.hash(url);
        File shareFile = new File(cacheDir, hash);
        if (shareFile.exists()) {
            JSONObject shareJson = FileUtils.readJson(shareFile);
            // The JSON is parsed with no Site resolver; a missing file returns null and the caller
            // keeps the payload.
            return Panel.parseWithResolver(shareJson, (Site) null);
        }
        return null;
    }

    /**
     * Removes the draft stored for url, called after a successful upload. A null or empty url or
     * an absent file does nothing, and the result of delete is not checked.
     */
    public final void deleteCachedFile(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        File cacheDir = new File(AppContext.getInstance().getInternalDir(), "tmp");
        String hash = HashUtil.hash(url);
        File shareFile = new File(cacheDir, hash);
        if (shareFile.exists()) {
            shareFile.delete();
        }
    }

    /**
     * Sets the source avatar: stores cover in shareData.from, then loads it into authorIconView. A
     * null or empty value draws an "N/A" rect with 10dp text instead. Unlike setTitle and setUrl,
     * it starts no lookup.
     */
    public final void setCover(String cover) {
        shareData.from.cover = cover;
        if (cover != null && cover.length() > 0) {
            authorIconView.loadImage(cover, null, 0);
            return;
        }
        ImageLoader.ImageRequestBuilder drawable3 = ImageLoader.builder().beginConfig();
        drawable3.textColor(-13421773);
        drawable3.fontSize(ScreenUtils.dp2px(10.0f));
        ImageLoader drawable2 = drawable3.endConfig().buildRect("N/A", -1118482);
        authorIconView.setImageDrawable(drawable2);
    }

    /**
     * Stores and shows the source name. When authorName is set, it also asks that endpoint for a
     * matching profile off the main thread, and a hit replaces the avatar, name, url, o_id and
     * type through applyShareData.
     */
    public final void setTitle(String title) {
        shareData.from.title = title;
        authorNameView.setText(title);
        if (authorName != null) {
            final String name = title;
            AppContext.getSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The name is URL-encoded into a query parameter, e.g. authorName "E" and name
                    // "a b" give "E?name=a%20b".
                    ResourceRequest request = new ResourceRequest(String.format("%s?name=%s", authorName, Uri.encode(name)));
                    final JSONObject json = request.getJson();
                    // A missing code reads as -1, so only a reply with code 1 is applied;
                    // otherwise the typed name stays.
                    if (json != null && json.optInt("code", -1) == 1) {
                        AppContext.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main handler because applyShareData updates views;
                                // the first entry of the data array is used.
                                applyShareData(json.optJSONArray("data").optJSONObject(0));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same flow as setTitle but queries by url parameter, so editing either the source name or the
     * url can pull the whole profile.
     */
    public final void setUrl(String url) {
        shareData.from.url = url;
        authorUrlView.setText(url);
        if (authorName != null) {
            final String url2 = url;
            AppContext.getSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ResourceRequest request = new ResourceRequest(String.format("%s?url=%s", authorName, Uri.encode(url2)));
                    final JSONObject json = request.getJson();
                    if (json != null && json.optInt("code", -1) == 1) {
                        AppContext.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                applyShareData(json.optJSONArray("data").optJSONObject(0));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sets the share's own cover, not the source avatar, and loads it into coverView. Null or
     * empty gives a larger "N/A" placeholder with 16dp text.
     */
    public final void setCoverImage(String cover) {
        shareData.cover = cover;
        if (cover != null && cover.length() > 0) {
            coverView.loadImage(cover, null, 0);
            return;
        }
        ImageLoader.ImageRequestBuilder drawable3 = ImageLoader.builder().beginConfig();
        drawable3.textColor(-13421773);
        drawable3.fontSize(ScreenUtils.dp2px(16.0f));
        ImageLoader drawable2 = drawable3.endConfig().buildRect("N/A", -1118482);
        coverView.setImageDrawable(drawable2);
    }

    /**
     * Updates the share title and its view with no lookup; the clipboard menu uses it.
     */
    public final void setTitleOnly(String data) {
        shareData.title = data;
        titleView.setText(data);
    }

    /**
     * Replaces the attachment row's url and picks its type by substring. Audio markers are tested
     * first, so a URL containing both "mp3" and "video" becomes type 5. A URL matching neither
     * list keeps its previous type.
     */
    public final void applyMediaUrl(CardItem itemView, String data) {
        if (data == null) {
            return;
        }
        ((FeedItem) itemView.getData()).url = data;
        // type 5 marks audio, type 4 marks video
        if (data.contains("audio") || data.contains("m4a") || data.contains("mp3")) {
            ((FeedItem) itemView.getData()).type = 5;
            return;
        }
        if (data.contains("video") || data.contains("m3u8") || data.contains("mp4")) {
            ((FeedItem) itemView.getData()).type = 4;
        }
    }

    /**
     * Copies a lookup result into shareData.from field by field and refreshes the author views.
     * Missing keys become null and a missing type becomes 10. The avatar branch repeats setCover's
     * image-or-placeholder logic.
     */
    public final void applyShareData(JSONObject data) {
        if (data == null) {
            return;
        }
        shareData.from.title = data.optString("title", null);
        authorNameView.setText(shareData.from.title);
        shareData.from.cover = data.optString("cover", null);
        if (shareData.from.cover != null && shareData.from.cover.length() > 0) {
            authorIconView.loadImage(shareData.from.cover, null, 0);
        } else {
            ImageLoader.ImageRequestBuilder drawable3 = ImageLoader.builder().beginConfig();
            drawable3.textColor(-13421773);
            drawable3.fontSize(ScreenUtils.dp2px(10.0f));
            ImageLoader drawable2 = drawable3.endConfig().buildRect("N/A", -1118482);
            authorIconView.setImageDrawable(drawable2);
        }
        shareData.from.url = data.optString("url", null);
        authorUrlView.setText(shareData.from.url);
        shareData.from.o_id = data.optString("o_id", null);
        shareData.from.type = data.optInt("type", 10);
    }

    /**
     * Opens FormViews' simple dialog titled key and prefilled with data. The callbacks in this
     * document treat result code 0x2711 as carrying the entered String.
     */
    public final void fetchUpload(String key, String data, ResultCallback callback) {
        FormViews.showSimpleDialog(getContext(), key, data, callback);
    }

    /**
     * Saves the draft: copies the title and url fields into shareData, then writes its JSON to tmp
     * under the hash of that url, creating the folder first. A toast appears only when the write
     * succeeds.
     */
    public final void saveToFile() {
        // The check uses the URL from before the edit is copied in; a share without a URL is not
        // saved.
        if (shareData == null || ((FeedItem) shareData).url == null) {
            return;
        }
        ((FeedItem) shareData).title = titleView.getText().toString();
        shareData.url = urlView.getText().toString();
        File cacheDir = new File(AppContext.getInstance().getInternalDir(), "tmp");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The edited url names the file, so a changed URL saves under a new name. onData finds
        // that draft again only when the incoming payload carries the same URL.
        String hash = HashUtil.hash(shareData.url);
        File shareFile = new File(cacheDir, hash);
        if (FileUtils.writeJson(shareFile, shareData.toJson())) {
            ToastUtil.show(getContext(), new StringBuilder().append(PageController.localize("@save")).append(" ").append(PageController.localize("@success")).toString());
        }
    }

    /**
     * Builds a ShareBundle from the edited fields and checked attachments and posts it to
     * uploadUrl with the account token. Missing URL, endpoint or token stops the upload before
     * anything is sent.
     */
    public final void share() {
        if (shareData == null) {
            return;
        }
        // Read from the view rather than shareData, so unsaved edits are both checked and sent.
        String url = urlView.getText().toString();
        if (url == null || url.length() == 0) {
            return;
        }
        final String surl = uploadUrl;
        if (surl == null || surl.length() == 0) {
            ToastUtil.show(getContext(), "Upload Server Address Invalid");
            return;
        }
        ShareBundle shareBundle = new ShareBundle();
        shareBundle.title = titleView.getText().toString();
        shareBundle.url = urlView.getText().toString();
        shareBundle.cover = shareData.cover;
        shareBundle.desc = shareData.desc;
        shareBundle.content = shareData.content;
        shareBundle.from = shareData.from;
        shareBundle.siteData = siteData;
        final ShareBundle bundle = shareBundle;
        // annexView is cast to StyledLinearView to reach its FeedItem data. Only checked rows are
        // copied, into new FeedItems that share their original from objects.
        StyledLinearView savedView = (StyledLinearView) annexView;
        if (savedView != null) {
            FeedItem savedData = savedView.getData();
            if (savedData != null && savedData.items != null) {
                bundle.items = new ArrayList<FeedItem>();
                for (FeedItem childData : savedData.items) {
                    if (!childData.isChecked()) continue;
                    FeedItem item = new FeedItem();
                    item.type = childData.type;
                    item.title = childData.title;
                    item.cover = childData.cover;
                    item.url = childData.url;
                    item.desc = childData.desc;
                    item.content = childData.content;
                    item.from = childData.from;
                    bundle.items.add(item);
                }
            }
        }
        // The token is checked after the bundle is built. Without one, the bundle is dropped and
        // the channel's login page opens, so the user must press share again after signing in.
        final String token = AccountStore.getToken(AppContext.getChannel());
        if (token == null || token.length() == 0) {
            CellHelper.openSchemeWithCell(getContext(), String.format("https://%s/login", AppContext.getChannel()), null, this);
            return;
        }
        FeedItem userData = AccountStore.loadAccountInfo(AppContext.getChannel());
        // uploadData carries just the account's o_id.
        bundle.uploadData = new Panel(10);
        bundle.uploadData.o_id = userData.o_id;
        AppContext.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ResourceRequest request2 = new ResourceRequest(uploadUrl);
                request2.putHeader("Content-Type", "application/json;charset=utf-8");
                request2.putHeader("Token", token);
                request2.setTimeouts(60000, 120000);
                // The post blocks, which is why it runs on the executor; a null reply counts as
                // failure below.
                final JSONObject json = request2.postJson(bundle.toString());
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing code reads as 0 here; anything but 1 shows the fail toast and
                        // keeps both the draft and the page.
                        if (json != null && json.optInt("code", 0) == 1) {
                            // share never writes the url field back into shareData, so the deleted
                            // draft is the one keyed by the URL from load or the last save.
                            deleteCachedFile(shareData.url);
                            goBack();
                            ToastUtil.show(AppContext.getContext(), new StringBuilder().append(PageController.localize("@share")).append(" ").append(PageController.localize("@success")).toString());
                        } else {
                            ToastUtil.show(AppContext.getContext(), new StringBuilder().append(PageController.localize("@share")).append(" ").append(PageController.localize("@fail")).toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Routes the two buttons by identity: share uploads, save writes the draft.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == shareButton) {
                share();
                return;
            } else {
                if (view == saveButton) {
                    saveToFile();
                }
            }
        }
    };
    /**
     * Cover menu: entry 0 resets the share cover to the placeholder. Entry 1 edits its URL in a
     * dialog, accepting only answers that start with "http".
     */
    public View.OnLongClickListener coverLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view instanceof CardItem) {
                ((CardItem) view).getData();
                ActionSheet actionSheet = new ActionSheet(view.getContext());
                actionSheet.setMode(1);
                actionSheet.setItems(new String[]{PageController.localize("@clear"), PageController.localize("@edit_cover_url")});
                actionSheet.setListener(new ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int index, ActionSheetItem actionItem) {
                        if (index == 0) {
                            setCoverImage(null);
                        } else if (index == 1) {
                            // The dialog opens with the current cover URL of shareData.
                            fetchUpload(PageController.localize("@edit_cover_url"), PageUpload.this.shareData.getCoverUrl(), new ResultCallback() {
                                @Override
                                public void onResult(int code, String err, Object data) {
                                    if (code == 0x2711) {
                                        String url = (String) data;
                                        if (url.startsWith("http")) {
                                            setCoverImage(url);
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
                actionSheet.show(view);
                return true;
            }
            return false;
        }
    };
    /**
     * Author menu: entry 0 clears avatar, name and url together. Entries 1 to 3 each pick a dialog
     * title, current value and result handler, then share the single fetchUpload call at the end.
     */
    public View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view instanceof CardItem) {
                ((CardItem) view).getData();
                ActionSheet actionSheet = new ActionSheet(view.getContext());
                actionSheet.setMode(1);
                actionSheet.setItems(new String[]{PageController.localize("@clear"), PageController.localize("@edit_avatar_url"), PageController.localize("@edit_name"), PageController.localize("@edit_profile_url")});
                actionSheet.setListener(new ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int index, ActionSheetItem actionItem) {
                        if (index == 0) {
                            // Clearing goes through the setters so the stored fields, the views
                            // and the avatar placeholder all update together.
                            setCover(null);
                            setTitle((String) null);
                            setUrl(null);
                        } else {
                            ResultCallback cb;
                            String title;
                            String value;
                            if (index == 1) {
                                title = PageController.localize("@edit_avatar_url");
                                value = shareData.getFromCover();
                                cb = new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String err, Object data) {
                                        if (code == 0x2711) {
                                            String url = (String) data;
                                            if (url.startsWith("http")) {
                                                setCover(url);
                                            }
                                        }
                                    }
                                };
                            } else if (index == 2) {
                                title = PageController.localize("@edit_name");
                                value = shareData.getFromTitle();
                                cb = new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String err, Object data) {
                                        if (code == 0x2711) {
                                            // Name edits accept any text, unlike the avatar and
                                            // profile URL entries, which require an "http" prefix.
                                            setTitle((String) data);
                                        }
                                    }
                                };
                            } else if (index == 3) {
                                title = PageController.localize("@edit_profile_url");
                                value = shareData.getFromUrl();
                                cb = new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String err, Object data) {
                                        if (code == 0x2711) {
                                            String url = (String) data;
                                            if (url.startsWith("http")) {
                                                setUrl(url);
                                            }
                                        }
                                    }
                                };
                            } else {
                                // Any other index does nothing but still reports the click as
                                // handled.
                                return true;
                            }
                            fetchUpload(title, value, cb);
                        }
                        return true;
                    }
                });
                actionSheet.show(view);
                return true;
            }
            return false;
        }
    };
    /**
     * Attachment rows use a separate listener class that keeps this page so its menu can call back
     * into it.
     */
    public View.OnLongClickListener annexLongClickListener = new AnnexLongClickListener(this);

    @Deprecated
    public View.OnLongClickListener clipboardLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view instanceof CardItem) {
                final FeedItem item = (FeedItem) ((CardItem) view).getData();
                ActionSheet actionSheet = new ActionSheet(view.getContext());
                actionSheet.setMode(1);
                actionSheet.setItems(new String[]{PageController.localize("@set_profile_url"), PageController.localize("@set_title")});
                actionSheet.setListener(new ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int index, ActionSheetItem actionItem) {
                        if (index == 0) {
                            setUrl(item.title);
                        } else if (index == 1) {
                            setTitleOnly(item.title);
                        }
                        return true;
                    }
                });
                actionSheet.show(view);
                return true;
            }
            return false;
        }
    };

    /**
     * Upload payload: a Panel with the share fields plus the source site and the account data.
     * toJson adds these as "site" and "upload" objects when they are set.
     */
    public class ShareBundle
            extends Panel {
        public Panel siteData;
        public Panel uploadData;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            if (siteData != null) {
                try {
                    json.put("site", siteData.toJson());
                } catch (JSONException e) {
                }
            }
            if (uploadData != null) {
                try {
                    json.put("upload", uploadData.toJson());
                } catch (JSONException e2) {
                }
            }
            return json;
        }
    }
}
