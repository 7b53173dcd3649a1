package app.browser.bookmark;

import android.content.Context;
import android.net.Uri;

import com.raltarel.webapp.dao.BookmarkDao;

import d.b.task.db.BookmarkItem;
import d.b.task.db.UploadProperties;
import app.common.ByteTruncator;
import app.common.FileUtils;
import app.common.HashUtil;
import app.common.ResourceRequest;
import app.netcache.asset.AssetUtils;
import app.core.AppContext;
import de.greenrobot.dao.query.QueryBuilder;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.expression.PageController;
import app.userscript.UserScriptMeta;
import app.torrerix.UrlResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScriptStore {
    /**
     * Lazily filled caches for the bundled asset texts. Each is set only after a non-empty read,
     * so a failed read is tried again on the next call, and nothing in this class resets them.
     */
    public static String applicationLib;
    public static String gmScript;
    public static String demoScript;

    /**
     * Returns the deleted row's id on success. It returns -2 when the item has no o_id, -1 when no
     * row matches or the row is a directory, and -3 on any exception, in which case the row is
     * left in the table.
     */
    public static long deleteScript(FeedItem feedItem) {
        if (feedItem == null || feedItem.o_id == null || feedItem.o_id.length() == 0) {
            return -2L;
        }

        try {
            BookmarkItem item = findByOId(feedItem.o_id);
            if (item == null || item.isDir()) {
                return -1L;
            }

            if (item.url != null && item.url.startsWith("file://")) {
                String path = item.url.substring("file://".length());
                FileUtils.deleteFile(path);
            } else if (item.content != null && item.content.startsWith("file://")) {
                String path = item.content.substring("file://".length());
                FileUtils.deleteFile(path);
            }

            // This folder holds the files that checkRequiresAndResources downloaded, so it goes
            // along with the row.
            File dir = new File(getScriptDir(), feedItem.o_id);
            if (dir.exists()) {
                FileUtils.deleteRecursive(dir);
            }

            getBookmarkDao().delete(item);
            return item.id;
        } catch (Exception e) {
            return -3L;
        }
    }

    /**
     * Returns the row id, -1 for a null id or no matching row (an empty id also ends here, because
     * findByOId returns null), or -2 if the update throws.
     */
    public static long updateStatus(String objectId, long status) {
        if (objectId == null) {
            return -1L;
        }

        try {
            BookmarkItem item = findByOId(objectId);
            if (item == null) {
                return -1L;
            }

            item.status = status;
            getBookmarkDao().update(item);
            return item.id;
        } catch (Exception e) {
            return -2L;
        }
    }

    /**
     * Builds one page of scripts from the paging keys in parameterMap. Any exception is swallowed
     * and leaves a panel holding whatever was added before the failure.
     */
    public static Panel loadScriptList(Context context, JSONObject parameterMap) {
        Panel panel = new Panel();

        try {
            panel.title = PageController.localize("@stm");

            // The page number is 1-based; for page 3 and count 32 the offset below is (3-1)*32 =
            // 64.
            int count = parameterMap.optInt("count", 32);
            int page = parameterMap.optInt("page", 1);
            long type = parameterMap.optLong("type", -1L);
            long status = parameterMap.optLong("status", 0L);
            long groupId = parameterMap.optLong("group_id", -2L);

            QueryBuilder<BookmarkItem> queryBuilder = getBookmarkDao().queryBuilder();
            queryBuilder.limit(count);
            queryBuilder.offset((page - 1) * count);
            queryBuilder.orderAsc(UploadProperties.UPDATE_TIME);
            // type and status narrow the query only when positive, while group_id is always
            // applied, with a default of -2. greenDAO joins successive where calls with AND.
            if (type > 0L) {
                queryBuilder.where(UploadProperties.TYPE.eq(type));
            }
            if (status > 0L) {
                queryBuilder.where(UploadProperties.STATUS.eq(status));
            }
            queryBuilder.where(UploadProperties.GROUP_ID.eq(groupId));

            List<BookmarkItem> itemList = queryBuilder.list();
            // The panel id echoes the requested group even when the list is empty.
            panel.id = groupId;
            panel.items = new ArrayList<>();
            // An empty first page with no status filter is seeded with one built-in script. It is
            // inserted into the table and shown on its own instead of an empty list.
            if (itemList.size() == 0 && status <= 0L && page == 1) {
                BookmarkItem item = new BookmarkItem();
                item.id = -1L;
                item.o_id = "internal_1";
                item.title = PageController.localize("@force_scale");
                item.desc = PageController.localize("@force_scale_desc");
                item.cover = "@icon/f7_zoom_in";
                item.url = "";
                // The inline script sets window['internal_1'] as a guard, so running it twice on a
                // page adds only one viewport meta tag, and that tag allows user scaling.
                item.content = "(function(){const key='internal_1';if(window[key]){return;};window[key]=true;const meta=document.createElement('meta');meta.setAttribute('name','viewport');meta.setAttribute('content','width=device-width, initial-scale=1, user-scalable=yes');document.head.appendChild(meta);})();";
                item.createTime = -2;
                item.status = 2L;
                // A match of "*" gives this built-in script no page restriction in the extras.
                item.putExtra("match", "*");
                item.update_time = System.currentTimeMillis();

                getBookmarkDao().insert(item);
                panel.addItem(new Panel(item));
            } else {
                // Each listed row gets a placeholder FeedItem that carries only the requested
                // group id.
                for (BookmarkItem item : itemList) {
                    item.group = new FeedItem();
                    item.group.id = groupId;
                    panel.addItem(new Panel(item));
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return panel;
    }

    public static FeedItem parseScript(String content) {
        if (content == null || content.length() == 0) {
            return null;
        }
        try {
            if (content.startsWith("file://")) {
                byte[] data = FileUtils.readFileBytes(content.substring("file://".length()));
                content = new String(data, "utf-8");
            }

            // An empty base url is passed here. In parseUserScriptHeader that gives no default
            // title (lastIndexOf + 1 is 0) and no default namespace (no "://"), so the header
            // itself must supply @name and @namespace.
            FeedItem feedItem = parseCommentHeader(content, "");
            if (feedItem != null) {
                return feedItem;
            }
            return parseUserScriptHeader(content, "");
        } catch (Throwable e) {
            return null;
        }
    }

    public static FeedItem parseUserScriptHeader(String content, String url) {
        if (content == null || content.length() == 0) {
            return null;
        }

        UserScriptMeta userScriptMeta = new UserScriptMeta();
        userScriptMeta.status = 1L;
        userScriptMeta.url = Uri.decode(url);

        // the host of the url serves as namespace unless the header names one
        String namespace = null;
        if (url != null) {
            int offset = url.lastIndexOf("/") + 1;
            // An offset of 0 means the url has no slash, and an offset equal to the length means a
            // trailing slash; either way the title stays unset.
            if (offset != 0 && offset != url.length()) {
                userScriptMeta.title = url.substring(offset).replace(".user.js", "");
            }
            int start = url.indexOf("://");
            if (start != -1) {
                start += "://".length();
                int end = url.indexOf("/", start);
                if (end != -1) {
                    namespace = url.substring(start, end);
                }
            }
        }

        String START_FLAG = "// ==UserScript==";
        String END_FLAG = "// ==/UserScript==";
        // Matches a trimmed line such as "// @name   Foo", giving key "name" and value "Foo". The
        // greedy \s+ takes all the spaces, and a key with no value leaves group 2 null.
        String PATTERN_HEAD = "// @(\\S+)(?:\\s+(.*))?";
        boolean useScript = false;
        {
            Pattern pattern = Pattern.compile(PATTERN_HEAD);
            // level 0 means the scan is still looking for the start marker; text before that
            // marker is skipped, and nothing after the end marker is read.
            int level = 0;
            Scanner scanner = new Scanner(content);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (level == 0) {
                    if (line.startsWith(START_FLAG)) {
                        level = 1;
                    }
                } else {
                    if (line.startsWith(END_FLAG)) {
                        useScript = true;
                        break;
                    }
                    Matcher matcher = pattern.matcher(line);
                    if (!matcher.matches()) {
                        continue;
                    }
                    String className = matcher.group(1);
                    String classBody = matcher.group(2);
                    // Keys without a value are ignored entirely, whatever the key.
                    if (classBody != null && classBody.equals("")) {
                        classBody = null;
                    }
                    if (classBody == null) {
                        continue;
                    }
                    if (className.equals("name")) {
                        userScriptMeta.title = classBody;
                    } else if (className.equals("namespace")) {
                        namespace = classBody;
                        userScriptMeta.setNamespace(classBody);
                    } else if (className.equals("description")) {
                        userScriptMeta.desc = classBody;
                    } else if (className.equals("downloadURL") || className.equals("updateURL") || className.equals("installURL")) {
                        userScriptMeta.url = classBody;
                    } else if (className.equals("icon")) {
                        // data: URIs are kept verbatim, while other icon values are resolved
                        // against the script url.
                        if (classBody.startsWith("data:")) {
                            userScriptMeta.cover = classBody;
                        } else {
                            userScriptMeta.cover = UrlResolver.resolve(classBody, url);
                        }
                    } else if (className.equals("run-at")) {
                        // status: 3 = document-start, 2 = context-menu, 1 = document-end
                        if (classBody.equals("document-start")) {
                            userScriptMeta.status = 3L;
                        } else if (classBody.equals("context-menu")) {
                            userScriptMeta.status = 2L;
                        } else if (classBody.equals("document-end")) {
                            userScriptMeta.status = 1L;
                        } else {
                            // Any other value, such as "document-idle", is treated like
                            // document-end.
                            userScriptMeta.status = 1L;
                        }
                    } else if (className.equals("version")) {
                        userScriptMeta.setVersion(classBody);
                    } else if (className.equals("require")) {
                        userScriptMeta.setRequire(UrlResolver.resolve(classBody, url));
                    } else if (className.equals("resource")) {
                        // The value must be "name url". A single token such as "foo" makes the
                        // whole parse return null, not just this line.
                        Pattern p = Pattern.compile("(\\S+)\\s+(.*)");
                        Matcher m = p.matcher(classBody);
                        if (!m.matches()) {
                            return null;
                        }
                        String resourceName = m.group(1);
                        String resourceUrl = UrlResolver.resolve(m.group(2), url);
                        userScriptMeta.setResource(resourceName, resourceUrl);
                    } else if (className.equals("exclude")) {
                        userScriptMeta.setExclude(classBody);
                    } else if (className.equals("include")) {
                        userScriptMeta.setInclude(classBody);
                    } else if (className.equals("match")) {
                        userScriptMeta.setMatch(classBody);
                    }
                }
            }

            // A start marker with no end marker fails the parse even if keys were collected.
            if (!useScript) {
                return null;
            }
        }

        // Both parts are needed for the identity. Title "Foo" with namespace "h" hashes "Foo|h",
        // so reinstalling a script with the same name and namespace reaches the same row in
        // saveScript, which then updates it.
        if (userScriptMeta.title == null || namespace == null) {
            return null;
        }

        userScriptMeta.o_id = HashUtil.hash(userScriptMeta.title + "|" + namespace);
        // The full text, header included, is kept as the body.
        userScriptMeta.content = content;
        return userScriptMeta;
    }

    /**
     * Reads the bundled system library once and passes it through ByteTruncator with its asset
     * path before caching it. It returns null while no non-empty read has succeeded.
     */
    public static String loadSystemLib() {
        try {
            if (applicationLib == null) {
                String path = "sites/system/libs/appara";
                byte[] data = AssetUtils.readAssetBytes(AppContext.getContext(), path);
                if (data != null && data.length > 0) {
                    data = ByteTruncator.truncate(data, path);
                    if (data != null && data.length > 0) {
                        applicationLib = new String(data, "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return applicationLib;
    }

    /**
     * The type is ignored, so every script file name ends in ".js".
     */
    public static String getScriptExtension(long type) {
        return ".js";
    }

    /**
     * Downloads each require and each http resource into "<script dir>/<o_id>/<hash of url>", the
     * same names loadRequires reads later. It returns false if any download failed. mkdir is
     * enough here because getScriptDir has already created the parent folder.
     */
    public static boolean checkRequiresAndResources(BookmarkItem item, FeedItem feedItem) {
        boolean ok = true;

        JSONArray requiresArray = feedItem.getExtraArray("require");
        if (requiresArray != null) {
            int requiresLen = requiresArray.length();
            if (requiresLen > 0) {
                File dir = new File(getScriptDir(), item.o_id);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                for (int i = 0; i < requiresLen; ++i) {
                    // Missing or empty entries are skipped and do not count as failures.
                    String require = requiresArray.optString(i, null);
                    if (require != null && require.length() > 0) {
                        File file = new File(dir, HashUtil.hash(require));
                        // once a download fails, the remaining ones are skipped
                        if (!ok || !ResourceRequest.download(require, file.getAbsolutePath())) {
                            ok = false;
                        }
                    }
                }
            }
        }

        JSONObject resource = feedItem.getExtraObject("resource");
        if (resource != null) {
            File dir = new File(getScriptDir(), item.o_id);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Resource keys are names, and only values starting with "http" are fetched; data: or
            // relative values are left alone and do not affect the result.
            Iterator<String> iterator = resource.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = resource.optString(key, null);
                if (value != null && value.startsWith("http")) {
                    File file = new File(dir, HashUtil.hash(value));
                    if (!ok || !ResourceRequest.download(value, file.getAbsolutePath())) {
                        ok = false;
                    }
                }
            }
        }

        return ok;
    }

    /**
     * Returns -1 for a missing o_id, -2 for empty content and -3 on an exception. For an existing
     * row it returns the row id; for a new row it returns the inserted row id, -5 when the body
     * file could not be written or -6 when a dependency download failed.
     */
    public static long saveScript(FeedItem feedItem) {
        if (feedItem == null || feedItem.o_id == null || feedItem.o_id.length() == 0) {
            return -1L;
        }
        if (feedItem.content == null || feedItem.content.length() == 0) {
            return -2L;
        }

        try {
            BookmarkItem item = findByOId(feedItem.o_id);
            // An existing row is changed in memory first; it is persisted only if both the file
            // write and the downloads succeed below.
            if (item != null) {
                item.createTime = -2L;
                item.title = feedItem.title;
                item.desc = feedItem.desc;
                item.type = 0;
                item.cover = feedItem.cover;
                item.extras = feedItem.extras;
                item.status = feedItem.status;
                item.update_time = System.currentTimeMillis();

                // Writing "<o_id>.js" replaces any earlier body of the same script.
                File file = new File(getScriptDir(), item.o_id + getScriptExtension(item.type));
                if (FileUtils.writeText(file, feedItem.content, null)) {
                    // An existing row is pointed at the file only when its url is http; otherwise
                    // content keeps its earlier value.
                    if (item.url != null && item.url.startsWith("http")) {
                        item.content = "file://" + file.getAbsolutePath();
                    }
                    if (checkRequiresAndResources(item, feedItem)) {
                        getBookmarkDao().update(item);
                    }
                }

                // The id is returned whether or not the update above ran, so the result alone does
                // not show that the save succeeded.
                return item.id;
            } else {
                item = new BookmarkItem();
                item.id = -1;
                item.o_id = feedItem.o_id;
                item.createTime = -2L;
                item.title = feedItem.title;
                item.desc = feedItem.desc;
                item.type = 0L;
                item.cover = feedItem.cover;
                item.extras = feedItem.extras;
                item.status = feedItem.status;
                item.update_time = System.currentTimeMillis();

                File file = new File(getScriptDir(), item.o_id + getScriptExtension(item.type));
                if (FileUtils.writeText(file, feedItem.content, null)) {
                    if (feedItem.url != null && feedItem.url.startsWith("http")) {
                        item.url = feedItem.url;
                    } else {
                        item.url = "";
                    }
                    item.content = "file://" + file.getAbsolutePath();
                    // No row is inserted when a dependency failed, so the script is not listed.
                    if (!checkRequiresAndResources(item, feedItem)) {
                        return -6L;
                    }

                    // greenDAO's insert returns the new row id.
                    return getBookmarkDao().insert(item);
                }
                return -5L;
            }
        } catch (Exception e) {
            return -3L;
        }
    }

    /**
     * Each call goes through the BookmarkDatabase singleton, so callers share one DAO.
     */
    public static BookmarkDao getBookmarkDao() {
        return BookmarkDatabase.getInstance().getDao().getBookmarkDao();
    }

    /**
     * Returns the first row with this o_id, ordered by ascending update_time, so if duplicates
     * exist the least recently updated one wins. It returns null for a null or empty id, when
     * nothing matches, or when the query throws.
     */
    public static BookmarkItem findByOId(String objectId) {
        if (objectId == null || objectId.length() == 0) {
            return null;
        }

        try {
            QueryBuilder<BookmarkItem> queryBuilder = getBookmarkDao().queryBuilder();
            queryBuilder.limit(1);
            queryBuilder.offset(0);
            queryBuilder.orderAsc(UploadProperties.UPDATE_TIME);
            queryBuilder.where(UploadProperties.O_ID.eq(objectId));

            List<BookmarkItem> foundItems = queryBuilder.list();
            if (foundItems != null && foundItems.size() > 0) {
                return foundItems.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static FeedItem parseCommentHeader(String content, String url) {
        if (content == null || content.length() == 0) {
            return null;
        }

        UserScriptMeta userScriptMeta = new UserScriptMeta();
        userScriptMeta.status = 1L;
        // Only an http url is stored, but relative @icon, @require and @resource values are still
        // resolved against url.
        if (url != null && url.startsWith("http")) {
            userScriptMeta.url = Uri.decode(url);
        }

        String START_FLAG = "/*";
        String END_FLAG = "*/";
        // The colon must be followed by at least one space, so "* @name:Foo" does not match. A
        // line like "* @: x" matches with a null key and is skipped below.
        String PATTERN_HEAD = "\\* @(\\S+)?:\\s+(.*)";
        boolean useScript = false;
        {
            Pattern pattern = Pattern.compile(PATTERN_HEAD);
            int level = 0;
            Scanner scanner = new Scanner(content);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (level == 0) {
                    if (line.startsWith(START_FLAG)) {
                        level = 1;
                    }
                } else {
                    if (line.startsWith(END_FLAG)) {
                        useScript = true;
                        break;
                    }
                    Matcher matcher = pattern.matcher(line);
                    if (!matcher.matches()) {
                        continue;
                    }
                    String className = matcher.group(1);
                    String classBody = matcher.group(2);
                    if (className == null || className.length() == 0) {
                        continue;
                    }
                    if (classBody == null || classBody.length() == 0) {
                        continue;
                    }
                    if (className.equals("name")) {
                        userScriptMeta.title = classBody;
                    } else if (className.equals("Author")) {
                        // author is not stored
                    } else if (className.equals("description")) {
                        userScriptMeta.desc = classBody;
                    } else if (className.equals("downloadURL") || className.equals("updateURL") || className.equals("installURL")) {
                        userScriptMeta.url = classBody;
                    } else if (className.equals("icon")) {
                        if (!classBody.startsWith("data:")) {
                            classBody = UrlResolver.resolve(classBody, url);
                        }
                        userScriptMeta.cover = classBody;
                    } else if (className.equals("run-at")) {
                        // status: 3 = document-start, 2 = context-menu, 1 = document-end
                        if (classBody.equals("document-start")) {
                            userScriptMeta.status = 3L;
                        } else if (classBody.equals("context-menu")) {
                            userScriptMeta.status = 2L;
                        } else if (classBody.equals("document-end")) {
                            userScriptMeta.status = 1L;
                        } else {
                            // Any unknown run-at value counts as document-end.
                            userScriptMeta.status = 1L;
                        }
                    } else if (className.equals("version")) {
                        userScriptMeta.setVersion(classBody);
                    } else if (className.equals("require")) {
                        userScriptMeta.setRequire(UrlResolver.resolve(classBody, url));
                    } else if (className.equals("resource")) {
                        Pattern p = Pattern.compile("(\\S+)\\s+(.*)");
                        Matcher m = p.matcher(classBody);
                        // As in the UserScript parser, one malformed resource line aborts the
                        // whole parse.
                        if (!m.matches()) {
                            return null;
                        }
                        String resourceName = m.group(1);
                        String resourceUrl = UrlResolver.resolve(m.group(2), url);
                        userScriptMeta.setResource(resourceName, resourceUrl);
                    } else if (className.equals("exclude")) {
                        userScriptMeta.setExclude(classBody);
                    } else if (className.equals("include")) {
                        userScriptMeta.setInclude(classBody);
                    } else if (className.equals("match")) {
                        userScriptMeta.setMatch(classBody);
                    }
                }
            }

            if (!useScript) {
                return null;
            }
        }

        if (userScriptMeta.title == null) {
            return null;
        }

        userScriptMeta.content = content;
        return userScriptMeta;
    }

    /**
     * Reads "sites/<channel>/stm/demo.js" from the assets once, passes it through ByteTruncator
     * and caches it; it returns null until a non-empty read succeeds.
     */
    public static String loadDemoScript() {
        if (demoScript == null) {
            String path = "sites/" + AppContext.getChannel() + "/stm/demo.js";
            try {
                byte[] data = AssetUtils.readAssetBytes(AppContext.getContext(), path);
                if (data != null && data.length > 0) {
                    data= ByteTruncator.truncate(data, path);
                    if (data != null && data.length > 0) {
                        demoScript = new String(data, "UTF-8");
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return demoScript;
    }

    /**
     * Same caching pattern for the GM prelude that wrapScriptContent puts at the top of every
     * wrapped script.
     */
    public static String loadGmScript() {
        if (gmScript == null) {
            String path = "sites/" + AppContext.getChannel() + "/stm/gm";
            try {
                byte[] data = AssetUtils.readAssetBytes(AppContext.getContext(), path);
                if (data != null && data.length > 0) {
                    data= ByteTruncator.truncate(data, path);
                    if (data != null && data.length > 0) {
                        gmScript = new String(data, "UTF-8");
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return gmScript;
    }

    /**
     * Turns a stored item into injectable text. The result is "(function() {\n" + GM prelude + a
     * two-line bootstrap that builds ApparaScript from the o_id + the requires + the body +
     * "\n})()". It returns false when no body can be found or on any Throwable.
     */
    public static boolean wrapScriptContent(FeedItem feedItem) {
        try {
            // Text that already starts with the wrapper prefix this method writes is taken as
            // wrapped, which keeps a second call from wrapping it again.
            if (feedItem.content != null && feedItem.content.startsWith("(function() {\n")) {
                return true;
            }

            String content = feedItem.content;
            if (feedItem.content != null && feedItem.content.startsWith("file://")) {
                byte[] data = FileUtils.readFileBytes(feedItem.content.substring("file://".length()));
                content = new String(data, "utf-8");
                feedItem.content = content;
            } else if (feedItem.url != null && feedItem.url.startsWith("file://")) {
                byte[] data = FileUtils.readFileBytes(feedItem.url.substring("file://".length()));
                content = new String(data, "utf-8");
                feedItem.content = content;
            } else if (feedItem.url != null && feedItem.url.startsWith("http")) {
                // Network source with a max age of 180 passed to the request. An empty response
                // leaves content as it was, so the length check below decides the result.
                ResourceRequest prefetch = new ResourceRequest(feedItem.url);
                prefetch.setMaxAge(180);
                prefetch.prefetchSite();
                byte[] data = prefetch.loadWithFlags();
                if (data != null && data.length > 0) {
                    data = ByteTruncator.truncate(data, feedItem.url);
                    content = new String(data, "utf-8");
                    feedItem.content = content;
                }
            }

            if (feedItem.content != null && feedItem.content.length() > 0) {
                // Requires must be put in front of the body before the wrapper is added, so that
                // they end up inside the function after the bootstrap lines.
                loadRequires(feedItem);
                content = String.format("let script = new ApparaScript('%s');\nvar GM_info = JSON.parse(appara.info(script.o_id));\n", feedItem.o_id);
                feedItem.content = "(function() {\n" + loadGmScript() + content + feedItem.content + "\n})()";
                return true;
            }

        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * Each require is put in front of the current content, walking the list from the end, so the
     * first one ends up first. With requires [A, B] and body S the result is "A\nB\nS".
     */
    public static void loadRequires(FeedItem feedItem) {
        try {
            JSONArray requires = feedItem.getExtraArray("require");
            if (requires == null || requires.length() == 0) {
                return;
            }

            int len = requires.length();
            File dir = new File(getScriptDir(), feedItem.o_id);

            // Each require is first read from the file checkRequiresAndResources saved. An http
            // require without a saved file is fetched again, and a non-http one without a file is
            // skipped.
            for (int i = len - 1; i >= 0; --i) {
                String require = requires.optString(i, null);
                if (require == null || require.length() <= 0) {
                    continue;
                }
                String content = null;
                File file = new File(dir, HashUtil.hash(require));
                content = FileUtils.readText(file, null);
                if (content != null && content.length() > 0) {
                    // If a read or fetch fails, only that require is skipped, but a Throwable
                    // stops the rest of the loop and leaves the content built so far.
                    content = content + "\n" + feedItem.content;
                } else {
                    if (!require.startsWith("http")) {
                        continue;
                    }
                    ResourceRequest prefetchRequest = new ResourceRequest(require);
                    prefetchRequest.setMaxAge(180);
                    prefetchRequest.prefetchSite();
                    byte[] data = prefetchRequest.loadWithFlags();
                    if (data == null || data.length <= 0) {
                        continue;
                    }
                    data = ByteTruncator.truncate(data, require);
                    content = new String(data, "utf-8") + "\n" + feedItem.content;
                }

                feedItem.content = content;
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Returns "<channel site dir>/stm" and creates it with any missing parents. Every script file
     * and dependency folder in this class is placed under it.
     */
    public static File getScriptDir(){
        String userId = AppContext.getChannel();
        File dir = Site.getSiteDir(userId);
        File fragmentDir = new File(dir, "stm");
        if (!fragmentDir.exists()) {
            fragmentDir.mkdirs();
        }
        return fragmentDir;
    }

    /**
     * Returns the raw "// ==UserScript==" block with both markers included, or null. Only
     * file-backed items are read, so inline content yields null.
     */
    public static String extractHeaderBlock(FeedItem feedItem) {
        try {
            String content = null;

            if (feedItem.content != null && feedItem.content.startsWith("file://")) {
                byte[] data = FileUtils.readFileBytes(feedItem.content.substring("file://".length()));
                content = new String(data, "utf-8");
            } else if (feedItem.url != null && feedItem.url.startsWith("file://")) {
                byte[] data = FileUtils.readFileBytes(feedItem.url.substring("file://".length()));
                content = new String(data, "utf-8");
            }

            if (content == null || content.length() <= 0) {
                return null;
            }

            String START_FLAG = "// ==UserScript==";
            String END_FLAG = "// ==/UserScript==";

            // Unlike the line parsers, this search finds the markers anywhere in the text, not
            // only at the start of a line. Searching for the end after the start marker keeps an
            // end marker that appears earlier from being used.
            int start = content.indexOf(START_FLAG);
            if (start >= 0) {
                int end = content.indexOf(END_FLAG, start + START_FLAG.length());
                if (end > start) {
                    end += END_FLAG.length();
                    return content.substring(start, end);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    /**
     * Runs the same UserScript header parse on feedItem.content using feedItem.url as the base. It
     * needs a non-null url but no title or namespace.
     */
    public static void parseMetadata(FeedItem feedItem) {
        if (feedItem == null || feedItem.content == null || feedItem.content.length() == 0) {
            return;
        }

        if (feedItem.url == null) {
            return;
        }

        UserScriptMeta userScriptMeta = new UserScriptMeta();
        userScriptMeta.status = 1L;
        userScriptMeta.url = Uri.decode(feedItem.url);

        boolean useScript;
        String START_FLAG = "// ==UserScript==";
        String END_FLAG = "// ==/UserScript==";
        String PATTERN_HEAD = "// @(\\S+)(?:\\s+(.*))?";
        {
            Pattern pattern = Pattern.compile(PATTERN_HEAD);
            int level = 0;
            useScript = false;
            Scanner scanner = new Scanner(feedItem.content);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (level == 0) {
                    if (line.startsWith(START_FLAG)) {
                        level = 1;
                    }
                } else {
                    if (line.startsWith(END_FLAG)) {
                        useScript = true;
                        break;
                    }
                    Matcher matcher = pattern.matcher(line);
                    if (!matcher.matches()) {
                        continue;
                    }
                    String className = matcher.group(1);
                    String classBody = matcher.group(2);
                    if (classBody != null && classBody.equals("")) {
                        classBody = null;
                    }
                    if (classBody != null) {
                        if (className.equals("name")) {
                            userScriptMeta.title = classBody;
                        } else if (className.equals("namespace")) {
                            userScriptMeta.setNamespace(classBody);
                        } else if (className.equals("description")) {
                            userScriptMeta.desc = classBody;
                        } else if (className.equals("downloadURL") || className.equals("updateURL") || className.equals("installURL")) {
                            userScriptMeta.url = classBody;
                        } else if (className.equals("icon")) {
                            if (!classBody.startsWith("data:")) {
                                classBody = UrlResolver.resolve(classBody, feedItem.url);
                            }
                            userScriptMeta.cover = classBody;
                        } else if (className.equals("run-at")) {
                            // status: 3 = document-start, 2 = context-menu, 1 = document-end
                            if (classBody.equals("document-start")) {
                                userScriptMeta.status = 3L;
                            } else if (classBody.equals("context-menu")) {
                                userScriptMeta.status = 2L;
                            } else if (classBody.equals("document-end")) {
                                userScriptMeta.status = 1L;
                            } else {
                                userScriptMeta.status = 1L;
                            }
                        } else if (className.equals("version")) {
                            userScriptMeta.setVersion(classBody);
                        } else if (className.equals("require")) {
                            userScriptMeta.setRequire(UrlResolver.resolve(classBody, feedItem.url));
                        } else if (className.equals("resource")) {
                            Pattern p = Pattern.compile("(\\S+)\\s+(.*)");
                            Matcher m = p.matcher(classBody);
                            // A malformed resource line returns before the copy below, leaving
                            // feedItem unchanged.
                            if (!m.matches()) {
                                return;
                            }
                            String resourceName = m.group(1);
                            String resourceUrl = UrlResolver.resolve(m.group(2), feedItem.url);
                            userScriptMeta.setResource(resourceName, resourceUrl);
                        } else if (className.equals("exclude")) {
                            userScriptMeta.setExclude(classBody);
                        } else if (className.equals("include")) {
                            userScriptMeta.setInclude(classBody);
                        } else if (className.equals("match")) {
                            userScriptMeta.setMatch(classBody);
                        }
                    }
                }
            }

            // A missing end marker also leaves the item untouched.
            if (!useScript) {
                return;
            }
        }

        // Only the extras are carried over, replacing the item's existing extras; the title, desc,
        // cover, status and url parsed above are discarded.
        feedItem.extras = userScriptMeta.extras;
    }
}
