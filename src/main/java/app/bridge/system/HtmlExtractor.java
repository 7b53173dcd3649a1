/*
 * Turns page text, JSON and feed items into jsoup documents and pulls string, number and type
 * values out of them according to Selector rules. JSON input is first rewritten as XML under a
 * root element and parsed with the XML parser, so the same CSS-style selectors work on HTML and on
 * JSON. The extract methods pick a node from the selector string (a CSS query, a sibling or parent
 * hop, the current element, a controller lookup or an expression). They then read a value through
 * extractText, which shapes it with applyRule. Results beginning with "api:" are handed on to
 * ScriptEvaluator.
 */
package app.bridge.system;

import android.net.Uri;
import android.text.TextUtils;

import app.common.FileUtils;
import app.common.PerfTimer;

import app.expression.PageController;

import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Panel;

import app.rule.Selector;

import d.k.a.b.ExpressionEvaluator;

import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlExtractor {
    /**
     * Returns null for empty input, for JSON that converts to nothing and for any parse failure.
     * Text whose first character is '{' or '[' is treated as JSON and parsed as XML; everything
     * else is parsed as HTML with url as the base URI.
     */
    public static Document queryHtml(String html, String url) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        Document doc;
        if (html.startsWith("{") || html.startsWith("[")) {
            try {
                html = jsonTextToXml(html);
                if (html.isEmpty()) {
                    return null;
                }
                doc = Jsoup.parse(html, url, Parser.xmlParser());
                return doc;
            } catch (Exception e) {
                return null;
            }
        }
        try {
            doc = Jsoup.parse(html, url);
            return doc;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * The second jsoup argument is the base URI, so the selector parameter here only sets what
     * relative links resolve against. The item's JSON is wrapped under a root element before
     * parsing; any failure gives null.
     */
    public static Document queryNode(FeedItem feedItem, String selector) {
        try {
            return Jsoup.parse(jsonObjectToXml(feedItem.toJson()), selector, Parser.xmlParser());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same conversion as queryNode, for a JSONObject supplied directly.
     */
    public static Document queryJsonObject(JSONObject jsonObject, String selector) {
        try {
            return Jsoup.parse(jsonObjectToXml(jsonObject), selector, Parser.xmlParser());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For an array, writeXml repeats the root tag once per element. For example, [1,2] yields two
     * sibling root elements holding 1 and 2.
     */
    public static Document queryJsonArray(JSONArray jsonArray, String selector) {
        try {
            return Jsoup.parse(jsonArrayToXml(jsonArray), selector, Parser.xmlParser());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null selector gives null rather than an empty Elements, so callers must check for both.
     */
    public static Elements findElements(Element context, String selector) {
        if (selector == null) {
            return null;
        }
        return context.select(selector);
    }

    /**
     * Resolution order matters. With no selector string, a literal value (expanded by the
     * controller when present) wins, then replace, then null. The exact words "this" and
     * "page_context" are checked before the prefixes "doc:", "expr:" and "self". Anything else is
     * a CSS query or a node_* hop. Only this method handles "expr:", which also receives the group
     * index.
     */
    public static String extractValue(Element context, Selector selector, PageController controller, Panel panel, int group) {
        String result;
        if (selector == null || selector.selector == null) {
            if (selector != null && selector.value != null) {
                if (controller != null) {
                    result = controller.expandText(selector.value);
                } else {
                    result = selector.value;
                }
                return result;
            } else if (selector == null || selector.replace == null) {
                return null;
            } else {
                return selector.replace;
            }
        }
        Element node;
        if ("this".equals(selector.selector)) {
            result = extractText(context, selector, null);
        } else if ("page_context".equals(selector.selector)) {
            if (controller != null) {
                result = controller.resolveAttr(context, selector);
            } else {
                result = null;
            }
        } else if (selector.selector.startsWith("doc:")) {
            // The part after "doc:" is used as a query against the controller's session element
            // rather than the current context.
            result = extractText(controller.session, selector, selector.selector.substring(4));
        } else if (selector.selector.startsWith("expr:")) {
            result = evalExpression(context, controller, panel, group, selector);
        } else if (selector.selector.startsWith("self")) {
            if (panel != null) {
                result = evalTemplate(panel, selector);
            } else {
                result = null;
            }
        } else {
            String query = null;
            // A node_* form may carry a query after one separator character. For example,
            // "node_parent span" has length 16, so substring(12) gives "span", which is then
            // looked up inside the parent.
            if (selector.selector.startsWith("node_parent")) {
                if (selector.selector.length() > 11) {
                    query = selector.selector.substring(12);
                }
                node = context.parent();
            } else if (selector.selector.startsWith("node_prev")) {
                if (selector.selector.length() > 9) {
                    query = selector.selector.substring(10);
                }
                node = context.previousElementSibling();
            } else if (selector.selector.startsWith("node_next")) {
                if (selector.selector.length() > 9) {
                    query = selector.selector.substring(10);
                }
                node = context.nextElementSibling();
            } else {
                node = context.selectFirst(selector.selector);
            }
            result = extractText(node, selector, query);
        }
        // Only a result beginning with "api:" is passed to the script evaluator. If it continues
        // with "assert" at index 4, brace placeholders are expanded through the controller first.
        if (result != null && result.startsWith("api:")) {
            if (result.startsWith("assert", 4)) {
                result = PageController.expandBraces(controller, result);
            }
            return ScriptEvaluator.evaluate(result, context.baseUri(), controller);
        }
        return result;
    }

    /**
     * Unlike extractValue, a plain CSS selector here collects every match, not only the first.
     * Each match's text goes on its own line. Matches whose extracted text is null are skipped
     * without leaving a blank line, and no match yields "" rather than null.
     */
    public static String extractNodes(Element context, Selector selector, PageController controller, Panel panel) {
        if (selector == null || selector.selector == null) {
            if (selector != null && selector.value != null) {
                if (controller != null) {
                    return controller.expandText(selector.value);
                }
                return selector.value;
            } else if (selector == null || selector.replace == null) {
                return null;
            } else {
                return selector.replace;
            }
        }
        Element node;
        StringBuilder res = new StringBuilder();
        String query;
        int i;
        // The sibling hops still return a single value, using the same "prefix plus separator plus
        // query" layout as in extractValue.
        if (selector.selector.startsWith("node_prev")) {
            query = null;
            if (selector.selector.length() > 9) {
                query = selector.selector.substring(10);
            }
            node = context.previousElementSibling();
            return extractText(node, selector, query);
        } else if (selector.selector.startsWith("node_next")) {
            query = null;
            if (selector.selector.length() > 9) {
                query = selector.selector.substring(10);
            }
            node = context.nextElementSibling();
            return extractText(node, selector, query);
        } else {
            ArrayList<Element> list = context.select(selector.selector);
            int size = list.size();
            i = 0;
            for (Element e : list) {
                String tmp = extractText(e, selector, null);
                if (tmp != null) {
                    if (i > 0) {
                        res.append("\n");
                    }
                    res.append(tmp);
                    i++;
                }
            }
        }
        return res.toString();
    }

    /**
     * Empty text, null text and non-numeric text all collapse to 0, so 0 cannot be told apart from
     * a missing value.
     */
    public static long extractLong(Element element, Selector selector, PageController controller, Panel panel) {
        String text = extractString(element, selector, controller, panel);
        if (text == null || text.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }

    // Without an explicit type, the type is guessed from the file extension of the url.
    public static long resolveMediaCode(Element context, Selector selector, String url, PageController controller, Panel panel) {
        // The extracted text is tried first as a decimal number and then as an ItemType constant
        // name. For example, "12" gives 12, and the name of a constant gives its code. A text that
        // is neither leaves code at 0.
        long code = 0;
        String str = extractString(context, selector, controller, panel);
        if (str != null && str.length() > 0) {
            try {
                code = Long.parseLong(str);
            } catch (Exception e) {
                try {
                    code = ItemType.valueOf(str).getCode();
                } catch (Exception e2) {
                }
            }
        }
        // The extension fallback runs only when nothing non-zero came from the selector. For
        // example, ".../a.png" gives 9 and ".../b.mp4" gives 4, while other extensions keep 0.
        if (code != 0 || url == null) {
            return code;
        }
        switch (FileUtils.getExtension(url)) {
            case "gif":
            case "jpg":
            case "png":
            case "webp":
                return 9;
            case "avi":
            case "mp4":
                return 4;
            default:
                return code;
        }
    }

    /**
     * Follows the same order as extractValue without the "expr:" branch and the group index. An
     * "expr:" selector therefore falls through to the CSS branch here.
     */
    public static String extractString(Element element, Selector selector, PageController controller, Panel panel) {
        String result;
        if (selector == null || selector.selector == null) {
            if (selector != null && selector.value != null) {
                if (controller != null) {
                    return controller.expandText(selector.value);
                }
                return selector.value;
            } else if (selector == null || selector.replace == null) {
                return null;
            } else {
                return selector.replace;
            }
        }
        String query = null;
        Element node;
        if ("this".equals(selector.selector)) {
            result = extractText(element, selector, null);
        } else if ("page_context".equals(selector.selector)) {
            if (controller != null) {
                result = controller.resolveAttr(element, selector);
            } else {
                result = null;
            }
        } else if (selector.selector.startsWith("doc:")) {
            result = extractText(controller.session, selector, selector.selector.substring(4));
        } else if (selector.selector.startsWith("self")) {
            if (panel != null) {
                result = evalTemplate(panel, selector);
            } else {
                result = null;
            }
        } else {
            if (selector.selector.startsWith("node_parent")) {
                if (selector.selector.length() > 11) {
                    query = selector.selector.substring(12);
                }
                node = element.parent();
            } else if (selector.selector.startsWith("node_prev")) {
                if (selector.selector.length() > 9) {
                    query = selector.selector.substring(10);
                }
                node = element.previousElementSibling();
            } else if (selector.selector.startsWith("node_next")) {
                if (selector.selector.length() > 9) {
                    query = selector.selector.substring(10);
                }
                node = element.nextElementSibling();
            } else {
                node = element.selectFirst(selector.selector);
            }
            result = extractText(node, selector, query);
        }
        // After an optional brace expansion for "api:assert" scripts, an "api:" result is
        // evaluated against the element's base URI.
        if (result == null || !result.startsWith("api:")) {
            return result;
        }
        String script = result;
        if (result.startsWith("assert", 4)) {
            script = PageController.expandBraces(controller, result);
        }
        return ScriptEvaluator.evaluate(script, element.baseUri(), controller);
    }

    /**
     * When query is non-null, the context is first narrowed to its first match. A missing node
     * still goes through applyRule, so a selector with a replace template can yield a value for
     * absent content.
     */
    public static String extractText(Element context, Selector selector, String query) {
        if (query != null) {
            context = context.selectFirst(query);
        }
        if (context == null) {
            return applyRule((String) null, selector);
        }
        String value;
        // With no fun set, the value depends on the tag. Script elements give their full markup,
        // img gives its src and a gives the absolute href. Any other element gives its combined
        // text.
        if (selector.fun == null) {
            query = context.tagName();
            if ("script".equals(query)) {
                value = context.toString();
            } else if ("img".equals(query)) {
                value = context.attr("src");
                if (!value.isEmpty()) {
                    if (!value.startsWith("http") && !value.startsWith("data:image")) {
                        value = StringUtil.resolve(context.baseUri(), value);
                    }
                } else {
                    value = null;
                }
            } else if ("a".equals(query)) {
                value = context.absUrl("href");
                if (value == "") {
                    value = null;
                }
            } else {
                value = context.text();
            }
        } else if ("attr".equals(selector.fun)) {
            // The first attribute with a non-empty value wins.
            value = null;
            String param = selector.param;
            if (param != null) {
                // param is a space-separated list such as "data-src src". Href attributes resolve
                // through absUrl, and src attributes resolve like the img case above.
                for (String attr : param.split(" ")) {
                    String attrValue;
                    if (attr.contains("href")) {
                        attrValue = context.absUrl(attr);
                    } else if (attr.contains("src")) {
                        attrValue = context.attr(attr);
                        if (!attrValue.startsWith("http") && !attrValue.startsWith("data:image") && attrValue.length() > 0) {
                            attrValue = StringUtil.resolve(context.baseUri(), attrValue);
                        }
                    } else {
                        attrValue = context.attr(attr);
                    }
                    if (value == null && !attrValue.isEmpty()) {
                        value = attrValue;
                    }
                }
            }
        } else if ("html".equals(selector.fun)) {
            // Each space-separated entry in param is a regular expression whose matches are
            // deleted from the inner HTML, applied in order.
            value = context.html();
            if (selector.param != null) {
                for (String s : selector.param.split(" ")) {
                    value = value.replaceAll(s, "");
                }
            }
        } else if ("text".equals(selector.fun)) {
            if ("script".equals(context.tagName())) {
                value = context.toString();
            } else {
                value = context.text();
            }
        } else if ("base".equals(selector.fun)) {
            value = context.baseUri();
        } else if ("absText".equals(selector.fun)) {
            value = StringUtil.resolve(context.baseUri(), context.text());
        } else if ("absAttr".equals(selector.fun)) {
            value = StringUtil.resolve(context.baseUri(), context.attr(selector.param));
        } else if ("ownText".equals(selector.fun)) {
            value = context.ownText();
        } else if ("textNodes".equals(selector.fun)) {
            // Only the element's direct text nodes are joined, not those of its descendants. The
            // separator is param, or a single space by default.
            List<TextNode> textNodes = context.textNodes();
            StringBuilder sb = new StringBuilder();
            String sep = " ";
            if (selector.param != null) {
                sep = selector.param;
            }
            for (int i = 0; i < textNodes.size(); i++) {
                if (i > 0) {
                    sb.append(sep);
                }
                textNodes.get(i);
                sb.append(textNodes.get(i).text());
            }
            value = sb.toString();
        } else if ("whole".equals(selector.fun)) {
            if ("script".equals(context.tagName())) {
                value = context.toString();
            } else {
                value = context.wholeText();
            }
        } else if ("tag".equals(selector.fun)) {
            // Undoes the prefix writeXml adds to digit-leading JSON keys. For example, a tag named
            // for the key "3c" reads back as "3c".
            value = context.tagName();
            if (value != null && value.startsWith("appara_")) {
                value = value.substring(7);
            }
        } else if (selector.fun.startsWith(":containsOwn")) {
            context.getElementsContainingOwnText(selector.param);
            value = null;
        } else {
            value = null;
        }
        return applyRule(value, selector);
    }

    /**
     * With no input, replace is returned with "$1" removed, or null when replace is null. With no
     * regex, "$1" in replace receives the whole input; for example, input "abc" with replace
     * "x$1y" gives "xabcy".
     */
    public static String applyRule(String input, Selector selector) {
        String str = null;
        if (input == null) {
            if (selector.replace != null) {
                return selector.replace.replace("$1", "");
            }
            return null;
        } else if (selector.regex == null || selector.regex.length() == 0) {
            if (selector.replace != null) {
                return selector.replace.replace("$1", input);
            }
            return input;
        } else {
            int bu1 = -1;
            String regex = selector.regex;
            // An "encode:" or "decode:" prefix is stripped from the pattern. It marks that
            // captured groups are to be URI-encoded (bu1 1) or URI-decoded (bu1 0). Without a
            // prefix, bu1 stays -1 and groups are used as captured.
            if (regex.startsWith("encode:")) {
                regex = regex.replace("encode:", "");
                bu1 = 1;
            } else if (regex.startsWith("decode:")) {
                regex = regex.replace("decode:", "");
                bu1 = 0;
            }
            // Flag 32 is Pattern.DOTALL, so '.' in the rule also matches line breaks in multi-line
            // text.
            Matcher m = Pattern.compile(regex, 32).matcher(input);
            // The reserved replace word "count" returns the number of matches instead of text. For
            // example, regex "a" over "banana" gives "3".
            if ("count".equals(selector.replace)) {
                int count = 0;
                while (m.find()) {
                    count++;
                }
                return String.valueOf(count);
            } else if (m.find()) {
                m.groupCount();
                // With groups, group 1 is the result unless a template is set. For example, regex
                // "id=(\d+)" on "?id=42" gives "42", or "/item/42" with replace "/item/$1".
                // Without groups, the whole match is returned.
                if (m.groupCount() > 0) {
                    input = m.group(1);
                    if (bu1 == 1) {
                        input = Uri.encode(input);
                    } else if (bu1 == 0) {
                        input = Uri.decode(input);
                    }
                    if (!TextUtils.isEmpty(selector.replace)) {
                        // The replacement is a template in which $1, $2, ... stand for the groups.
                        input = selector.replace;
                        for (int i = 1; i <= m.groupCount(); i++) {
                            String s = m.group(i);
                            if (bu1 == 1) {
                                s = Uri.encode(s);
                            } else if (bu1 == 0) {
                                s = Uri.decode(s);
                            }
                            // The dollar sign is escaped because "$i" is itself a regular
                            // expression here. quoteReplacement keeps '$' or '\' inside a captured
                            // value literal. A group that did not take part in the match becomes
                            // "".
                            String f = "\\$" + i;
                            if (s != null) {
                                str = s;
                            } else {
                                str = "";
                            }
                            input = input.replaceAll(f, Matcher.quoteReplacement(str));
                        }
                    }
                    return input;
                } else {
                    return m.group(0);
                }
            } else if (selector.replace != null) {
                return selector.replace.replace("$1", "");
            } else {
                return input;
            }
        }
    }

    /**
     * Drops the five-character "expr:" prefix and evaluates the rest with the variables self (the
     * panel), index (the group) and null bound. The result's string form goes through applyRule. A
     * null result or any evaluation error gives null, and the timer is stopped in finally on every
     * path.
     */
    public static String evalExpression(Element context, PageController controller, Panel panel, int group, Selector selector) {
        PerfTimer timer = new PerfTimer(selector.selector);
        timer.start();
        Map<String, Object> map = new HashMap<>();
        map.put("self", panel);
        map.put("index", group);
        map.put("null", null);
        try {
            Object value = ExpressionEvaluator.compile(selector.selector.substring(5), map).execute();
            if (value != null) {
                if ("text".equals(selector.fun)) {
                    return applyRule(value.toString(), selector);
                }
                return applyRule(value.toString(), selector);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            timer.stop();
        }
    }

    /**
     * Unlike evalExpression, the whole selector string, including its leading "self", is compiled,
     * and only self and null are bound.
     */
    public static String evalTemplate(Panel panel, Selector selector) {
        PerfTimer timer = new PerfTimer(selector.selector);
        timer.start();
        Map<String, Object> map = new HashMap<>();
        map.put("self", panel);
        map.put("null", null);
        try {
            Object value = ExpressionEvaluator.compile(selector.selector, map).execute();
            if (value != null) {
                if ("text".equals(selector.fun)) {
                    return applyRule(value.toString(), selector);
                }
                return applyRule(value.toString(), selector);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            timer.stop();
        }
    }

    /**
     * Writes the "self." prefix back into the caller's Selector, so the change persists on that
     * object. A later call sees the prefix and does not add it again. For example, "title" becomes
     * "self.title".
     */
    public static String resolveSelf(Panel panel, Selector selector, PageController controller) {
        if (selector.selector == null) {
            if (selector.value != null) {
                if (controller != null) {
                    return controller.expandText(selector.value);
                }
                return selector.value;
            } else if (selector.replace != null) {
                return selector.replace;
            } else {
                return null;
            }
        } else if (!selector.selector.startsWith("self")) {
            selector.selector = "self." + selector.selector;
        }
        return evalTemplate(panel, selector);
    }

    /**
     * Builds XML text from JSON text under a single root key, keeping the XML declaration in
     * front. Malformed JSON yields "", which queryHtml treats as no document.
     */
    public static String jsonTextToXml(String source) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            JSONObject root = new JSONObject();
            if (source.startsWith("[")) {
                root.put("root", new JSONArray(source));
            } else {
                root.put("root", new JSONObject(source));
            }
            return writeXml(root, sb);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same wrapping for an already parsed object. Any failure gives "".
     */
    public static String jsonObjectToXml(JSONObject jsonObject) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            JSONObject root = new JSONObject();
            root.put("root", jsonObject);
            return writeXml(root, sb);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same wrapping for an array, so each element becomes its own root element. A JSONException
     * gives "".
     */
    public static String jsonArrayToXml(JSONArray jsonArray) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            JSONObject root = new JSONObject();
            root.put("root", jsonArray);
            return writeXml(root, sb);
        } catch (JSONException e) {
            return "";
        }
    }

    // Keys starting with a digit get a prefix so that they form valid tag names.
    public static String writeXml(JSONObject json, StringBuffer sb) throws JSONException {
        // Nested objects become nested tags. Each array element repeats the key's tag, and scalars
        // are wrapped in CDATA so markup characters survive. JSON null values produce no tag at
        // all. For example, {"a":[1,{"b":2}]} gives two sibling a elements, the second containing
        // b.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = json.get(key);
            // Only the first character is tested, so an empty key would fail here. The exception
            // propagates to the callers, which turn it into "".
            if (key.charAt(0) >= '0' && key.charAt(0) <= '9') {
                key = "appara_" + key;
            }
            if (val instanceof JSONObject) {
                sb.append("<" + key + ">");
                writeXml((JSONObject) val, sb);
                sb.append("</" + key + ">");
            } else if (val instanceof JSONArray) {
                JSONArray sv = (JSONArray) val;
                for (int i = 0; i < sv.length(); i++) {
                    sb.append("<" + key + ">");
                    Object val1 = sv.get(i);
                    if (val1 instanceof JSONObject) {
                        writeXml((JSONObject) val1, sb);
                    } else {
                        sb.append(String.format("<![CDATA[%s]]>", val1.toString()));
                    }
                    sb.append("</" + key + ">");
                }
            } else if (val != JSONObject.NULL) {
                sb.append("<" + key + ">");
                sb.append(String.format("<![CDATA[%s]]>", val.toString()));
                sb.append("</" + key + ">");
            }
        }
        return sb.toString();
    }
}
