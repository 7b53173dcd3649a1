package app.icons;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.internal.IconFontDescriptorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon fonts that the app registers, and the lookup of an icon by name across them.
 */
public class AnimatedIconRegistry {

    public static final List<IconFontDescriptorWrapper> fonts = new ArrayList<IconFontDescriptorWrapper>();

    public static synchronized void register(IconFontDescriptorWrapper font) {
        fonts.add(font);
    }

    /**
     * The icon of that name from the first font that knows it, or null.
     */
    public static synchronized Icon find(String name) {
        for (IconFontDescriptorWrapper font : fonts) {
            Icon icon = font.getIcon(name);
            if (icon != null) {
                return icon;
            }
        }
        return null;
    }

    public static synchronized IconFontDescriptorWrapper fontOf(Icon icon) {
        for (IconFontDescriptorWrapper font : fonts) {
            if (font.hasIcon(icon)) {
                return font;
            }
        }
        return null;
    }
}
