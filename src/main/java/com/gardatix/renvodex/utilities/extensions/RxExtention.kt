package com.gardatix.renvodex.utilities.extensions

import f7.b0_2
import f7.l_2

import java.util.concurrent.TimeUnit

private const val REF_COUNT_TIMEOUT_SECONDS = 1L

/**
 * Automatically share and cache latest data from source.
 */
fun <T> l_2<T>.replayLatest(): l_2<T> {
    return this.m5(1).c9(REF_COUNT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
}

/**
 * Automatically share and cache latest data from source.
 */
fun <T> b0_2<T>.replayLatest(): b0_2<T> {
    return this.A4(1).v8(REF_COUNT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
}
