/*
 * Draws a light gray full ring with a colored arc over it whose sweep follows progress as a
 * percentage. Each setter stores its value and calls invalidate so onDraw paints again with it.
 */
package com.ixmetra.blebatteryplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：一个灰色圆环，上面是按电量（0-100）画的圆弧。
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundProgressColor = Color.GREEN;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setCricleProgressColor(int color) {
		roundProgressColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side, and the radius is inset by half a stroke so
		// the ring fits: a 200×100 view gives stroke 10 and radius 45.
		float roundWidth = Math.min(getWidth(), getHeight()) / 10f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setStrokeWidth(roundWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(roundProgressColor);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// Starts at 12 o'clock (-90°) and sweeps clockwise, so progress 65 gives 234°.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
