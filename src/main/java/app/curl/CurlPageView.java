/*
 * Renders a page turn in which one corner of the page is lifted toward the drag point and folded
 * along two curved edges. Each frame, drawPage recomputes the fold geometry from dragPoint and the
 * chosen corner, then paints in a fixed order: the page outside the lifted region, the page
 * revealed under the flap with a band shadow, the shadows beside the flap's straight edges, and
 * the flap's back as a mirrored, faded image. drawFrontPage builds pageClipPath and drawFoldPage
 * sets foldAngle, and the later steps read both, so that order must hold. Touch handling picks the
 * corner from the start point and, for some touch rows, snaps dragPoint.y to an edge.
 * startAnimation scrolls dragPoint to an end position that either completes or undoes the turn.
 */
package app.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Page-curl animation with quadratic Bezier fold surface, dual gradient
 * shadows (band + back) and corner shadow regions.  Uses color-matrix
 * mirror rendering for the back page.
 */
public class CurlPageView extends PageAnimation {

    // ── fold / Bezier geometry ───────────────────────────────────────
    public float midX, midY;
    /**
     * calculateBezierPoints rewrites these points on every frame and the drawing methods only read
     * them; bezierEnd1 and bezierEnd2 are replaced each frame by new objects from
     * computeIntersection.
     */
    public PointF originPoint = new PointF();
    public PointF controlPoint = new PointF();
    /**
     * bezierStart1 and bezierStart2 hold the t = 0.5 points of the two fold curves, not where
     * those curves begin.
     */
    public PointF bezierStart1 = new PointF();
    public PointF bezierEnd1 = new PointF();
    public PointF lowerPoint = new PointF();
    public PointF upperPoint = new PointF();
    public PointF bezierStart2 = new PointF();
    public PointF bezierEnd2 = new PointF();

    // ── folded-page shadow (spine line) ──────────────────────────────
    public GradientDrawable foldShadowLeft;
    /**
     * drawBackPage draws these along the flap's back, using Left for diagonal flips and Right
     * otherwise.
     */
    public GradientDrawable foldShadowRight;

    // ── front-page shadow (band on curled edge) ──────────────────────
    public int[] frontShadowColors;
    /**
     * drawFoldPage draws these over the revealed page, with a width of one quarter of foldWidth.
     */
    public GradientDrawable bandShadowLeft;
    public GradientDrawable bandShadowRight;

    // ── back-page shadow (corner curl shadow) ────────────────────────
    public int[] backShadowColors;
    /**
     * Left and Right serve the shadow beside the edge through controlPoint, Top and Bottom the one
     * through upperPoint; each strip is 25 units thick.
     */
    public GradientDrawable cornerShadowLeft;
    public GradientDrawable cornerShadowRight;
    public GradientDrawable cornerShadowTop;
    public GradientDrawable cornerShadowBottom;

    // ── scratch ──────────────────────────────────────────────────────
    public int backgroundColor = Color.BLACK;
    /**
     * drawBackPage sets a filter and alpha of 40 on this paint, then puts them back to null and
     * 255.
     */
    public Paint paint;
    /**
     * drawFrontPage rebuilds this path each frame, and the three later drawing steps clip with it.
     */
    public Path pageClipPath = new Path();
    /**
     * A scratch polygon that drawFoldPage, drawCornerShadows and drawBackPage each reset before
     * use.
     */
    public Path shadowClipPath = new Path();
    /**
     * The straight distance from the corner to dragPoint, set in calculateBezierPoints.
     */
    public float foldWidth;

