// Stand-in for taptwo's CircleFlowIndicator: a dot per item of its ViewFlow, the shown one filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private static final float RADIUS = 4;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		activePaint.setColor(0xFFFFFFFF);
		inactivePaint.setColor(0x66FFFFFF);
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		setMeasuredDimension((int) (count * RADIUS * 4), (int) (RADIUS * 4));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		for (int i = 0; i < count; i++) {
			boolean active = viewFlow.getSelectedItemPosition() % count == i;
			canvas.drawCircle(RADIUS * (2 + 4 * i), RADIUS * 2, RADIUS, active ? activePaint : inactivePaint);
		}
	}
}
