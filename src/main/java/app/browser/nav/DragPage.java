/*
 * Picks an image, video or audio template for a panel whose URL is a local file, an HTTP(S)
 * address or a content URI, then hands the panel to the shared template-container binding. The
 * three templates are parsed once from nested config sections in the constructor and reused on
 * every bind. Before binding, the panel's children are replaced by one copy of the panel that
 * carries the chosen template. For remote video and audio, request headers built from the
 * referring page are written onto the shared template, so they stay there for later binds. Style
 * defaults are filled in before the parent applies the style.
 */
package app.browser.nav;

import android.content.Context;

import org.json.JSONObject;

import app.common.FileUtils;
import app.common.ResourceRequest;
import app.config.BrowserUtils;
import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Panel;
import app.model.template.ViewItem;

/**
 * A template page that shows one dragged or opened media item full screen, choosing its template
 * by media type.
 */
public class DragPage extends TemplateContainerPage {
    /**
     * Templates parsed from the "image", "video" and "audio" sections of the page config; the
     * video and audio ones are changed by bind() when headers are added.
     */
    public ViewItem imageStyle;
    public ViewItem videoStyle;
    public ViewItem audioStyle;

    public DragPage(Context context, ViewItem config) {
        super(context, config);
        this.imageStyle = config.parseNested("image");
        this.videoStyle = config.parseNested("video");
        this.audioStyle = config.parseNested("audio");
        // Automatic loading is switched off for this page.
        this.autoLoad = false;
    }

    @Override
    public void bind(Panel panel, int index, JSONObject args) {
        String url = panel.url;
        if (url != null && (url.startsWith("file://") || panel.url.startsWith("http") || panel.url.startsWith("content://"))) {
            ViewItem tpl;
            // Works on a copy so the outer panel can later hold it as its only child.
            Panel feedItem = new Panel(panel);
            if (args != null) {
                // A type given in args wins; when args has no "type" the value is 0, which leads
                // to the extension check below.
                feedItem.type = args.optInt("type", 0);
            }
            if (feedItem.type == 0) {
                // Example: a URL ending in ".mp4" gets its type from that extension when no
                // non-zero type was passed.
                feedItem.type = ItemType.fromExtension(FileUtils.getUrlExtension(panel.url));
            }
            if (feedItem.isVideo()) {
                // Headers are added only for remote media; local files and content URIs need none.
                if (panel.url.startsWith("http")) {
                    try {
                        // Any failure here, such as missing or unparsable "page_info" or null
                        // args, is caught below, and the video is then bound without new headers.
                        FeedItem pageInfo = Panel.fromString(args.optString("page_info"));
                        String pageUrl = ResourceRequest.extractOrigin(pageInfo.url);
                        // The origin of the referring page is sent as both Origin and Referer,
                        // together with the browser's user agent.
                        JSONObject headers = new JSONObject();
                        headers.put("User-Agent", BrowserUtils.getUserAgent());
                        headers.put("Origin", pageUrl);
                        headers.put("Referer", pageUrl);
                        // This writes into the shared video template, so these headers stay there
                        // until a later remote video replaces them.
                        this.videoStyle.putValue("headers", headers);
                    } catch (Throwable e) {

                    }
                }
                tpl = this.videoStyle;
            } else if (feedItem.isAudio()) {
                // Audio uses the same header logic as video but sends no Origin header.
                if (panel.url.startsWith("http")) {
                    try {
                        FeedItem pageInfo = Panel.fromString(args.optString("page_info"));
                        String pageUrl = ResourceRequest.extractOrigin(pageInfo.url);
                        JSONObject headers = new JSONObject();
                        headers.put("User-Agent", BrowserUtils.getUserAgent());
                        headers.put("Referer", pageUrl);
                        this.audioStyle.putValue("headers", headers);
                    } catch (Throwable e) {

                    }
                }
                tpl = this.audioStyle;
            } else {
                // Anything that is neither video nor audio is shown with the image template.
                tpl = this.imageStyle;
            }
            feedItem.setTemplate(tpl);
            // Drops any existing children so the page shows exactly the single media item.
            panel.items = null;
            panel.addItem(feedItem);
        }

        // Runs for every panel, whether or not it was rewritten above.
        super.bind(panel, index, args);
    }

    @Override
    public void setStyle(ViewItem config) {
        // Each default is added only if the config has no value for it, so values the caller
        // supplied are kept; these must be in place before the parent applies the style.
        config.putNestedExtraIfAbsent(null, "width", -1);
        config.putNestedExtraIfAbsent(null, "height", -1);
        config.putNestedExtraIfAbsent(null, "background-color", "#000000");
        config.putNestedExtraIfAbsent(null, "wrapper", "drag");
        config.putNestedExtraIfAbsent(null, "screen", "full");
        config.putNestedExtraIfAbsent("image", "name", "Photo");
        config.putNestedExtraIfAbsent("image", "o_id", "drag_content");
        config.putNestedExtraIfAbsent("video", "name", "Video");
        config.putNestedExtraIfAbsent("video", "o_id", "drag_content");
        config.putNestedExtraIfAbsent("audio", "name", "Video");
        config.putNestedExtraIfAbsent("audio", "o_id", "drag_content");
        super.setStyle(config);
    }
}
