/*
 * Unchecked exception carrying a numeric error code beside its message.
 */
package app.error;

public class ApiException extends RuntimeException {
    public int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
