package app.image2;

import android.util.Base64;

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

import d.b.y.e.l.j.d_2;
import d.b.y.e.l.j.j;
import d.b.y.e.l.k.f.b_2;
import d.b.y.e.p.f_2;

import java.io.InvalidObjectException;
import java.util.HashMap;

/**
 * Image loader
 */
public class ImageLoader implements TaggedImageEngine {

    public ImageLoader() {
        d.b.y.e.e_2.a(false);
        // Register the custom model loaders
        ImageRegistrar registrar = new ImageRegistrar();
        // Registration runs every time an ImageLoader is constructed.
        d.b.y.e.e_2 registry = d.b.y.e.e_2.a(AppContext.getContext());
        registrar.a(AppContext.getContext(), registry);
    }

    /**
     * Only Panel items are accepted. Any other object, or an item with an empty url, reports
     * failure through the callback when one is given.
     */
    @Override
    public void displayItem(Object object, final ImageView imageView, final ImageEngine.ImageCallback callback) {
        if (!(object instanceof Panel)) {
            if (callback != null) {
                callback.onFailure(new InvalidObjectException("no item"));
            }
            return;
        }
        FeedItem item = (Panel) object;
        String url = item.url;

        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(new Exception("URL is empty"));
            }
            return;
        }

        // Data Schemes
        // data:[<mediatype>][;base64],<data>
        int from = url.indexOf("data:image");
        // Only a URL that starts with data:image is handled inline. For example, in
        // "data:image/png;base64,AAAA" the semicolon comes before the comma and the encoding is
        // "base64".
        if (from == 0) {
            int sub = -1;
            int comma = url.indexOf(",", from);
            // A data URL without a comma is not handled inline and falls through to the normal
            // load path below.
            if (comma > from) {
                boolean isBase64;
                int semicolon = url.indexOf(";", from);
                // A semicolon counts only when it lies before the comma. The text between the two
                // is taken as the encoding.
                if (semicolon > from && semicolon < comma) {
                    sub = comma;
                    String encoding = url.substring(semicolon + 1, comma);
                    // Any encoding other than exactly "utf8" is decoded as base64.
                    if ("base64".equals(encoding) || !"utf8".equals(encoding)) {
                        isBase64 = true;
                    } else {
                        isBase64 = false;
                    }
                } else {
                    // With no parameter before the comma, the payload is treated as base64.
                    sub = comma;
                    isBase64 = true;
                }
                if (isBase64) {
                    // The payload starts right after the comma. In "data:image/gif,AAAA" the comma
                    // is at 14, so substring(15) gives "AAAA".
                    String base64 = url.substring(sub + 1);
                    try {
                        byte[] imageBytes = Base64.decode(base64, 0);
                        // Decode and bitmap errors are swallowed. No callback fires and the view
                        // keeps what it showed.
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                    } catch (Exception ignore) {
                        //Ignore
                    }
                } else {
                    url.substring(sub + 1);
                }
                // Every inline data URL ends here without calling the callback.
                return;
            }
        }

        // Replace the https host with its mapped address when one exists
        if (url.startsWith("http")) {
            // For URLs starting with http, a null or empty host stops the load without a callback.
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

        // When cover_referer is set, it is sent as a referer header. Otherwise the request is
        // built from the URL alone.
        String cover_referer = item.getExtraString("cover_referer", null);
        d_2 request;
        if (cover_referer != null) {
            j.a_2 headerBuilder = new j.a_2();
            headerBuilder.a("referer", cover_referer);
            request = new d_2(url, headerBuilder.a());
        } else {
            request = new d_2(url);
        }
        d.b.y.e.a_2 builder = d.b.y.e.e_2.c(imageView.getContext()).a(request);
        builder.c_5();
        builder.a_11(d.b.y.e.l.i.b_2.SOURCE);
        builder.b_5(Integer.MIN_VALUE, Integer.MIN_VALUE);
        builder.a_12(new f_2<d_2, b_2>() {
            @Override
            public boolean a(b_2 resource, d_2 model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource, boolean isFromMemoryCache) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }

            @Override
            public boolean a(Exception e, d_2 model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                return false;
            }
        });
        builder.a(imageView);
    }

    /**
     * Shares the inline data and host mapping steps with displayItem. The size is applied only
     * when width and height are both positive, so callers passing 0 skip it.
     */
    public final void loadImage(String url, final Drawable placeholder, final ImageView imageView, int width, int height, final ImageEngine.ImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(new Exception("URL is empty"));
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

        d.b.y.e.a_2 builder;
        f_2<String, b_2> listener;
        // The model here is the plain URL string, so no headers can be attached on this path.
        builder = d.b.y.e.e_2.c(imageView.getContext()).a(url);
        if ((width > 0) && (height > 0)) {
            builder.b_5(width, height);
        }
        if (placeholder != null) {
            builder.a_6(placeholder);
        }
        builder.a_11(d.b.y.e.l.i.b_2.SOURCE);
        listener = new f_2<String, b_2>() {
            @Override
            public boolean a(b_2 resource, String model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource, boolean isFromMemoryCache) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }

            @Override
            public boolean a(Exception e, String model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                return false;
            }
        };
        builder.a_12(listener);
        builder.a(imageView);
    }

    @Override
    public void displayWithPlaceholder(String url, Drawable placeholder, ImageView imageView, ImageEngine.ImageCallback callback) {
        loadImage(url, placeholder, imageView, 0, 0, callback);
    }

    @Override
    public void displayUrl(String url, ImageView imageView) {
        // No placeholder and no callback, so a failure is not reported anywhere.
        loadImage(url, null, imageView, 0, 0, null);
    }

    /**
     * params become request headers. A null map loads the plain URL instead, which changes the
     * listener's model type.
     */
    @Override
    public void displayWithParams(String url, HashMap<String, String> params, Drawable placeholder, ImageView imageView, final ImageEngine.ImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(new Exception("URL is empty"));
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

        d_2 request = null;
        // An empty map still takes the header branch and builds a request with no headers.
        if (params != null) {
            j.a_2 headerBuilder = new j.a_2();
            for (String key : params.keySet()) {
                // Each entry becomes one header, and a null value is passed as it is.
                headerBuilder.a(key, params.get(key));
            }
            request = new d_2(url, headerBuilder.a());
        }

        d.b.y.e.a_2 builder;
        // Raw type, because the two branches build listeners for different model types: d_2 or
        // String.
        f_2 listener;
        if (request != null) {
            builder = d.b.y.e.e_2.c(imageView.getContext()).a(request);
            if (placeholder != null) {
                builder.a_6(placeholder);
            }
            builder.a_11(d.b.y.e.l.i.b_2.SOURCE);
            listener = new f_2<d_2, b_2>() {
                @Override
                public boolean a(b_2 resource, d_2 model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return false;
                }

                @Override
                public boolean a(Exception e, d_2 model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return false;
                }
            };
        } else {
            builder = d.b.y.e.e_2.c(imageView.getContext()).a(url);
            if (placeholder != null) {
                builder.a_6(placeholder);
            }
            builder.a_11(d.b.y.e.l.i.b_2.SOURCE);
            listener = new f_2<String, b_2>() {
                @Override
                public boolean a(b_2 resource, String model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return false;
                }

                @Override
                public boolean a(Exception e, String model, d.b.y.e.p.j.j<b_2> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return false;
                }
            };
        }
        builder.a_12(listener);
        builder.a(imageView);
    }

}
