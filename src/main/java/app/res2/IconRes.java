/*
 * Holds named int identifiers for icon images, which other code reads by field name. The values
 * rise by one from 2131558400 to 2131558419 with no gaps, and two of them are set in a static
 * initializer rather than at their declarations.
 */
package app.res2;

public final class IconRes {

    public IconRes() {
    }

    
    public static final int comment_empty = 2131558400;

    
    public static final int icon_back = 2131558401;

    
    public static final int icon_back_black = 2131558402;

    
    public static final int icon_close = 2131558403;

    
    public static final int icon_comment = 2131558404;

    
    public static final int icon_emoji = 2131558405;

    
    public static final int icon_empty = 2131558406;

    
    public static final int icon_into = 2131558407;

    
    public static final int icon_like = 2131558408;

    
    /**
     * Blank final given 2131558409 in the static initializer, so it is not a compile-time constant
     * and cannot be used as a switch case label.
     */
    public static final int icon_men;

    
    public static final int icon_message = 2131558410;

    
    public static final int icon_more = 2131558411;

    
    public static final int icon_see_more = 2131558412;

    
    public static final int icon_topic = 2131558413;

    
    public static final int icon_topic_check = 2131558414;

    
    public static final int icon_topic_close = 2131558415;

    
    public static final int icon_topic_hot = 2131558416;

    
    public static final int icon_unlike = 2131558417;

    
    public static final int icon_unlike_drak = 2131558418;

    
    public static final int icon_women;

    static {
        icon_men = 2131558409;
        icon_women = 2131558419;
    }
}
