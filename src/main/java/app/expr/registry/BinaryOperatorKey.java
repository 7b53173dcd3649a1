/*
 * Identifies a binary operator by its token text and its two operand classes, so it can serve as a
 * key in OperatorRegistry's binary map. Two keys built from different token objects still match
 * when the text and both class names agree. hashCode sums the hashes of those same three strings,
 * so equal keys hash alike.
 */
package app.expr.registry;

import d.k.a.e.token.BinaryToken;
import d.k.a.e.token.Token;

public class BinaryOperatorKey {
    public Class leftType;
    public Class rightType;
    public Token token;

    public BinaryOperatorKey(BinaryToken token, Class leftType, Class rightType) {
        super();
        this.token = token;
        this.leftType = leftType;
        this.rightType = rightType;
    }

    public Class getLeftType() {
        return leftType;
    }

    public Class getRightType() {
        return rightType;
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
        // Requires the exact class, so an instance of a subclass never equals a BinaryOperatorKey.
        if (BinaryOperatorKey.class != obj.getClass())
            return false;
        BinaryOperatorKey other = (BinaryOperatorKey) obj;

        // These paired null checks leave only two cases: both sides are null or both are set. The
        // final comparison relies on this, letting == cover the both-null case before equals is
        // called.
        if (this.token.getText() == null && other.getToken().getText() != null) {
            return false;
        } else if (this.token.getText() != null && other.getToken().getText() == null) {
            return false;
        }
        if (this.leftType == null && other.getLeftType() != null) {
            return false;
        } else if (this.leftType != null && other.getLeftType() == null) {
            return false;
        }
        if (this.rightType == null && other.getRightType() != null) {
            return false;
        } else if (this.rightType != null && other.getRightType() == null) {
            return false;
        }
        // Only the token text is compared, not the token object or its numeric argument. Classes
        // match by identity or by toString, e.g. two Object.class entries both give "class
        // java.lang.Object".
        return (this.token.getText() == other.getToken().getText() || this.token.getText().equals(other.getToken().getText()))
                && (this.leftType == other.getLeftType() || this.leftType.toString().equals(other.getLeftType().toString()))
                && (this.rightType == other.getRightType() || this.rightType.toString().equals(other.getRightType().toString()));

    }

    @Override
    public int hashCode() {
        int denom;
        // Any missing part gives 0, so such keys share one bucket. Otherwise, e.g., "+" with
        // Object and Object hashes to the sum of the three strings' hashes.
        if (this.token != null && this.token.getText() != null && this.leftType != null && this.rightType != null) {
            denom = this.token.getText().hashCode() + this.leftType.toString().hashCode()
                    + this.rightType.toString().hashCode();
        } else {
            denom = 0;
        }

        return denom;

    }
}
