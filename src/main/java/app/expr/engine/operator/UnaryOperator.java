package app.expr.engine.operator;

/**
 * A prefix operator of one operand.
 */
public abstract class UnaryOperator<T, R> extends Element {

    public UnaryOperator(int priority) {
        super(priority);
    }
}
