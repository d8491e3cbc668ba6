/*
 * Clips the image to a rounded rectangle over the whole view, rebuilt on every draw so it follows
 * size changes.
 */
package jiguang.chat.utils.photochoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with small (5dp) rounded corners.
 */
public class RoundedImage05View extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImage05View(Context context) {
        super(context);
    }

    public RoundedImage05View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImage05View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 5dp in pixels; at density 3 this is 15px.
        float radius = 5 * getResources().getDisplayMetrics().density;
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image drawing inside the rounded shape; the
        // background is drawn earlier and is not clipped.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
