/*
 * Shared conflated channel that keeps only the latest, possibly null, policy.
 */
package map

import app.canvas.ApprovalPolicy
import kotlinx.coroutines.channels.Channel

val events: Channel<ApprovalPolicy?> = Channel(Channel.CONFLATED)
