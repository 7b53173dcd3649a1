/*
 * Receives either a typed result or a failure code with message.
 */
package app.registry;

public interface LoadListener<T> {
    void onResult(T result);

    void onFailure(int code, String message);
}
