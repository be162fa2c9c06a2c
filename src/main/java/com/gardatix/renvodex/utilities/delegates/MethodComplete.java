/*
 * Declares a one-method callback that receives the source object on completion.
 */
package com.gardatix.renvodex.utilities.delegates;

@SuppressWarnings("unused")
public interface MethodComplete<SOURCE>
{
    void onComplete(SOURCE source);
}
