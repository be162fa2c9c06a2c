/*
 * Base observer whose error hook does nothing until a subclass overrides it.
 */
package com.gardatix.renvodex.utilities.delegates;

public class ObserverBase<SOURCE>
{
    public void onError(SOURCE source, String filename, int line, String method)
    {
    }
}
