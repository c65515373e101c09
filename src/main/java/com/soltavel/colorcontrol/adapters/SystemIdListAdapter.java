package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Status rows for a list of lights, always using the light_in_zone_update_color_list_item layout.
 * The context must be an Activity.
 */
public class SystemIdListAdapter extends ArrayAdapter<Light> {
    /**
     * -1 means no row is being sent, since positions start at 0.
     */
    public volatile int currentSendingRow;
    /**
     * Keyed by adapter position. True shows completed, false shows failed, and a missing position
     * shows n/a. Entries follow positions rather than lights, so they no longer line up if the
     * list is reordered.
     */
    public Map<Integer, Boolean> correctlySetLights;
    private Context context;
    private int resource;
    private ArrayList<Light> lightsInView;

    public SystemIdListAdapter(Context context, ArrayList<Light> lightsInView) {
        super(context, R.layout.light_in_zone_update_color_list_item, lightsInView);
        this.context = context;
        this.resource = R.layout.light_in_zone_update_color_list_item;
        this.lightsInView = lightsInView;
        // The list size is only a capacity hint; the map starts empty.
        this.correctlySetLights = new ConcurrentHashMap<>(lightsInView.size());
        this.currentSendingRow = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;

        // if view is null inflate a new one
        if (listItem == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            listItem = layoutInflater.inflate(resource, parent, false);
        }

        // get the current light
        Light currentLight = lightsInView.get(position);

        // set the name text view
        TextView nameTextView = listItem.findViewById(R.id.lightNameTextView);
        nameTextView.setText(currentLight.name);

        setIconAndFontColor(position, listItem, nameTextView);

        return listItem;
    }

    /**
     * Set the status icon of the list view item given the position of the adapter
     * and the list view item
     *
     * @param position is an integer of the position in the adapter of this item.
     *                 Used to look up the item in the hash map.
     * @param view     is the view that needs visibility of the status icon changed.
     */
    private void setIconAndFontColor(int position, View view, TextView textView) {
        ProgressBar progressBar = view.findViewById(R.id.activeProgressBar);
        ImageView completedIcon = view.findViewById(R.id.completeIcon);
        ImageView failedIcon = view.findViewById(R.id.failedIcon);
        ImageView naIcon = view.findViewById(R.id.naIcon);

        // start with only the failed icon showing
        progressBar.setVisibility(View.GONE);
        completedIcon.setVisibility(View.GONE);
        naIcon.setVisibility(View.GONE);
        failedIcon.setVisibility(View.VISIBLE);

        // start with the currentFont color being accent (failed)
        textView.setTextColor(context.getResources().getColor(R.color.accent));

        if (position == currentSendingRow) {
            progressBar.setVisibility(View.VISIBLE);
            completedIcon.setVisibility(View.GONE);
            naIcon.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
            textView.setTextColor(context.getResources().getColor(R.color.white));
        }
        if (correctlySetLights.containsKey(position)) {
            // The value is unboxed, so a position mapped to null would throw here.
            boolean didSetLight = correctlySetLights.get(position);
            if (didSetLight) {
                progressBar.setVisibility(View.GONE);
                naIcon.setVisibility(View.GONE);
                completedIcon.setVisibility(View.VISIBLE);
                failedIcon.setVisibility(View.GONE);
                textView.setTextColor(context.getResources().getColor(R.color.main));
            } else {
                // A failed result uses the main text color, unlike the accent color of the initial
                // state.
                progressBar.setVisibility(View.GONE);
                naIcon.setVisibility(View.GONE);
                completedIcon.setVisibility(View.GONE);
                failedIcon.setVisibility(View.VISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.main));
            }

        } else if (position != currentSendingRow) {
            naIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            completedIcon.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
            textView.setTextColor(context.getResources().getColor(R.color.white));
        }
    }
}
