package app.core.store;

/**
 * Stand-in of the scene library's predicate (not served here), under the name the app gives it.
 */
public interface Store<T> {
    boolean apply(T t);
}
