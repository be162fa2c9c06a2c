/*
 * Binding adapters and one helper that turn a SessionControl's flags into a button's label and
 * activated state, a presentation label, and enabled or dimmed styling. Each SessionControl
 * adapter tests its flags in a fixed order, and the first true flag picks both the label resource
 * and the activated value. Later branches count only when every earlier flag is false.
 */
package app.session.ui

import android.widget.Button
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.gardatix.airmediaui.R
import session.SessionControl

/**
 * Dims the button to 20% opacity while disabled and also blocks clicks, unlike applyEnabledAlpha,
 * which changes only the alpha.
 */
private fun Button.applyControlEnabled(enabled: Boolean) {
    isClickable = enabled
    isEnabled = enabled
    alpha = if (enabled) 1.0f else 0.2f
}

@BindingAdapter("fullScreenState")
fun applyFullScreenState(view: Button, sessionControl: SessionControl) {
    // Precedence: canFullScreen is checked before isFullScreen, so with both true the button ends
    // up activated; only isFullScreen on its own gives false.
    val (titleResId, isButtonEnabled) =
        when {
            sessionControl.canFullScreen ->
                Pair(R.string.FULL_SCREEN_LABEL, true)

            sessionControl.isFullScreen ->
                Pair(R.string.FULL_SCREEN_LABEL, false)

            else ->
                Pair(R.string.FULL_SCREEN_LABEL, true)
        }
    view.setText(titleResId)
    // The second value of the pair drives isActivated, not isEnabled, so the button stays
    // clickable in every branch.
    view.isActivated = isButtonEnabled
}

@BindingAdapter("muteState")
fun applyMuteState(view: Button, sessionControl: SessionControl) {
    // Example: canMute false and canUnMute true gives UNMUTE_LABEL, not activated; the isMute
    // branch is reached only when both "can" flags are false.
    val (titleResId, isButtonEnabled) =
        when {
            sessionControl.canMute ->
                Pair(R.string.MUTE_LABEL, true)

            sessionControl.canUnMute ->
                Pair(R.string.UNMUTE_LABEL, false)

            sessionControl.isMute ->
                Pair(R.string.UNMUTE_LABEL, false)

            else ->
                Pair(R.string.MUTE_LABEL, true)
        }
    view.setText(titleResId)
    view.isActivated = isButtonEnabled
}

@BindingAdapter("streamingState")
fun applyStreamingState(view: Button, sessionControl: SessionControl) {
    val (titleResId, isButtonEnabled) =
        when {
            sessionControl.canPlay ->
                Pair(R.string.PLAY_LABEL, true)

            sessionControl.canDock ->
                Pair(R.string.STOP_LABEL, false)

            sessionControl.isPlaying ->
                Pair(R.string.STOP_LABEL, false)

            else ->
                Pair(R.string.PLAY_LABEL, true)
        }
    view.setText(titleResId)
    view.isActivated = isButtonEnabled
}

@BindingAdapter("presentationState")
fun applyPresentationState(view: TextView, enabled: Boolean) {
    view.setText(
        if (enabled) R.string.PRESENTATION_ON_LABEL
        else R.string.PRESENTATION_OFF_LABEL
    )
}

/**
 * Public wrapper so code outside this file, such as the session list's view holder, can reach the
 * private helper.
 */
fun Button.setControlEnabled(enabled: Boolean) {
    applyControlEnabled(enabled)
}

@BindingAdapter("enabledState")
fun applyEnabledAlpha(view: Button, enabled: Boolean) {
    view.alpha = if (enabled) 1.0f else 0.2f
}
