/*
 * A 400 ms animation that swaps two views by rotating about the X axis through the animated view's
 * centre. It hides fromView and shows toView once the rotation passes halfway. applyTransformation
 * relies on the Camera and pivot set in initialize, which the animation framework calls before the
 * first frame.
 */
package com.evletec.dialer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;
    private View fromView;
    private View toView;
    private float pivotX;
    private float pivotY;
    private boolean reverse = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        this.setDuration(400);
        this.setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Maps progress to degrees from 0 to 180; t = 0.25 gives 45.
        double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);

        // view cross the edge
        if (interpolatedTime >= 0.5f) {
            // Past halfway the angle restarts near -90 and moves toward 0, so the incoming view
            // turns up from edge-on; t = 0.75 gives 135 - 180 = -45.
            degrees -= 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        // flip clockwise or counter-clockwise
        if (reverse)
            degrees = -degrees;

        // camera degrees change
        final Matrix matrix = transformation.getMatrix();
        camera.save();
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Translating by the pivot before and after the rotation makes it turn about the view's
        // centre rather than its top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // Integer division: a view 101 px wide pivots at 50.
        this.pivotX = width / 2;
        this.pivotY = height / 2;
        this.camera = new Camera();
    }
}
