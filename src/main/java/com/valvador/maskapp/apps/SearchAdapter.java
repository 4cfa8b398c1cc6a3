/*
 * Keeps two lists: apps, the full set given by the constructor or setApps, and matches, which is
 * what the list shows. The Filter builds a new match list from apps off the main thread, swaps it
 * into matches in publishResults and notifies the list. Both a row's tap and the text of a chosen
 * suggestion come from the AppInfo in matches.
 */
package com.valvador.maskapp.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.maskapp.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for the curtain's search field: the apps whose label contains the typed text,
 * ignoring case. A tap reports the app to the listener.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {

    public interface SearchClickListener {
        void onSearchAppClicked(AppInfo appInfo);
    }

    private final Context context;
    private ArrayList<AppInfo> apps;
    /**
     * Starts as the same list object as apps; after a filtering it is a separate list built by
     * performFiltering.
     */
    private ArrayList<AppInfo> matches;
    private final SearchClickListener listener;

    public SearchAdapter(Context context, ArrayList<AppInfo> apps, SearchClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.matches = apps;
        this.listener = listener;
    }

    /**
     * Until the next filtering, all the given apps are shown.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        // Nothing is notified here, so the shown rows change only on the next notify or filtering.
        this.apps = apps;
        this.matches = apps;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in matches, so the same id can name different apps before and
        // after a filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        }
        final AppInfo appInfo = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(appInfo.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(appInfo.getLabel());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchAppClicked(appInfo);
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<AppInfo> found = new ArrayList<>();
                // A null or empty constraint becomes "", which every label contains, so all apps
                // match. Since both sides are lower-cased in the default locale, "cam" matches
                // both "Camera" and "My Camera".
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                for (AppInfo appInfo : apps) {
                    if (appInfo.getLabel().toLowerCase(Locale.getDefault()).contains(text)) {
                        found.add(appInfo);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, where getCount and getView also read matches.
                matches = (ArrayList<AppInfo>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A text view that uses this filter puts this label into the field when a
                // suggestion is picked.
                return ((AppInfo) resultValue).getLabel();
            }
        };
    }
}
