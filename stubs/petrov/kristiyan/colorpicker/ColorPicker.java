// Stand-in for ColorPicker: a dialog of round colour swatches; a tap reports the colour, cancel reports nothing chosen.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPicker {

    private static final int COLUMNS = 5;

    private final Activity activity;
    /**
     * Empty by default, so show() without setColors gives a dialog with no swatches, unlike the
     * library, which falls back to its own palette.
     */
    private int[] colors = new int[0];
    private OnChooseColorListener listener;
    private Dialog dialog;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    /** The listener is read at the moment of a tap or cancel, so it may be set after showing. */
    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the dialog. */
    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (6 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(3 * margin, 3 * margin, 3 * margin, margin);
        for (int i = 0; i < colors.length; i++) {
            final int position = i;
            final int color = colors[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            swatch.setStroke(Math.max(1, (int) density), 0xFFBDBDBD);
            View swatchView = new View(activity);
            swatchView.setBackground(swatch);
            swatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap reports the colour and closes the dialog at once, with no OK step; the
                    // library does that only for its fast-choose listener.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onChooseColor(position, color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatchView, params);
        }
        dialog = new AlertDialog.Builder(activity)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        reportCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        reportCancel();
                    }
                })
                .show();
    }

    private void reportCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** What the picker reports. */
    public interface OnChooseColorListener {

        /** A swatch was tapped. */
        void onChooseColor(int position, int color);

        /** The dialog was cancelled. */
        void onCancel();
    }
}
