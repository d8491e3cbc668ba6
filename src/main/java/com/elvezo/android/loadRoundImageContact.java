/*
 * Clips every frame to the largest circle centred in the view before the normal image drawing
 * runs, so corners outside the circle stay transparent.
 */
package com.elvezo.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView drawn as a circle (the member-level badge).
 */
public class loadRoundImageContact extends AppCompatImageView {

    private Path path = new Path();

    public loadRoundImageContact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // A 120 by 80 view gets a circle centred at (60, 40) with radius 40, half the smaller
        // side, so it touches only the top and bottom edges.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
