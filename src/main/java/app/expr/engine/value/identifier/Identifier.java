/*
 * A name as written in an expression, kept and returned unchanged.
 */
package app.expr.engine.value.identifier;

public class Identifier {
    public final String name;

    public Identifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
