package app.expr.engine.value;

import app.expr.engine.core.Expression;

/**
 * A value of an expression; execute gives the same value as getValue, however often it is called.
 */
public class Script<T> implements Expression {
    public final T value;

    public Script(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public T execute() {
        return value;
    }
}
