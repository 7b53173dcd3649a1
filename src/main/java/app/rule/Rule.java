/*
 * Parses a tree of extraction rules from JSON and writes it back. Each Rule holds field selectors,
 * request and fallback Request blocks, a view template and extras. Child rules sit in group, from,
 * to, items and list, and fromJson builds them by calling itself. A child that fails to parse
 * comes back null, so it is left unset or skipped without failing its parent. toJson mirrors the
 * same keys, writing literal selectors as plain values and nesting child rules recursively.
 */
package app.rule;

import app.feed.Site;
import app.model.template.ViewItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rule {
    public String key;
    public Rule from;
    public Rule to;

    public String selector;
    public String doc;

    public Rule group;

    public Selector id;
    public Selector type;
    public Selector oId;
    /** Selectors with string content */
    public Selector title;
    public Selector desc;
    public Selector url;
    public Selector content;
    public Selector cover;
    public Selector updateTime;
    public Selector createTime;

    /** Other fields */
    public Request request;
    public Request fallback;
    public ViewItem template;
    public SelectorMap extras;
    public Rule items;
    public ArrayList<Rule> list;

    /** Parse rule from JSON object */
    public static Rule fromJson(JSONObject json, Site site) {
        // A null object gives null, which is how absent child keys become null fields.
        if (json == null) return null;
        String trace = "json:" + json;
        try {
            Rule vc = new Rule();
            Object tObj = json.opt("template");
            // The template may be an object, a number or a string; other types leave it unset
            // until the default below.
            if (tObj instanceof JSONObject) {
                vc.template = ViewItem.fromJson((JSONObject) tObj);
            }else if (tObj instanceof Number) {
                vc.template = new ViewItem(((Number) tObj).intValue());
            }else  if (tObj instanceof String){
                String tStr = (String) tObj;
                // A string in braces names a site template, so {card} looks up card; without a
                // site the string goes to ViewItem as is.
                if( tStr.startsWith("{") && site != null){
                    vc.template = site.getTemplateValue(tStr.substring(1, tStr.length() - 1));
                }else {
                    vc.template = new ViewItem(tStr);
                }
            }
            // Missing, unsupported or unresolved templates become ViewItem(0), so template is
            // non-null in any returned rule.
            if( vc.template == null){
                vc.template = new ViewItem(0);
            }
            // Both request blocks are parsed with the site, so a missing charset comes from its
            // extras.
            vc.request = Request.fromJson(json.optJSONObject("request"),site);
            vc.fallback = Request.fromJson(json.optJSONObject("fallback"), site);
            Object selObj = json.opt("selector");
            // Non-string selector and doc values are ignored, not converted.
            if (selObj instanceof String) vc.selector = (String) selObj;
            Object docObj = json.opt("doc");
            if (docObj instanceof String) vc.doc = (String) docObj;

            // Parse selectors
            vc.id = Selector.fromValue(json.opt("id"));
            vc.type = Selector.fromValue(json.opt("type"));
            vc.oId = Selector.fromValue(json.opt("o_id"));
            vc.title = Selector.fromValue(json.opt("title"));
            vc.desc = Selector.fromValue(json.opt("desc"));
            vc.cover = Selector.fromValue(json.opt("cover"));
            vc.url = Selector.fromValue(json.opt("url"));
            vc.content = Selector.fromValue(json.opt("content"));
            // Parse rules
            vc.group = fromJson(json.optJSONObject("group"),site);
            vc.from = fromJson(json.optJSONObject("from"),site);
            vc.to = fromJson(json.optJSONObject("to"),site);
            // Time selectors use the keys create_time and update_time, matching toJson.
            vc.createTime = Selector.fromValue(json.opt("create_time"));
            vc.updateTime = Selector.fromValue(json.opt("update_time"));
            // Parse extras map
            vc.extras = SelectorMap.parse(json.optJSONObject("extras"));

            // Parse rules
            vc.items = fromJson(json.optJSONObject("items"),site);
            // Entries that are not objects or fail to parse are skipped, so list can be shorter
            // than the array; with no array, list stays null.
            JSONArray listJson = json.optJSONArray("list");
            if (listJson != null) {
                ArrayList<Rule> list = new ArrayList<>();
                for (int i = 0; i < listJson.length(); i++) {
                    Rule item = fromJson(listJson.optJSONObject(i),site);
                    if (item != null) {
                        list.add(item);
                    }
                }
                vc.list = list;
            }
            return vc;
        } catch (Exception e) {
            return null;
        }
    }


    /** Convert rule to JSON object */
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            if (this.template != null) json.put("template", this.template.toJson());
            if(this.request != null) json.put("request", this.request.toJson());
            if(this.fallback != null) json.put("fallback", this.fallback.toJson());

            if (this.selector != null) json.put("selector", this.selector);
            if (this.doc != null) json.put("doc", this.doc);

            // A selector holding a literal is written as that value, otherwise as its object form,
            // the same choice Selector.resolveValue makes.
            if(this.id != null) json.put("id",this.id.value != null ? this.id.value : this.id.toJson());
            if(this.type != null) json.put("type",this.type.value != null ? this.type.value : this.type.toJson());
            if(this.oId != null) json.put("o_id",this.oId.value != null ? this.oId.value : this.oId.toJson());
            if(this.title != null) json.put("title",this.title.value != null ? this.title.value : this.title.toJson());
            if(this.desc != null) json.put("desc",this.desc.value != null ? this.desc.value : this.desc.toJson());
            if(this.cover != null) json.put("cover",this.cover.value != null ? this.cover.value : this.cover.toJson());
            if(this.url != null) json.put("url",this.url.value != null ? this.url.value : this.url.toJson());
            if(this.content != null) json.put("content",this.content.value != null ? this.content.value : this.content.toJson());

            // Add rules
            if(this.group != null) json.put("group",this.group.toJson());
            if(this.from != null) json.put("from",this.from.toJson());
            if(this.to != null) json.put("to",this.to.toJson());

            // Add selectors
            if(this.createTime != null) json.put("create_time",this.createTime.value != null ? this.createTime.value : this.createTime.toJson());
            if(this.updateTime != null) json.put("update_time",this.updateTime.value != null ? this.updateTime.value : this.updateTime.toJson());

            // extras go through SelectorMap.toJson, which keeps literal selectors as plain
            // strings.
            if(this.extras != null) json.put("extras",this.extras.toJson());

            // Add other fields
            if(this.items != null) json.put("items",this.items.toJson());
            if(this.list != null) {
                org.json.JSONArray list = new org.json.JSONArray();
                for (Rule item : this.list) {
                    // Nested rules serialize recursively, so the output mirrors the parsed tree.
                    list.put(item.toJson());
                }
                json.put("list", list);
            }

        } catch (Exception ignore) {}
        // An exception above stops any further keys, and the partly built object is returned.
        return json;
    }

    /** String representation */
    @Override
    public String toString() { return toJson().toString(); }
}
