// Stand-in for taptwo's ViewFlow (no served jar has these members): shows one adapter item at a
// time and advances to the next every time span; mSideBuffer is the number of real items.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	private Adapter mAdapter;
	private int mSideBuffer = 1;
	private int mCurrent;
	private long timeSpan = 3000;
	private CircleFlowIndicator mIndicator;

	private final Runnable autoFlow = new Runnable() {
		public void run() {
			setSelection(mCurrent + 1);
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setSelection(int position) {
		mCurrent = position;
		removeAllViews();
		addView(mAdapter.getView(position, null, this));
		if (mIndicator != null) {
			mIndicator.invalidate();
		}
	}

	public void startAutoFlowTimer() {
		removeCallbacks(autoFlow);
		postDelayed(autoFlow, timeSpan);
	}
}
