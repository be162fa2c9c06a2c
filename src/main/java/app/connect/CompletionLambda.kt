/*
 * Turns a completion signal into ConnectFragment.handleDisconnected, ignoring the Unit argument.
 */
package app.connect

import kotlin.jvm.internal.Lambda

class CompletionLambda(private val connectFragment: ConnectFragment) : Lambda<Unit>(1), (Unit) -> Unit {
    override operator fun invoke(it: Unit) = connectFragment.handleDisconnected()
}
