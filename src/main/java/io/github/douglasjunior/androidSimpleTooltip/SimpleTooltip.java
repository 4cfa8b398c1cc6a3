/*
 * Wraps a PopupWindow around a TextView. The constructor copies the Builder's settings, converts
 * the margin to pixels and wires dismissal. show() waits one main-thread turn, measures the
 * bubble, places it on the chosen side of the anchor's screen bounds and opens the popup at that
 * spot. Every dismissal passes through the popup's own listener into onDismiss, which tells the
 * OnDismissListener. The Builder needs an anchor view before show() is called. The gravity is only
 * checked inside the posted runnable, so a bad value throws later on the main thread rather than
 * in build().
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text bubble shown in a popup beside an anchor view; built with Builder, shown with show(),
 * dismissed with dismiss().
 */
public class SimpleTooltip implements PopupWindow.OnDismissListener {

    /**
     * Told when the tooltip is dismissed, by dismiss() or by a touch.
     */
    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    /**
     * Told once the tooltip is on screen.
     */
    public interface OnShowListener {
        void onShow(SimpleTooltip tooltip);
    }

    private final View anchorView;
    private final TextView contentView;
    private final int gravity;
    /**
     * Already in pixels, converted from the Builder's dp once at construction.
     */
    private final float margin;
    private final OnDismissListener onDismissListener;
    private final OnShowListener onShowListener;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        contentView = builder.contentView;
        gravity = builder.gravity;
        margin = SimpleTooltipUtils.pxFromDp(builder.margin);
        onDismissListener = builder.onDismissListener;
        onShowListener = builder.onShowListener;

        // An inflated content view may still sit in its layout's parent, which the popup can't take.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentView.setText(builder.text);
        // A tap on the bubble itself dismisses it only when asked for; otherwise no click handler
        // is set here.
        if (builder.dismissOnInsideTouch) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The popup sizes to its content; backgroundColor stays 0, a fully transparent color, when
        // the Builder never sets one.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        // Routes every popup dismissal, including outside touches, through onDismiss below.
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Shows the tooltip once the anchor is laid out, since its position comes from the anchor's
     * measured bounds.
     */
    public void show() {
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // A detached anchor has no window token; the tooltip is then not shown and onShow
                // is not called.
                if (anchorView.getWindowToken() == null) {
                    return;
                }
                int maxWidth = anchorView.getRootView().getWidth();
                // Width is capped at the root view's width so long text wraps; height is left
                // free.
                contentView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int width = contentView.getMeasuredWidth();
                int height = contentView.getMeasuredHeight();
                RectF anchor = SimpleTooltipUtils.calculateRectOnScreen(anchorView);
                float x;
                float y;
                // tooltipGravityToArrowDirection gives the side of the bubble that faces the anchor: 0 left, 1 top,
                // 2 right, 3 bottom.
                switch (SimpleTooltipUtils.tooltipGravityToArrowDirection(gravity)) {
                    case 0:
                        x = anchor.right + margin;
                        y = anchor.centerY() - height / 2f;
                        break;
                    // Take an anchor whose left edge is at 100, a 150px bubble and a 16px margin:
                    // START gives x = 100 - 150 - 16 = -66, which the clamp below turns into 0.
                    case 2:
                        x = anchor.left - width - margin;
                        y = anchor.centerY() - height / 2f;
                        break;
                    case 3:
                        x = anchor.centerX() - width / 2f;
                        y = anchor.top - height - margin;
                        break;
                    default:
                        // BOTTOM and CENTER both land here, centred under the anchor, so an anchor
                        // centred at 200 with a 150px bubble gives x = 125.
                        x = anchor.centerX() - width / 2f;
                        y = anchor.bottom + margin;
                        break;
                }
                // Keeps the bubble between 0 and the root width horizontally; y is only kept from
                // going above 0, so a bubble may still run past the bottom.
                x = Math.max(0, Math.min(x, maxWidth - width));
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, (int) x, (int) Math.max(0, y));
                if (onShowListener != null) {
                    onShowListener.onShow(SimpleTooltip.this);
                }
            }
        });
    }

    /**
     * onDismiss runs through the popup's listener, so the OnDismissListener hears this call too.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Stays false right after show() until the posted runnable has opened the popup.
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private TextView contentView;
        private String text;
        private int backgroundColor;
        private float margin;
        private boolean dismissOnOutsideTouch;
        private boolean dismissOnInsideTouch;
        /**
         * The default side is below the anchor.
         */
        private int gravity = Gravity.BOTTOM;
        private OnDismissListener onDismissListener;
        private OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The view the tooltip points at.
         */
        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /**
         * The view shown as the bubble.
         */
        public Builder contentView(TextView contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Gap between the anchor and the bubble, in dp.
         */
        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        /**
         * Side of the anchor: Gravity START, END, TOP, BOTTOM or CENTER (below, as BOTTOM).
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder onShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public SimpleTooltip build() {
            // Without a content view, a plain TextView on the Builder's context is used.
            if (contentView == null) {
                contentView = new TextView(context);
            }
            return new SimpleTooltip(this);
        }
    }
}
