/*
 * After inflation it walks its own view tree once and gives every Button and ImageButton one
 * shared click listener, which sorts clicks by view ID. The show and hide methods switch the whole
 * frame or just its quality bar. setQualityLevel marks the current stream button, and the getters
 * hand out buttons by ID so screens can change them.
 */
package com.MITEZA.Viewer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.MITEZA.Viewer.R;

/**
 * The control frame shown over the windows in landscape. Its buttons come from the screen's layout:
 * the quality buttons report to the QualityClickListener, every other button to the
 * LandControlbarClickListener.
 */
public class LandscapeToolbar extends RelativeLayout {
    public interface QualityClickListener {
        void qualityClick(View v);
    }

    public interface LandControlbarClickListener {
        void landControlbarClick(View v);
    }

    private QualityClickListener mQualityListener;
    private LandControlbarClickListener mLandListener;

    /**
     * Both listener fields are read on each click, so they may be registered after inflation. A
     * click with no matching listener set is ignored.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.landscape_quality_main_button || id == R.id.landscape_quality_sub_button
                    || id == R.id.landscape_quality_custom_button) {
                if (mQualityListener != null) {
                    mQualityListener.qualityClick(v);
                }
            } else if (mLandListener != null) {
                mLandListener.landControlbarClick(v);
            }
        }
    };

    public LandscapeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wireButtons(this);
    }

    /**
     * Recursive: any ViewGroup that is not itself a button is searched, so buttons inside nested
     * bars are wired too. Setting the shared listener replaces any click listener a button had
     * before.
     */
    private void wireButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button || child instanceof ImageButton) {
                child.setOnClickListener(mClickListener);
            } else if (child instanceof ViewGroup) {
                wireButtons((ViewGroup) child);
            }
        }
    }

    public void showControlbar() {
        setVisibility(View.VISIBLE);
    }

    public void hideControlbar() {
        setVisibility(View.GONE);
    }

    /**
     * Each getter returns null when the screen's layout has no view with that ID.
     */
    public View getAlarmButton() {
        return findViewById(R.id.landscape_alarm_button);
    }

    public View getSubButton() {
        return findViewById(R.id.landscape_quality_sub_button);
    }

    public View getPausePlayButton() {
        return findViewById(R.id.playback_landscape_pause_play_button);
    }

    /**
     * Shows the whole frame as well, since a visible quality bar inside a hidden frame would not
     * appear.
     */
    public void showQualityControlBar() {
        showControlbar();
        setChildVisibility(R.id.landscape_quality_bar, View.VISIBLE);
    }

    public void hideQualitybar() {
        setChildVisibility(R.id.landscape_quality_bar, View.GONE);
    }

    /**
     * Does nothing when the layout lacks the ID, so screens without a quality bar can still call
     * the show and hide methods.
     */
    private void setChildVisibility(int id, int visibility) {
        View bar = findViewById(id);
        if (bar != null) {
            bar.setVisibility(visibility);
        }
    }

    /** 0 selects the main stream button, 1 the sub stream button; other values clear both. */
    public void setQualityLevel(int level) {
        // The custom stream button is never changed here. For example, level 2 deselects main and
        // sub and leaves custom as it was.
        View main = findViewById(R.id.landscape_quality_main_button);
        View sub = findViewById(R.id.landscape_quality_sub_button);
        if (main != null) {
            main.setSelected(level == 0);
        }
        if (sub != null) {
            sub.setSelected(level == 1);
        }
    }

    public void setOnQualityClickListener(QualityClickListener listener) {
        mQualityListener = listener;
    }

    public void setOnLandControlbarListener(LandControlbarClickListener listener) {
        mLandListener = listener;
    }
}
