/*
 * Mutable Glide model: an image url with the source and target languages for translation.
 */
package app.source;

/**
 * Translated image source
 */
public class TranslatedSource {

    public String url;
    public String fromLanguage;
    public String toLanguage;

}
