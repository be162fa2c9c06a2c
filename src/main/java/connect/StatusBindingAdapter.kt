package connect

import android.widget.ImageView

object StatusBindingAdapter {
    @JvmStatic
    fun setIconRes(view: ImageView, iconResId: Int) {
        if (iconResId != 0) view.setImageResource(iconResId) else view.setImageDrawable(null)
    }
}
