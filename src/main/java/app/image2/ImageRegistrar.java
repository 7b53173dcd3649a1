/*
 * Glide module that adds no builder options. It registers one loader factory for each of the two
 * source types, so ImageSource and TranslatedSource objects can be given to Glide's load and
 * turned into InputStreams.
 */
package app.image2;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import app.source.ImageSource;
import app.source.TranslatedSource;

import java.io.InputStream;

/**
 * Image registrar
 */
public class ImageRegistrar implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //Empty
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(ImageSource.class, InputStream.class, new ImageStreamLoader.ImageStreamLoaderFactory());
        registry.register(TranslatedSource.class, InputStream.class, new TranslatedStreamLoader.TranslatedStreamLoaderFactory());
    }

}
