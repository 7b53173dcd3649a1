/*
 * Single-method callback receiving one untyped Object value.
 */
package app.listener;

public interface ValueListener {

    void onValue(Object t);
}
