/*
 * Holds one global on/off switch, which is false until code sets it.
 */
package app.feature;

public class FeatureSwitches {
    public static boolean enabled = false;
}
