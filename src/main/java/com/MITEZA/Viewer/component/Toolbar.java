/*
 * Builds a row of image buttons, one per ItemData, and sends every click to the single listener
 * set with setOnItemsClickListener. setItemsData replaces all children, so the buttons and their
 * order match the last list given. getActionButton then finds a button by its action. Each button
 * paints its action's name in lower case over its background, one word per line.
 */
package com.MITEZA.Viewer.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

/** The bottom bar of a screen: one image button per action, all reporting to one listener. */
public class Toolbar extends LinearLayout {
    public enum ACTION_ENUM {
        CAPTURE_PIC, RECORD, PTZ, QUALITY, ALARM, VOICE_TALK, SOUND, STOP_ALL, PLAY_PAUSE
    }

    /**
     * Pairs an action with the drawable used as its button background; the button reads
     * mDrawableRes directly.
     */
    public static class ItemData {
        private ACTION_ENUM mActionID;
        private int mDrawableRes;

        public ItemData(ACTION_ENUM actionID, int drawableRes) {
            mActionID = actionID;
            mDrawableRes = drawableRes;
        }

        public ACTION_ENUM getActionID() {
            return mActionID;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ActionImageButton v);
    }

    /** An action's button; its placeholder picture carries the action's word. */
    public class ActionImageButton extends ImageButton {
        private ItemData mItemData;
        private String mLabel;
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ActionImageButton(Context context, ItemData data) {
            super(context);
            mItemData = data;
            // VOICE_TALK becomes "voice talk"; Locale.US keeps the lower-casing the same in every
            // device language.
            mLabel = data.getActionID().name().replace('_', ' ').toLowerCase(Locale.US);
            setContentDescription(mLabel);
            setBackgroundResource(data.mDrawableRes);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Ten scaled pixels, so the label follows the user's font size setting.
            mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        }

        public ItemData getItemData() {
            return mItemData;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // One word a line, so the label fits a narrow button.
            String[] words = mLabel.split(" ");
            // Centers the words around mid-height: with height 100 and text size 20, one word gets
            // its baseline at 60, and two words get baselines at 50 and 70.
            float top = (getHeight() - (words.length - 2) * mPaint.getTextSize()) / 2f;
            for (int i = 0; i < words.length; i++) {
                canvas.drawText(words[i], getWidth() / 2f, top + i * mPaint.getTextSize(), mPaint);
            }
        }
    }

    private OnItemClickListener mListener;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemsData(ArrayList<ItemData> items) {
        // Old buttons are removed first, so calling this again replaces the bar instead of adding
        // to it.
        removeAllViews();
        for (ItemData item : items) {
            final ActionImageButton button = new ActionImageButton(getContext(), item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the buttons still
                    // receives clicks; with none set, clicks are ignored.
                    if (mListener != null) {
                        mListener.onItemClick(button);
                    }
                }
            });
            // Zero width with weight 1 gives each button an equal share of a horizontal bar.
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnItemsClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the first button whose action matches, or null when none does.
     */
    public ActionImageButton getActionButton(ACTION_ENUM action) {
        for (int i = 0; i < getChildCount(); i++) {
            ActionImageButton button = (ActionImageButton) getChildAt(i);
            if (button.getItemData().getActionID() == action) {
                return button;
            }
        }
        return null;
    }
}
