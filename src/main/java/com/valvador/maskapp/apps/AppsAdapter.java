/*
 * Holds the app list by reference, so setApps only swaps the list and refresh must follow for the
 * RecyclerView to redraw. Each bind sets the row's click handler to the app now at that position.
 */
package com.valvador.maskapp.apps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.maskapp.R;

import java.util.ArrayList;

/**
 * Grid of the loaded apps, each an icon over its label; a tap reports the app to the listener.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    public interface AppClickListener {
        void onAppClicked(AppInfo info);
    }

    private final Context context;
    private ArrayList<AppInfo> apps;
    private final AppClickListener listener;

    public AppsAdapter(Context context, ArrayList<AppInfo> apps, AppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    /**
     * Nothing is announced here; call refresh afterwards, or the view keeps the item count of the
     * old list.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppInfo info = apps.get(position);
        holder.icon.setImageDrawable(info.getIcon());
        holder.title.setText(info.getLabel());
        // The handler is replaced on every bind, so a recycled row reports the app it now shows,
        // not one it showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClicked(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return apps.size();
    }

    /**
     * Looks up the icon and title once per inflated row, so binding skips findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
