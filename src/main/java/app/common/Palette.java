/*
 * Holds four fixed, fully opaque ARGB colors in one shared static int array.
 */
package app.common;

public class Palette {

    public static final int[] palette = new int[]{
            0xFF4285F4,
            0xFFDB4437,
            0xFFF4B400,
            0xFF0F9D58,
    };
}
