/*
 * Glide model loader that turns each TranslatedSource into a new TranslatedStreamFetcher; width
 * and height are not used. The nested factory is registered by ImageRegistrar. It creates a new
 * loader on every build and releases nothing on teardown.
 */
package app.image2;

import android.content.Context;

import app.source.TranslatedSource;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Translated stream loader
 */
public class TranslatedStreamLoader implements ModelLoader<TranslatedSource, InputStream> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(TranslatedSource model, int width, int height) {
        return new TranslatedStreamFetcher(model);
    }

    /**
     * Translated stream loader factory
     */
    public static class TranslatedStreamLoaderFactory implements ModelLoaderFactory<TranslatedSource, InputStream> {

        @Override
        public ModelLoader<TranslatedSource, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new TranslatedStreamLoader();
        }

        @Override
        public void teardown() {
            //Empty
        }

    }

}
