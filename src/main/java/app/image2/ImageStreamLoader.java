package app.image2;

import android.content.Context;

import app.source.ImageSource;

import d.b.y.e.l.h.c_2;
import d.b.y.e.l.j.l;
import d.b.y.e.l.j.m;

import java.io.InputStream;

/**
 * Image stream loader
 */
public class ImageStreamLoader implements l<ImageSource, InputStream> {

    @Override
    public c_2<InputStream> a(ImageSource model, int width, int height) {
        // width and height are ignored. Every call builds a new fetcher bound to the model's url,
        // key and iv.
        return new ImageStreamFetcher(model);
    }

    /**
     * Image stream loader factory
     */
    public static class ImageStreamLoaderFactory implements m<ImageSource, InputStream> {

        @Override
        public l<ImageSource, InputStream> a(Context context, d.b.y.e.l.j.c_2 factories) {
            // The loader holds no state, so a fresh one per call is enough.
            return new ImageStreamLoader();
        }

        @Override
        public void a() {
            //Empty
        }

    }

}
