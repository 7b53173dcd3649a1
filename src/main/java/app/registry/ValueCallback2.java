/*
 * One-method interface, so a lambda can serve as the typed value consumer.
 */
package app.registry;

public interface ValueCallback2<T> {
    void accept(T value);
}
