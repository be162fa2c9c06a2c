/*
 * Sends a non-null ConnectedReceiverInfo to ConnectFragment.handleConnected, while a null result
 * is dropped and nothing is called.
 */
package app.connect

import kotlin.jvm.internal.Lambda
import receiver.ConnectedReceiverInfo

class ResultHandlerLambda(private val connectFragment: ConnectFragment) :
    Lambda<Unit>(1), (ConnectedReceiverInfo?) -> Unit {
    override operator fun invoke(info: ConnectedReceiverInfo?): Unit =
        info?.let { connectFragment.handleConnected(it) } ?: Unit
}
