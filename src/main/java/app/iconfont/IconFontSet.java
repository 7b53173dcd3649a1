/*
 * Describes an Iconify font read from the f7icons.ttf asset path with an empty character list; its
 * icons are IconFontSymbol instances created by name.
 */
package app.iconfont;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class IconFontSet implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/f7icons.ttf";
    }

    @Override
    public Icon[] characters() {
        return new Icon[0];
    }

    public static class IconFontSymbol implements Icon {
        public String name;

        public IconFontSymbol(String name) {
            this.name = name;
        }

        @Override
        public String key() {
            return name;
        }

        @Override
        public char character() {
            // Every symbol reports character 0, so only its key tells symbols apart.
            return 0;
        }
    }
}
