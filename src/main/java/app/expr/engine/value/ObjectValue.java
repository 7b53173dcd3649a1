/*
 * Holds any object as an expression value, returned unchanged by getValue and execute.
 */
package app.expr.engine.value;

public class ObjectValue extends Script<Object> {
    public ObjectValue(Object value) {
        super(value);
    }
}
