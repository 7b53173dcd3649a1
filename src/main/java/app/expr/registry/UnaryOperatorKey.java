/*
 * Identifies a unary operator by its token text and operand class, for use as a key in
 * OperatorRegistry's unary map. Equality and hashing follow the binary key's scheme: text is
 * compared as strings, the class by identity or toString, and the hash is the sum of those
 * strings' hashes.
 */
package app.expr.registry;

import d.k.a.e.token.PrefixToken;
import d.k.a.e.token.Token;

public class UnaryOperatorKey {
    public Class operandType;
    public Token token;

    public UnaryOperatorKey(PrefixToken token, Class operandType) {
        super();
        this.token = token;
        this.operandType = operandType;
    }

    public Class getOperandType() {
        return operandType;
    }


    public Token getToken() {
        return this.token;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact class, so an instance of a subclass is never equal.
        if (UnaryOperatorKey.class != obj.getClass())
            return false;
        UnaryOperatorKey other = (UnaryOperatorKey) obj;

        if (this.token.getText() == null && other.getToken().getText() != null) {
            return false;
        } else if (this.token.getText() != null && other.getToken().getText() == null) {
            return false;
        }
        if (this.operandType == null && other.getOperandType() != null) {
            return false;
        } else if (this.operandType != null && other.getOperandType() == null) {
            return false;
        }

        // E.g. two keys built from separate "!" tokens with Boolean.class are equal, because only
        // the text and the class name are compared.
        return (this.token.getText() == other.getToken().getText() || this.token.getText().equals(other.getToken().getText()))
                && (this.operandType == other.getOperandType() || this.operandType.toString().equals(other.getOperandType().toString()));

    }

    @Override
    public int hashCode() {
        int denom;
        // Equal keys always share the same null pattern, since equals demands it. Both therefore
        // yield 0 or both yield the same sum, which keeps hashCode consistent with equals.
        if (this.token != null && this.token.getText() != null && this.operandType != null) {
            denom = this.token.getText().hashCode() + this.operandType.toString().hashCode();
        } else {
            denom = 0;
        }

        return denom;

    }
}
