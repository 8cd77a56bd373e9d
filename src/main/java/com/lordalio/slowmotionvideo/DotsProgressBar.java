/*
 * Draws a centred row of small circles with one highlighted in white, and moves the highlight back
 * and forth along the row every 300 ms through a Handler. Construction sets up the paints and
 * starts the animation, onMeasure fixes the height to one dot diameter plus padding, and onDraw
 * lays out the dots around the shared activeDot index that the runnable advances.
 */
package com.lordalio.slowmotionvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {

	private int measuredHeight;
	private int measuredWidth;

	private int activeDot = 0;

	private int dotCount = 4;
	private Paint inactivePaint;
	private Paint activePaint;
	private final Runnable animationRunnable = new DotAnimationRunnable();
	private float dotRadius;
	private Handler handler = new Handler();
	private int dotSpacing = 7;
	private int direction = 1;

	class DotAnimationRunnable implements Runnable {

		@Override
		public void run() {
			// With 4 dots the index runs 0, 1, 2, 3, 2, 1, 0, 1 and so on: stepping past either
			// end reflects it back one place and flips the direction.
			activeDot += direction;

			if (activeDot < 0) {
				activeDot = 1;
				direction = 1;
			} else if (activeDot > dotCount - 1) {
				if (dotCount - 2 >= 0) {
					activeDot = dotCount - 2;
					direction = -1;
				} else {
					activeDot = 0;
					direction = 1;
				}
			}

			invalidate();
			// Reposts itself every 300 ms; restartAnimation replaces the pending callback, and
			// leaving the window removes it.
			handler.postDelayed(animationRunnable, 300);
		}
	}

	public DotsProgressBar(Context context) {
		super(context);
		initPaints(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	private void initPaints(Context context) {
		dotRadius = 5F;

		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.WHITE);

		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(0x33ffffff);

		restartAnimation();
	}

	/**
	 * The new count shows on the next animation tick, which redraws; the height is unaffected
	 * because it depends only on the radius.
	 */
	public void setDotsCount(int newCount) {
		dotCount = newCount;
	}

	public void restartAnimation() {
		// With a forward direction the first tick lands on dot 0; if the direction was backward,
		// the reflection sends it to dot 1 instead.
		activeDot = -1;
		handler.removeCallbacks(animationRunnable);
		handler.post(animationRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(animationRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example with 4 dots: 4 × 10 px of diameter plus 3 × 7 px gaps gives 61 px, centred by
		// splitting the leftover width evenly on both sides.
		float totalDiameterPlusSpacing = dotRadius * 2 * dotCount + (dotCount - 1)
				* dotSpacing;
		float firstDotX = (measuredWidth - totalDiameterPlusSpacing) / 2;

		float centerY = measuredHeight / 2;

		// Dots are drawn at their centre, so the first centre is one radius right of the origin.
		float x = firstDotX + dotRadius;
		for (int i = 0; i < dotCount; i++) {

			if (i == activeDot) {
				canvas.drawCircle(x, centerY, dotRadius, activePaint);
			} else {
				canvas.drawCircle(x, centerY, dotRadius, inactivePaint);
			}

			x += dotRadius * 2;
			x += dotSpacing;
		}
	}
}
