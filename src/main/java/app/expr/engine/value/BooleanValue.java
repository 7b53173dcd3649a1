/*
 * Holds a Boolean as an expression value, returned unchanged by getValue and execute.
 */
package app.expr.engine.value;

public class BooleanValue extends Script<Boolean> {
    public BooleanValue(Boolean value) {
        super(value);
    }
}
