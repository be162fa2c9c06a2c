package com.gardatix.renvodex.utilities.extensions

import io.reactivex.Flowable
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

private const val REF_COUNT_TIMEOUT_SECONDS = 1L

/**
 * Automatically share and cache latest data from source.
 */
fun <T> Observable<T>.replayLatest(): Observable<T> {
    return this.replay(1).refCount(REF_COUNT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
}

/**
 * Automatically share and cache latest data from source.
 */
fun <T> Flowable<T>.replayLatest(): Flowable<T> {
    return this.replay(1).refCount(REF_COUNT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
}
