/*
 * Builds a titled AlertDialog that lists the given stores, with each row showing the store's title
 * text and icon. The names list is filled in the same order as stores, so a single position
 * indexes both lists in the click handler and in the adapter. Choosing a row sets the "rated"
 * preference, launches that store and dismisses the dialog.
 */
package net.jalravan.ratingreminder.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.ratingreminder.R;
import net.jalravan.ratingreminder.launcher.StoreLauncher;
import net.jalravan.ratingreminder.prefs.Prefs;
import net.jalravan.ratingreminder.model.Store;

public class StoreSelectionDialog extends AlertDialog.Builder {

    Activity activity;
    ArrayList<Store> stores;
    ArrayList<String> names;

    public StoreSelectionDialog(Activity activity, ArrayList<Store> stores) {
        super(activity);
        this.activity = activity;
        this.stores = stores;
        setTitle(R.string.rating_store_selection_title);
        buildList();
    }

    private void buildList() {
        names = new ArrayList<String>();
        for (Store store : stores)
            names.add(activity.getString(store.getTitleRes()));
        this.setAdapter(new StoreAdapter(activity, R.layout.dialog_store_list_item, names), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here which is the tapped row's position, and it is valid for stores because
                // names mirrors the order of stores.
                Prefs.putBoolean(activity, "rated", true);
                StoreLauncher.openStore(activity, stores.get(which));
                dialog.dismiss();
            }
        });
    }

    private class StoreAdapter extends ArrayAdapter<String> {
        public StoreAdapter(Context context, int layoutResourceId, List<String> data) {
            super(context, layoutResourceId, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // The inflater comes from the application context, not the activity, so rows do not
            // pick up the activity's theme.
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated and its views are looked up once, with the holder kept as the
            // row's tag; a recycled row reuses that holder instead of searching again.
            if (row == null) {
                row = inflater.inflate(R.layout.dialog_store_list_item, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) row.findViewById(R.id.icon);
                holder.title = (TextView) row.findViewById(R.id.title);


                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            holder.title.setText(names.get(position));
            // The icon comes from the entry in stores at the same position as the name.
            holder.icon.setImageResource(stores.get(position).getIconRes());

            return row;
        }

        /**
         * This shared field is overwritten on every getView call, so it only holds a meaningful
         * value within one call.
         */
        ViewHolder holder;

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }
}
