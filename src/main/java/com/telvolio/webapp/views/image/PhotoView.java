/*
 * Keeps its own zoom level and matrix. Once enabled, touches feed a pinch detector and a gesture
 * detector that grow or move that matrix. The view uses a matrix scale type only while zoomed and
 * returns to its earlier scale type when the zoom falls back to 1. While zoomed it also stops its
 * parent from taking the gesture.
 */
package com.telvolio.webapp.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once {@link #enable()} is called, zooms with two fingers (1x to 4x), pans while zoomed,
 * and goes back to fit on a double tap.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private boolean zoomEnabled;
    private float scale = 1f;
    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ScaleType fitType;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enable() {
        zoomEnabled = true;
        // The scale type in place at this moment is the one reset restores, so it must already be
        // set when enable is called.
        fitType = getScaleType();
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The running scale is clamped to 1 to 4, and the factor applied to the matrix is
                // recomputed from the clamped value. At 3.5, a pinch factor of 1.5 would give
                // 5.25, so the target is 4 and the applied factor is 4 / 3.5, about 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                // Only the first step away from 1 copies the fitted matrix. A pinch inward at 1
                // leaves the factor at 1 and starts nothing.
                if (scale == 1f && factor != 1f) {
                    startZoom();
                }
                scale = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // Scroll distances are the previous position minus the current one, so they
                    // are negated to move the image with the finger. At 1x the scroll is left
                    // unhandled.
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyZoom();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                reset();
                return true;
            }
        });
    }

    /** Switch from the layout's fit to a matrix that starts where the fit left the image. */
    private void startZoom() {
        zoomMatrix.set(getImageMatrix());
        setScaleType(ScaleType.MATRIX);
    }

    private void applyZoom() {
        if (scale <= 1f) {
            reset();
        } else {
            setImageMatrix(zoomMatrix);
        }
    }

    private void reset() {
        scale = 1f;
        zoomMatrix.reset();
        if (fitType != null && getScaleType() != fitType) {
            setScaleType(fitType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before enable the detectors are null, so the plain ImageView handling is used instead.
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // while zoomed keep the gesture from the ViewPager, so panning does not turn the page
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
