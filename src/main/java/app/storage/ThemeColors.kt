package app.storage

import android.content.Context
import androidx.core.content.ContextCompat

object ThemeColors {
    @JvmStatic
    fun resolveColor(context: Context, colorId: Int): Int = ContextCompat.getColor(context, colorId)
}
