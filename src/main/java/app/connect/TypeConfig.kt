package app.connect

import connect.StatusViewModel

/** What a device tab shows while its list is empty. */
data class TypeConfig(
    override val iconResId: Int,
    override val titleResId: Int,
    override val textResId: Int
) : StatusViewModel
