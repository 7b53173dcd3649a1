package app.image2;

import android.content.Context;

import app.source.TranslatedSource;

import d.b.y.e.l.h.c_2;
import d.b.y.e.l.j.l;
import d.b.y.e.l.j.m;

import java.io.InputStream;

/**
 * Translated stream loader
 */
public class TranslatedStreamLoader implements l<TranslatedSource, InputStream> {

    @Override
    public c_2<InputStream> a(TranslatedSource model, int width, int height) {
        // width and height are ignored. Each call builds a new fetcher, which reads config.json in
        // its constructor.
        return new TranslatedStreamFetcher(model);
    }

    /**
     * Translated stream loader factory
     */
    public static class TranslatedStreamLoaderFactory implements m<TranslatedSource, InputStream> {

        @Override
        public l<TranslatedSource, InputStream> a(Context context, d.b.y.e.l.j.c_2 factories) {
            // The loader holds no state, so a new one per call is enough.
            return new TranslatedStreamLoader();
        }

        @Override
        public void a() {
            //Empty
        }

    }

}
