/*
 * Loads one page described by a PageController and turns the fetched result into a Panel tree,
 * reporting progress through sendEvent codes. load fetches the root result with loadRuleResult and
 * dispatches on its type: an HTML Document goes through buildTree, a JSONObject through
 * Panel.parseWithContext, and a ready Panel through applyTemplate. buildTree recurses over the
 * rule's sub-rules and repeated item matches, and uses buildItem to fill each node's own fields.
 * While a Document is being built, request.session holds it and is cleared afterwards; the
 * finished panel is stored in request.data.
 */
package app.bridge.system;

import android.text.TextUtils;

import app.common.PerfTimer;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.rule.Request;
import app.rule.Rule;
import app.rule.SelectorMap;
import app.model.template.ViewItem;
import app.task.ActionRunnable;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageTask extends ActionRunnable {

    /**
     * Copied from request.page in both constructors; sent with every event and used by load to
     * choose the fallback url.
     */
    @Deprecated
    public int mode;
    /**
     * Copied from request.url in both constructors; names the timer, labels the events and serves
     * as the fallback panel url.
     */
    @Deprecated
    public String pageName;
    public PageController request;
    /**
     * Read once, in load, after the rule and site events and before the fetch; setting it after
     * that point does not stop the load.
     */
    public boolean cancelled = false;

    @Deprecated
    public PageTask(String pageName, int pageCount, PageController request) {
        // The arguments go only to the superclass; this object's own fields are taken from
        // request, not from pageName.
        super(pageName, pageCount);
        this.pageName = request.url;
        this.mode = request.page;
        this.request = request;
    }

    public PageTask(PageController request, boolean cancelled) {
        super(null, 0);
        this.pageName = request.url;
        this.mode = request.page;
        this.request = request;
        this.cancelled = cancelled;
    }

    @Override
    public void execute() {
        load();
    }

    /**
     * Returns the built panel, or null on any failure. Event 20000 opens the load, 20001 carries
     * progress values 100, 200 and 300, 20003 carries the result, and each failure sends 20004
     * with its own negative code.
     */
    public Panel load() {
        PerfTimer pt = new PerfTimer(pageName);
        pt.start();

        sendEvent(20000, 0, mode, pageName);
        // If the controller cannot be loaded, two 20004 events (-1, then -2) are sent and nothing
        // is fetched.
        boolean added = PageController.ensureLoaded(request);
        if (!added) {
            sendEvent(20004, -1, mode, pageName);
            sendEvent(20004, -2, mode, pageName);
            return null;
        }
        Rule rule = request.rule;
        Site site = request.site;
        sendEvent(20001, 100, mode, site);
        sendEvent(20001, 200, mode, request.rule);
        // A cancelled task returns null without sending a 20004 event.
        if (cancelled) {
            return null;
        }
        // A null element means the root rule is fetched without a parent node.
        Object result = request.loadRuleResult(request.rule, (Element) null);
        if (result == null) {
            sendEvent(20004, -3, mode, pageName);
            return null;
        }
        sendEvent(20001, 300, mode, result);
        Panel panel = null;
        try {
            // A result of any other type leaves panel null; null is then stored in request.data
            // and sent with 20003.
            if (result instanceof Document) {
                // The session is set before building so nested calls can reach the document, and
                // the finally clears it even when buildTree throws.
                request.session = (Document) result;
                try {
                    panel = buildTree((Document) result, rule, request, true, 0);
                } finally {
                    request.session = null;
                }
            } else if (result instanceof JSONObject) {
                JSONObject response = (JSONObject) result;
                panel = Panel.parseWithContext(response, request);
            } else if (result instanceof Panel) {
                panel = (Panel) result;
                applyTemplate(panel, rule, request);
            }
            // Example: mode 1 always gets pageName; mode 2 with a Document gets its baseUri; mode
            // 2 with a JSONObject or Panel gets pageName.
            if (panel != null && TextUtils.isEmpty(panel.url)) {
                // Mode 1 always falls back to pageName. Other modes use the document's own value
                // when the result came from Document.
                panel.url = (mode == 1 ?
                        pageName : (result instanceof Document ?
                        ((Document) result).baseUri() : pageName));
            }
            // Only reached when building succeeded, so an exception leaves request.data unchanged.
            request.data = panel;
            sendEvent(20003, 0, mode, panel);
        } catch (Exception ex) {
            // Any exception while building ends in 20004 with -4 and a null result.
            sendEvent(20004, -4, mode, pageName);
            return null;
        } finally {
            pt.stop();
        }
        return panel;
    }

    /**
     * Builds the node for rule at document, then appends children from rule.list and from every
     * rule.items match. With buildRoot true the rule.list children are built only when
     * context.page is 1; nested calls pass false and always build them. parentIndex is handed to
     * buildItem.
     */
    public static Panel buildTree(Element document, Rule rule,
                                  PageController context,
                                  boolean buildRoot, int parentIndex) {
        // a "cache" selector reuses the panel already held by the controller
        if (rule.selector != null && context.cache != null && "cache".equals(rule.selector)) {
            // Checked before anything is extracted, so a cached panel is returned as-is with no
            // children added.
            return context.cache;
        }
        int index = 0;
        Panel root = buildItem(document, rule, context, parentIndex);

        // Equivalent to !buildRoot || context.page == 1. Example: the top-level call for page 2
        // skips rule.list, but still adds rule.items matches below.
        if (root != null && rule.list != null
                && (!buildRoot || (context.page == 1 && buildRoot))) {
            for (int i = 0, s = rule.list.size(); i < s; i++) {
                Rule subRule = rule.list.get(i);
                Element element = document;
                // A sub-rule with its own request is fetched relative to the current node. A
                // Document replaces the node; a JSONObject becomes a child panel directly and
                // skips the selector; any other result leaves the current node in place.
                if (subRule.request != null) {
                    Request subRequest = subRule.request;
                    Object result = context.loadRuleResult(subRule, element);
                    if (result instanceof Document) {
                        element = (Document) result;
                    } else if (result instanceof JSONObject) {
                        JSONObject json = (JSONObject) result;
                        Panel panel = Panel.parseWithContext(json, context);
                        if (panel != null) {
                            panel.resolveTemplate(context.site);
                            if (panel.isSpecialLayout()) {
                                // Panels with a special layout are flattened: their padded items
                                // join root instead of the panel itself.
                                root.addAllItems(panel.getPaddedItems());
                            } else {
                                root.addItem(panel);
                            }
                            // index counts only children that were actually added. Example: if the
                            // second sub-rule yields nothing, the third is built with index 1.
                            index++;
                        }
                        continue;
                    }
                    if (element == null) {
                        continue;
                    }
                }
                // A "cache" selector is not run as CSS, so the recursive call can return
                // context.cache instead.
                if (subRule.selector != null && !"cache".equals(subRule.selector)) {
                    element = element.selectFirst(subRule.selector);
                }
                if (element == null) {
                    continue;
                }
                Panel item = buildTree(element, subRule, context, false, index);
                if (item == null) {
                    continue;
                }
                item.resolveTemplate(context.site);
                if (item.isSpecialLayout()) {
                    root.addAllItems(item.getPaddedItems());
                } else {
                    root.addItem(item);
                }
                index++;
            }
        }
        // Each element matched by the items selector becomes one child built with rule.items.
        // index restarts at 0, so these positions do not continue from the rule.list children.
        if (root != null && rule.items != null && rule.items.selector != null) {
            ArrayList<Element> elements = HtmlExtractor.findElements(document, rule.items.selector);
            if (elements != null) {
                int s = elements.size();
                index = 0;
                for (Element element : elements) {
                    Panel panel = buildTree(element, rule.items, context, false, index);
                    if (panel != null) {
                        panel.resolveTemplate(context.site);
                        if (panel.isSpecialLayout()) {
                            root.addAllItems(panel.getPaddedItems());
                        } else {
                            root.addItem(panel);
                        }
                        index++;
                    }
                }
            }
        }
        return root;
    }

    /**
     * Fills one panel from the rule's extras and field extractors. Returns null when the extras
     * set visible to false. When the extras hold a JSONObject under data, that object alone
     * defines the panel and every other rule field is skipped. rule.template must be non-null.
     */
    public static Panel buildItem(Element document, Rule rule,
                                  PageController context, int index) {
        Panel panel = new Panel();
        JSONObject values = SelectorMap.buildValues(document, rule.extras,
                context, null, index);
        if (values != null) {
            Object data = values.opt("data");
            if (data instanceof JSONObject) {
                // using json data to construct panel directly
                JSONObject json = (JSONObject) data;
                return Panel.parseWithContext(json, context);
            }
            // A missing visible value counts as true.
            boolean visible = values.optBoolean("visible", true);
            if (!visible) {
                return null;
            }
        }
        // May be null when no extras were built.
        panel.extras = values;

        // A key wrapped in braces names a site template: "{grid}" looks up "grid", and a failed
        // lookup gives an empty ViewItem. Any other non-empty key becomes a new ViewItem built
        // from that key.
        if (rule.template.multiName != null) {
            String key = HtmlExtractor.extractString(document,
                    rule.template.multiName, context, panel);
            if (key != null && key.length() > 0) {
                if (key.startsWith("{") && context != null && context.site != null) {
                    String name = key.substring(1, key.length() - 1);
                    ViewItem item = context.site.getTemplateValue(name);
                    if (item != null) {
                        panel.template = item;
                    } else {
                        panel.template = new ViewItem();
                    }
                } else {
                    ViewItem item = new ViewItem(key);
                    panel.template = item;
                }
            }
        }

        // Without a multiName match the rule's own template is used.
        if (panel.template == null) {
            panel.template = rule.template;
        }

        panel.id = HtmlExtractor.extractLong(document, rule.id, context, panel);
        // Each text field is post-processed differently: o_id is only expanded, title and desc are
        // resolved and then expanded, url and cover use resolveAndExpand, and content is expanded
        // only when it starts with "{".
        panel.o_id = HtmlExtractor.extractString(document, rule.oId, context, panel);
        if (panel.o_id != null && context != null) {
            panel.o_id = context.expandText(panel.o_id);
        }
        panel.title = HtmlExtractor.extractString(document, rule.title, context, panel);
        if (panel.title != null && context != null) {
            panel.title = context.resolveString(panel.title);
            panel.title = context.expandText(panel.title);
        }
        panel.desc = HtmlExtractor.extractNodes(document, rule.desc, context, panel);
        if (panel.desc != null && context != null) {
            panel.desc = context.resolveString(panel.desc);
            panel.desc = context.expandText(panel.desc);
        }
        panel.url = HtmlExtractor.extractString(document, rule.url, context, panel);
        if (panel.url != null && context != null) {
            panel.url = context.resolveAndExpand(panel.url);
        }
        panel.cover = HtmlExtractor.extractString(document, rule.cover, context, panel);
        if (panel.cover != null && context != null) {
            panel.cover = context.resolveAndExpand(panel.cover);
        }
        panel.content = HtmlExtractor.extractNodes(document, rule.content, context, panel);
        if (panel.content != null && panel.content.startsWith("{") && context != null) {
            panel.content = context.expandText(panel.content);
        }
        // Reads panel.url, so url must be extracted before this line.
        panel.type = HtmlExtractor.resolveMediaCode(document, rule.type, panel.url, context, panel);
        panel.create_time = HtmlExtractor.extractLong(document, rule.createTime, context, panel);
        panel.update_time = HtmlExtractor.extractLong(document, rule.updateTime, context, panel);
        // parse sub group
        if (rule.group != null) {
            PerfTimer pt = new PerfTimer("decode group");
            pt.start();
            // A group with its own request is fetched relative to this node. Document results are
            // built from their root, JSON is parsed, Panel results are used as-is, and any other
            // result leaves group unset. Only the JSON and Panel paths resolve the group's own
            // template here; buildTree resolves templates for the children it adds.
            if (rule.group.request != null) {
                // parse rule result group
                Object result = context.loadRuleResult(rule.group, document);
                if (result instanceof Document) {
                    Panel group = buildTree((Document) result, rule.group, context, false, 0);
                    panel.group = group;
                } else if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    Panel group = Panel.parseWithContext(json, context);
                    panel.group = group;
                    if (group != null) {
                        ((Panel) panel.group).resolveTemplate(context.site);
                    }
                } else if (result instanceof Panel) {
                    Panel group = (Panel) result;
                    panel.group = group;
                    ((Panel) panel.group).resolveTemplate(context.site);
                }
            } else {
                // parse sub group
                Panel group = buildTree(document, rule.group, context, false, 0);
                panel.group = group;
            }
            pt.stop();
        }
        // parse 'From'
        if (rule.from != null) {
            // From and To are built from the same node with index 0, as single items with no
            // children expanded.
            panel.from = buildItem(document, rule.from, context, 0);
        }
        // parse 'To'
        if (rule.to != null) {
            panel.to = buildItem(document, rule.to, context, 0);
        }
        // Read after extraction, from the extras' status value.
        panel.status = panel.getExtraLongOrZero("status");

        return panel;
    }

    /**
     * Overlays a rule on a panel that arrived already built. Extras are rebuilt from the panel, an
     * existing template is kept, and title, desc, cover and url are replaced only when the rule
     * defines them, using resolveSelf on the panel. Child items that are Panels get the same
     * treatment with rule.items; other items are left alone.
     */
    public static Panel applyTemplate(Panel panel, Rule rule, PageController context) {
        if (rule.extras != null) {
            panel.extras = SelectorMap.buildExtras(panel, rule.extras, context);
        }
        // Merge rule
        if (panel.template == null) {
            panel.template = rule.template;
        }
        if (rule.title != null) {
            panel.title = HtmlExtractor.resolveSelf(panel, rule.title, context);
        }
        if (rule.desc != null) {
            panel.desc = HtmlExtractor.resolveSelf(panel, rule.desc, context);
        }
        if (rule.cover != null) {
            panel.cover = HtmlExtractor.resolveSelf(panel, rule.cover, context);
        }
        if (rule.url != null) {
            panel.url = HtmlExtractor.resolveSelf(panel, rule.url, context);
        }
        if (panel.items != null && rule.items != null) {
            for (FeedItem item : panel.items) {
                if (item instanceof Panel) {
                    Panel subPanel = (Panel) item;
                    applyTemplate(subPanel, rule.items, context);
                }
            }
        }
        return panel;
    }
}
