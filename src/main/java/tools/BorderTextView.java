/*
 * Draws a thin white rectangle outline just inside the view's bounds and then lets
 * AppCompatTextView paint its text on top.
 */
package tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

@SuppressLint("DrawAllocation")
public class BorderTextView extends AppCompatTextView {

	/**
	 * Subtracted from width and height so the right and bottom lines fall on the last visible
	 * pixel: a 100-pixel-wide view draws its right edge at x = 99.
	 */
	private int sroke_width = 1;

	public BorderTextView(Context context) {
		super(context);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A new Paint is built on every draw, which is what the DrawAllocation lint suppression on
		// the class covers.
		Paint paint = new Paint();

		paint.setColor(Color.WHITE);

		// 上
		canvas.drawLine(0, 0, getWidth() - sroke_width, 0, paint);

		// 左
		canvas.drawLine(0, 0, 0, getHeight() - sroke_width, paint);

		// 右
		canvas.drawLine(getWidth() - sroke_width, 0, getWidth() - sroke_width,
				getHeight() - sroke_width, paint);

		// 底
		canvas.drawLine(0, getHeight() - sroke_width, getWidth() - sroke_width,
				getHeight() - sroke_width, paint);

		// Calling super last paints the text over the border lines.
		super.onDraw(canvas);
	}

}
