/*
 * Fetches the bytes for an ImageSource through ResourceRequest's cache and passes them, with the
 * source's key and iv, through ByteTruncator.transform. The result goes to Glide as an in-memory
 * stream. Glide calls loadData and later cleanup to close that stream. Cancel only sets a flag,
 * which loadData checks once before fetching.
 */
package app.image2;

import app.common.ByteTruncator;
import app.common.ResourceRequest;
import app.source.ImageSource;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image stream fetcher
 */
public class ImageStreamFetcher implements DataFetcher<InputStream> {

    public final String url;
    public final String key;
    public final String iv;

    /**
     * Volatile because cancel may be called on a different thread than loadData.
     */
    public volatile boolean cancelled;
    public InputStream stream;

    public ImageStreamFetcher(ImageSource source) {
        this.url = source.url;
        this.key = source.key;
        this.iv  = source.iv;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        if (cancelled) {
            return null;
        }
        byte[] bytes = ByteTruncator.transform(ResourceRequest.fetchCached(url), key, iv);
        stream = new ByteArrayInputStream(bytes);
        return stream;
    }

    @Override
    public String getId() {
        // The id is the url alone, so key and iv play no part in Glide's cache key.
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

}
