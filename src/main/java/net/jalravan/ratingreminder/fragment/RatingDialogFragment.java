package net.jalravan.ratingreminder.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.jalravan.ratingreminder.R;
import net.jalravan.ratingreminder.dialog.BasicDialogBuilder;
import net.jalravan.ratingreminder.dialog.ImageDialogBuilder;
import net.jalravan.ratingreminder.type.DialogType;

/**
 * Asks for a rating with the basic or the image dialog; the positive and negative buttons are
 * reported to the listener, "later" only dismisses.
 */
public class RatingDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface RatingListener {
        void onPositive();

        void onNegative();
    }

    private String title;
    private DialogType dialogType;
    private RatingListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    /**
     * The builders leave their buttons without listeners, so positive and negative are set again
     * here with the same labels.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        if (dialogType == DialogType.IMAGE_DIALOG) {
            builder = new ImageDialogBuilder(getActivity());
            builder.setPositiveButton(R.string.rating_image_ok, this);
        } else {
            builder = new BasicDialogBuilder(getActivity());
            builder.setPositiveButton(R.string.rating_basic_ok, this);
        }
        builder.setNegativeButton(R.string.rating_no, this);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /**
     * A dialog restored by the system has no listener, so its buttons then only dismiss.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onPositive();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onNegative();
        }
    }
}
