/*
 * The constructor inflates the window's layout into this view and looks up its parts for the
 * getters. It then starts the window unselected, with padding that leaves room for the border
 * background. The serial number and live-channel flag are stored for callers and are not used
 * here.
 */
package com.MITEZA.Viewer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MITEZA.Viewer.R;

/** One video window: surface, progress bar, refresh image and info text; a border marks the current window. */
public class LiveViewItemContainer extends RelativeLayout {
    private CustomSurfaceView mSurfaceView;
    private ProgressBar mProgressBar;
    private ImageView mRefreshImageView;
    private TextView mWindowInfoText;
    private int mWindowSerial;
    private boolean mIsHaveLiveChannel = false;

    public LiveViewItemContainer(Context context) {
        // Delegating makes windows created in code and windows inflated from a layout go through
        // the same setup.
        this(context, null);
    }

    public LiveViewItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.liveview_item, this);
        mSurfaceView = (CustomSurfaceView) findViewById(R.id.liveview_surfaceview);
        mProgressBar = (ProgressBar) findViewById(R.id.liveview_progressbar);
        mRefreshImageView = (ImageView) findViewById(R.id.liveview_refresh_imageview);
        mWindowInfoText = (TextView) findViewById(R.id.liveview_window_info_text);
        setWindowSelected(false);
        // 2 dp converted to pixels and truncated: density 1.5 gives 3 px, 2.0 gives 4 px, and 1.33
        // gives 2.66, cut to 2.
        int border = (int) (2 * getResources().getDisplayMetrics().density);
        setPadding(border, border, border, border);
    }

    public CustomSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public ImageView getRefreshImageView() {
        return mRefreshImageView;
    }

    public TextView getWindowInfoText() {
        return mWindowInfoText;
    }

    public int getWindowSerial() {
        return mWindowSerial;
    }

    public void setWindowSerial(int serial) {
        mWindowSerial = serial;
    }

    public void setHaveLiveChannel(boolean have) {
        mIsHaveLiveChannel = have;
    }

    public boolean isHaveLiveChannel() {
        return mIsHaveLiveChannel;
    }

    public void setWindowSelected(boolean selected) {
        // Only the background drawable changes with the selection.
        setBackgroundResource(selected ? R.drawable.liveview_item_border_selected : R.drawable.liveview_item_border);
    }
}
