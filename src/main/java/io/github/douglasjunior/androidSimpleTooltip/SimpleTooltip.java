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
 * A text bubble shown in a popup beside an anchor view; built with Builder, shown with a(),
 * dismissed with b().
 */
public class SimpleTooltip implements PopupWindow.OnDismissListener {

    /**
     * Told when the tooltip is dismissed, by b() or by a touch.
     */
    public interface b_2 {
        void a(SimpleTooltip tooltip);
    }

    /**
     * Told once the tooltip is on screen.
     */
    public interface c_3 {
        void a(SimpleTooltip tooltip);
    }

    private final View anchorView;
    private final TextView contentView;
    private final int gravity;
    private final float margin;
    private final b_2 onDismissListener;
    private final c_3 onShowListener;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        contentView = builder.contentView;
        gravity = builder.gravity;
        margin = d.a(builder.margin);
        onDismissListener = builder.onDismissListener;
        onShowListener = builder.onShowListener;

        // An inflated content view may still sit in its layout's parent, which the popup can't take.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentView.setText(builder.text);
        if (builder.dismissOnInsideTouch) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b();
                }
            });
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Shows the tooltip once the anchor is laid out, since its position comes from the anchor's
     * measured bounds.
     */
    public void a() {
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (anchorView.getWindowToken() == null) {
                    return;
                }
                int maxWidth = anchorView.getRootView().getWidth();
                contentView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int width = contentView.getMeasuredWidth();
                int height = contentView.getMeasuredHeight();
                RectF anchor = d.a(anchorView);
                float x;
                float y;
                // d.a(gravity) gives the side of the bubble that faces the anchor: 0 left, 1 top,
                // 2 right, 3 bottom.
                switch (d.a(gravity)) {
                    case 0:
                        x = anchor.right + margin;
                        y = anchor.centerY() - height / 2f;
                        break;
                    case 2:
                        x = anchor.left - width - margin;
                        y = anchor.centerY() - height / 2f;
                        break;
                    case 3:
                        x = anchor.centerX() - width / 2f;
                        y = anchor.top - height - margin;
                        break;
                    default:
                        x = anchor.centerX() - width / 2f;
                        y = anchor.bottom + margin;
                        break;
                }
                x = Math.max(0, Math.min(x, maxWidth - width));
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, (int) x, (int) Math.max(0, y));
                if (onShowListener != null) {
                    onShowListener.a(SimpleTooltip.this);
                }
            }
        });
    }

    public void b() {
        popupWindow.dismiss();
    }

    public boolean c() {
        return popupWindow.isShowing();
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.a(this);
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
        private int gravity = Gravity.BOTTOM;
        private b_2 onDismissListener;
        private c_3 onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The view the tooltip points at.
         */
        public Builder a(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /**
         * The view shown as the bubble.
         */
        public Builder a(TextView contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder a(String text) {
            this.text = text;
            return this;
        }

        public Builder b(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Gap between the anchor and the bubble, in dp.
         */
        public Builder a(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder b(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder a(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        /**
         * Side of the anchor: Gravity START, END, TOP, BOTTOM or CENTER (below, as BOTTOM).
         */
        public Builder a(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder a(b_2 onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder a(c_3 onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public SimpleTooltip a() {
            if (contentView == null) {
                contentView = new TextView(context);
            }
            return new SimpleTooltip(this);
        }
    }
}
