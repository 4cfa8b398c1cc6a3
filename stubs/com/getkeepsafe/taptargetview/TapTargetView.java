// Stand-in for TapTargetView: dims the activity, rings the target view and shows the title and description beside it.
package com.getkeepsafe.taptargetview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ViewConstructor")
public class TapTargetView extends View {

    private final TapTarget target;
    private final Listener listener;
    private final float density;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private float centerX;
    private float centerY;
    private float radius;
    private float touchX;
    private float touchY;
    private boolean dismissed;

    TapTargetView(Activity activity, TapTarget target, Listener listener) {
        super(activity);
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        density = activity.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0xB3000000);
        ringPaint.setColor(target.color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        tintPaint.setColor((target.color & 0x00FFFFFF) | 0x40000000);
        titlePaint.setColor(target.color);
        titlePaint.setTextSize(20 * density);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionPaint.setColor(target.color);
        descriptionPaint.setTextSize(16 * density);
        if (target.textShadow) {
            titlePaint.setShadowLayer(2 * density, 0, density, 0xFF000000);
            descriptionPaint.setShadowLayer(2 * density, 0, density, 0xFF000000);
        }
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTarget()) {
                    TapTargetView.this.listener.onTargetClick(TapTargetView.this);
                } else if (TapTargetView.this.target.cancelable) {
                    TapTargetView.this.listener.onTargetCancel(TapTargetView.this);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTarget()) {
                    // The stub's Listener does nothing on a long press by default, whereas the
                    // library's default onTargetLongClick treats a long press as a click and
                    // dismisses the overlay.
                    TapTargetView.this.listener.onTargetLongClick(TapTargetView.this);
                    return true;
                }
                return false;
            }
        });
    }

    /** Lays the overlay over the whole activity and returns it. */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        // The overlay is drawn at full size at once here; the library animates it in.
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Removes the overlay and tells the listener, once. */
    public void dismiss(boolean userInitiated) {
        // Removal and the dismissed callback happen at once in this stub, while the library first
        // plays an exit animation.
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        listener.onTargetDismissed(this, userInitiated);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    private boolean onTarget() {
        float dx = touchX - centerX;
        float dy = touchY - centerY;
        return dx * dx + dy * dy <= radius * radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View view = target.view;
        view.getLocationOnScreen(targetLocation);
        getLocationOnScreen(ownLocation);
        centerX = targetLocation[0] - ownLocation[0] + view.getWidth() / 2f;
        centerY = targetLocation[1] - ownLocation[1] + view.getHeight() / 2f;
        radius = Math.max(view.getWidth(), view.getHeight()) / 2f + 16 * density;

        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        if (target.tintTarget) {
            canvas.drawCircle(centerX, centerY, radius, tintPaint);
        }
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

        float margin = 24 * density;
        int textWidth = Math.max(1, (int) (getWidth() - 2 * margin));
        StaticLayout title = new StaticLayout(target.title, titlePaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout description = new StaticLayout(target.description != null ? target.description : "",
                descriptionPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textHeight = title.getHeight() + margin / 3 + description.getHeight();
        // Below the ring when the target is in the upper half, above it otherwise.
        float top = centerY < getHeight() / 2f
                ? centerY + radius + margin
                : centerY - radius - margin - textHeight;
        canvas.save();
        canvas.translate(margin, top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + margin / 3);
        description.draw(canvas);
        canvas.restore();
    }

    /** What the overlay reports; the defaults dismiss it when the target is tapped or the overlay cancelled. */
    public static class Listener {

        /** The target was tapped. */
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        /** A tap outside the target cancelled the overlay. */
        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }

        /** The target was long-pressed. */
        public void onTargetLongClick(TapTargetView view) {
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }
}
