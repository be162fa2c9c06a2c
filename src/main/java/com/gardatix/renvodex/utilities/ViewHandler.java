/*
 * Runs work on the thread whose Looper was current when the handler was built: code is called
 * directly when already on that thread and otherwise posted through a Handler. Each update
 * overload wraps a PropertyUpdater or PropertyChanged call in a Runnable. The overloads without a
 * TimeSpan return at once, while the TimeSpan ones go through postWait and block the caller until
 * the work finishes or the timeout passes. isViewThread is the check each overload uses to choose
 * between calling directly and posting.
 */
package com.gardatix.renvodex.utilities;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

@SuppressWarnings({"unused"})
public class ViewHandler
{
    public interface PropertyUpdater<T>
    {
        void update(T value);
    }

    public interface PropertyChanged<T>
    {
        void update(T from, T to);
    }

    // Must be constructed on a thread with a Looper, because the handler binds to the calling
    // thread's looper. That thread is what isViewThread later treats as the view thread.
    public ViewHandler(Context context)
    {
        context_ = context;
        handler_ = new Handler(Looper.myLooper());
    }

    public <T> void update(final PropertyUpdater<T> property, final T value)
    {
        if (isViewThread())
            property.update(value);
        else
        {
            // Posting returns immediately, so the caller can't tell when the update ran. The set
            // call copies the arguments into the runnable's fields before it is queued.
            post(new Runnable()
            {
                private PropertyUpdater<T> property_;
                private T value_;

                public Runnable set(PropertyUpdater<T> property, T value)
                {
                    property_ = property;
                    value_ = value;
                    return this;
                }

                @Override
                public void run()
                {
                    property_.update(value_);
                }
            }.set(property, value));
        }
    }

    public <T> void update(final TimeSpan timeout, final PropertyUpdater<T> property, final T value)
    {
        if (isViewThread())
            property.update(value);
        else
        {
            // Blocks this thread until the update has run on the view thread or the timeout
            // passes, whichever comes first.
            postWait(timeout, new Runnable()
            {
                private PropertyUpdater<T> property_;
                private T value_;

                public Runnable set(PropertyUpdater<T> property, T value)
                {
                    property_ = property;
                    value_ = value;
                    return this;
                }

                @Override
                public void run()
                {
                    property_.update(value_);
                }
            }.set(property, value));
        }
    }

    public <T> void update(final PropertyChanged<T> property, final T from, final T to)
    {
        if (isViewThread())
            property.update(from, to);
        else
        {
            post(new Runnable()
            {
                private PropertyChanged<T> property_;
                private T from_,
                        to_;

                public Runnable set(PropertyChanged<T> property, T from, T to)
                {
                    property_ = property;
                    from_ = from;
                    to_ = to;
                    return this;
                }

                @Override
                public void run()
                {
                    property_.update(from_, to_);
                }
            }.set(property, from, to));
        }
    }

    public <T> void update(final TimeSpan timeout, final PropertyChanged<T> property, final T from,
                           final T to)
    {
        if (isViewThread())
            property.update(from, to);
        else
        {
            postWait(timeout, new Runnable()
            {
                private PropertyChanged<T> property_;
                private T from_,
                        to_;

                public Runnable set(PropertyChanged<T> property, T from, T to)
                {
                    property_ = property;
                    from_ = from;
                    to_ = to;
                    return this;
                }

                @Override
                public void run()
                {
                    property_.update(from_, to_);
                }
            }.set(property, from, to));
        }
    }

    // Off the view thread, this returns once the runnable finishes or the timeout passes. After a
    // timeout the runnable stays queued and still runs later.
    public void run(TimeSpan timeout, Runnable runnable)
    {
        if (isViewThread())
            runnable.run();
        else
            postWait(timeout, runnable);
    }

    public void run(Runnable runnable)
    {
        if (isViewThread())
            runnable.run();
        else
            post(runnable);
    }

    public Context context()
    {
        return context_;
    }

    public Handler handler()
    {
        return handler_;
    }

    public boolean isViewThread()
    {
        return handler().getLooper().getThread().getId() == Thread.currentThread().getId();
    }

    public void post(Runnable runnable)
    {
        handler().post(runnable);
    }

    // The delay is counted from now, as with Handler.postDelayed, and the millisecond total is
    // converted by TimeSpan.toInt.
    public void postAt(TimeSpan timeout, Runnable runnable)
    {
        handler().postDelayed(runnable, TimeSpan.toInt(timeout.total().milliseconds()));
    }

    // Must not be called on the view thread itself: the posted runnable can't run until this
    // thread returns, so the call would just wait out the timeout. run and the update overloads
    // check isViewThread first for this reason.
    public void postWait(TimeSpan timeout, Runnable runnable)
    {
        final ConditionVariable completed = new ConditionVariable();
        post(new Runnable()
        {
            private Runnable runnable_;
            private ConditionVariable completed_;

            public Runnable set(ConditionVariable completed, Runnable runnable)
            {
                completed_ = completed;
                runnable_ = runnable;
                return this;
            }

            @Override
            public void run()
            {
                try
                {
                    runnable_.run();
                } finally
                {
                    // Opening in finally releases the waiting caller even when the runnable
                    // throws; the exception still propagates on the view thread.
                    completed_.open();
                }
            }
        }.set(completed, runnable));
        // The boolean from block is not used, so this method returns the same way whether the
        // runnable finished or the wait timed out.
        completed.block(TimeSpan.toLong(timeout.total().milliseconds()));
    }

    private final Context context_;
    private final Handler handler_;
}
