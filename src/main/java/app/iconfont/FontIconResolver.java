package app.iconfont;

import d.j.a.a_2;
import d.j.a.c_2;

public class FontIconResolver extends d.j.a.e.a_2 {


    public FontIconResolver(c_2 font) {
        super(font);
    }

    @Override
    public a_2 a(String name) {
        // Only names with the "f7_" prefix resolve; all others return null. The prefix is
        // stripped, so "f7_home" gives a symbol named "home", cached under the full name so
        // repeated requests return the same instance.
        if (!name.startsWith("f7_")) {
            return null;
        }
        a_2 icon = b.get(name);
        if (icon == null) {
            icon = new IconFontSet.IconFontSymbol(name.substring(3));
            b.put(name, icon);
        }
        return icon;
    }

    @Override
    public c_2 a() {
        return a;
    }

    @Override
    public boolean a(a_2 icon) {
        if (icon instanceof IconFontSet.IconFontSymbol) {
            return true;
        }
        return false;
    }
}
