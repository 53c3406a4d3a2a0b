/*
 * Contract a wheel reads for item text, item count and widest text length.
 */
package com.MITEZA.Viewer.playback.widgets;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
