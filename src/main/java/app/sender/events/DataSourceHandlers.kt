package app.sender.events

import kotlin.jvm.functions.Function13
import kotlinx.coroutines.flow.Flow
import receiver.ConnectedReceiverInfo

interface DataSourceHandlers {
    fun registerHandlers(
        handleIpAddress: Function13<Flow<Unit>, Flow<Unit>, 
              Flow<Pair<String, Int>>, Flow<Unit>, 
            Flow<Boolean>, 
            Flow<Unit>, Flow<Unit>, Flow<Unit>, 
            Flow<Unit>, Flow<ConnectedReceiverInfo>, Flow<Unit>, 
            Flow<Unit>, 
            Flow<Unit>, Unit>
    )
}
