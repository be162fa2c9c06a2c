/*
 * Adds an empty, overridable completion hook carrying a typed value.
 */
package com.gardatix.renvodex.utilities.delegates;

@SuppressWarnings("unused")
public class ObserverResult<SOURCE, T> extends ObserverBase<SOURCE>
{
    public void onComplete(SOURCE source, T value)
    {
    }
}
