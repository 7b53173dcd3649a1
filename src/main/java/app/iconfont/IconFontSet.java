package app.iconfont;

import d.j.a.a_2;
import d.j.a.c_2;

public class IconFontSet implements c_2 {

    @Override
    public String a() {
        // Asset path of the font file.
        return "iconify/f7icons.ttf";
    }

    @Override
    public a_2[] b() {
        // No symbols are listed up front; the resolver creates them on demand by name.
        return new a_2[0];
    }

    public static class IconFontSymbol implements a_2 {
        public String name;

        public IconFontSymbol(String name) {
            this.name = name;
        }

        @Override
        public String b() {
            return name;
        }

        @Override
        public char a() {
            // The character is always 0; a symbol is identified only by its name.
            return 0;
        }
    }
}