    // ── diagonal & color-matrix ──────────────────────────────────────
    public float foldAngle;
    /**
     * The length of the view's diagonal, used as the length of every shadow strip so that a strip
     * still covers its edge after rotation.
     */
    public float diagonal;
    /**
     * True when the active corner is bottom-left or top-right; it decides which side of each edge
     * the shadow strips are placed on.
     */
    public boolean isDiagonalFlip;
    public ColorMatrixColorFilter shadowFilter;
    /**
     * The final 1 keeps the matrix affine. drawBackPage overwrites the 2×2 block each frame, while
     * the translation entries stay 0 because the pivot is applied with pre- and post-translations.
     */
    public float[] matrixValues = { 0, 0, 0, 0, 0, 0, 0, 0, 1 };
    public Matrix matrix;
    /**
     * After updateCorner runs, cornerX is either 0 or viewWidth and cornerY is either 0 or
     * viewHeight; the initial 1 applies only before the first drag.
     */
    public int cornerX = 1;
    public int cornerY = 1;

    // =================================================================
    //  Constructor
    // =================================================================

    public CurlPageView(Bitmap curBitmap, Bitmap nextBitmap,
                        int screenWidth, int screenHeight, View touchView) {
        super(curBitmap, nextBitmap, screenWidth, screenHeight, touchView);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        initShadowDrawables();

        // For example, a 1000×1600 view gives a diagonal of about 1886.8.
        diagonal = (float) Math.hypot(viewWidth, viewHeight);

        ColorMatrix cm = new ColorMatrix();
        // This matrix is the identity, so shadowFilter leaves colors unchanged; the faded look of
        // the back page comes only from the alpha set in drawBackPage.
        cm.set(new float[] {
                1f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
        });
        shadowFilter = new ColorMatrixColorFilter(cm);

        matrix = new Matrix();

        // keep drag point off exact corners to avoid degenerate geometry
        dragPoint.x = 0.01f;
        dragPoint.y = 0.01f;
    }

    // =================================================================
    //  Geometry helpers
    // =================================================================

    public PointF computeIntersection(PointF a1, PointF a2,
                                             PointF b1, PointF b2) {
        // Intersects two infinite lines, each given by two points, by putting both in
        // slope-intercept form and solving for x. The result is finite only when neither line is
        // vertical and the slopes differ. Example: (0,0)-(2,2) has slope 1 and intercept 0, and
        // (0,2)-(2,0) has slope −1 and intercept 2, so x = (2 − 0)/(1 + 1) = 1 and y = 1.
        PointF p = new PointF();
        float slopeA = (a2.y - a1.y) / (a2.x - a1.x);
        float interceptA = (a2.x * a1.y - a1.x * a2.y) / (a2.x - a1.x);
        float slopeB = (b2.y - b1.y) / (b2.x - b1.x);
        float interceptB = (b2.x * b1.y - b1.x * b2.y) / (b2.x - b1.x);
        p.x = (interceptB - interceptA) / (slopeA - slopeB);
        p.y = slopeA * p.x + interceptA;
        return p;
    }

