package app.expr.engine.value;

import app.expr.engine.value.identifier.Identifier;

/**
 * A name in an expression, resolved against the bound variables unless it names a member.
 */
public class IdentifierValue extends Script<Identifier> {
    public IdentifierValue(Identifier value) {
        super(value);
    }
}
