/*
 * Port and playing flag are plain fields that callers set and read; this class never acts on them
 * itself.
 */
package com.MITEZA.Viewer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** A window's video surface; remembers the player port drawing into it. */
public class CustomSurfaceView extends SurfaceView {
    /**
     * Stays -1 until setPort is called.
     */
    private int mPort = -1;
    private boolean mIsPlaying = false;

    public CustomSurfaceView(Context context) {
        super(context);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPort(int port) {
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }

    public void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }
}