    /**
     * Builds the three shadow families. The drawables in each Left/Right or Top/Bottom pair share
     * one two-color array but run it in opposite directions, so a pair can shade either side of an
     * edge.
     */
    public final void initShadowDrawables() {
        int[] darkFold = { Color.argb(0, 0x33, 0x33, 0x33), Color.argb(0xb0, 0x33, 0x33, 0x33) };
        foldShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, darkFold);
        foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, darkFold);
        foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        frontShadowColors = new int[] { 0xff111111, 0x00111111 };
        bandShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, frontShadowColors);
        bandShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bandShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, frontShadowColors);
        bandShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        backShadowColors = new int[] { 0x80111111, 0x00111111 };
        cornerShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
        cornerShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        cornerShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backShadowColors);
        cornerShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, backShadowColors);
        cornerShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Calls setDirection(none) first, which may still snap dragPoint.y from the previous touch,
     * and only then resets the base drag state to (0, 0).
     */
    public final void resetToNone() {
        setDirection(Direction.none);
        super.startDrag(0, 0); // reset touch/drag to zero
    }

    /**
     * Picks the view corner nearest (tx, ty) by comparing with the half width and half height,
     * with ties going to 0, and flags bottom-left and top-right as diagonal. Example: in a
     * 1000×1600 view, (800, 200) gives corner (1000, 0), which is a diagonal flip.
     */
    public void updateCorner(float tx, float ty) {
        cornerX = (tx <= viewWidth / 2)  ? 0 : viewWidth;
        cornerY = (ty <= viewHeight / 2) ? 0 : viewHeight;

        isDiagonalFlip = (cornerX == 0 && cornerY == viewHeight)
                      || (cornerX == viewWidth && cornerY == 0);
    }

    // =================================================================
    //  PageAnimation overrides
    // =================================================================

    @Override
    public void startDrag(float startX, float startY) {
        // The reset runs before the base start so that the new start point is recorded last, and
        // the corner is then chosen from that start point.
        resetToNone();
        super.startDrag(startX, startY);
        updateCorner(startX, startY);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public void drawPage(Canvas canvas) {
        boolean gotoNext = getDirection().equals(Direction.next);

        // The geometry has to be current before any path is built, and this call can also move
        // dragPoint when the fold would reach past the view.
        calculateBezierPoints();

        // front page is rendered with a clipping hole so the fold
        // surface shows through; back page is mirrored via matrix
        if (gotoNext) {
            // drawFrontPage runs first because it rebuilds pageClipPath, which the next three
            // steps clip with.
            drawFrontPage(canvas, nextBitmap, pageClipPath);
            drawFoldPage(canvas, curBitmap);
            drawCornerShadows(canvas);
            drawBackPage(canvas, nextBitmap);
        } else {
            drawFrontPage(canvas, curBitmap, pageClipPath);
            drawFoldPage(canvas, nextBitmap);
            drawCornerShadows(canvas);
            drawBackPage(canvas, curBitmap);
        }
    }

    @Override
    public void setDirection(Direction direction) {
        // Snapping happens only when the direction changes. For prev, or for a touch in the middle
        // third, dragPoint.y moves to the bottom edge. For next with touchY between a third and
        // half of the height, it moves to 1 instead, overriding the first rule. Example with
        // height 1600: touchY 700 gives 1, touchY 900 gives 1600, and touchY 200 leaves it
        // unchanged.
        if (!direction.equals(getDirection())) {
            // snap drag point to the bottom or top edge
            if (touchY > viewHeight / 3 && touchY < (viewHeight * 2 / 3)
                    || direction.equals(Direction.prev)) {
                dragPoint.y = viewHeight;
            }

            if (touchY > viewHeight / 3 && touchY < viewHeight / 2
                    && direction.equals(Direction.next)) {
                dragPoint.y = 1;
            }
        }
        super.setDirection(direction);
        // For prev the corner is forced onto the bottom edge, and a left-half touch is mirrored so
        // the right corner is chosen; a touch at exactly half the width can still give the left
        // corner. For next, a left-half touch is mirrored in the same way but keeps its row.
        switch (direction) {
            case prev:
                // snap to prev corner
                if (touchX > (viewWidth / 2) ) {
                    updateCorner(touchX, viewHeight);
                } else {
                    updateCorner(viewWidth-touchX, viewHeight);
                }
                break;
            case next:
                if (viewWidth / 2 > touchX) {
                    updateCorner(viewWidth-touchX, touchY);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);
    }

    @Override
    public void updateDrag(float x, float y) {
        // Applies the same edge snapping as setDirection after every move, whether or not the
        // direction changed, so dragPoint.y stays pinned while the finger is in those rows.
        super.updateDrag(x, y);

        // snap drag point to the bottom or top edge
        if (touchY > viewHeight / 3 && touchY < (viewHeight * 2 / 3)
                || getDirection().equals(Direction.prev)) {
            dragPoint.y = viewHeight;
        }

        if (touchY > viewHeight / 3 && touchY < viewHeight / 2
                && getDirection().equals(Direction.next)) {
            dragPoint.y = 1;
        }
    }

    /**
     * Draws the shadows cast beside the flap's two straight edges. Each is a 25-unit gradient
     * strip, rotated to lie along its edge and clipped to the area outside pageClipPath and inside
     * a polygon that starts from a point offset from dragPoint.
     */
    public void drawCornerShadows(Canvas canvas) {
        double angle;

        // shadow beside the fold edge running through the control point
        if (isDiagonalFlip) {
            angle = Math.atan2(controlPoint.y - dragPoint.y, dragPoint.x - controlPoint.x);
        } else {
            angle = Math.atan2(dragPoint.y - controlPoint.y, dragPoint.x - controlPoint.x);
        }
        // horizX and horizY lie 35.35 units from dragPoint, in a direction derived from the angle
        // of the drag-to-control edge; both clip polygons start at this point.
        double horizraise = Math.PI / 4 - angle;
        float horizX = (float) (dragPoint.x + 35.35 * Math.cos(horizraise));
        float horizY = (float) (isDiagonalFlip ? dragPoint.y + 35.35 * Math.sin(horizraise)
                                               : dragPoint.y - 35.35 * Math.sin(horizraise));

        shadowClipPath.reset();
        shadowClipPath.moveTo(horizX, horizY);
        shadowClipPath.lineTo(dragPoint.x, dragPoint.y);
        shadowClipPath.lineTo(controlPoint.x, controlPoint.y);
        shadowClipPath.lineTo(originPoint.x, originPoint.y);
        shadowClipPath.close();

        canvas.save();

        // menerapkan clipping untuk membatasi area gambar
        try {
            // This keeps the area outside pageClipPath. From API 28, clipPath accepts only
            // intersect and difference ops, so the view rectangle is XORed with the path as
            // geometry; older versions use the region XOR directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                Path invertedClip = new Path();
                invertedClip.moveTo(0, 0);
                invertedClip.lineTo(viewWidth, 0);
                invertedClip.lineTo(viewWidth, viewHeight);
                invertedClip.lineTo(0, viewHeight);
                invertedClip.close();
                invertedClip.op(pageClipPath, Path.Op.XOR);
                canvas.clipPath(invertedClip);
            } else {
                canvas.clipPath(pageClipPath, Region.Op.XOR);
            }
            canvas.clipPath(shadowClipPath, Region.Op.INTERSECT);
        } catch (Exception ex) { }

        GradientDrawable gradient;
        int left, right;
        // For non-diagonal flips the strip sits just below controlPoint.x, and for diagonal flips
        // just above it.
        if (isDiagonalFlip) {
            left = (int) controlPoint.x;
            right = (int) controlPoint.x + 25;
            gradient = cornerShadowLeft;
        } else {
            left = (int) (controlPoint.x - 25);
            right = (int) controlPoint.x + 1;
            gradient = cornerShadowRight;
        }
        // The strip is first laid vertically upward from controlPoint and then rotated about it.
        // Example: drag (500, 1300) and control (660, 1600) give atan2(−160, 300) ≈ −28.1°, which
        // turns the strip to point from controlPoint toward dragPoint.
        float rotateDegrees = (float) Math.toDegrees(Math.atan2(dragPoint.x - controlPoint.x, controlPoint.y - dragPoint.y));
        canvas.rotate(rotateDegrees, controlPoint.x, controlPoint.y);

        gradient.setBounds(left, (int) (controlPoint.y - diagonal), right, (int) controlPoint.y);

        gradient.draw(canvas);
        canvas.restore();

        // shadow beside the fold edge running through the upper point
        shadowClipPath.reset();
        shadowClipPath.moveTo(horizX, horizY);
        shadowClipPath.lineTo(dragPoint.x, dragPoint.y);
        shadowClipPath.lineTo(upperPoint.x, upperPoint.y);
        shadowClipPath.lineTo(lowerPoint.x, lowerPoint.y);
        shadowClipPath.close();
        canvas.save();

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                Path invertedClip = new Path();
                invertedClip.moveTo(0, 0);
                invertedClip.lineTo(viewWidth, 0);
                invertedClip.lineTo(viewWidth, viewHeight);
                invertedClip.lineTo(0, viewHeight);
                invertedClip.close();
                invertedClip.op(pageClipPath, Path.Op.XOR);
                canvas.clipPath(invertedClip);
            } else {
                canvas.clipPath(pageClipPath, Region.Op.XOR);
            }
            canvas.clipPath(shadowClipPath, Region.Op.INTERSECT);
        } catch (Exception ex) { }

        int leftx, rightx;
        GradientDrawable gradientx;
        if (isDiagonalFlip) {
            // Top and Bottom strips are laid horizontally, so leftx and rightx are y bounds around
            // upperPoint.y.
            leftx = (int) upperPoint.y;
            rightx = (int) (upperPoint.y + 25);
            gradientx = cornerShadowTop;
        } else {
            leftx = (int) (upperPoint.y - 25);
            rightx = (int) (upperPoint.y + 1);
            gradientx = cornerShadowBottom;
        }
        // Rotates the horizontal strip about upperPoint so it runs toward dragPoint. Example:
        // upper (1000, 1033.3) and drag (500, 1300) give atan2(−266.7, 500) ≈ −28.1°.
        float degreesx = (float) Math.toDegrees(Math.atan2(upperPoint.y - dragPoint.y, upperPoint.x - dragPoint.x));
        canvas.rotate(degreesx, upperPoint.x, upperPoint.y);

        // fg is the distance from the view origin to upperPoint, after subtracting viewHeight when
        // upperPoint is above the view. When fg exceeds the diagonal, the strip is shifted left by
        // fg; otherwise it ends at upperPoint. With upper (1000, 1033.3), fg ≈ 1438 is below
        // 1886.8, so the else branch applies.
        float temp_y = (upperPoint.y < 0) ? upperPoint.y - viewHeight : upperPoint.y;
        int fg = (int) Math.hypot(upperPoint.x, temp_y);

        if (fg > diagonal) {
            gradientx.setBounds((int) (upperPoint.x - 25) - fg,
                    leftx,
                    (int) (upperPoint.x + diagonal) - fg,
                    rightx);
        } else {
            gradientx.setBounds((int) (upperPoint.x - diagonal), leftx, (int) (upperPoint.x), rightx);
        }

        gradientx.draw(canvas);
        canvas.restore();
    }

    @Override
    public void drawStatic(Canvas canvas) {
        Bitmap bitmap = isCancelled() ? nextBitmap : curBitmap;
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Draws the page revealed under the flap, clipped to pageClipPath and to the polygon from
     * originPoint through both curve midpoints to lowerPoint and the corner. It then draws a band
     * shadow along the fold, rotated by foldAngle about originPoint. It needs the pageClipPath
     * built by drawFrontPage in the same frame.
     */
    public final void drawFoldPage(Canvas canvas, Bitmap bitmap) {
        // build the clipping path for the paper areas near the corner
        shadowClipPath.reset();
        shadowClipPath.moveTo(originPoint.x, originPoint.y);
        shadowClipPath.lineTo(bezierStart1.x, bezierStart1.y);
        shadowClipPath.lineTo(bezierStart2.x, bezierStart2.y);
        shadowClipPath.lineTo(lowerPoint.x, lowerPoint.y);
        shadowClipPath.lineTo(cornerX, cornerY);
        shadowClipPath.close();

        // Example: control.x 660, upper.y 1033.3 and corner (1000, 1600) give atan2(−340, −566.7)
        // ≈ −149.0°.
        foldAngle = (float) Math.toDegrees(Math.atan2(controlPoint.x - cornerX, upperPoint.y - cornerY));

        // configure gradient bounds based on fold width
        int shadowLeft, shadowRight;
        GradientDrawable folddrawable;
        if (isDiagonalFlip) {
            shadowLeft = (int) originPoint.x;
            // With a foldWidth of about 583.1, the band is about 145 units wide.
            shadowRight = (int) (originPoint.x + foldWidth / 4);
            folddrawable = bandShadowLeft;
        } else {
            shadowLeft = (int) (originPoint.x - foldWidth / 4);
            shadowRight = (int) originPoint.x;
            folddrawable = bandShadowRight;
        }

        canvas.save();
        // draw paper area with clipping, only within clipped rects
         try {
             canvas.clipPath(pageClipPath);
             canvas.clipPath(shadowClipPath, Region.Op.INTERSECT);
         } catch (Exception ex) { }

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.rotate(foldAngle, originPoint.x, originPoint.y);
        // draw shadow at rotated spine line
        folddrawable.setBounds(shadowLeft, (int) originPoint.y, shadowRight, (int) (originPoint.y + diagonal));
        folddrawable.draw(canvas);
        canvas.restore();
     }

    @Override
    public void startAnimation() {
        int dx, dy;
        // cancel the turn
        if (isCancelled()) {
            // A cancelled next turn from a right corner returns x to viewWidth; the other
            // cancelled cases return x to 0.
            if (cornerX > 0 && getDirection().equals(Direction.next)) {
                dx = (int) (viewWidth - dragPoint.x);
            } else {
                dx = -(int) (dragPoint.x);
            }

            // turning to the previous page
            if (!getDirection().equals(Direction.next)) {
                // For prev, dx is overridden so x ends at −viewWidth, whatever the corner.
                dx = (int) -(viewWidth + dragPoint.x);
            }

            // top corner scrolls to the top edge
            if (cornerY <= 0){
                dy = -(int) (dragPoint.y);
            } else {
                dy = (int) (viewHeight - dragPoint.y);
            }
        } else {
            // finish the turn
            if (cornerX > 0 && getDirection().equals(Direction.next)) {
                // A completed next turn from a right corner ends at x = −viewWidth; for example,
                // dragPoint.x 500 on width 1000 gives dx = −1500. All other completed turns end at
                // 2·viewWidth.
                dx = -(int) (viewWidth + dragPoint.x);
            } else {
                dx = (int) (viewWidth - dragPoint.x + viewWidth);
            }

            // top corner scrolls to the top edge
            if (cornerY <= 0) {
                // When finishing, the top corner ends at y 1 rather than 0.
                dy = (int) (1 - dragPoint.y);
            } else {
                dy = (int) (viewHeight - dragPoint.y);
            }
        }
        // The start coordinates are truncated to int, and the duration is 400 whatever the
        // distance.
        this.scroller.startScroll((int) dragPoint.x, (int) dragPoint.y, dx, dy, 400);
    }

    /**
     * Builds pageClipPath, the lifted region bounded by the two quadratic fold curves, the flap
     * tip at dragPoint and the corner, and draws bitmap everywhere outside that region.
     */
    public final void drawFrontPage(Canvas canvas, Bitmap bitmap, Path clipPath) {
        // build front page path directly by passing through intersection points
        pageClipPath.reset();
        pageClipPath.moveTo(originPoint.x, originPoint.y);
        pageClipPath.quadTo(
                controlPoint.x, controlPoint.y,
                bezierEnd1.x, bezierEnd1.y);
        pageClipPath.lineTo(dragPoint.x, dragPoint.y);
        pageClipPath.lineTo(bezierEnd2.x, bezierEnd2.y);
        pageClipPath.quadTo(
                upperPoint.x, upperPoint.y,
                lowerPoint.x, lowerPoint.y);
        pageClipPath.lineTo(cornerX, cornerY);
        pageClipPath.close();

        // invert the front page area
        canvas.save();

        // This is the same clip to the area outside pageClipPath that drawCornerShadows uses.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Path invertedClip = new Path();
            invertedClip.moveTo(0, 0);
            invertedClip.lineTo(viewWidth, 0);
            invertedClip.lineTo(viewWidth, viewHeight);
            invertedClip.lineTo(0, viewHeight);
            invertedClip.close();
            // hanya area yang berada di luar pageClipPath
            invertedClip.op(pageClipPath, Path.Op.XOR);
            canvas.clipPath(invertedClip);
        } else {
            canvas.clipPath(pageClipPath, Region.Op.XOR);
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
        try {
            canvas.restore();
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the flap's back inside both pageClipPath and the quadrilateral bezierStart2,
     * bezierStart1, bezierEnd1, dragPoint, bezierEnd2. It fills the background color, draws the
     * page mirrored across the fold line at alpha 40 out of 255, then adds a fold shadow rotated
     * by foldAngle.
     */
    public final void drawBackPage(Canvas canvas, Bitmap bitmap) {
        // measure fold-surface distance for band shadow sizing
        float controlDistance = Math.abs(controlPoint.x - (int) ((controlPoint.x + originPoint.x) / 2));
        float lowerDistance = Math.abs(upperPoint.y - (int) ((lowerPoint.y + upperPoint.y) / 2));
        float shadowExtent = Math.min(controlDistance, lowerDistance);

        // back-page clipping path
        shadowClipPath.reset();
        shadowClipPath.moveTo(bezierStart2.x, bezierStart2.y);
        shadowClipPath.lineTo(bezierStart1.x, bezierStart1.y);
        shadowClipPath.lineTo(bezierEnd1.x, bezierEnd1.y);
        shadowClipPath.lineTo(dragPoint.x, dragPoint.y);
        shadowClipPath.lineTo(bezierEnd2.x, bezierEnd2.y);
        shadowClipPath.close();

        // configure back shadow bounds (band shadow on the curled fold)
        int shadowLeft, shadowRight;
        GradientDrawable foldDrawable;
        if (isDiagonalFlip) {
            shadowLeft = (int) (originPoint.x - 1);
            shadowRight = (int) (originPoint.x + shadowExtent + 1);
            foldDrawable = foldShadowLeft;
        } else {
            shadowLeft = (int) (originPoint.x - shadowExtent - 1);
            shadowRight = (int) (originPoint.x + 1);
            foldDrawable = foldShadowRight;
        }

        canvas.save();
        // clip to intersection of the page path and the back path
        try {
            canvas.clipPath(pageClipPath);
            canvas.clipPath(shadowClipPath, Region.Op.INTERSECT);
        } catch (Exception ex) { }

        paint.setColorFilter(shadowFilter);

        // (x0, y0) is the direction from controlPoint to upperPoint. The 2×2 block set below is
        // the reflection across a line with unit direction (x_hmg, y_hmg), and the translations
        // place that line through controlPoint, so the bitmap is mirrored across the
        // control-to-upper fold. Example: (340, −566.7) normalizes to (0.51, −0.86), giving scaleX
        // ≈ −0.47, skew ≈ −0.88 and scaleY ≈ 0.47.
        float x0 = cornerX - controlPoint.x; // remaining distance x
        float y0 = upperPoint.y - cornerY;   // remaining distance y
        float hmg = (float) Math.hypot(x0, y0);
        float x_hmg = x0 / hmg;
        float y_hmg = y0 / hmg;
        matrixValues[Matrix.MSCALE_X] = 1 - 2 * y_hmg * y_hmg;
        matrixValues[Matrix.MSKEW_X] = 2 * x_hmg * y_hmg;
        matrixValues[Matrix.MSKEW_Y] = matrixValues[Matrix.MSKEW_X];
        matrixValues[Matrix.MSCALE_Y] = 1 - 2 * x_hmg * x_hmg;

        matrix.reset();
        matrix.setValues(matrixValues);
        matrix.preTranslate(-controlPoint.x, -controlPoint.y);
        matrix.postTranslate(controlPoint.x, controlPoint.y);

        // The clip is still active here, so only the flap region is filled.
        canvas.drawColor(backgroundColor);
        paint.setAlpha(40);
        canvas.drawBitmap(bitmap, matrix, paint);

        paint.setAlpha(255);
        paint.setColorFilter(null);

        // draw fold shadow
        canvas.rotate(foldAngle, originPoint.x, originPoint.y);
        foldDrawable.setBounds(shadowLeft, (int) originPoint.y, shadowRight, (int) (originPoint.y + diagonal));
        
        foldDrawable.draw(canvas);
        
        canvas.restore();
    }

    /**
     * The perpendicular bisector of the corner-to-drag segment meets the corner's horizontal edge
     * at controlPoint and its vertical edge at upperPoint; originPoint and lowerPoint lie half
     * that distance further from the corner. Example: corner (1000, 1600) and drag (500, 1300)
     * give mid (750, 1450), control (660, 1600), upper (1000, 1033.3), origin (490, 1600) and
     * lower (1000, 750).
     */
    public final void calculateBezierPoints() {
        // midpoint between corner and drag point
        midX = (dragPoint.x + cornerX) / 2;
        midY = (dragPoint.y + cornerY) / 2;

        // control point on the corner's horizontal edge
        controlPoint.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        controlPoint.y = cornerY;

        // upper point on right/left edge
        upperPoint.x = cornerX;
        float boundaryY = cornerY - midY;
        // When dragPoint is on the corner's row, cornerY − midY is 0 and 0.1 is used as the
        // divisor, which puts upperPoint far outside the view. Example: corner (1000, 1600) and
        // drag (600, 1600) give upperPoint.y = 1600 − 200²/0.1 = −398400.
        if (boundaryY == 0) {
            boundaryY = midY - (cornerX - midX) * (cornerX - midX) / 0.1f;
        } else {
            boundaryY = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
        }
        upperPoint.y = boundaryY;

        // origin on the corner's horizontal edge where the fold line meets it
        originPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2f;
        originPoint.y = cornerY;
        float displacement = Math.abs(cornerX - dragPoint.x);
        // When the drag is inside the view horizontally but originPoint falls outside it,
        // dragPoint itself is pulled toward the corner and every point is recomputed, so later
        // frames and startAnimation use the moved point. Example: corner (1000, 1600) and drag
        // (100, 800) give origin.x ≈ −208.3, which becomes 1208.3. Then floatX ≈ 744.8, drag
        // becomes (255.2, 938), and the recomputed origin.x is about 0.
        if (dragPoint.x > 0 && dragPoint.x < viewWidth
                && (originPoint.x  < 0 || originPoint.x  > viewWidth)) {
            // when origin is out of bounds, scale down to keep within view
            if (originPoint.x  < 0) {
                originPoint.x  = viewWidth - originPoint.x ;
            }
            float scaledWidth = Math.abs(cornerX - dragPoint.x);
            float floatX = viewWidth * scaledWidth / originPoint.x;
            dragPoint.x = Math.abs(cornerX - floatX);
            float floatY = Math.abs(cornerX - dragPoint.x) * Math.abs(cornerY - dragPoint.y) / displacement;
            dragPoint.y = Math.abs(cornerY - floatY);

            // recalculate with scaled values
            midX = (dragPoint.x + cornerX) / 2;
            midY = (dragPoint.y + cornerY) / 2;

            controlPoint.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
            controlPoint.y = cornerY;

            upperPoint.x = cornerX;
            float recalBoundaryY = cornerY - midY;
            if (recalBoundaryY == 0) {
                recalBoundaryY = midY - (cornerX - midX) * (cornerX - midX) / 0.1f;
            } else {
                recalBoundaryY = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
            }
            upperPoint.y = recalBoundaryY;

            originPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2f;
        }

        // lower point on right/left edge
        lowerPoint.x = cornerX;
        lowerPoint.y = upperPoint.y - (cornerY - upperPoint.y) / 2f;

        // With the example above, this is hypot(500, 300) ≈ 583.1.
        foldWidth = (float) Math.hypot(dragPoint.x - cornerX, dragPoint.y - cornerY);

        // fold edge ends: intersections of the drag lines with the origin-lower line
        bezierEnd1 = computeIntersection(dragPoint, controlPoint, originPoint, lowerPoint);
        bezierEnd2 = computeIntersection(dragPoint, upperPoint, originPoint, lowerPoint);

        // fold surface center midpoints
        bezierStart1.x = (originPoint.x + 2 * controlPoint.x + bezierEnd1.x) / 4;
        bezierStart1.y = (2 * controlPoint.y + originPoint.y + bezierEnd1.y) / 4;

        bezierStart2.x = (lowerPoint.x + 2 * upperPoint.x + bezierEnd2.x) / 4;
        bezierStart2.y = (2 * upperPoint.y + lowerPoint.y + bezierEnd2.y) / 4;
    }

}
