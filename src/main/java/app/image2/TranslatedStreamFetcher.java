/*
 * Loads a TranslatedSource image. It first asks a translation endpoint for a translated copy of
 * the image and falls back to the source url when no copy comes back. The constructor reads
 * comic_key and trans_key from config.json, and the lookup is made only when both are present.
 * loadData runs the lookup and then the download synchronously, and hands Glide a buffered stream
 * that cleanup later closes.
 */
package app.image2;

import android.net.Uri;

import app.common.HashUtil;
import app.common.ResourceRequest;
import app.netcache.asset.ConfigManager;
import app.common.Preferences;
import app.core.AppContext;
import app.source.TranslatedSource;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Translated stream fetcher
 */
public class TranslatedStreamFetcher implements DataFetcher<InputStream> {

    public final String url;
    public final String fromLanguage;
    public final String toLanguage;

    public String comicKey;
    public String transKey;

    public volatile boolean cancelled;
    public InputStream stream;

    public TranslatedStreamFetcher(TranslatedSource source) {
        this.url = source.url;
        this.fromLanguage = source.fromLanguage;
        this.toLanguage   = source.toLanguage;
        // Config is read once per fetcher. A missing key leaves the field null, which turns
        // translation lookups off.
        Preferences properties = ConfigManager.getConfig(AppContext.getContext(), "config.json");
        this.comicKey = properties.getString("comic_key", null);
        this.transKey = properties.getString("trans_key", null);
    }

    @Override
    public InputStream loadData(Priority priority) {
        if (cancelled) {
            return null;
        }
        // A null result, from missing keys or a reply without Data.SslUrl, means the untranslated
        // image is downloaded.
        String translatedUrl = fetchTranslatedUrl(url, fromLanguage, toLanguage);
        if (translatedUrl == null) {
            translatedUrl = url;
        }
        byte[] bytes = ResourceRequest.fetchCached(translatedUrl);
        stream = new ByteArrayInputStream(bytes);
        return stream;
    }

    @Override
    public String getId() {
        // The target language is appended so translated and original images are cached apart. For
        // example, url x/a.jpg with toLanguage en gives x/a.jpgen. fromLanguage is not part of the
        // id.
        if (toLanguage != null) {
            return url + toLanguage;
        }
        return url;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
                //Ignore
            } finally {
                stream = null;
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Fetch translated url
     * @param url source url
     * @param fromLanguage source language
     * @param toLanguage target language
     * @return translated url
     */
    public final String fetchTranslatedUrl(String url, String fromLanguage, String toLanguage) {
        // The request is signed by hashing the five fields joined with underscores in this fixed
        // order and lower-casing the digest. For example, ja, en, url u and keys c and t hash the
        // string ja_en_u_c_t.
        String translatedUrl = null;
        if (transKey != null && comicKey != null) {
            // Plain text
            String plainText = String.format(
                    "%s_%s_%s_%s_%s",
                    fromLanguage,
                    toLanguage,
                    url,
                    comicKey,
                    transKey
            );
            String sign = HashUtil.hash(plainText).toLowerCase();
            // Only the image url is percent-encoded; the languages, key and sign go into the query
            // as they are.
            String endpoint = String.format(
                    "%s?Action=GetImageTranslate&SourceLanguage=%s&TargetLanguage=%s&Url=%s&ImgTransKey=%s&Sign=%s&From=3",
                    "https://api.tosoiot.com", fromLanguage, toLanguage, Uri.encode(url), transKey, sign
            );
            // Fetch translated url
            JSONObject result = new ResourceRequest(endpoint).getJson();
            if (result != null) {
                // optString with a null fallback returns null when SslUrl is absent, so a reply
                // missing Data or SslUrl keeps the result null.
                JSONObject data = result.optJSONObject("Data");
                if (data != null) {
                    String sslUrl = data.optString("SslUrl", null);
                    if (sslUrl != null) {
                        translatedUrl = sslUrl;
                    }
                }
            }
        }
        return translatedUrl;
    }

}
