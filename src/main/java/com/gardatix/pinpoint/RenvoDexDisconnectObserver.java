/*
 * Callback that receives a boolean update from the subject it is registered with.
 */
package com.gardatix.pinpoint;

public interface RenvoDexDisconnectObserver
{
    public void update(boolean value);
}
