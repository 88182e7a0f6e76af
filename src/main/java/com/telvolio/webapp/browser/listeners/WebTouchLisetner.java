/*
 * X5Browser calls this on every touch move and on cancel, passing the vertical distance from
 * touch-down.
 */
package com.telvolio.webapp.browser.listeners;

public interface WebTouchLisetner {

    /**
     * @param dy        vertical distance since the finger went down (positive = downwards)
     * @param cancelled true when the gesture was cancelled
     */
    void onTouchMoveWithCancel(float dy, boolean cancelled);
}
