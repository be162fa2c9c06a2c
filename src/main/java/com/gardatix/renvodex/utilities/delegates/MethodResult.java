/*
 * Declares a callback receiving the source object together with a typed value.
 */
package com.gardatix.renvodex.utilities.delegates;

@SuppressWarnings("unused")
public interface MethodResult<SOURCE, T>
{
    void onComplete(SOURCE source, T value);
}
