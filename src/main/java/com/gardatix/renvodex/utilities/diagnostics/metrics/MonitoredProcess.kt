/*
 * Wraps the ProcessMetrics of one process and remembers the sample produced by its latest update.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics

class MonitoredProcess(val pid: Int, measurement: ProcessMetrics.Measurement) {

    @JvmField
    val metrics = ProcessMetrics.create(pid.toString(), measurement)

    var lastSample: ProcessMetrics.Sample? = null
        private set

    fun sample(current: ProcessMetrics.Measurement): ProcessMetrics.Sample {
        val next = metrics.update(current)
        // Stored so callers can rank processes without updating the metrics again.
        lastSample = next
        return next
    }

}
