/*
 * Uses the same three buttons as the basic builder, but with the image title, image layout and
 * image-specific ok label; null listeners mean every button just dismisses.
 */
package net.jalravan.ratingreminder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import net.jalravan.ratingreminder.R;

public class ImageDialogBuilder extends AlertDialog.Builder {

    public ImageDialogBuilder(Activity activity) {
        super(activity);
        this.setTitle(R.string.rating_ask_image_title);
        this.setView(activity.getLayoutInflater().inflate(R.layout.image_dialog_fragment, null));
        this.setPositiveButton(R.string.rating_image_ok, null);
        this.setNegativeButton(R.string.rating_no, null);
        this.setNeutralButton(R.string.rating_later, null);
    }
}
