/*
 * Displays images in ImageViews through Glide. Sources are a feed panel, a plain URL, or a URL
 * with extra request headers. Each public entry point first rejects an empty URL with an error to
 * the optional callback. It then handles an inline data:image URL itself by decoding base64 into a
 * bitmap. Next it rewrites an http URL's host when ResourceRequest maps it to another address.
 * Finally it builds a Glide request whose listener forwards success or failure to the callback.
 * The constructor registers the loaders for ImageSource and TranslatedSource models on the shared
 * Glide instance.
 */
package app.image2;

import android.util.Base64;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.common.ResourceRequest;
import app.core.AppContext;
import app.feed.FeedItem;
import app.feed.Panel;
import app.image.ImageEngine;
import app.image.TaggedImageEngine;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.InvalidObjectException;
import java.util.HashMap;

/**
 * Image loader
 */
public class ImageLoader implements TaggedImageEngine {

    /**
     * Every instance registers the two model loaders on the application-wide Glide singleton, so
     * creating several loaders repeats the registration on that same instance.
     */
    public ImageLoader() {
        // Register the custom model loaders
        ImageRegistrar registrar = new ImageRegistrar();
        Glide registry = Glide.get(AppContext.getContext());
        registrar.registerComponents(AppContext.getContext(), registry);
    }

