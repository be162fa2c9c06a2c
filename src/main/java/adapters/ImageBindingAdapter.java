package adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageBindingAdapter {
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
