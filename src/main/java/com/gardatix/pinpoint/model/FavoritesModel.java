/*
 * Holds three display strings with getters and setters and no logic; all start null.
 */
package com.gardatix.pinpoint.model;

/**
 * Context: Setting and Getting values
 *
 */
public class FavoritesModel {

    private String favoritesTitle;
    private String favoritesSubTitle;
    /**
     * Kept as text, so any count has to be formatted before it is stored and parsed if read back
     * as a number.
     */
    private String progressCounttxt;

    public String getFavoritesTitle() {
        return favoritesTitle;
    }

    public void setFavoritesTitle(String favoritesTitle) {
        this.favoritesTitle = favoritesTitle;
    }

    public String getFavoritesSubTitle() {
        return favoritesSubTitle;
    }

    public void setFavoritesSubTitle(String favoritesSubTitle) {
        this.favoritesSubTitle = favoritesSubTitle;
    }

    public String getProgressCounttxt() {
        return progressCounttxt;
    }

    public void setProgressCounttxt(String progressCounttxt) {
        this.progressCounttxt = progressCounttxt;
    }

}
