package app.mapper

import android.content.Context
import com.gardatix.airmediaui.R
import receiver.StatusCode

/** Turns a sender status code into the message the user sees. */
class ErrorCodeHelper(private val context: Context) {
    fun getUserFriendlyMessage(code: StatusCode): String {
        val message = when (code) {
            StatusCode.LOGIN_FAILED, StatusCode.LOGIN_REJECTED, StatusCode.NOT_LOGGEDIN_FAILURE -> R.string.error_login
            StatusCode.LOGIN_TIMEDOUT -> R.string.error_timeout
            StatusCode.OFFLINE, StatusCode.QUERY_FAILED, StatusCode.DISCOVER_FAILED -> R.string.error_unreachable
            StatusCode.SCREEN_CAPTURE_PERMISSION_NOT_GRANTED -> R.string.error_capture_permission
            else -> R.string.error_general
        }
        return context.getString(message, code.toString())
    }
}
