/*
 * Compares two SessionControl lists for DiffUtil, matching rows by uuid and then checking their
 * contents with equals.
 */
package app.session.ui

import androidx.recyclerview.widget.DiffUtil
import session.SessionControl

class SessionDiffCallback constructor(
    val oldList: List<SessionControl>,
    val newList: List<SessionControl>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]


    /**
     * The same uuid with changed fields counts as one item whose contents changed, so the row is
     * rebound rather than removed and re-added.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].uuid == newList[newItemPosition].uuid
}
