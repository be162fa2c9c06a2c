/*
 * Kotlin wrappers over java.util.Timer that wrap a lambda in a TimerTask and schedule it.
 * fixedRateTimer uses fixed-rate scheduling, which times each run from the first run's scheduled
 * time. timer and Timer.schedule use fixed-delay scheduling, which times each run from the actual
 * start of the previous run. The factory functions return the new Timer; the extensions return the
 * TimerTask so that one task can be cancelled.
 */
package app.concurrent

import java.util.Date
import java.util.Timer
import java.util.TimerTask

inline fun fixedRateTimer(
    name: String? = null,
    daemon: Boolean = false,
    initialDelay: Long = 0, period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    return newTimer(name, daemon).apply {
        scheduleAtFixedRate(timerTask(action), initialDelay, period)
    }
}


inline fun fixedRateTimer(
    name: String? = null,
    daemon: Boolean = false,
    startAt: Date, period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    return newTimer(name, daemon).apply {
        scheduleAtFixedRate(timerTask(action), startAt, period)
    }
}

inline fun Timer.schedule(delay: Long, crossinline action: TimerTask.() -> Unit): TimerTask =
    timerTask(action).also { schedule(it, delay) }

inline fun Timer.schedule(delay: Long, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask =
    timerTask(action).also { schedule(it, delay, period) }

inline fun Timer.schedule(time: Date, crossinline action: TimerTask.() -> Unit): TimerTask =
    timerTask(action).also { schedule(it, time) }

inline fun Timer.schedule(time: Date, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask =
    timerTask(action).also { schedule(it, time, period) }

inline fun Timer.scheduleAtFixedRate(delay: Long, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask =
    timerTask(action).also { scheduleAtFixedRate(it, delay, period) }

inline fun Timer.scheduleAtFixedRate(time: Date, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask =
    timerTask(action).also { scheduleAtFixedRate(it, time, period) }


/**
 * Fixed-delay example: with period 1000, if one run starts 300 ms late, every later run also
 * shifts by 300 ms. fixedRateTimer would instead run sooner to return to the original 1000 ms
 * grid.
 */
inline fun timer(
    name: String? = null,
    daemon: Boolean = false,
    initialDelay: Long = 0, period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    return newTimer(name, daemon).apply {
        schedule(timerTask(action), initialDelay, period)
    }
}


inline fun timer(
    name: String? = null,
    daemon: Boolean = false,
    startAt: Date, period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    return newTimer(name, daemon).apply {
        schedule(timerTask(action), startAt, period)
    }
}


/**
 * PublishedApi lets the public inline functions call this internal helper from code inlined into
 * other modules. A null name creates an unnamed Timer.
 */
@PublishedApi
internal fun newTimer(name: String?, daemon: Boolean) =
    when (name) {
        null -> Timer(daemon)
        else -> Timer(name, daemon)
    }


/**
 * action is crossinline because it is invoked inside the anonymous TimerTask, where a non-local
 * return is not allowed.
 */
inline fun timerTask(crossinline action: TimerTask.() -> Unit): TimerTask {
    return object : TimerTask() {
        override fun run() {
            action()
        }
    }
}
