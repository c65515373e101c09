package com.soltavel.colorcontrol.dataobjects;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A banner: the images shown in turn and the address a tap opens.
 */
public class Ad {

    private ArrayList<Drawable> drawableList;
    private String url;

    public Ad(ArrayList<Drawable> drawableList, String url) {
        this.drawableList = drawableList;
        this.url = url;
    }

    public ArrayList<Drawable> getDrawableList() {
        return drawableList;
    }

    public String getUrl() {
        return url;
    }
}
