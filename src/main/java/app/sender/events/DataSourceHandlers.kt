/*
 * Declares one registration call whose handler receives thirteen flows at once: ten of Unit, and
 * one each of a String-Int pair, a Boolean and a nullable ConnectedReceiverInfo.
 */
package app.sender.events

import kotlinx.coroutines.flow.Flow
import receiver.ConnectedReceiverInfo

interface DataSourceHandlers {
    fun registerHandlers(
        handleIpAddress: (Flow<Unit>, Flow<Unit>, 
              Flow<Pair<String, Int>>, Flow<Unit>, 
            Flow<Boolean>, 
            Flow<Unit>, Flow<Unit>, Flow<Unit>, 
            Flow<Unit>, Flow<ConnectedReceiverInfo?>, Flow<Unit>, 
            Flow<Unit>, 
            Flow<Unit>) -> Unit
    )
}
