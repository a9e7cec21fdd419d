package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Stand-in for the MaterialDesign library's LayoutRipple, which no registry serves: a
 * RelativeLayout that, when touched, draws a ripple of the set colour spreading from the set
 * origin by the set speed each frame. Clicks reach its listener as on any view.
 */
public class LayoutRipple extends RelativeLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float xRippleOrigin, yRippleOrigin;
	private float radius = -1;
	private int rippleSpeed = 10;

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setxRippleOrigin(float xRippleOrigin) {
		this.xRippleOrigin = xRippleOrigin;
	}

	public void setyRippleOrigin(float yRippleOrigin) {
		this.yRippleOrigin = yRippleOrigin;
	}

	public void setRippleColor(int rippleColor) {
		paint.setColor(rippleColor);
	}

	public void setRippleSpeed(int rippleSpeed) {
		this.rippleSpeed = rippleSpeed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			radius = 0;
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (radius < 0) {
			return;
		}
		canvas.drawCircle(xRippleOrigin, yRippleOrigin, radius, paint);
		radius += rippleSpeed;
		// Spreads until it covers the farthest corner, then disappears.
		if (radius > Math.hypot(getWidth(), getHeight())) {
			radius = -1;
		}
		invalidate();
	}
}
