/*
 * Shows a list of SessionControl rows in a RecyclerView, one item_session_control layout per
 * session, cast to ActionPanelBinding. updateData replaces the list contents in place, records the
 * local user's uuid and lets DiffUtil dispatch the changes. onBindViewHolder then hands each item,
 * the SessionEventListener and that uuid to the view holder. The holder puts the item into the
 * binding, prefixes the local user's row with a coloured label, wires four buttons to listener
 * calls, and picks one of three layouts from the approval status.
 */
package app.session.ui

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.canvas.ApprovalState
import app.databinding.ActionPanelBinding
import com.gardatix.airmediaui.R
import logging.Logger2 as Logger
import session.SessionControl

class SessionListAdapter(
    val sessionList: MutableList<SessionControl> = mutableListOf(),
    val sessionListButtonHandler: SessionEventListener
) : RecyclerView.Adapter<SessionListAdapter.SessionViewHolder>() {

    /**
     * Set only by updateData; it is null until the first update, and until then rows are bound
     * with an empty string in its place.
     */
    var selfUuid : String? = null

    override fun getItemCount(): Int {
        Logger.e(SessionListAdapter::class.java.simpleName, "getItemCount ->" + sessionList.size)
        return sessionList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        // The cast assumes the generated binding for item_session_control is ActionPanelBinding;
        // any other binding class throws ClassCastException here.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_session_control,
            parent,
            false
        ) as ActionPanelBinding
        return SessionViewHolder(binding)
    }


    fun updateData(newSessionList: List<SessionControl>, selfUuid: String) {
        Logger.e(SessionListAdapter::class.java.simpleName, "updateData ->" + newSessionList.size)
        this.selfUuid = selfUuid
        // oldSessionList is the same object as sessionList, not a copy, so the diff has to be
        // calculated before clear(); calculating it after clear and addAll would compare the new
        // data with itself and dispatch no changes.
        val oldSessionList = sessionList
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(SessionDiffCallback(oldSessionList, newSessionList))
        sessionList.clear()
        sessionList.addAll(newSessionList)
        // Dispatch happens after the list holds the new items, so any rebinds it triggers read the
        // updated entries.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        val sessionControl = sessionList[position]
        holder.bind(sessionControl, sessionListButtonHandler, selfUuid?: "")
    }

    class SessionViewHolder(val viewBinding: ActionPanelBinding) : RecyclerView.ViewHolder(viewBinding.root) {

        fun bind(sessionControl: SessionControl, handler: SessionEventListener, uuid: String) {
            // Gives the layout's data-bound expressions this row's item.
            viewBinding.actionState = sessionControl
            if (sessionControl.uuid == uuid) {
                // The current user's own session gets a highlighted label in front of the name
                Logger.e(SessionViewHolder::class.java.simpleName, "UUID ->${sessionControl}.uuid")
                val strBuilder = SpannableStringBuilder()
                val selfUser = viewBinding.root.context.resources.getString(R.string.SESSION_SELF_USER)
                val spannableStringSelfUser = SpannableString(selfUser + " ")
                val color: Int = ContextCompat.getColor(
                    viewBinding
                        .root
                        .context,
                    R.color.SELF_USER_TEXT
                )
                // The span covers only the label's characters, so the trailing space and the user
                // name keep the default colour; for example, a 4-character label gets a span over
                // indices 0 to 4, and the space sits at index 4.
                spannableStringSelfUser.setSpan(ForegroundColorSpan(color), 0, selfUser.length, 0)
                val userName = sessionControl.canvasUserName
                strBuilder.append(spannableStringSelfUser)
                strBuilder.append(userName)
                viewBinding.detailView.setText(strBuilder, TextView.BufferType.SPANNABLE)
            } else {
                // Any row whose uuid differs from the local user's shows just the name.
                viewBinding.detailView.setText(sessionControl.canvasUserName)
            }

            // Listeners are replaced on every bind so a recycled holder's buttons act on the item
            // now shown, not the one bound before. secondButton calls onSessionFailed, thirdButton
            // onSessionOpened, fourthButton onSessionUpdated and firstButton onSessionClosed, each
            // with this row's item.
            viewBinding.secondButton.setOnClickListener { view ->
                onDockClicked(
                    handler,
                    sessionControl,
                    view
                )
            }
            viewBinding.thirdButton.setOnClickListener { view ->
                onFullScreenClicked(
                    handler,
                    sessionControl,
                    view
                )
            }
            viewBinding.fourthButton.setOnClickListener { view ->
                onMuteClicked(
                    handler,
                    sessionControl,
                    view
                )
            }
            viewBinding.firstButton.setOnClickListener { view ->
                onDisconnectClicked(
                    handler,
                    sessionControl,
                    view
                )
            }

            // Requested shows all buttons disabled with the progress bar, Rejected leaves only
            // firstButton usable next to the message, and every other status shows all four
            // buttons enabled. Each branch sets the visibility of the message and buttons itself,
            // so a recycled row does not keep another status's layout.
            when (sessionControl.requestStatus) {
                ApprovalState.Requested -> showRequestedState(viewBinding)
                ApprovalState.Rejected -> showRejectedState(viewBinding)
                else -> {
                    enableControls(viewBinding)
                    showControls(viewBinding)
                }
            }

        }

        private fun onDisconnectClicked(
            handler: SessionEventListener,
            sessionControl: SessionControl,
            view: View
        ) {
            Logger.e(SessionViewHolder::class.java.simpleName, "DisconnectBtn Btn Clicked ->")
            handler.onSessionClosed(sessionControl)
        }

        private fun onMuteClicked(
            handler: SessionEventListener,
            sessionControl: SessionControl,
            view: View
        ) {
            Logger.e(SessionViewHolder::class.java.simpleName, "MuteBtn Btn Clicked ->")
            handler.onSessionUpdated(sessionControl)
        }

        private fun onFullScreenClicked(
            handler: SessionEventListener,
            sessionControl: SessionControl,
            view: View
        ) {
            Logger.e(SessionViewHolder::class.java.simpleName, "FullScreenBtn Btn Clicked ->")
            handler.onSessionOpened(sessionControl)
        }

        private fun onDockClicked(
            handler: SessionEventListener,
            sessionControl: SessionControl,
            view: View
        ) {
            Logger.e(SessionViewHolder::class.java.simpleName, "Dock Btn Clicked ->")
            handler.onSessionFailed(sessionControl)
        }

        /**
         * Hides the message view but leaves the progress bar alone; each caller sets the progress
         * bar separately.
         */
        fun showControls(viewBinding: ActionPanelBinding) {
            viewBinding.messageView.visibility = View.INVISIBLE
            viewBinding.secondButton.visibility = View.VISIBLE
            viewBinding.thirdButton.visibility = View.VISIBLE
            viewBinding.fourthButton.visibility = View.VISIBLE
            viewBinding.firstButton.visibility = View.VISIBLE
            viewBinding.firstButton.alpha = 1.0f
        }

        /**
         * GONE, unlike the INVISIBLE used for rejected rows, also frees the progress bar's space
         * in the layout.
         */
        fun enableControls(viewBinding: ActionPanelBinding) {
            viewBinding.progressBar.visibility = View.GONE
            viewBinding.secondButton.setControlEnabled(true)
            viewBinding.thirdButton.setControlEnabled(true)
            viewBinding.fourthButton.setControlEnabled(true)
            viewBinding.firstButton.setControlEnabled(true)
        }

        /**
         * showControls runs first so the buttons are visible; each button is then dimmed to 20%
         * and made unclickable while the progress bar shows.
         */
        fun showRequestedState(viewBinding: ActionPanelBinding) {
            showControls(viewBinding)
            viewBinding.progressBar.visibility = View.VISIBLE
            viewBinding.secondButton.setControlEnabled(false)
            viewBinding.thirdButton.setControlEnabled(false)
            viewBinding.fourthButton.setControlEnabled(false)
            viewBinding.firstButton.setControlEnabled(false)
        }

        /**
         * firstButton, which calls onSessionClosed, is the only visible and enabled button, so a
         * rejected row can still be closed.
         */
        fun showRejectedState(viewBinding: ActionPanelBinding) {
            viewBinding.progressBar.visibility = View.INVISIBLE
            viewBinding.messageView.visibility = View.VISIBLE
            viewBinding.secondButton.visibility = View.INVISIBLE
            viewBinding.thirdButton.visibility = View.INVISIBLE
            viewBinding.fourthButton.visibility = View.INVISIBLE
            viewBinding.firstButton.visibility = View.VISIBLE
            viewBinding.firstButton.setControlEnabled(true)
            viewBinding.firstButton.alpha = 1.0f
        }
    }
}
