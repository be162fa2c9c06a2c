/*
 * Channel identity: an id plus the address and port it uses.
 */
package com.gardatix.renvodex.utilities.communicationlib

data class Channel(
    val channelId: String,
    val address: String,
    val port: Int
    )
