// Stand-in for SnowfallView: while shown, white flakes fall and drift across the view.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Draws 150 white dots that fall and drift, moving by the elapsed time (capped at 100 ms) and
 * redrawing while shown. No XML attributes are read, whereas the real SnowfallView takes flake
 * count, size, speed and image from them.
 */
public class SnowfallView extends View {

    private static final int FLAKES = 150;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] x = new float[FLAKES];
    private final float[] y = new float[FLAKES];
    private final float[] radius = new float[FLAKES];
    private final float[] speed = new float[FLAKES];
    private final float[] drift = new float[FLAKES];
    private long lastFrame;

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < FLAKES; i++) {
            x[i] = random.nextFloat() * w;
            y[i] = random.nextFloat() * h;
            radius[i] = (1 + random.nextFloat() * 3) * density;
            // Pixels per second: bigger flakes fall faster.
            speed[i] = (40 + radius[i] * 30) * (0.5f + random.nextFloat());
            drift[i] = (random.nextFloat() - 0.5f) * 30 * density;
        }
        lastFrame = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float seconds = lastFrame == 0 ? 0f : Math.min(now - lastFrame, 100) / 1000f;
        lastFrame = now;
        for (int i = 0; i < FLAKES; i++) {
            y[i] += speed[i] * seconds;
            x[i] += drift[i] * seconds;
            if (y[i] - radius[i] > h) {
                // Falls out at the bottom and comes back in at the top somewhere else.
                y[i] = -radius[i];
                x[i] = random.nextFloat() * w;
            }
            if (x[i] < -radius[i]) {
                x[i] += w + 2 * radius[i];
            } else if (x[i] > w + radius[i]) {
                x[i] -= w + 2 * radius[i];
            }
            canvas.drawCircle(x[i], y[i], radius[i], paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The next frame after being shown again starts moving from there, not from the pause.
        lastFrame = 0;
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
