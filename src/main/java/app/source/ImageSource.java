/*
 * Mutable Glide model: an image url plus the key and iv used by ImageStreamFetcher.
 */
package app.source;

/**
 * Image source
 */
public class ImageSource {

    public String url;
    public String key;
    public String iv;

}
