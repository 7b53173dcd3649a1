/*
 * Maps an integer id to one of six message strings by subtracting a fixed base id and using the
 * difference as an index into MESSAGES.
 */
package app.tts.text;

public class TtsMessages {
    public static final String[] MESSAGES = new String[] {
            "",
            "初始化TTS失败，请检查是否安装TTS引擎",
            "当前TTS引擎不支持中文语言",
            "朗读页面参数异常",
            "已停止朗读",
            "TTS朗读设置",
    };

    public static String getMessage(int id) {
        // resource id of the first entry in MESSAGES
        int start = 2131034112;
        int index = id - start;
        // Ids below the base, or six or more above it, return an empty string rather than
        // throwing. For example, base + 2 gives index 2 and returns MESSAGES[2].
        if (index < 0 || index >= MESSAGES.length) {
            return "";
        } else {
            return MESSAGES[index];
        }
    }
}
