package colors

import android.content.Context
import androidx.core.content.ContextCompat

/** A colour resource as the "#RRGGBB" text that HTML font tags take. */
object ColorResolver {
    @JvmStatic
    fun getColor(context: Context, colorId: Int): String =
        String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, colorId))
}
