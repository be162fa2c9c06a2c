package com.gardatix.renvodex.utilities.delegates;

import java.util.concurrent.CopyOnWriteArrayList;

/** An event with one argument: every registered observer is called when it is raised. */
public class MulticastMessageDelegate<SOURCE, ARGS>
{
    public interface Observer<SOURCE, ARGS>
    {
        void onEvent(SOURCE source, ARGS args);
    }

    public void register(Observer<SOURCE, ARGS> observer)
    {
        if (observer != null) observers_.addIfAbsent(observer);
    }

    public void unregister(Observer<SOURCE, ARGS> observer)
    {
        observers_.remove(observer);
    }

    public void unregisterAll()
    {
        observers_.clear();
    }

    public void raise(SOURCE source, ARGS args)
    {
        for (Observer<SOURCE, ARGS> observer : observers_)
            observer.onEvent(source, args);
    }

    private final CopyOnWriteArrayList<Observer<SOURCE, ARGS>> observers_ = new CopyOnWriteArrayList<>();
}
