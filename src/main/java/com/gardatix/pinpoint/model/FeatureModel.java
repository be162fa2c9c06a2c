/*
 * Groups a feature string, a selected flag that defaults to false, and an ImageView reference,
 * each read and written through plain accessors with no checks.
 */
package com.gardatix.pinpoint.model;

import android.widget.ImageView;

/**
 * Context: Setting and Getting values
 *
 */
public class FeatureModel {
    private String mFeatureValue;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Stores the view object itself, which stays reachable for as long as this model is.
     */
    private ImageView mFeatureSelectImage;

    public ImageView getmFeatureSelectImage() {
        return mFeatureSelectImage;
    }

    public void setmFeatureSelectImage(ImageView mFeatureSelectImage) {
        this.mFeatureSelectImage = mFeatureSelectImage;
    }

    public String getmFeatureValue() {
        return mFeatureValue;
    }

    public void setmFeatureValue(String mFeatureValue) {
        this.mFeatureValue = mFeatureValue;
    }


}
