/*
 * Renders each saved favorite as a list row with its name and a colour swatch built by
 * ColorPreviewCreator. getView reuses the recycled row the ListView supplies, or inflates the
 * layout passed to the constructor when there is none. It then fills the name text and replaces
 * the swatch inside the colorcanvas frame.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltavel.colorcontrol.ColorPreviewCreator;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Favorite;

import java.util.ArrayList;

public class FavoriteListViewAdapter extends ArrayAdapter<Favorite> {
    int layoutResourceId;
    Context mContext;
    private final ArrayList<Favorite> list;

    public FavoriteListViewAdapter(Context mContext, int layoutResourceId, ArrayList<Favorite> list) {
        super(mContext, layoutResourceId, list);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The context is cast to Activity to reach its inflater, so the constructor must be
            // given an Activity; any other Context throws ClassCastException when the first row is
            // inflated.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row, since the ListView adds the returned view itself.
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        // Get the data item for this position
        Favorite favorite = list.get(position);
        // Lookup view for data population
        TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);

        textViewName.setText(favorite.name);

        FrameLayout colorpreview = (FrameLayout) convertView.findViewById(R.id.colorcanvas);

        ColorPreviewCreator currentColorView;

        // A favorite whose red, green and blue are all 0 is drawn with 1023 on each channel
        // instead of its stored values.
        if (favorite.red == 0 && favorite.green == 0 && favorite.blue == 0){
            currentColorView = new ColorPreviewCreator(mContext, 1023, 1023, 1023, 0, 100);
        }else {
            // The fourth colour argument is fixed at 0 for every favorite.
            currentColorView = new ColorPreviewCreator(mContext, favorite.red, favorite.green, favorite.blue, 0, 100);
        }

        // A recycled row still holds the swatch of the item it showed before, so the frame is
        // cleared first to keep exactly one preview per row.
        colorpreview.removeAllViews();
        colorpreview.addView(currentColorView);
        // Return the completed view to render on screen
        return convertView;
    }

}
