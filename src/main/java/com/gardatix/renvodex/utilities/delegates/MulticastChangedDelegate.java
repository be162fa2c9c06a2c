package com.gardatix.renvodex.utilities.delegates;

import java.util.concurrent.CopyOnWriteArrayList;

/** An event that a value changed: every registered observer gets the old and the new value. */
public class MulticastChangedDelegate<SOURCE, T>
{
    public interface Observer<SOURCE, T>
    {
        void onEvent(SOURCE source, T oldValue, T newValue);
    }

    public void register(Observer<SOURCE, T> observer)
    {
        if (observer != null) observers_.addIfAbsent(observer);
    }

    public void unregister(Observer<SOURCE, T> observer)
    {
        observers_.remove(observer);
    }

    public void unregisterAll()
    {
        observers_.clear();
    }

    public void raise(SOURCE source, T oldValue, T newValue)
    {
        for (Observer<SOURCE, T> observer : observers_)
            observer.onEvent(source, oldValue, newValue);
    }

    private final CopyOnWriteArrayList<Observer<SOURCE, T>> observers_ = new CopyOnWriteArrayList<>();
}
