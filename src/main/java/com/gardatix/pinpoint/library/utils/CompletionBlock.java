/*
 * Callback with one method that receives a single untyped Object argument.
 */
package com.gardatix.pinpoint.library.utils;

public interface CompletionBlock {
    public void onCompletion(Object completionObject);
}
