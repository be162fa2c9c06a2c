package com.gardatix.renvodex.utilities.delegates;

import java.util.concurrent.CopyOnWriteArrayList;

/** An event without arguments: every registered observer is called when it is raised. */
public class MulticastDelegate<SOURCE>
{
    public interface Observer<SOURCE>
    {
        void onEvent(SOURCE source);
    }

    public void register(Observer<SOURCE> observer)
    {
        if (observer != null) observers_.addIfAbsent(observer);
    }

    public void unregister(Observer<SOURCE> observer)
    {
        observers_.remove(observer);
    }

    public void unregisterAll()
    {
        observers_.clear();
    }

    public void raise(SOURCE source)
    {
        for (Observer<SOURCE> observer : observers_)
            observer.onEvent(source);
    }

    private final CopyOnWriteArrayList<Observer<SOURCE>> observers_ = new CopyOnWriteArrayList<>();
}
