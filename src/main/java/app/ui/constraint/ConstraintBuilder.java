/*
 * Edits the constraints of one ConstraintLayout through a chainable Connector: beginConnect copies
 * the layout's current constraints into a working ConstraintSet, the Connector methods add
 * edge-to-edge connections to that set, and apply writes the set back to the layout. The builder
 * and its single Connector share the constraints field, so a session must start with beginConnect,
 * because connections made before it are overwritten by the fresh copy. A second snapshot taken at
 * construction keeps the layout's constraints as they were when the builder was made.
 */
package app.ui.constraint;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;

public class ConstraintBuilder {

    public ConstraintLayout layout;
    /**
     * Copy of the layout's constraints taken once in the constructor; later beginConnect calls do
     * not change it.
     */
    public ConstraintSet initialConstraints;
    /**
     * Working set shared with the Connector; it is refilled from the layout on every beginConnect
     * and reaches the layout only through Connector.apply.
     */
    public ConstraintSet constraints;

    public ConstraintBuilder(ConstraintLayout layout) {
        this.constraints = new ConstraintSet();
        this.initialConstraints = new ConstraintSet();

        this.layout = layout;

        this.initialConstraints.clone(this.layout);
    }

    public Connector connector;

    /**
     * Returns the same Connector on every call, creating it on first use. Re-cloning the layout
     * drops any connections made since the last apply, so each session starts from what the layout
     * currently holds.
     */
    public Connector beginConnect() {
        if (connector == null) {
            connector = new Connector();
        }
        constraints.clone(layout);
        return connector;
    }

    public class Connector {

        /**
         * connect replaces any earlier attachment of the first view's edge, so the last call for a
         * given edge wins; returning this lets the calls chain.
         */
        public Connector alignBottomToBottom(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.BOTTOM, id2, ConstraintSet.BOTTOM);
            return this;
        }

        public Connector alignEndToEnd(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.END, id2, ConstraintSet.END);
            return this;
        }

        public Connector alignLeftToLeft(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.LEFT, id2, ConstraintSet.LEFT);
            return this;
        }

        public Connector alignRightToRight(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.RIGHT, id2, ConstraintSet.RIGHT);
            return this;
        }

        public Connector alignStartToStart(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.START, id2, ConstraintSet.START);
            return this;
        }

        public Connector alignTopToTop(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.TOP, id2, ConstraintSet.TOP);
            return this;
        }

        /**
         * Pushes the whole working set onto the layout; until this runs, the chained connections
         * exist only in the ConstraintSet.
         */
        public void apply() {
            getConstraints(ConstraintBuilder.this).applyTo(getLayout(ConstraintBuilder.this));
        }

        public Connector connectBottomToTop(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.BOTTOM, id2, ConstraintSet.TOP);
            return this;
        }

        // sourceEdge is a numeric code selecting which pair of edges gets connected; unknown codes are ignored
        public Connector connectEdge(int sourceEdge, int src, int tar) {
            // Example: connectEdge(4, a, b) attaches a's bottom to b's top, the same as
            // connectBottomToTop(a, b); a code not listed here leaves the set unchanged but still
            // returns this, so a chain continues.
            switch (sourceEdge) {
                case 3:
                    alignBottomToBottom(src, tar);
                    break;
                case 4:
                    connectBottomToTop(src, tar);
                    break;
                case 9:
                    alignEndToEnd(src, tar);
                    break;
                case 10:
                    connectEndToStart(src, tar);
                    break;
                case 25:
                    alignLeftToLeft(src, tar);
                    break;
                case 26:
                    connectLeftToRight(src, tar);
                    break;
                case 29:
                    connectRightToLeft(src, tar);
                    break;
                case 30:
                    alignRightToRight(src, tar);
                    break;
                case 32:
                    connectStartToEnd(src, tar);
                    break;
                case 33:
                    alignStartToStart(src, tar);
                    break;
                case 35:
                    connectTopToBottom(src, tar);
                    break;
                case 36:
                    alignTopToTop(src, tar);
                    break;
            }
            return this;
        }

        public Connector connectEndToStart(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.END, id2, ConstraintSet.START);
            return this;
        }

        public Connector connectLeftToRight(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.LEFT, id2, ConstraintSet.RIGHT);
            return this;
        }

        public Connector connectRightToLeft(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.RIGHT, id2, ConstraintSet.LEFT);
            return this;
        }

        public Connector connectStartToEnd(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.START, id2, ConstraintSet.END);
            return this;
        }

        public Connector connectTopToBottom(int id, int id2) {
            getConstraints(ConstraintBuilder.this).connect(id, ConstraintSet.TOP, id2, ConstraintSet.BOTTOM);
            return this;
        }
    }

    /**
     * These static accessors let the inner Connector reach the outer builder's fields and add no
     * checks.
     */
    public static ConstraintSet getConstraints(ConstraintBuilder builder) {
        return builder.constraints;
    }

    public static ConstraintLayout getLayout(ConstraintBuilder builder) {
        return builder.layout;
    }

}
