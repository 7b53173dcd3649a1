/*
 * Resolves Iconify icon names that carry the f7_ prefix to symbols of the IconFontSet font. Each
 * symbol is created on its first request and cached under its full name.
 */
package app.iconfont;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;
import com.joanzapata.iconify.internal.IconFontDescriptorWrapper;

import java.util.HashMap;

public class FontIconResolver extends IconFontDescriptorWrapper {

    public final IconFontDescriptor font;
    public final HashMap<String, Icon> icons = new HashMap<String, Icon>();

    public FontIconResolver(IconFontDescriptor font) {
        super(font);
        this.font = font;
    }

    @Override
    public Icon getIcon(String name) {
        if (!name.startsWith("f7_")) {
            return null;
        }
        Icon icon = icons.get(name);
        if (icon == null) {
            // The three-character prefix is stripped, so f7_home becomes a symbol keyed home; the
            // cache makes later lookups return that same instance.
            icon = new IconFontSet.IconFontSymbol(name.substring(3));
            icons.put(name, icon);
        }
        return icon;
    }

    @Override
    public IconFontDescriptor getIconFontDescriptor() {
        return font;
    }

    @Override
    public boolean hasIcon(Icon icon) {
        // Any IconFontSymbol is claimed, whatever its name.
        if (icon instanceof IconFontSet.IconFontSymbol) {
            return true;
        }
        return false;
    }
}
