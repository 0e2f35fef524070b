/*
 * Builds its layout in code: a square hue wheel above an OK button. The wheel view holds the
 * picked color. A touch outside the centre disc sets it to the full-saturation, full-value color
 * whose hue is the touch angle, and OK passes that color to the listener and dismisses the dialog.
 * Until such a touch, the color stays the initial one.
 */
package com.dalbeno.smarthome.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 颜色选择对话框：点色环选颜色，中间圆显示当前颜色，按“确定”把颜色交给监听器并关闭。
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private int mInitialColor;
	private ColorView mColorView;

	public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		mInitialColor = initialColor;
		mListener = listener;
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(12);
		layout.setPadding(pad, pad, pad, pad);

		mColorView = new ColorView(getContext(), mInitialColor);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(mColorView, lp);

		Button ok = new Button(getContext());
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Only OK reports a color, so closing the dialog any other way reports
					// nothing.
					mListener.colorChanged(mColorView.getColor());
				}
				dismiss();
			}
		});
		layout.addView(ok, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	private int dp(int value) {
		// Converts dp to pixels rounded to the nearest pixel, e.g. 12 dp at density 1.5 gives 18 +
		// 0.5 = 18.5, which becomes 18.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 色环：从右边（0度）顺时针经黄、绿、青、蓝、品红回到红，角度就是 HSV 的色相。
	 */
	private class ColorView extends View {
		/**
		 * Seven stops with red at both ends, so the sweep closes without a seam. SweepGradient
		 * spreads them evenly, one every 60 degrees, which matches the HSV hue angles.
		 */
		private final int[] mHues = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
				0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
		private Paint mRingPaint;
		private Paint mCenterPaint;
		private int mColor;

		ColorView(Context context, int color) {
			super(context);
			mColor = color;
			mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mRingPaint.setStyle(Paint.Style.STROKE);
			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setStyle(Paint.Style.FILL);
		}

		int getColor() {
			return mColor;
		}

		private float ringWidth() {
			// One sixth of the shorter side, e.g. 40 px on a 240 px view.
			return Math.min(getWidth(), getHeight()) / 6f;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int size = dp(240);
			// Asks for a 240 dp square, and resolveSize lets an exact or smaller limit from the
			// parent win.
			setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Centred on the view and rebuilt on every size change, so the gradient angles line up
			// with the ring as drawn.
			mRingPaint.setShader(new SweepGradient(w / 2f, h / 2f, mHues, null));
			mRingPaint.setStrokeWidth(ringWidth());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			float outer = Math.min(cx, cy);
			float ring = ringWidth();
			// The stroke is centred on the radius, so outer - ring/2 puts the ring's outer edge at
			// the view edge. On 240 px this is radius 100 with width 40, covering 80 to 120.
			canvas.drawCircle(cx, cy, outer - ring / 2, mRingPaint);
			mCenterPaint.setColor(mColor);
			// The centre disc has radius outer - 2 * ring, e.g. 120 - 80 = 40 px, which leaves a
			// gap one ring wide inside the ring.
			canvas.drawCircle(cx, cy, outer - ring * 2, mCenterPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - getWidth() / 2f;
				float dy = event.getY() - getHeight() / 2f;
				// 中间圆以外按角度取色，中间圆内不改颜色
				if (Math.hypot(dx, dy) > Math.min(getWidth(), getHeight()) / 2f - ringWidth() * 2) {
					// atan2 works in screen coordinates, where y grows downward, so angles grow
					// clockwise as on the wheel. E.g. a touch straight below the centre gives 90,
					// halfway from yellow to green.
					float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
					// atan2 returns -180 to 180, so a touch straight above the centre gives -90,
					// which becomes 270, between blue and magenta.
					if (hue < 0) {
						hue += 360;
					}
					// Saturation and value are fixed at 1, so only pure hues can be picked.
					mColor = Color.HSVToColor(new float[] { hue, 1f, 1f });
					invalidate();
				}
				// Down, move and up are all consumed, even inside the centre disc, so the view
				// keeps receiving the whole gesture.
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
