package app.expr.engine.operator;

import app.expr.engine.value.Script;

/**
 * A binary operator. Operators override apply or evaluate; each form calls the other.
 */
public abstract class Operator<L, R, T> extends Element {

    public Operator(int priority) {
        super(priority);
    }

    public Script<T> apply(Script<L> left, Script<R> right) {
        return evaluate(left, right);
    }

    public Script<T> evaluate(Script<L> left, Script<R> right) {
        return apply(left, right);
    }
}
