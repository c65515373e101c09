package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.ColorPreviewCreator;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;

import java.util.ArrayList;

/**
 * Rows for the lights of a preset during the scene set sequence. Each row shows one of three
 * states: in progress, completed or failed. The context must be an Activity.
 */
public class LightInPresetListAdapter extends ArrayAdapter<LightInPreset> {
    int layoutResourceId;
    Context mContext;
    private final ArrayList<LightInPreset> lightList;
    /**
     * Position of the row now being sent. A value outside the list's range marks no row as in
     * progress.
     */
    int currentSendingRow;

    public LightInPresetListAdapter(Context mContext, int layoutResourceId, ArrayList<LightInPreset> lightList, int currentSendingRow) {
        super(mContext, layoutResourceId, lightList);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.lightList = lightList;
        this.currentSendingRow = currentSendingRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        // Get the data item for this position
        LightInPreset light = lightList.get(position);
        // Lookup view for data population
        TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);

        // light.lightRef must be non-null for every row.
        textViewName.setText(light.lightRef.name);

        FrameLayout colorPreview = (FrameLayout) convertView.findViewById(R.id.colorcanvas);
        ColorPreviewCreator currentColorView;

        // When red, green and blue are all zero, the preview uses 1023 on each channel with white
        // 0. A light with only white set therefore gets the same preview as an all-zero one.
        if (light.red == 0 && light.green == 0 && light.blue == 0) {
            currentColorView = new ColorPreviewCreator(mContext, 1023, 1023, 1023, 0, 100);
        } else {
            currentColorView = new ColorPreviewCreator(mContext, light.red, light.green, light.blue, light.white, 100);
        }
        colorPreview.removeAllViews();
        colorPreview.addView(currentColorView);

        setIconAndFontColor(convertView, position, textViewName);
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * This method will set the visibility and color of the text view of the supplied
     * light depending on if it is currently being set, did not transmit correctly, or
     * was set successfully during the scene set sequence.
     *
     * @param view View that contains all of the subviews to access to set visibility of
     * @param pos  position of the preset light in the adapter
     */
    private void setIconAndFontColor(View view, int pos, TextView textView) {
        LightInPreset light = lightList.get(pos);
        ProgressBar progressBar = view.findViewById(R.id.activeProgressBar);
        ImageView completedIcon = view.findViewById(R.id.completeIcon);
        ImageView failedIcon = view.findViewById(R.id.failedIcon);

        // start with only the failed icon showing
        progressBar.setVisibility(View.GONE);
        // Every state is reset first, because a recycled row may still show the icon and color of
        // another position.
        completedIcon.setVisibility(View.GONE);
        failedIcon.setVisibility(View.VISIBLE);

        // start with the font color being accent (failed)
        textView.setTextColor(mContext.getResources().getColor(R.color.accent));

        // if our current row of the sending sequence matches this preset light position
        //      the progressBar is visible with the text color as white
        if (pos == currentSendingRow) {
            // The sending row wins over sceneHasBeenSet, so a row being sent again shows the
            // progress bar even if it was set earlier.
            progressBar.setVisibility(View.VISIBLE);
            completedIcon.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (light.sceneHasBeenSet) {
            progressBar.setVisibility(View.GONE);
            completedIcon.setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);
            textView.setTextColor(mContext.getResources().getColor(R.color.main));
        }

    }

    public int getCurrentSendingRow() {
        return currentSendingRow;
    }

    /**
     * This does not redraw the list. Callers must call notifyDataSetChanged for the change to
     * show.
     */
    public void setCurrentSendingRow(int currentSendingRow) {
        this.currentSendingRow = currentSendingRow;
    }
}
