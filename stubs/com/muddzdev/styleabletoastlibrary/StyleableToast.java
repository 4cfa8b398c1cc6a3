// Stand-in for StyleableToast: a Toast with a rounded background and text in the given colours.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    private final Toast toast;

    private StyleableToast(Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(24 * density);
        TextView text = new TextView(context);
        text.setText(builder.message);
        text.setTextColor(builder.textColor);
        text.setBackground(background);
        int padding = (int) (12 * density);
        text.setPadding(2 * padding, padding, 2 * padding, padding);
        toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(builder.length);
    }

    /** Shows the toast. */
    public void show() {
        toast.show();
    }

    public static class Builder {

        private final Context context;
        private final String message;
        private int backgroundColor = 0xFF555555;
        private int textColor = 0xFFFFFFFF;
        private int length = Toast.LENGTH_SHORT;

        public Builder(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        /** Background colour. */
        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** Text colour. */
        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public StyleableToast build() {
            return new StyleableToast(this);
        }
    }
}
