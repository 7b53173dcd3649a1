/*
 * Turns JSON feed entries into Panel items, each with a display template and nested child panels,
 * and prepares them for display. Four parsers share one shape. Each resolves the template field,
 * reads the scalar fields with defaults, recursively parses the "items" array into children, and
 * then reads from, to, the times and extras. They differ in how text and URLs are post-processed:
 * through a PageController, a given Site, the system Site, or not at all when the site is null.
 * Only parseWithContext can drop an item, when its extras.visible expression fails. The remaining
 * methods read click and paging URLs from extras, pad children into full rows, and copy or merge
 * data between panels.
 */
package app.feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.SiteManager;
import app.expression.ExpressionEvaluator;
import app.expression.PageController;
import app.model.template.ViewItem;
import app.model.template.ViewType;

public class Panel extends FeedItem {
    // region 内容数据

    /**
     * 显示模板
     */
    public ViewItem template;

    /**
     * 空值
     */
    public Panel() {
        super(1);
    }

    /**
     * 空值
     *
     * @param id : id
     */
    public Panel(int id) {
        super(id);
    }

    /**
     * Takes the shared feed fields from item through the superclass constructor; template is not
     * set here and stays null until a parser or setter assigns it.
     */
    public Panel(FeedItem item) {
        super(item);
    }

