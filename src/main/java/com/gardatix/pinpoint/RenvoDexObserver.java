/*
 * Subject side of the observer pair: it registers, unregisters and notifies disconnect observers.
 */
package com.gardatix.pinpoint;

public interface RenvoDexObserver
{
    public void register(RenvoDexDisconnectObserver obj);
    public void unregister(RenvoDexDisconnectObserver obj);
    public void notifyObservers();
}
