package adapters;

import android.content.res.ColorStateList;

public class ColorBindingAdapters {
    public static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
