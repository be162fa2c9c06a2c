package htmltext

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlConverter {
    @JvmStatic
    fun fromHtml(html: String, flags: Int): Spanned = HtmlCompat.fromHtml(html, flags)
}
