/*
 * Glide model loader that turns each ImageSource into a new ImageStreamFetcher; the requested
 * width and height are not passed on. The nested factory is registered by ImageRegistrar. It
 * builds a fresh stateless loader each time and has nothing to release on teardown.
 */
package app.image2;

import android.content.Context;

import app.source.ImageSource;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Image stream loader
 */
public class ImageStreamLoader implements ModelLoader<ImageSource, InputStream> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ImageSource model, int width, int height) {
        return new ImageStreamFetcher(model);
    }

    /**
     * Image stream loader factory
     */
    public static class ImageStreamLoaderFactory implements ModelLoaderFactory<ImageSource, InputStream> {

        @Override
        public ModelLoader<ImageSource, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ImageStreamLoader();
        }

        @Override
        public void teardown() {
            //Empty
        }

    }

}
