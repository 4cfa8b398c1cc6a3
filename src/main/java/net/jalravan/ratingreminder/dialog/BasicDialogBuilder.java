/*
 * Builds an AlertDialog with the basic rating title, the inflated basic layout and ok, no and
 * later buttons; their listeners are null, so each button only dismisses the dialog.
 */
package net.jalravan.ratingreminder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import net.jalravan.ratingreminder.R;

public class BasicDialogBuilder extends AlertDialog.Builder {

    public BasicDialogBuilder(Activity activity)
    {
        super(activity);
        this.setTitle(R.string.rating_ask_basic_title);
        this.setView(activity.getLayoutInflater().inflate(R.layout.basic_dialog_fragment, null));
        this.setPositiveButton(R.string.rating_basic_ok, null);
        this.setNegativeButton(R.string.rating_no, null);
        this.setNeutralButton(R.string.rating_later, null);
    }
}
