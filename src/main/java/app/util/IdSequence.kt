package app.util

import java.util.concurrent.atomic.AtomicInteger

/** Hands out increasing ids after [start]: request ids, transaction ids. */
class IdSequence(start: Int) {
    private val last = AtomicInteger(start)

    fun next(): Int = last.incrementAndGet()
}
