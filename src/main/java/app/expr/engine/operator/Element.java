package app.expr.engine.operator;

import app.expr.engine.core.Expression;

/**
 * An operator element; a higher priority binds tighter.
 */
public abstract class Element implements Expression {
    public final int priority;

    public Element(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
