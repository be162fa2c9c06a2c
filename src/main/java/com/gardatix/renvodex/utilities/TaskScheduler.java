package com.gardatix.renvodex.utilities;

import android.os.Handler;
import android.os.Looper;

import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverBase;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;

/**
 * Runs queued tasks and property updates one after another, in the order given, on a work thread
 * of its own. Observers and events are raised on the thread that raises them.
 */
public class TaskScheduler
{
    public interface ObservableTask<SOURCE>
    {
        void run(Observer<SOURCE> observer);
    }

    public interface PropertyUpdater<T>
    {
        void update(T value);
    }

    public interface PropertyChanged<T>
    {
        void update(T from, T to);
    }

    public TaskScheduler(String name)
    {
        work_ = new ThreadTaskHandler("scheduler." + name);
        work_.start();
    }

    public Handler workHandler()
    {
        return work_.handler();
    }

    /** False once the scheduler is closed. */
    public boolean queue(Runnable task)
    {
        return work_.post(task);
    }

    public <SOURCE> boolean queue(final Observer<SOURCE> observer, final ObservableTask<SOURCE> task)
    {
        return queue(new Runnable()
        {
            @Override
            public void run()
            {
                task.run(observer);
            }
        });
    }

    /** Updates at once on the work thread, else after what is queued. */
    public <T> void update(final PropertyUpdater<T> property, final T value)
    {
        if (isWorkThread())
            property.update(value);
        else
            queue(new Runnable()
            {
                @Override
                public void run()
                {
                    property.update(value);
                }
            });
    }

    /** Updates at once on the work thread, else after what is queued. */
    public <T> void update(final PropertyChanged<T> property, final T from, final T to)
    {
        if (isWorkThread())
            property.update(from, to);
        else
            queue(new Runnable()
            {
                @Override
                public void run()
                {
                    property.update(from, to);
                }
            });
    }

    public void raise(Runnable task)
    {
        task.run();
    }

    public <SOURCE> void raise(Observer<SOURCE> observer, SOURCE source)
    {
        if (observer != null) observer.onComplete(source);
    }

    public <SOURCE, T> void raise(ObserverResult<SOURCE, T> observer, SOURCE source, T value)
    {
        if (observer != null) observer.onComplete(source, value);
    }

    /** The error reaches {@code onError} as (source, module, code, message). */
    public <SOURCE> void raiseError(ObserverBase<SOURCE> observer, SOURCE source, String module, int code, String message)
    {
        if (observer != null) observer.onError(source, module, code, message);
    }

    public <SOURCE> void raise(MulticastDelegate<SOURCE> event, SOURCE source)
    {
        event.raise(source);
    }

    public <SOURCE, ARGS> void raise(MulticastMessageDelegate<SOURCE, ARGS> event, SOURCE source, ARGS args)
    {
        event.raise(source, args);
    }

    public <SOURCE, T> void raise(MulticastChangedDelegate<SOURCE, T> event, SOURCE source, T from, T to)
    {
        event.raise(source, from, to);
    }

    public <T> void raise(PropertyUpdater<T> property, T value)
    {
        property.update(value);
    }

    public <T> void raise(PropertyChanged<T> property, T from, T to)
    {
        property.update(from, to);
    }

    public void close()
    {
        work_.stop();
    }

    private boolean isWorkThread()
    {
        final Handler handler = work_.handler();
        return handler != null && handler.getLooper() == Looper.myLooper();
    }

    private final ThreadTaskHandler work_;
}