    /**
     * Returns null for a null or empty string and for text that is not a valid JSON object;
     * otherwise it hands the parsed object and site to parseWithResolver.
     */
    public static Panel parseJson(String jsonStr, Site site) {
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                JSONObject jo = new JSONObject(jsonStr);
                return parseWithResolver(jo, site);
            } catch (JSONException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null when either argument is null. The controller's site is used only for brace
     * template lookups, so with a null site a brace string falls through to the literal branch.
     */
    public static Panel parseWithContext(JSONObject json, PageController controller) {
        if (json == null || controller == null) {
            return null;
        }
        Site site = controller.site;
        Panel item = new Panel();

        // A JSON object goes through fromJson and a number becomes an int id. A string like
        // "{list}" with a site is looked up as "list" through getTemplateValue, falling back to a
        // default ViewItem when not found. Any other string, including a brace string with no
        // site, becomes ViewItem(tid) as given. A missing key or another type gives an empty
        // ViewItem, so template is never null after this block.
        Object o = json.opt("template");
        if (o instanceof JSONObject) {
            item.template = ViewItem.fromJson((JSONObject) o);
        } else if (o instanceof Number) {
            item.template = new ViewItem(((Number) o).intValue());
        } else if (o instanceof String){
            String tid = (String) o;
            if (tid.startsWith("{") && site != null){
                // Drops the first and last characters, so "{card}" becomes the key "card".
                tid = tid.substring(1, tid.length() - 1);
                item.template = site.getTemplateValue(tid);
                if (item.template == null) {
                    item.template = new ViewItem();
                }
            }
            else {
                item.template = new ViewItem(tid);
            }
        }else{
            item.template = new ViewItem();
        }

        // Absent numeric keys read as 0.
        item.id = json.optLong("id", 0);
        item.type = json.optLong("type", 0);
        // The null default keeps absent keys null, and the null checks below rely on that to skip
        // resolving them.
        item.o_id = json.optString("o_id", null);
        if (item.o_id != null) {
            // Each string field passes through resolveString and then expandText. Cover and url
            // use resolveAndExpand instead. Absent fields stay null and are not expanded.
            item.o_id = controller.resolveString(item.o_id);
            item.o_id = controller.expandText(item.o_id);
        }

        // 兼容使用 name表示标题
        item.title = json.optString("title", json.optString("name", null));
        // The "name" lookup is evaluated as the default argument even when "title" exists, but
        // "title" wins whenever it is present.
        if (item.title != null) {
            item.title = controller.resolveString(item.title);
            item.title = controller.expandText(item.title);
        }

        item.desc = json.optString("desc", null);
        if (item.desc != null) {
            item.desc = controller.resolveString(item.desc);
            item.desc = controller.expandText(item.desc);
        }

        // Cover falls back to "icon" the same way title falls back to "name".
        item.cover = json.optString("cover", json.optString("icon", null));
        if (item.cover != null) {
            item.cover = controller.resolveString(item.cover);
            item.cover = controller.resolveAndExpand(item.cover);
        }

        item.content = json.optString("content", null);
        if (item.content != null) {
            item.content = controller.resolveString(item.content);
            item.content = controller.expandText(item.content);
        }

        item.url = json.optString("url", null);
        if (item.url != null) {
            item.url = controller.resolveString(item.url);
            item.url = controller.resolveAndExpand(item.url);
        }

        // region 子元素
        JSONArray jItems = json.optJSONArray("items");
        // Elements that are not JSON objects come back null from optJSONObject, and the recursive
        // call returns null for them, so they are skipped. Children hidden by their own visibility
        // check are skipped the same way.
        if (jItems != null) {
            ArrayList<FeedItem> items = new ArrayList<>();
            for (int i = 0; i < jItems.length(); i++) {
                JSONObject jItem = jItems.optJSONObject(i);
                Panel subItem = parseWithContext(jItem, controller);
                if (subItem != null) {
                    items.add(subItem);
                }
            }
            item.items = items;
        }
        // endregion

        JSONObject sub = json.optJSONObject("from");
        // The from and to objects are read as plain FeedItems, with no template or text
        // resolution.
        if (sub != null) {
            item.from = FeedItem.fromJson(sub);
        }

        sub = json.optJSONObject("to");
        if (sub != null) {
            item.to = FeedItem.fromJson(sub);
        }

        item.create_time = json.optLong("create_time", 0);
        item.update_time = json.optLong("update_time", 0);
        // The extras object is kept as parsed, and later getters such as getClickUrl read from it.
        item.extras = json.optJSONObject("extras");
        if (item.extras != null){
            // The visibility check runs only after the whole item, children included, has been
            // built, so a hidden item is still fully parsed first.
            String jsonExp = item.extras.optString("visible", null);
            if (jsonExp != null){
                // 可见性表达式的结果为空或 false 时不创建该项
                String exp = PageController.expandBraces(controller, jsonExp);
                // Braces in the expression are expanded first, and the result is then evaluated
                // against the controller.
                Object result = ExpressionEvaluator.evaluate(controller, exp);
                // A plain value or comparison, such as the expanded "true", is no call.
                if (result == null) {
                    // This second evaluation is given no item, only the expanded text.
                    result = ExpressionEvaluator.evaluateItem(null, exp);
                }
                if (result == null) {
                    return null;
                }
                // Only a Boolean false or a null result hides the item; any other non-null result
                // keeps it.
                if (result instanceof Boolean) {
                    if (! (boolean) result) {
                        return null;
                    }
                }
            }
        }
        return item;
    }

    /**
     * 解析Json文本, 创建FeedItem对象
     *
     * @param json 内容
     * @return 最终模板项
     */
    @Deprecated
    public static Panel parseWithResolver(JSONObject json, Site site) {
        // Returns null for null json. With a null site all text is kept as read, and brace
        // template strings are kept literally.
        if (json == null) {
            return null;
        }
        Panel item = new Panel();

        Object o = json.opt("template");
        if (o instanceof JSONObject) {
            item.template = ViewItem.fromJson((JSONObject) o);
        } else if (o instanceof Number) {
            item.template = new ViewItem(((Number) o).intValue());
        } else if (o instanceof String){
            String tid = (String) o;
            if (tid.startsWith("{") && site != null){
                tid = tid.substring(1, tid.length() - 1);
                item.template = site.getTemplateValue(tid);
                if (item.template == null) {
                    item.template = new ViewItem();
                }
            }
            else {
                item.template = new ViewItem(tid);
            }
        }else{
            item.template = new ViewItem();
        }

        item.id = json.optLong("id", 0);
        item.type = json.optLong("type", 0);
        item.o_id = json.optString("o_id", null);

        // 兼容使用 name表示标题
        item.title = json.optString("title", json.optString("name", null));
        // localize receives whatever optString returned, including null when the key is absent.
        if (site != null) {
            item.title = site.localize(item.title);
        }

        item.desc = json.optString("desc", null);
        if (site != null) {
            item.desc = site.localize(item.desc);
        }

        // In this parser, title, desc and content go through localize, cover and url go through
        // resolveUrl, and o_id is left as read.
        item.cover = json.optString("cover", json.optString("icon", null));
        if (site != null) {
            item.cover = site.resolveUrl(item.cover);
        }

        item.content = json.optString("content", null);

        if (site != null) {
            item.content = site.localize(item.content);
        }

        item.url = json.optString("url", null);
        if (site != null) {
            item.url = site.resolveUrl(item.url);
        }

        // region 子元素
        JSONArray jItems = json.optJSONArray("items");
        if (jItems != null) {
            ArrayList<FeedItem> items = new ArrayList<>();
            for (int i = 0; i < jItems.length(); i++) {
                JSONObject jItem = jItems.optJSONObject(i);
                // Children are parsed with the same site, so they get the same localization and
                // URL resolution.
                Panel subItem = parseWithResolver(jItem, site);
                if (subItem != null) {
                    items.add(subItem);
                }
            }
            item.items = items;
        }
        // endregion

        JSONObject sub = json.optJSONObject("from");
        if (sub != null) {
            item.from = FeedItem.fromJson(sub);
        }

        sub = json.optJSONObject("to");
        if (sub != null) {
            item.to = FeedItem.fromJson(sub);
        }

        item.create_time = json.optLong("create_time", 0);
        item.update_time = json.optLong("update_time", 0);
        item.extras = json.optJSONObject("extras");
        return item;
    }

    /**
     * Uses the system site from SiteManager; each recursive call for a child fetches it again.
     */
    public static Panel parseWithDefaults(JSONObject json) {
        if (json == null) {
            return null;
        }
        Site site = SiteManager.getSystemSite();

        Panel item = new Panel();

        Object o = json.opt("template");
        if (o instanceof JSONObject) {
            item.template = ViewItem.fromJson((JSONObject) o);
        } else if (o instanceof Number) {
            item.template = new ViewItem(((Number) o).intValue());
        } else if (o instanceof String){
            String tid = (String) o;
            if (tid.startsWith("{") && site != null){
                tid = tid.substring(1, tid.length() - 1);
                item.template = site.getTemplateValue(tid);
                if (item.template == null) {
                    item.template = new ViewItem();
                }
            }
            else {
                item.template = new ViewItem(tid);
            }
        }else{
            item.template = new ViewItem();
        }

        item.id = json.optLong("id", 0);
        item.type = json.optLong("type", 0);
        item.o_id = json.optString("o_id", null);

        // 兼容使用 name表示标题
        item.title = json.optString("title", json.optString("name", null));
        if (site != null) {
            // The inner assignment first stores the placeholder-replaced text in item.title, and
            // the outer one then replaces it with the localized result. When the system site is
            // null, neither step runs and placeholders stay in the text.
            item.title = site.localize(item.title = ExpressionEvaluator.replacePlaceholders(item.title));
        }

        item.desc = json.optString("desc", null);
        if (site != null) {
            item.desc = site.localize(item.desc = ExpressionEvaluator.replacePlaceholders(item.desc));
        }

        item.cover = json.optString("cover", json.optString("icon", null));
        if (site != null) {
            item.cover = site.resolveUrl(item.cover = ExpressionEvaluator.replacePlaceholders(item.cover));
        }

        item.content = json.optString("content", null);
        if (site != null) {
            item.content = site.localize(item.content = ExpressionEvaluator.replacePlaceholders(item.content));
        }

        item.url = json.optString("url", null);
        if (site != null) {
            item.url = site.resolveUrl(item.url = ExpressionEvaluator.replacePlaceholders(item.url));
        }

        // region 子元素
        JSONArray jItems = json.optJSONArray("items");
        if (jItems != null) {
            ArrayList<FeedItem> items = new ArrayList<>();
            for (int i = 0; i < jItems.length(); i++) {
                JSONObject jItem = jItems.optJSONObject(i);
                Panel subItem = parseWithDefaults(jItem);
                if (subItem != null) {
                    items.add(subItem);
                }
            }
            item.items = items;
        }
        // endregion

        JSONObject sub = json.optJSONObject("from");
        if (sub != null) {
            item.from = FeedItem.fromJson(sub);
        }

        sub = json.optJSONObject("to");
        if (sub != null) {
            item.to = FeedItem.fromJson(sub);
        }

        item.create_time = json.optLong("create_time", 0);
        item.update_time = json.optLong("update_time", 0);
        item.extras = json.optJSONObject("extras");
        return item;
    }

    /**
     * Reads the same fields as parseWithResolver, plus "status" with a default of 0.
     */
    public static Panel parseWithLocalizer(JSONObject json, Site site) {
        if (json == null) {
            return null;
        }
        Panel item = new Panel();

        Object o = json.opt("template");
        if (o instanceof JSONObject) {
            item.template = ViewItem.fromJson((JSONObject) o);
        } else if (o instanceof Number) {
            item.template = new ViewItem(((Number) o).intValue());
        } else if (o instanceof String){
            String tid = (String) o;
            if (tid.startsWith("{") && site != null){
                tid = tid.substring(1, tid.length() - 1);
                item.template = site.getTemplateValue(tid);
                if (item.template == null) {
                    item.template = new ViewItem();
                }
            }
            else {
                item.template = new ViewItem(tid);
            }
        }else{
            item.template = new ViewItem();
        }

        item.id = json.optLong("id", 0);
        item.type = json.optLong("type", 0);
        item.o_id = json.optString("o_id", null);

        // 兼容使用 name表示标题
        item.title = json.optString("title", json.optString("name", null));
        if (site != null) {
            item.title = site.localize(item.title);
        }

        item.desc = json.optString("desc", null);
        if (site != null) {
            item.desc = site.localize(item.desc);
        }

        item.cover = json.optString("cover", json.optString("icon", null));
        if (site != null) {
            item.cover = site.resolveUrl(item.cover);
        }

        item.content = json.optString("content", null);

        if (site != null) {
            item.content = site.localize(item.content);
        }

        item.url = json.optString("url", null);
        if (site != null) {
            item.url = site.resolveUrl(item.url);
        }

        // region 子元素
        JSONArray jItems = json.optJSONArray("items");
        if (jItems != null) {
            ArrayList<FeedItem> items = new ArrayList<>();
            for (int i = 0; i < jItems.length(); i++) {
                JSONObject jItem = jItems.optJSONObject(i);
                Panel subItem = parseWithResolver(jItem, site);
                if (subItem != null) {
                    items.add(subItem);
                }
            }
            item.items = items;
        }
        // endregion

        JSONObject sub = json.optJSONObject("from");
        if (sub != null) {
            item.from = FeedItem.fromJson(sub);
        }

        sub = json.optJSONObject("to");
        if (sub != null) {
            item.to = FeedItem.fromJson(sub);
        }

        item.create_time = json.optLong("create_time", 0);
        item.update_time = json.optLong("update_time", 0);
        item.extras = json.optJSONObject("extras");
        item.status = json.optLong("status", 0);
        return item;
    }

    /**
     * 解析Json文本, 创建FeedItem对象
     *
     * @param jsonStr 内容
     * @return 最终模板项
     */
    public static Panel fromString(String jsonStr) {
        // Parses with no site, so "{...}" template strings become literal ids and text fields stay
        // as read. Null or empty input, or invalid JSON, gives null.
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                JSONObject jo = new JSONObject(jsonStr);
                return parseWithResolver(jo, (Site) null);
            } catch (JSONException ex) {
                return null;
            }
        }
        return null;
    }

    // endregion

    // region 控制数据

    @Override
    public JSONObject toJson() {
        // Adds the template on top of the superclass JSON. A JSONException while adding is
        // swallowed, so the result simply lacks "template" rather than failing.
        JSONObject json = super.toJson();
        if (template != null) {
            try {
                json.put("template", template.toJson());
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /**
     * Readies the item for a picture download: one without a url of its own takes its cover.
     */
    public void prepare() {
        if (url == null || url.length() == 0) {
            url = cover;
        }
    }

    /**
     * 单击url地址
     *
     * @return 地址
     */
    public String getClickUrl() {
        // Returns null when extras is null or has no "click" key.
        if (extras == null) {
            return null;
        }
        return extras.optString("click", null);
    }

    /**
     * 长按url地址
     *
     * @return 地址
     */
    public String getLongClickUrl() {
        // Same rules as getClickUrl, for the "longClick" key.
        if (extras == null) {
            return null;
        }
        return extras.optString("longClick", null);
    }

    /**
     * 下一页地址
     *
     * @return 地址
     */
    public String getNextUrl() {
        return getExtraStringOrNull("next_url");
    }

    /**
     * 上一页地址
     *
     * @return 地址
     */
    public String getPreUrl() {
        return getExtraStringOrNull("pre_url");
    }

    /**
     * 在子元素前加上标题项, 并用空项补齐最后一行
     *
     * @return 子元素列表
     */
    public ArrayList<FeedItem> getPaddedItems() {
        // A null or empty list is returned as the same reference, not as a new list holding only a
        // header.
        if (items == null || items.size() <= 0) {
            return items;
        }
        ArrayList<FeedItem> newItems = new ArrayList<>();
        // The header panel shares title, url and extras with this panel. Its template has the
        // section-title type and shares this panel's template extras object.
        Panel title = new Panel();
        ViewItem titleTemplate = new ViewItem(ViewType.FlatSectionTitle.getCode());
        titleTemplate.extras = template.extras;
        title.setTemplate(titleTemplate);
        title.title = this.title;
        title.extras = this.extras;
        title.url = this.url;

        newItems.add(title);
        newItems.addAll(items);
        int length = items.size();
        // The row width comes from the first child's template alone, and the cast requires that
        // child to be a Panel.
        Panel firstObj = (Panel) items.get(0);
        ViewItem template = firstObj.getTemplate();
        int spanOf = ViewType.spanOf(template.getIntId());
        // With 7 children and spanOf 3, mod is 1, so 2 padding panels are added and the result
        // holds 1 header + 7 + 2 = 10 entries. With 6 children, mod is 0 and nothing is added.
        int mod = length % spanOf;
        if (mod != 0) {
            int needCount = spanOf - mod;
            String strCount = "need pad count:" + needCount;
            for (int i = 0; i < needCount; i++) {
                // Each padding panel has no content and gets its own ViewItem, built from the
                // first child's template through setTemplate.
                Panel padded = new Panel();
                padded.setTemplate(template);
                newItems.add(padded);
            }
        }
        return newItems;
    }

    /**
     * 副标题
     *
     * @return 副标题
     */
    public String getSubTitle() {
        return getExtraStringOrNull("sub_title");
    }

    /**
     * Never returns null: a missing template is replaced by a default ViewItem, which is stored on
     * this panel.
     */
    public ViewItem getTemplate() {
        if (this.template == null) {
            this.template = new ViewItem();
        }

        return this.template;
    }

    /**
     * Unlike getTemplate, this never creates a template; it returns 0 when none is set and narrows
     * the id to int.
     */
    public int getTemplateId() {
        if (template != null) {
            return (int) template.id;
        }
        return 0;
    }

    public boolean isSpecialLayout() {
        // True only for the six ids listed below; a panel with no template has id 0 and gives
        // false.
        final int id = getTemplateId();
        boolean special =        id == 301
                || id == 302
                || id == 303
                || id == 304
                || id == 306
                || id == 319;

        return special;
    }

    /**
     * Afterwards items, from, to and extras are the same objects as in data, not clones. Fields
     * not assigned here, such as template and url, keep their current values.
     */
    public void copyFrom(Panel data) {
        this.id = data.id;
        this.type = data.type;
        this.o_id = data.o_id;
        this.title = data.title;
        this.desc = data.desc;
        this.cover = data.cover;
        this.content = data.content;
        this.items = data.items;
        this.from = data.from;
        this.to = data.to;
        this.create_time = data.create_time;
        this.update_time = data.update_time;
        this.extras = data.extras;
    }

    /**
     * 解析模板
     *
     * @param site : 站点
     */
    public void resolveTemplate(Site site) {
        // Does nothing when there is no template or the template reports no content.
        if (template != null && template.hasContent()) {
            template.syncTemplate(site);
        }
    }

    /**
     * A null argument is ignored and the current template stays. Otherwise the panel stores a new
     * ViewItem built from templateItem rather than the argument itself, so later changes to this
     * template do not reach the caller's object.
     */
    public void setTemplate(ViewItem templateItem) {
        if (templateItem != null) {
            this.template = new ViewItem(templateItem);
        }
    }

    /**
     * Creates a default template first when none exists, so the id is never written into null.
     */
    public void setTemplateId(int tid) {
        if (this.template == null) {
            this.template = new ViewItem();
        }
        template.id = tid;
    }

    /**
     * When this panel has no children, it adopts newPanel's list itself. Otherwise children are
     * updated pairwise up to the shorter length. With 5 current and 3 new, the first 3 are
     * overwritten through copyFrom and the last 2 stay; any new items beyond the current count are
     * dropped.
     */
    public void mergeItems(Panel newPanel) {
        if (items == null) {
            items = newPanel.items;
        } else if (newPanel.items != null) {
            int size = Math.min(newPanel.items.size(), items.size());
            for (int i = 0; i < size; i++) {
                FeedItem newItem = newPanel.items.get(i);
                items.get(i).copyFrom(newItem);
            }
        }
    }
}
