/*
 * Declares a callback receiving the source, a file name, a line and a method name.
 */
package com.gardatix.renvodex.utilities.delegates;

@SuppressWarnings("unused")
public interface MethodError<SOURCE>
{
    void onError(SOURCE source, String filename, int line, String method);
}
