/*
 * Callback told when a wheel's value moves from one value to another.
 */
package com.MITEZA.Viewer.playback.widgets;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
