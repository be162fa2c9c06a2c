/*
 * Parses a buffer of per-process CPU time records into MonitoredProcess samples, keeping processes
 * by pid across calls. A pid seen before reuses its object, a new pid gets a new one, and pids
 * absent from the buffer are returned as removed. Both lists are ordered largest first.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics

import com.gardatix.renvodex.utilities.TimeSpan
import java.nio.ByteBuffer

object ProcessesMetrics {

    data class Sample(
        val processes: List<MonitoredProcess>,
        val removed: List<MonitoredProcess>,
        val timestamp: TimeSpan = TimeSpan.now()
    ) {
        val all by lazy {
            processes.union(removed).sortedWith(compareByTotal).asReversed()
        }
    }

    private val monitored = mutableMapOf<Int, MonitoredProcess>()
    /**
     * Null selector values compare lowest, so after reversal processes without a sample sort last;
     * ties on total fall to system, then user time.
     */
    private val compareByTotal = compareBy<MonitoredProcess>({ it.lastSample?.snapshot?.total }, { it.lastSample?.snapshot?.system }, { it.lastSample?.snapshot?.user })

    suspend fun sample(buffer: ByteBuffer): Sample {
        // Copying then clearing lets each pid read below be taken out of the copy, so whatever
        // remains in current has disappeared since the last call.
        val current = monitored.toMutableMap()
        monitored.clear()
        val timestamp = TimeSpan.now()
        while (buffer.remaining() > 0) {
            val pid = buffer.long
            val length = buffer.short.toInt()
            val name = buildString {
                for (i in 0 until length) {
                    val c = buffer.get()
                    append(c.toChar())
                }
            }
            val utime = buffer.long
            val stime = buffer.long
            val measurement = ProcessMetrics.Measurement(timestamp, pid.toString(), name, pid, 0, 0, 0, utime, stime, 0, 0)
            val p = pid.toInt()
            val c = current.remove(p)
            monitored[p] = c ?: MonitoredProcess(p, measurement)
            monitored[p]?.sample(measurement)
        }
        val list = monitored.values.sortedWith(compareByTotal).asReversed()
        val removed = current.values.sortedWith(compareByTotal).asReversed()
        return Sample(list, removed)
    }

}
