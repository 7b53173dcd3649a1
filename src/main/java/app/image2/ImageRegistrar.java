package app.image2;

import android.content.Context;

import app.source.ImageSource;
import app.source.TranslatedSource;

import java.io.InputStream;

/**
 * Image registrar
 */
public class ImageRegistrar implements d.b.y.e.n.a_2 {

    /**
     * Left empty, so no builder settings are changed here.
     */
    @Override
    public void a(Context context, d.b.y.e.f_2 builder) {
        //Empty
    }

    @Override
    public void a(Context context, d.b.y.e.e_2 registry) {
        // Each source type needs its own factory, since both map to InputStream. ImageLoader's
        // constructor calls this method.
        registry.a(ImageSource.class, InputStream.class, new ImageStreamLoader.ImageStreamLoaderFactory());
        registry.a(TranslatedSource.class, InputStream.class, new TranslatedStreamLoader.TranslatedStreamLoaderFactory());
    }

}
