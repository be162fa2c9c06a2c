/*
 * Plain holder of three strings and an int, all set at construction and changeable through
 * setters; there is no no-argument constructor.
 */
package com.gardatix.pinpoint.model;

public class DataObject {


    private String mText1;
    private String mText2;
    private String mText3;
    private int mIconResourceId;

    public DataObject(String text1, String text2, String text3, int icon) {
        mText1 = text1;
        mText2 = text2;
        mText3 = text3;
        mIconResourceId = icon;

    }

    public String getmText1() {
        return mText1;
    }

    public void setmText1(String text) {
        this.mText1 = text;
    }

    public String getmText2() {
        return mText2;
    }

    public void setmText2(String text) {
        this.mText2 = text;
    }

    /**
     * Returns the int passed as icon to the constructor or to setmIconPath, not a path string.
     */
    public int getmIconPath() {
        return mIconResourceId;
    }

    public void setmIconPath(int icon) {
        this.mIconResourceId = icon;
    }

    public String getmText3() {
        return mText3;
    }

    public void setmText3(String text) {
        this.mText3 = text;
    }

}
