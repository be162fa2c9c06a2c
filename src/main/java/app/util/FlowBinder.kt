package app.util

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Collects flows into UI code, and the keyboard and network checks the screens share. */
object FlowBinder {
    /** Collects [flow] in [scope] (on the main thread by default), handing each value to [action]. */
    @JvmStatic
    fun <T> bind(flow: Flow<T>, scope: CoroutineScope, action: (T) -> Unit): Job =
        scope.launch { flow.collect { action(it) } }

    @JvmStatic
    fun <T> observe(
        flow: Flow<T>,
        scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
        action: (T) -> Unit
    ): Job = bind(flow, scope, action)

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean = hasTransport(context, NetworkCapabilities.TRANSPORT_WIFI)

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = hasTransport(context, null)

    @JvmStatic
    fun isAvailable(context: Context): Boolean = isNetworkAvailable(context)

    /** The colour a theme attribute names, or [defaultColor] when the theme has none. */
    @JvmStatic
    fun getThemeColor(context: Context, attr: Int, defaultColor: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else defaultColor
    }

    private fun hasTransport(context: Context, transport: Int?): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return transport == null || capabilities.hasTransport(transport)
    }

    @JvmStatic
    fun showToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    /** Marks the present/dock toggle in the log, where the sender's own events follow it. */
    @JvmStatic
    fun notifyDockToggled(context: Context) = Log.i("FlowBinder", "present/dock toggled in ${context.packageName}")

    @JvmStatic
    fun showKeyboard(dialog: Dialog) {
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun <T> Flow<T>.bind(scope: CoroutineScope, action: (T) -> Unit): Job = FlowBinder.bind(this, scope, action)

fun <T> Flow<T>.collectIn(scope: CoroutineScope, action: (T) -> Unit): Job = FlowBinder.bind(this, scope, action)

/** Log tag: simple class name of the receiver's static type. */
inline val <reified T : Any> T.TAG: String
    get() = T::class.java.simpleName

fun Any.toJson(): String = Gson().toJson(this)

fun Context.showKeyboard() {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun Context.hideKeyboard(view: View) = FlowBinder.hideKeyboard(this, view)

fun Context.dialog(layoutId: Int): Dialog = DialogFactory.create(this, layoutId)