    /**
     * Loads at the image's original size with animation turned off, and sends a referer header
     * when the item carries a cover_referer extra.
     */
    @Override
    public void displayTagged(Object object, final ImageView imageView, final app.image.ImageLoader.ImageCallback callback) {
        // Anything that is not a Panel, null included, is reported as an InvalidObjectException
        // and nothing is loaded.
        if (!(object instanceof Panel)) {
            if (callback != null) {
                callback.onError(new InvalidObjectException("no item"));
            }
            return;
        }
        // The Panel is read through its FeedItem supertype, which supplies url and the extras.
        FeedItem item = (Panel) object;
        String url = item.url;

        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(new Exception("URL is empty"));
            }
            return;
        }

        // Data Schemes
        // data:[<mediatype>][;base64],<data>
        int from = url.indexOf("data:image");
        // Only a URL that starts with data:image is handled inline. For data:image/png;base64,AAAA
        // the semicolon is at 14 and the comma at 21, so the encoding is base64 and AAAA is
        // decoded.
        if (from == 0) {
            int sub = -1;
            int comma = url.indexOf(",", from);
            // A data:image URL with no comma skips this block and is handed to Glide like any
            // other URL.
            if (comma > from) {
                boolean isBase64;
                int semicolon = url.indexOf(";", from);
                // A semicolon after the comma, for instance one inside the data, counts as no
                // parameter, and the data is then decoded as base64.
                if (semicolon > from && semicolon < comma) {
                    sub = comma;
                    String encoding = url.substring(semicolon + 1, comma);
                    // Any parameter other than utf8 is treated as base64, so
                    // data:image/png;foo,AAAA is decoded too.
                    if ("base64".equals(encoding) || !"utf8".equals(encoding)) {
                        isBase64 = true;
                    } else {
                        isBase64 = false;
                    }
                } else {
                    sub = comma;
                    isBase64 = true;
                }
                if (isBase64) {
                    String base64 = url.substring(sub + 1);
                    showBase64(imageView, base64, callback);
                } else {
                    url.substring(sub + 1);
                }
                // Every inline data URL ends here. Only the base64 branch reports through the callback.
                return;
            }
        }

        // Replace the https host with its mapped address when one exists
        if (url.startsWith("http")) {
            String host = ResourceRequest.extractHost(url);
            if ((host != null) && (host.length() != 0)) {
                String ip = ResourceRequest.getMappedHost(host);
                if (ip != null) {
                    url = url.replace("https://" + host, ip);
                }
            } else {
                return;
            }
        }

        // The referer header is added only when the extra is present; otherwise the URL goes out
        // without extra headers.
        String cover_referer = item.getExtraString("cover_referer", null);
        GlideUrl request;
        if (cover_referer != null) {
            LazyHeaders.Builder headerBuilder = new LazyHeaders.Builder();
            headerBuilder.addHeader("referer", cover_referer);
            request = new GlideUrl(url, headerBuilder.build());
        } else {
            request = new GlideUrl(url);
        }
        DrawableRequestBuilder builder = Glide.with(imageView.getContext()).load(request);
        builder.dontAnimate();
        // SOURCE keeps only the downloaded original on disk, not resized copies.
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // Integer.MIN_VALUE is Glide's original-size marker, so the image is decoded at its own
        // dimensions rather than fitted to the view.
        builder.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Both callbacks return false, so Glide still puts the loaded drawable or the error state
        // on the view itself.
        builder.listener(new RequestListener<GlideUrl, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }

            @Override
            public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onError(e);
                }
                return false;
            }
        });
        builder.into(imageView);
    }

    /**
     * Shared path for the URL-only entry points. The URL is loaded as a String model with no extra
     * headers, and animation is not turned off.
     */
    public final void loadImage(String url, final Drawable placeholder, final ImageView imageView, int width, int height, final app.image.ImageLoader.ImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(new Exception("URL is empty"));
            }
            return;
        }

        // Process base64 image
        int from = url.indexOf("data:image");
        if (from == 0) {
            int sub = -1;
            int comma = url.indexOf(",", from);
            if (comma > from) {
                boolean isBase64;
                int semicolon = url.indexOf(";", from);
                if (semicolon > from && semicolon < comma) {
                    sub = comma;
                    String encoding = url.substring(semicolon + 1, comma);
                    if ("base64".equals(encoding) || !"utf8".equals(encoding)) {
                        isBase64 = true;
                    } else {
                        isBase64 = false;
                    }
                } else {
                    sub = comma;
                    isBase64 = true;
                }
                if (isBase64) {
                    String base64 = url.substring(sub + 1);
                    showBase64(imageView, base64, callback);
                } else {
                    url.substring(sub + 1);
                }
                return;
            }
        }

        // Replace the https host with its mapped address when one exists
        if (url.startsWith("http")) {
            String host = ResourceRequest.extractHost(url);
            if ((host != null) && (host.length() != 0)) {
                String ip = ResourceRequest.getMappedHost(host);
                if (ip != null) {
                    url = url.replace("https://" + host, ip);
                }
            } else {
                return;
            }
        }

        DrawableRequestBuilder builder;
        RequestListener<String, GlideDrawable> listener;
        builder = Glide.with(imageView.getContext()).load(url);
        // Both sizes must be positive to override; passing 0,0 lets Glide size the image to the
        // view.
        if ((width > 0) && (height > 0)) {
            builder.override(width, height);
        }
        if (placeholder != null) {
            builder.placeholder(placeholder);
        }
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        listener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onError(e);
                }
                return false;
            }
        };
        builder.listener(listener);
        builder.into(imageView);
    }

    /**
     * Loads at the view's size with a placeholder.
     */
    @Override
    public void displayWithPlaceholder(String url, Drawable placeholder, ImageView imageView, app.image.ImageLoader.ImageCallback callback) {
        loadImage(url, placeholder, imageView, 0, 0, callback);
    }

    /**
     * No placeholder, no size override and no callback.
     */
    @Override
    public void displayUrl(String url, ImageView imageView) {
        loadImage(url, null, imageView, 0, 0, null);
    }

    /**
     * Each params entry becomes a request header. When params is null, the URL is loaded as a
     * plain String model instead. Its inline base64 branch decodes into the view directly rather
     * than going through showBase64.
     */
    @Override
    public void displayWithParams(String url, HashMap<String, String> params, Drawable placeholder, ImageView imageView, final app.image.ImageLoader.ImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(new Exception("URL is empty"));
            }
            return;
        }

        // Process base64 image
        int from = url.indexOf("data:image");
        if (from == 0) {
            int sub = -1;
            int comma = url.indexOf(",", from);
            if (comma > from) {
                boolean isBase64;
                int semicolon = url.indexOf(";", from);
                if (semicolon > from && semicolon < comma) {
                    sub = comma;
                    String encoding = url.substring(semicolon + 1, comma);
                    if ("base64".equals(encoding) || !"utf8".equals(encoding)) {
                        isBase64 = true;
                    } else {
                        isBase64 = false;
                    }
                } else {
                    sub = comma;
                    isBase64 = true;
                }
                if (isBase64) {
                    String base64 = url.substring(sub + 1);
                    try {
                        byte[] imageBytes = Base64.decode(base64, 0);
                        // decodeByteArray returns null for bytes it cannot decode, and setting
                        // null clears the view's image.
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                    } catch (Exception ignore) {
                        //Ignore
                    }
                } else {
                    url.substring(sub + 1);
                }
                return;
            }
        }

        // Replace the https host with its mapped address when one exists
        if (url.startsWith("http")) {
            String host = ResourceRequest.extractHost(url);
            if ((host != null) && (host.length() != 0)) {
                String ip = ResourceRequest.getMappedHost(host);
                if (ip != null) {
                    url = url.replace("https://" + host, ip);
                }
            } else {
                return;
            }
        }

        // An empty params map still builds a GlideUrl, just one with no extra headers.
        GlideUrl request = null;
        if (params != null) {
            LazyHeaders.Builder headerBuilder = new LazyHeaders.Builder();
            for (String key : params.keySet()) {
                headerBuilder.addHeader(key, params.get(key));
            }
            request = new GlideUrl(url, headerBuilder.build());
        }

        DrawableRequestBuilder builder;
        // Raw type, because the two branches build listeners for different model types: GlideUrl or
        // String.
        RequestListener listener;
        // The two branches differ only in the model type, GlideUrl with headers or a bare String.
        // Placeholder and disk cache settings match.
        if (request != null) {
            builder = Glide.with(imageView.getContext()).load(request);
            if (placeholder != null) {
                builder.placeholder(placeholder);
            }
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            listener = new RequestListener<GlideUrl, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return false;
                }

                @Override
                public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return false;
                }
            };
        } else {
            builder = Glide.with(imageView.getContext()).load(url);
            if (placeholder != null) {
                builder.placeholder(placeholder);
            }
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            listener = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return false;
                }
            };
        }
        builder.listener(listener);
        builder.into(imageView);
    }

    /**
     * Decode and bitmap errors are reported through the callback when one is given, and on a
     * decode exception the view keeps what it showed.
     */
    private static void showBase64(ImageView imageView, String base64, app.image.ImageLoader.ImageCallback callback) {
        try {
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which the
            // catch below reports.
            byte[] imageBytes = Base64.decode(base64, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // The bitmap is set even when null, so a failed decode clears the view before the
            // error is reported.
            imageView.setImageBitmap(bitmap);
            if (callback != null) {
                if (bitmap != null) {
                    callback.onSuccess();
                } else {
                    callback.onError(new Exception("Image decode failed"));
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
