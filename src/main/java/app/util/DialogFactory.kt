package app.util

import android.app.Dialog
import android.content.Context
import android.view.Window

/** Builds the app's dialogs: a title-less dialog showing the given layout. */
object DialogFactory {
    @JvmStatic
    fun create(context: Context, layoutId: Int): Dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
    }
}
