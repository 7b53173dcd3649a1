/*
 * Animates one view between the transforms of a start view and an end view by tweening a single
 * Matrix rather than separate properties. setViews saves the animated view's own transform values
 * and expresses both view matrices relative to the animated view's position. It then clears the
 * view's translation, scale and rotation and installs the start matrix. createState tweens between
 * the two matrices with MatrixEvaluator and writes each frame through ViewUtils.setMatrix. finish
 * hands null to setMatrix and restores the saved values, so setViews must run before either
 * createState or finish.
 */
package app.anim.transition;

import android.support.v4.util.ObjectsCompat;
import android.support.v4.view.ViewCompat;

import android.graphics.Matrix;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import app.anim.evaluator.MatrixEvaluator;
import app.anim.state.AnimState;
import app.anim.state.PropertyTween;
import app.anim.transition.util.ViewUtils;

public class MatrixTransition extends Transition {

    public Matrix startMatrix;
    public Matrix endMatrix;
    public ViewSnapshot snapshot;

    /**
     * Sets identity values: zero translation and rotation, and scale 1, given in setTransform's
     * argument order.
     */
    public static void resetTransform(View view) {
        setTransform(view, 0,0 , 0,
                1,1,0,0,0);
    }

    public static void applyTransform(View view, float translationX, float translationY, float translationZ,
                                      float scaleX, float scaleY, float rotationX, float rotationY, float rotation){
        setTransform(view, translationX, translationY, translationZ, scaleX, scaleY, rotationX, rotationY, rotation);
    }

    /**
     * Writes all eight transform properties. Alpha and pivots are left untouched.
     */
    public static void setTransform(View view, float translationX, float translationY, float translationZ,
                                     float scaleX, float scaleY, float rotationX, float rotationY, float rotation) {
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        ViewCompat.setTranslationZ(view, translationZ);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setRotationX(rotationX);
        view.setRotationY(rotationY);
        view.setRotation(rotation);
    }

    @Override
    public void setViews(View startView, View endView, View animationView) {
        super.setViews(startView, endView, animationView);
        // Taken before resetTransform below, so that finish can write the view's own values back.
        snapshot = new ViewSnapshot(animationView);
        ObjectsCompat.equals(startView.getTranslationX(), endView.getTranslationX());
        ObjectsCompat.equals(startView.getTranslationY(), endView.getTranslationY());
        ObjectsCompat.equals(startView.getTranslationZ(), endView.getTranslationZ());
        ObjectsCompat.equals(startView.getAlpha(), endView.getAlpha());

        Matrix start;
        Matrix end;

        // the start view is animated itself: map the end matrix into the start view's parent
        if(startView == animationView) {
            ViewGroup startParent = (ViewGroup) startView.getParent();
            ViewGroup endParent = (ViewGroup) endView.getParent();
            Matrix startParentMatrix = new Matrix();
            ViewUtils.transformToGlobal(startParent, startParentMatrix);
            Matrix endParentMatrix = new Matrix();
            ViewUtils.transformToGlobal(endParent, endParentMatrix);
            // Both matrices are copied, so the post-operations below never touch the views' own
            // matrices.
            start = new Matrix(startView.getMatrix());
            end = new Matrix(endView.getMatrix());
            Matrix inverMatrix = new Matrix();
            startParentMatrix.invert(inverMatrix);
            // The start matrix stays as it is. The end matrix is carried outward and back in four
            // steps: shift by the end view's left and top into its parent, apply the matrix
            // transformToGlobal filled for that parent, apply the inverse of the start parent's
            // matrix, then shift back by the start view's left and top. postTranslate and
            // postConcat each apply after what the matrix already holds, so this order matters.
            end.postTranslate(endView.getLeft(), endView.getTop());
            end.postConcat(endParentMatrix);
            // Example, assuming transformToGlobal yields each parent's offset and the view
            // matrices are identity: the end view is at left 50 in a parent at x 0, and the start
            // view is at left 0 in a parent at x 100. The end matrix becomes 50, then stays 50,
            // then 50 - 100 = -50, so the start view drawn at -50 lands at x 50, like the end
            // view.
            end.postConcat(inverMatrix);
            end.postTranslate(-startView.getLeft(), -startView.getTop());
        } else {
            // otherwise map the start matrix into the end view's parent
            ViewGroup startParent = (ViewGroup) startView.getParent();
            ViewGroup endParent = (ViewGroup) endView.getParent();
            Matrix startParentMatrix = new Matrix();
            ViewUtils.transformToGlobal(startParent, startParentMatrix);
            Matrix endParentMatrix = new Matrix();
            ViewUtils.transformToGlobal(endParent, endParentMatrix);
            start = new Matrix(startView.getMatrix());
            end = new Matrix(endView.getMatrix());
            Matrix inverMatrix = new Matrix();
            endParentMatrix.invert(inverMatrix);
            // This branch mirrors the one above. The start matrix is carried through the start
            // parent's matrix and the inverse of the end parent's matrix to the end view's
            // position, while the end matrix stays as it is.
            start.postTranslate(startView.getLeft(), startView.getTop());
            start.postConcat(startParentMatrix);
            start.postConcat(inverMatrix);
            start.postTranslate(-endView.getLeft(), -endView.getTop());
        }

        startMatrix = (start);
        endMatrix = (end);

        /*********** reset view value **************/
        resetTransform(animationView);
        // The view's translation, scale and rotation are zeroed first; the snapshot holds their
        // old values. The start matrix is then installed so the view shows its start pose before
        // the first frame.
        ViewUtils.setMatrix(animationView, startMatrix);
        ObjectsCompat.equals(startView.getRotationX(), endView.getRotationX());
        ObjectsCompat.equals(startView.getRotationY(), endView.getRotationY());
        endView.getRotation();


    }

