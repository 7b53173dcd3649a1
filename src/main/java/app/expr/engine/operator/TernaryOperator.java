package app.expr.engine.operator;

/**
 * The conditional operator of three operands.
 */
public abstract class TernaryOperator<A, B, C, R> extends Element {

    public TernaryOperator() {
        super(1);
    }
}
