/*
 * Groups a location string, an ImageView reference and a selected flag, each read and written
 * through plain accessors.
 */
package com.gardatix.pinpoint.model;

import android.widget.ImageView;

/**
 * Context: This is a Class for setting images on location
 *
 */
public class DefaultLocationModel {

    private String mDefaultLocation;
    /**
     * Holds the view object itself, which stays reachable for as long as this model does.
     */
    private ImageView mLocationImage;
    /**
     * Starts false, since no constructor or initializer sets it.
     */
    private boolean selected;

    public ImageView getmLocationImage() {
        return mLocationImage;
    }

    public void setmLocationImage(ImageView mLocationImage) {
        this.mLocationImage = mLocationImage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getmDefaultLocation() {
        return mDefaultLocation;
    }

    public void setmDefaultLocation(String mDefaultLocation) {
        this.mDefaultLocation = mDefaultLocation;
    }


}
