/*
 * Draws a vertical picker over a WheelAdapter: the current item in black in the middle row and its
 * neighbours in grey above and below, one item height per row. A drag adds up a pixel offset, and
 * each time it passes half an item height the current item steps by one and the offset moves back
 * by an item height, so the text follows the finger. Each step goes through setCurrentItem, which
 * tells the changed listeners; scroll listeners hear when a drag starts and ends, and on release
 * the offset snaps back to zero.
 */
package com.MITEZA.Viewer.playback.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of the adapter's items: the current item in the middle between its neighbours. A vertical
 * drag moves one item per item height.
 */
public class WheelView extends View {
	/**
	 * Number of rows that make up the measured height.
	 */
	private static final int VISIBLE_ITEMS = 3;
	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mItemHeight;
	private float mLastY;
	private float mOffset;
	private boolean mIsScrolling = false;
	private final ArrayList<OnWheelChangedListener> mChangedListeners = new ArrayList<OnWheelChangedListener>();
	private final ArrayList<OnWheelScrollListener> mScrollListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Rows are twice the text size; e.g. at scaled density 2 the text is 40 px, a row 80 px
		// and the view 240 px tall.
		mItemHeight = (int) (mPaint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		int count = adapter.getItemsCount();
		// The current item is clamped to the new adapter's range; an empty adapter yields item 0,
		// since setCurrentItem clamps -1 up to 0.
		if (mCurrentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Out-of-range values are clamped; listeners hear of a change. */
	public void setCurrentItem(int index) {
		// Needs an adapter. Any index is pulled into 0 to count-1, e.g. -3 becomes 0.
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		// No event when the item is unchanged, e.g. setting 0 on a fresh wheel.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : mChangedListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangedListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = mAdapter == null ? 2 : mAdapter.getMaximumLength();
		// The width fits the longest item plus two digit widths, measured with "0"; a four-digit
		// year gets room for six digits.
		int width = (int) (mPaint.measureText("0") * (length + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), mItemHeight * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		float x = getWidth() / 2f;
		// Ascent is negative, so subtracting the mean of ascent and descent moves the baseline so
		// the text is centred vertically on the row; the drag offset shifts all rows.
		float centerY = getHeight() / 2f + mOffset - (mPaint.ascent() + mPaint.descent()) / 2;
		// i runs from -2 to 2, one row past each visible edge, so items that enter during a drag
		// are drawn; indexes outside the adapter are skipped.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (index >= 0 && index < mAdapter.getItemsCount()) {
				mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(mAdapter.getItem(index), x, centerY + i * mItemHeight, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps the parent from taking over the gesture while the wheel is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsScrolling) {
				mIsScrolling = true;
				for (OnWheelScrollListener l : mScrollListeners) {
					l.onScrollingStarted(this);
				}
			}
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// dragging down brings the previous items to the middle
			while (mOffset > mItemHeight / 2f && mCurrentItem > 0) {
				// E.g. with 80 px rows, a 100 px drag down leaves a 20 px offset and the previous
				// item in the middle.
				mOffset -= mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mOffset < -mItemHeight / 2f && mCurrentItem < mAdapter.getItemsCount() - 1) {
				mOffset += mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			// At the first or last item the loops cannot step, so this clamp keeps the text from
			// moving more than half a row past the end.
			mOffset = Math.max(-mItemHeight / 2f, Math.min(mOffset, mItemHeight / 2f));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the wheel snaps so the current item sits exactly in the middle.
			mOffset = 0;
			invalidate();
			// A tap with no move fires no scroll events.
			if (mIsScrolling) {
				mIsScrolling = false;
				for (OnWheelScrollListener l : mScrollListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}
}
