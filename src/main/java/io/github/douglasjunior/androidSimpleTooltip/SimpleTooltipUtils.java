/*
 * Stateless static helpers for placing and styling views. Most of them wrap Android calls that
 * differ by API level: each one checks Build.VERSION.SDK_INT and falls back to an older call, and
 * for position it falls back to margins. The rect helpers read a view's location and measured
 * size, while setX and setY fall back to editing margin layout params through
 * getOrCreateMarginLayoutParams. Nothing is cached, so each result reflects the view at the moment
 * of the call.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class SimpleTooltipUtils {

    /**
     * Uses the system display density rather than any context's, so a density of 2.0 turns 8dp
     * into 16px.
     */
    public static float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Maps an exact gravity constant to an int code; combined flags such as TOP|START match no
     * case and throw.
     */
    public static int tooltipGravityToArrowDirection(int gravity) {
        switch (gravity) {
            case Gravity.START:
                return 2;
            case Gravity.END:
                return 0;
            case Gravity.CENTER:
                return 1;
            case Gravity.TOP:
                return 3;
            case Gravity.BOTTOM:
                return 1;
            default:
                throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
        }
    }

    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getColor(id);
        else
            return context.getResources().getColor(id);
    }

    /**
     * The size comes from the measured width and height, so before the view is measured the rect
     * collapses to a point at its screen location.
     */
    public static RectF calculateRectOnScreen(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new RectF(
                loc[0], loc[1], loc[0] + view.getMeasuredWidth(), loc[1] + view.getMeasuredHeight()
        );
    }

    /**
     * Same as the screen variant, but the coordinates are relative to the view's window.
     */
    public static RectF calculateRectInWindow(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return new RectF(
                loc[0], loc[1], loc[0] + view.getMeasuredWidth(), loc[1] + view.getMeasuredHeight()
        );
    }

    /**
     * Reuses existing margin params, wraps any other params in new margin params, or builds them
     * from the view's current size when none are set.
     */
    private static ViewGroup.MarginLayoutParams getOrCreateMarginLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                return (ViewGroup.MarginLayoutParams) params;
            } else {
                return new ViewGroup.MarginLayoutParams(params);
            }
        } else {
            return new ViewGroup.MarginLayoutParams(view.getWidth(), view.getHeight());
        }
    }

    public static void setX(View view, int x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            view.setX(x);
        else {
            ViewGroup.MarginLayoutParams margin = getOrCreateMarginLayoutParams(view);
            // The margin is the offset from the current left edge: x 100 with left 40 gives a
            // margin of 60.
            margin.leftMargin = x - view.getLeft();
            view.setLayoutParams(margin);
        }
    }

    public static void setY(View view, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            view.setY(y);
        else {
            ViewGroup.MarginLayoutParams margin = getOrCreateMarginLayoutParams(view);
            margin.topMargin = y - view.getTop();
            view.setLayoutParams(margin);
        }
    }

    /**
     * The float width is truncated, so 120.7 becomes 120; the params are set back on the view so
     * the new width takes effect.
     */
    public static void setWidth(View view, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams((int) width, view.getHeight());
        else
            params.width = (int) width;

        view.setLayoutParams(params);
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        else
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    public static void setTextAppearance(TextView tv, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAppearance(id);
        } else {
            tv.setTextAppearance(tv.getContext(), id);
        }
    }
}
