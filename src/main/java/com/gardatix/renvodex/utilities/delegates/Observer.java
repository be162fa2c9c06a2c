/*
 * Adds an empty, overridable completion hook to the base error hook.
 */
package com.gardatix.renvodex.utilities.delegates;

@SuppressWarnings("unused")
public class Observer<SOURCE> extends ObserverBase<SOURCE>
{
    public void onComplete(SOURCE source)
    {
    }
}