    @Override
    public void finish(boolean isEnter) {
        // Hands null to ViewUtils.setMatrix, then writes the snapshot's eight saved values back.
        // isEnter is not used.
        ViewUtils.setMatrix(animationView, null);
        snapshot.restoreTo(animationView);
    }

    @Override
    public AnimState createState(boolean isEnter) {
        // The property's get returns null; PropertyTween.applyFraction only calls set. No
        // interpolator is passed, so the fraction is applied linearly.
        PropertyTween<View, Matrix> tween = new PropertyTween<>(animationView, new Property<View, Matrix>(Matrix.class, "matrix") {
            @Override
            public Matrix get(View object) {
                return null;
            }

            @Override
            public void set(View object, Matrix value) {
                ViewUtils.setMatrix(object, value);
            }
        }, new MatrixEvaluator(), startMatrix, endMatrix, null);
        return tween.createState();

    }

    /**
     * A copy of the eight transform values that setTransform writes, taken when the snapshot is
     * constructed.
     */
    public static class ViewSnapshot {
        public final float translationX;
        public final float translationY;
        public final float translationZ;

        public final float scaleX;
        public final float scaleY;

        public final float rotationX;
        public final float rotationY;
        public final float rotation;

        public ViewSnapshot(View view) {
            this.translationX = view.getTranslationX();
            this.translationY = view.getTranslationY();
            this.translationZ = ViewCompat.getTranslationZ(view);
            this.scaleX = view.getScaleX();
            this.scaleY = view.getScaleY();
            this.rotationX = view.getRotationX();
            this.rotationY = view.getRotationY();
            this.rotation = view.getRotation();
        }

        public void restoreTo(View view) {
            applyTransform(view, translationX, translationY, translationZ, scaleX, scaleY, rotationX, rotationY, rotation);
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof ViewSnapshot))
                return false;
            ViewSnapshot other = (ViewSnapshot) o;
            // Uses exact float comparison, so 0.0f and -0.0f count as equal.
            return other.translationX == this.translationX &&
                    other.translationY == this.translationY &&
                    other.translationZ == this.translationZ &&
                    other.scaleX == this.scaleX &&
                    other.scaleY == this.scaleY &&
                    other.rotationX == this.rotationX &&
                    other.rotationY == this.rotationY &&
                    other.rotation == this.rotation;
        }

        @Override
        public int hashCode() {
            // Zero maps to 0 before floatToIntBits because 0.0f and -0.0f have different bits but
            // are equal under ==. This keeps hashCode consistent with equals. Each later field is
            // folded in with the usual multiply-by-31 step.
            int hash = (translationX == 0 ? 0 : Float.floatToIntBits(translationX));
            hash = hash * 31 + (translationY == 0 ? 0 : Float.floatToIntBits(translationY));
            hash = hash * 31 + (translationZ == 0 ? 0 : Float.floatToIntBits(translationZ));
            hash = hash * 31 + (scaleX == 0 ? 0 : Float.floatToIntBits(scaleX));
            hash = hash * 31 + (scaleY == 0 ? 0 : Float.floatToIntBits(scaleY));
            hash = hash * 31 + (rotationX == 0 ? 0 : Float.floatToIntBits(rotationX));
            hash = hash * 31 + (rotationY == 0 ? 0 : Float.floatToIntBits(rotationY));
            hash = hash * 31 + (rotation == 0 ? 0 : Float.floatToIntBits(rotation));
            return hash;
        }
    }
}
