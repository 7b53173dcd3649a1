/*
 * Registers a font-backed icon resolver and checks that prefixed names resolve to drawn icons.
 * DrawableFactory turns an f7_ name and a colour into an IconDrawable whose icon is the same
 * instance the registry returns. The test then draws the icon into a bitmap and looks for pixels
 * in the given colour.
 */
package app.iconfont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.AppContext;
import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;
import app.ui.drawable.DrawableFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconFontTest {

    @Test
    public void f7NamesBecomeDrawnIcons() {
        // AppContext is one shared instance, so its context is cleared and it is set up again with
        // this test's application.
        AppContext.getInstance().context = null;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), "appara");
        AnimatedIconRegistry.register(new FontIconResolver(new IconFontSet()));

        // The f7_ prefix routes the name to the registered resolver. The icon's key is the name
        // without the prefix, and the registry hands back that same object; a bare name gives
        // null.
        IconDrawable icon = (IconDrawable) DrawableFactory.create("f7_home", 0xffff0000);
        assertEquals("home", icon.icon.key());
        assertTrue(AnimatedIconRegistry.find("f7_home") == icon.icon);
        assertNull(DrawableFactory.create("home", 0));

        // NATIVE graphics mode makes the draw below render real pixels. The 96 px square bitmap
        // matches the icon size set next.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.setSize(96);
        icon.draw(new Canvas(bitmap));
        int red = 0;
        // Counts only pixels that are exactly opaque red, the colour passed in. Anti-aliased edges
        // do not match, so at least one fully covered pixel must exist.
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                if (bitmap.getPixel(x, y) == 0xffff0000) {
                    red++;
                }
            }
        }
        assertTrue(red > 0);
    }
}
