/*
 * Callbacks fired when a wheel starts scrolling and when it stops.
 */
package com.MITEZA.Viewer.playback.widgets;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
