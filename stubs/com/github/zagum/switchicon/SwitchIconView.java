// Stand-in for SwitchIconView: an icon that switches on and off, dimmed and struck through while off.
package com.github.zagum.switchicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SwitchIconView extends ImageView {

    private final Paint strikePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean switchedOn;

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strikePaint.setColor(0xFF9E9E9E);
        strikePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        showState();
    }

    /** Whether the switch is on. */
    public boolean isIconEnabled() {
        return switchedOn;
    }

    /** Switches on or off. */
    public void switchState() {
        switchedOn = !switchedOn;
        showState();
    }

    private void showState() {
        setImageAlpha(switchedOn ? 255 : 110);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!switchedOn) {
            canvas.drawLine(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), strikePaint);
        }
    }
}
