package app.security;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Converts the reader's text from simplified to traditional Chinese (opencc4j).
 */
public class TextConverter {
    public static final TextConverter instance = new TextConverter();

    public static TextConverter getInstance() {
        return instance;
    }

    public String convert(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
