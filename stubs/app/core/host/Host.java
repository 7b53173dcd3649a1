package app.core.host;

/**
 * Stand-in of the scene library's navigation animation executor (not served here), under the name
 * the app gives it. Here scenes change without animation, so an executor only takes part by its
 * type.
 */
public abstract class Host {
}
