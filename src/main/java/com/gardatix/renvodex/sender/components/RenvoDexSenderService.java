/*
 * Aggregates several sender libraries behind one binder interface. `load` builds one sender per
 * registered factory, each with its own task scheduler, and loads them all in parallel; `unload`
 * reverses that. Discovery and query fan out to every loaded sender and merge or pick the results.
 * `connectDiscovered` fixes a single active sender, whose events are then subscribed and mirrored
 * into cached state fields. The nested `Tasks` and `TasksResult` helpers run one asynchronous task
 * per source and block the calling thread on a condition variable until a completion rule is met
 * or a timeout expires. Cached properties change only on the manager scheduler, and each real
 * change is broadcast to registered remote observers, which also receive forwarded log lines.
 */
package com.gardatix.renvodex.sender.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexRuntimeException;
import com.gardatix.renvodex.sender.RenvoDexService;
import com.gardatix.renvodex.sender.IRenvoDexSender;
import com.gardatix.renvodex.sender.IRenvoDexSenderObserver;
import com.gardatix.renvodex.sender.components.awind.RenvoDexAwindSender;
import com.gardatix.renvodex.sender.components.galsario.RenvoDexGalsarioSender;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexErrorStatus;
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermissionsResult;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.sender.messages.RenvoDexTaskEndpointResult;
import com.gardatix.renvodex.sender.messages.RenvoDexTaskResult;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TaskScheduler;
import com.gardatix.renvodex.utilities.ThreadTaskHandler;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class manages libraries from different Vendors.
 * 
 * It provides an aggregation service.
 */
public class RenvoDexSenderService extends IRenvoDexSender.Stub {
    /**
     * Enables verbose logging.
     */
    public static final boolean VERBOSE = false; 
    private static final String TAG = "RenvoDex.Mgr";
    /**
     * Factory order fixes the order of `containers_`, and therefore the order of `senders()`, the
     * entries of `getLibraryVersions()` and the sender `connectDiscovered` checks first when names
     * match. The list is static, shared by every instance, and filled once in the static block
     * below.
     */
    private static final List<SenderFactory> Factories = new LinkedList<SenderFactory>();
    static {
        // Each factory receives the owning service and a scheduler created for it in `loadTask`;
        // `loadTask` stores the sender it returns together with that scheduler in a `Container`.
        Factories.add(new SenderFactory() {
            @Override
            public RenvoDexSenderBase create(RenvoDexService owner, TaskScheduler scheduler) {
                return new RenvoDexGalsarioSender(owner, scheduler);
            }

            // The name returned here labels the scheduler that `loadTask` creates for this
            // factory's sender; it is not the sender's own `name()`.
            @Override
            public String name() {
                return "Galsario, Inc.";
            }
        });
        Factories.add(new SenderFactory() {
            @Override
            public RenvoDexSenderBase create(RenvoDexService owner, TaskScheduler scheduler) {
                return new RenvoDexAwindSender(owner, scheduler);
            }

            @Override
            public String name() {
                return "Awind, Inc.";
            }
        });
        
    }
    
    /**
     * The manager scheduler created here runs load and unload work, every cached property update
     * and every observer broadcast. Adding the logging handler to `Common.Logging` means later log
     * lines can be forwarded to remote observers as soon as any register.
     */
    public RenvoDexSenderService(final RenvoDexService service) {
        service_ = service;
        scheduler_ = new TaskScheduler("manager");
        logging_ = new LoggingHandler();
        
        Common.Logging.add(logging_);
    }
    
    /**
     * `loadTask` calls `create` once per load, so a load that follows an unload builds fresh
     * sender instances rather than reusing old ones.
     */
    public interface SenderFactory {
        RenvoDexSenderBase create(RenvoDexService owner, TaskScheduler scheduler);
        
        String name();
    }

    /**
     * Defines a result of a task, composed of one or more multi-library sends.
     */
    public static class TasksResult {
        private TasksResult() {
        }

        /**
         * Signals only when every source has reported, so the list holds one entry per source
         * unless the timeout expires first; in that case it holds only the sources that answered
         * in time. Returns null when `sources` is empty.
         */
        public static <TSource, TResult> List<Results<TSource, TResult>> all(final TimeSpan timeout, final TSource[] sources, final Task<TSource, TResult> task) {
            return run(timeout, sources, task, new Logic<TSource, TResult>() {
                @Override
                public boolean check(CompletionHandler<TSource, TResult> handler) {
                    return handler.completed() >= handler.total();
                }
            });
        }

        /**
         * Stops waiting at the first success or once all sources have reported. It picks the first
         * success in arrival order; failing that, the first failure with a nonzero code; otherwise
         * null. Example: with three sources, if A fails with code -5 and then B succeeds, the wait
         * ends at B, the list is [A failure, B success] and B is returned. If A and B both fail
         * with code 0 and C times out, null is returned.
         */
        public static <TSource, TResult> Results<TSource, TResult> first(final TimeSpan timeout, final TSource[] sources, final Task<TSource, TResult> task) {
            final List<Results<TSource, TResult>> items = run(timeout, sources, task, new Logic<TSource, TResult>() {
                @Override
                public boolean check(CompletionHandler<TSource, TResult> handler) {
                    return (handler.successful() > 0) || (handler.completed() >= handler.total());
                }
            });

            // Null arises here only when `sources` was empty, since `run` otherwise returns a
            // list, possibly empty after a timeout.
            if (items == null) {
                return (null);
            }
            for (final Results<TSource, TResult> result : items) {
                if (result.success) {
                    return (result);
                }
            }
            // A failure carrying code 0 is skipped by this loop, so if it is the only answer the
            // method falls through to null just as on a timeout.
            for (final Results<TSource, TResult> result : items) {
                if (result.code != 0) {
                    return (result);
                }
            }
            return (null);
        }

        /**
         * Every task is started before the wait begins, so the sources run concurrently; `execute`
         * is expected to return and report later through the observer. The returned list is a
         * snapshot taken when the wait ends, by signal or by timeout. Callbacks arriving
         * afterwards still update the handler, but the caller does not see them.
         */
        private static <TSource, TResult> List<Results<TSource, TResult>> run(final TimeSpan timeout, final TSource[] sources, final Task<TSource, TResult> task, final Logic<TSource, TResult> logic) {
            if (sources.length == 0) {
                return (null);
            }

            // One handler is shared by all per-source observers. Its total equals
            // `sources.length`, which is what both completion rules compare against.
            final CompletionHandler<TSource, TResult> handler = new CompletionHandler<TSource, TResult>(sources.length, logic);
            for (final TSource source : sources) {
                // The observer gets its handler through `set`, which returns the same instance so
                // it can be built and passed in one expression. `onComplete` and `onError` may be
                // called on any thread; the handler locks internally.
                task.execute(source, new ObserverResult<TSource, TResult>() {
                    @Override
                    public void onComplete(TSource source, TResult value) {
                        handler_.success(source, value);
                    }

                    @Override
                    public void onError(TSource source, String module, int code, String message) {
                        handler_.fail(source, module, code, message);
                    }

                    public ObserverResult<TSource, TResult> set(CompletionHandler<TSource, TResult> handler) {
                        handler_ = handler;
                        return (this);
                    }

                    private CompletionHandler<TSource, TResult> handler_;
                }.set(handler));
            }
            // Blocks the calling thread until the logic opens the condition variable or the
            // timeout passes. With the default 60-second timeout, that is up to 60000 ms.
            handler.wait(timeout);
            return (handler.results());
        }

        /**
         * Wraps one source in a one-element array and applies `first`. A success or a nonzero-code
         * failure is returned; a timeout or a code-0 failure yields null. The `Object[]` is cast
         * under erasure; `run` only reads its length and iterates it, so the runtime element type
         * does not matter.
         */
        @SuppressWarnings("unchecked")
        public static <TSource, TResult> Results<TSource, TResult> single(TimeSpan timeout, TSource source, Task<TSource, TResult> task) {
            return (first(timeout, (TSource[]) new Object[] {
                source
            }, task));
        }

        /**
         * Defines an individual task.  This class will execute this task for each of the specified sources.
         * 
         * @param <TSource>
         * @param <TResult>
         */
        public static interface Task<TSource, TResult> {
            /**
             * The task that needs to be executed. 
             * 
             * This method is called once for each of the sources specified.
             * 
             * @param source (TSource) A source 
             * @param observer (ObserverResult) A callback to invoke upon completion.
             */
            void execute(TSource source, ObserverResult<TSource, TResult> observer);
        }

        /**
         * Defines the result of a multi-source task.
         * 
         * @param <TSource>
         * @param <TResult>
         */
        public static class Results<TSource, TResult> {
            /**
             * A success always carries code 0 with a null module and message, which is how `first`
             * separates reportable failures from everything else.
             */
            public Results(TSource source, TResult value) {
                this(true, source, value, null, 0, null);
            }

            /**
             * A failure reported with code 0 looks, by code alone, like a success. `first` never
             * returns it as the chosen error.
             */
            public Results(TSource source, String module, int code, String message) {
                this(false, source, null, module, code, message);
            }

            private Results(boolean success, TSource source, TResult value, String module, int code, String message) {
                this.success = success;
                this.source = source;
                this.value = value;
                this.module = module;
                this.code = code;
                this.message = message;
            }

            /**
             * All fields are final once built: `value` is null for failures, and `module` and
             * `message` are null for successes.
             */
            public final boolean success;
            public final TSource source;
            public final TResult value;
            public final String module;
            public final int code;
            public final String message;
        }

        /**
         * The logic that indicates if the {@link CompletionHandler} should signal.
         * 
         * @param <TSource>
         * @param <TResult>
         */
        public static interface Logic<TSource, TResult> {
            /**
             * The logic that indicates if a signal should be posted.
             * 
             * The {@link CompletionHandler} stores completion counts and results and provides read-only
             * access via its methods.
             * 
             * @param handler (CompletionHandler) read-only access to results and counts.
             */
            boolean check(final CompletionHandler<TSource, TResult> handler);
        }

        /**
         * This class tracks the completion status of various invocations.
         * 
         * @param <TSource>
         * @param <TResult>
         */
        public static class CompletionHandler<TSource, TResult> {
            /**
             * `lock_` guards the counters, the results list and `signaled_`. `Logic.check` runs
             * while it is held, so the logic sees a consistent set of counts.
             */
            private final Object lock_ = new Object();
            /**
             * Opened once by `complete` when the logic first returns true and never closed, so any
             * wait after the signal returns immediately.
             */
            private final ConditionVariable signal_ = new ConditionVariable();
            private final List<Results<TSource, TResult>> results_ = new LinkedList<Results<TSource, TResult>>();
            private final int total_;
            private final Logic<TSource, TResult> logic_;
            private int successful_;
            private int completed_;
            private int failed_;
            /**
             * Latches the first positive check. Later completions are only counted and recorded,
             * without re-running the logic or reopening the signal.
             */
            private boolean signaled_;

            public CompletionHandler(final int total, final Logic<TSource, TResult> logic) {
                super();
                this.total_ = total;
                this.logic_ = logic;
            }
            
            /**
             * Counts and records before calling `complete()`, so the logic already sees this
             * result. `complete` takes `lock_` again, which Java monitors allow on the same
             * thread.
             */
            public void success(final TSource source, final TResult value) {
                synchronized (lock_) {
                    successful_++;
                    results_.add(new Results<TSource, TResult>(source, value));
                    complete();
                }
            }

            /**
             * A failure counts towards `completed_` as well as `failed_`. Under the all rule, a
             * source that fails still lets the wait end once every source has answered.
             */
            public void fail(final TSource source, final String module, final int code, final String message) {
                synchronized (lock_) {
                    failed_++;
                    results_.add(new Results<TSource, TResult>(source, module, code, message));
                    complete();
                }
            }

            /**
             * `completed_` is incremented even after signaling, so `completed()` keeps growing as
             * late callbacks arrive after the waiting thread has taken its snapshot.
             */
            private void complete() {
                synchronized (lock_) {
                    completed_++;
                    if (signaled_) {
                        return;
                    }
                    // The logic calls `completed()` and `successful()`, which take `lock_` again
                    // on the same thread; reentrancy keeps this from deadlocking.
                    signaled_ = logic_.check(this);
                    if (!signaled_) {
                        return;
                    }

                    signal_.open();
                }
            }
            
            public boolean signaled() {
                return (signaled_);
            }

            public int total() {
                return (total_);
            }

            public int completed() {
                synchronized (lock_) {
                    return (completed_);
                }
            }

            public int successful() {
                synchronized (lock_) {
                    return (successful_);
                }
            }

            public int failed() {
                synchronized (lock_) {
                    return (failed_);
                }
            }

            /**
             * Returns a copy so the caller can iterate while late callbacks keep appending to
             * `results_` under the lock.
             */
            public List<Results<TSource, TResult>> results() {
                synchronized (lock_) {
                    return (new LinkedList<Results<TSource, TResult>>(results_));
                }
            }

            /**
             * Overloads `Object.wait` with a `TimeSpan` parameter rather than overriding it.
             * `ConditionVariable.block` returns either when opened or after the given
             * milliseconds, and its boolean is dropped, so callers learn about a timeout only from
             * missing results.
             */
            public void wait(final TimeSpan timeout) {
                signal_.block(TimeSpan.toLong(timeout.total().milliseconds()));
            }
        }
    }

    /**
     * Defines a result of a task, composed of one or more multi-library sends.
     */
    public static class Tasks {
        private Tasks() {
        }

        /**
         * Same rule as `TasksResult.all`, for tasks that report completion without a value. Used
         * by `loadTask` and `unloadTask`, where every sender must answer.
         */
        public static <TSource> List<Results<TSource>> all(final TimeSpan timeout, final TSource[] sources, final Task<TSource> task) {
            return run(timeout, sources, task, new Logic<TSource>() {
                @Override
                public boolean check(CompletionHandler<TSource> handler) {
                    return handler.completed() >= handler.total();
                }
            });
        }

        /**
         * Selection order matches `TasksResult.first`: first success, else first failure with a
         * nonzero code, else null. `single` relies on it for load, unload, disconnect, stop, pause
         * and play.
         */
        public static <TSource> Results<TSource> first(final TimeSpan timeout, final TSource[] sources, final Task<TSource> task) {
            final List<Results<TSource>> items = run(timeout, sources, task, new Logic<TSource>() {
                @Override
                public boolean check(CompletionHandler<TSource> handler) {
                    return (handler.successful() > 0) || (handler.completed() >= handler.total());
                }
            });

            if (items == null) {
                return (null);
            }
            for (final Results<TSource> result : items) {
                if (result.success) {
                    return (result);
                }
            }
            for (final Results<TSource> result : items) {
                if (result.code != 0) {
                    return (result);
                }
            }
            return (null);
        }

        /**
         * Same flow as `TasksResult.run`: start every task, then block, then snapshot. The
         * per-source observer is an `Observer` whose `onComplete` carries only the source.
         */
        private static <TSource> List<Results<TSource>> run(final TimeSpan timeout, final TSource[] sources, final Task<TSource> task, final Logic<TSource> logic) {
            if (sources.length == 0) {
                return (null);
            }

            final CompletionHandler<TSource> handler = new CompletionHandler<TSource>(sources.length, logic);
            for (final TSource source : sources) {
                // The handler is handed in through `set` so the same anonymous observer type
                // serves every source; each instance forwards to the one shared handler.
                task.execute(source, new Observer<TSource>() {
                    @Override
                    public void onComplete(TSource source) {
                        handler_.success(source);
                    }

                    @Override
                    public void onError(TSource source, String module, int code, String message) {
                        handler_.fail(source, module, code, message);
                    }

                    public Observer<TSource> set(CompletionHandler<TSource> handler) {
                        handler_ = handler;
                        return (this);
                    }

                    private CompletionHandler<TSource> handler_;
                }.set(handler));
            }
            handler.wait(timeout);
            return (handler.results());
        }

        /**
         * Same one-element array wrapping as `TasksResult.single`. Callers in this class turn a
         * null return into their own -501 result.
         */
        @SuppressWarnings("unchecked")
        public static <TSource> Results<TSource> single(TimeSpan timeout, TSource source, Task<TSource> task) {
            return (first(timeout, (TSource[]) new Object[] {
                source
            }, task));
        }

        /**
         * Defines an individual task.  This class will execute this task for each of the specified sources.
         * 
         * @param <TSource>
         */
        public static interface Task<TSource> {
            /**
             * The task that needs to be executed.
             * 
             * This method is called once for each of the sources specified.
             * 
             * @param source (TSource) A source
             * @param observer (Observer) A callback to invoke upon completion.
             */
            void execute(TSource source, Observer<TSource> observer);
        }

        /**
         * Defines the result of a multi-source task.
         * 
         * @param <TSource>
         */
        public static class Results<TSource> {
            /**
             * A success has code 0 and a null module and message, matching the value-carrying
             * variant in `TasksResult`.
             */
            public Results(TSource source) {
                this(true, source, null, 0, null);
            }

            public Results(TSource source, String module, int code, String message) {
                this(false, source, module, code, message);
            }

            private Results(boolean success, TSource source, String module, int code, String message) {
                this.success = success;
                this.source = source;
                this.module = module;
                this.code = code;
                this.message = message;
            }

            public final boolean success;
            public final TSource source;
            public final String module;
            public final int code;
            public final String message;
        }

        /**
         * The logic that indicates if the {@link CompletionHandler} should signal.
         * 
         * @param <TSource>
         */
        public static interface Logic<TSource> {
            /**
             * The logic that indicates if a signal should be posted.
             * 
             * The {@link CompletionHandler} stores completion counts and results and provides read-only
             * access via its methods.
             * 
             * @param handler (CompletionHandler) read-only access to results and counts.
             */
            boolean check(final CompletionHandler<TSource> handler);
        }

        /**
         * This class tracks the completion status of various invocations.
         * 
         * @param <TSource>
         */
        public static class CompletionHandler<TSource> {
            /**
             * Same locking and latch rules as the handler in `TasksResult`: `lock_` guards
             * counters and results, the condition variable opens once, and later waits return at
             * once.
             */
            private final Object lock_ = new Object();
            private final ConditionVariable signal_ = new ConditionVariable();
            private final List<Results<TSource>> results_ = new LinkedList<Results<TSource>>();
            private final int total_;
            private final Logic<TSource> logic_;
            private int successful_;
            private int completed_;
            private int failed_;
            private boolean signaled_;

            public CompletionHandler(final int total, final Logic<TSource> logic) {
                super();
                this.total_ = total;
                this.logic_ = logic;
            }

            /**
             * Records the success and re-enters `lock_` through `complete`, so the counts the
             * logic reads include this call.
             */
            public void success(final TSource source) {
                synchronized (lock_) {
                    successful_++;
                    results_.add(new Results<TSource>(source));
                    complete();
                }
            }

            public void fail(final TSource source, final String module, final int code, final String message) {
                synchronized (lock_) {
                    failed_++;
                    results_.add(new Results<TSource>(source, module, code, message));
                    complete();
                }
            }

            /**
             * Counts every completion, runs the logic only until it first returns true, and then
             * opens `signal_` exactly once.
             */
            private void complete() {
                synchronized (lock_) {
                    completed_++;
                    if (signaled_) {
                        return;
                    }
                    signaled_ = logic_.check(this);
                    if (!signaled_) {
                        return;
                    }

                    signal_.open();
                }
            }

            public int total() {
                return (total_);
            }

            public int completed() {
                synchronized (lock_) {
                    return (completed_);
                }
            }

            public int successful() {
                synchronized (lock_) {
                    return (successful_);
                }
            }

            public int failed() {
                synchronized (lock_) {
                    return (failed_);
                }
            }

            /**
             * Copy taken under the lock, so late callbacks after a timeout cannot disturb the
             * caller's iteration.
             */
            public List<Results<TSource>> results() {
                synchronized (lock_) {
                    return (new LinkedList<Results<TSource>>(results_));
                }
            }

            /**
             * Converts the `TimeSpan` to milliseconds for `ConditionVariable.block`; 60 seconds
             * becomes 60000 ms.
             */
            public void wait(final TimeSpan timeout) {
                signal_.block(TimeSpan.toLong(timeout.total().milliseconds()));
            }
        }
    }

    /**
     * Pairs a sender with the scheduler created for it in `loadTask`, so `unloadTask` can close
     * each scheduler after the senders have been told to unload.
     */
    public static class Container {
        public Container(final TaskScheduler scheduler, final RenvoDexSenderBase sender) {
            scheduler_ = scheduler;
            sender_ = sender;
        }
        
        public TaskScheduler scheduler() {
            return (scheduler_);
        }
        
        public RenvoDexSenderBase sender() {
            return (sender_);
        }
        
        private final TaskScheduler scheduler_;
        private final RenvoDexSenderBase sender_;
    }
    
    /**
     * Matches the name given to the manager scheduler in the constructor.
     */
    public String name() {
        return ("manager");
    }
    
    @Override
    public String getVersion() {
        return ("5.2.2");
    }

    /**
     * Builds one entry per loaded sender from its `name()` and `version()`, in factory order. It
     * returns an empty array before load and after unload, because `containers_` is empty then.
     */
    @Override
    public RenvoDexLibrary[] getLibraryVersions() {
        final RenvoDexSenderBase[] results = senders();
        if ((results == null) || (results.length == 0)) {
            return (new RenvoDexLibrary[0]);
        }
        
        final RenvoDexLibrary[] items = new RenvoDexLibrary[results.length];
        for (int index = 0; index < results.length; index++) {
            items[index] = new RenvoDexLibrary(results[index].name(), results[index].version());
        }
        return (items);
    }
    
    /**
     * Retrieves the current state of this object.
     * 
     * @return (RenvoDexLoadedState)
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getLoadedState()
     */
    @Override
    public RenvoDexLoadedState getLoadedState() {
        return (loadedState_);
    }

    /**
     * Attempts to load the service implementation.
     * 
     * This method will create and load the available sender libraries.
     * 
     */
    @Override
    public RenvoDexTaskResult load() {
        // The load work is queued on the manager scheduler while this binder thread waits up to
        // `DefaultTimeout` through `Tasks.single`. The queued task reports back with `raise` on
        // success or `raiseError` with the exception's module and code.
        final Tasks.Task<RenvoDexSenderService> task = new Tasks.Task<RenvoDexSenderService>() {
            @Override
            public void execute(RenvoDexSenderService source, Observer<RenvoDexSenderService> observer) {
                scheduler_.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSenderService>() {
                    @Override
                    public void run(Observer<RenvoDexSenderService> observer) {
                        try {
                            loadTask();
                            // `self()` supplies the service as the source, because inside these
                            // anonymous classes `this` refers to the task object.
                            scheduler_.raise(observer, self());
                        }
                        catch (final RenvoDexRuntimeException ex) {
                            scheduler_.raiseError(observer, self(), ex.module(), ex.code(), ex.message());
                        }
                    }
                });
            }
        };
        final Tasks.Results<RenvoDexSenderService> results = Tasks.single(DefaultTimeout, this, task);
        // A success gives a no-argument `RenvoDexTaskResult`. A failure with a nonzero code
        // carries that module, code and message. A timeout, or a failure with code 0, makes
        // `single` return null and produces the -501 "No results from load" result.
        return ((results != null) && results.success ? new RenvoDexTaskResult() : (results != null) ? new RenvoDexTaskResult(results.module, results.code, results.message) : new RenvoDexTaskEndpointResult("Service", -501, "No results from load"));
    }
    
    /**
     * Attempts to unload the service implementation.
     * 
     * This method will unload and release the available sender libraries.
     */
    @Override
    public RenvoDexTaskResult unload() {
        // Same queuing, waiting and result mapping as `load`, with `unloadTask` running on the
        // manager scheduler.
        final Tasks.Task<RenvoDexSenderService> task = new Tasks.Task<RenvoDexSenderService>() {
            @Override
            public void execute(RenvoDexSenderService source, Observer<RenvoDexSenderService> observer) {
                scheduler_.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSenderService>() {
                    @Override
                    public void run(Observer<RenvoDexSenderService> observer) {
                        try {
                            unloadTask();
                            scheduler_.raise(observer, self());
                        }
                        catch (final RenvoDexRuntimeException ex) {
                            scheduler_.raiseError(observer, self(), ex.module(), ex.code(), ex.message());
                        }
                    }
                });
            }
        };
        final Tasks.Results<RenvoDexSenderService> results = Tasks.single(DefaultTimeout, this, task);
        return ((results != null) && results.success ? new RenvoDexTaskResult() : (results != null) ? new RenvoDexTaskResult(results.module, results.code, results.message) : new RenvoDexTaskEndpointResult("Service", -501, "No results from unload"));
    }
    
    /**
     * Runs on the manager scheduler, and only the Loaded state short-circuits. Any failure,
     * including one sender out of several, unloads everything created so far and leaves the state
     * Unloaded, so a partial load is never kept.
     */
    private void loadTask() throws RenvoDexRuntimeException {
        if (getLoadedState() == RenvoDexLoadedState.Loaded) {
            return;
        }
        try {
            updateLoadedState(RenvoDexLoadedState.Loading);
            // Holding `containers_` while filling it keeps `senders()` on another thread from
            // copying a half-built list.
            synchronized (containers_) {
                for (final SenderFactory factory : Factories) {
                    final TaskScheduler scheduler = new TaskScheduler(factory.name());
                    // The sender is created with the owning service and its own scheduler named
                    // after the factory, but it is not loaded until the parallel task below.
                    final RenvoDexSenderBase sender = factory.create(service_, scheduler);
                    containers_.add(new Container(scheduler, sender));
                }
            }
            
            final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
                @Override
                public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                    source.load(observer);
                }
            };
            // The snapshot fixes how many results are expected. With the two factories registered
            // in the static block, `loading` has two entries and a complete load needs two
            // results.
            final RenvoDexSenderBase[] loading = senders();
            final List<Tasks.Results<RenvoDexSenderBase>> result = Tasks.all(DefaultTimeout, loading, task);
            // Fewer results than senders means some sender did not answer before the 60-second
            // timeout; that is reported as -601. Null would mean no senders were created at all.
            if ((result == null) || (result.size() < loading.length)) {
                throw new RenvoDexRuntimeException("Service", -601, "Failed to load");
            }
            // Every result is checked, so one failed sender fails the whole load even if the
            // others loaded, and its module and code are what the caller sees.
            for (final Tasks.Results<RenvoDexSenderBase> item : result) {
                if (!item.success) {
                    throw new RenvoDexRuntimeException(item.module, item.code, "Failed to load: " + item.message);
                }
            }
            
            updateLoadedState(RenvoDexLoadedState.Loaded);
        }
        catch (final RenvoDexRuntimeException ex) {
            // Known errors keep their own module and code for the caller after cleanup has
            // released the senders.
            safelyUnload();
            updateLoadedState(RenvoDexLoadedState.Unloaded);
            throw (ex);
        }
        catch (final Exception ex) {
            // Any other exception is also cleaned up, then wrapped as code -501 with its stack
            // trace in the message. `load` receives it through `raiseError` like any other
            // failure.
            safelyUnload();
            updateLoadedState(RenvoDexLoadedState.Unloaded);
            throw new RenvoDexRuntimeException("Service", -501, "load  EXCEPTION  " + ex + "  " + android.util.Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns early when already Unloaded. Sender unload runs in parallel under the default
     * timeout. Then every scheduler is closed and `containers_` is cleared whatever the senders
     * reported, so the list is empty afterwards even when this method throws.
     */
    private void unloadTask() throws RenvoDexRuntimeException {
        if (getLoadedState() == RenvoDexLoadedState.Unloaded) {
            return;
        }
        
        try {
            updateLoadedState(RenvoDexLoadedState.Unloading);

            final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
                @Override
                public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                    source.unload(observer);
                }
            };
            // The sender array is copied before `containers_` is cleared below, so every sender
            // still receives its unload call.
            final List<Tasks.Results<RenvoDexSenderBase>> result = Tasks.all(DefaultTimeout, senders(), task);
            synchronized (containers_) {
                for (final Container container : containers_) {
                    container.scheduler().close();
                }
                containers_.clear();
            }
            // Null means there were no senders to unload, which is reported as -701.
            if (result == null) {
                throw new RenvoDexRuntimeException("Service", -701, "Failed to unload");
            }
            // Unlike `loadTask`, the result count is not compared with the sender count here, so a
            // sender that does not answer within the timeout does not cause a throw.
            for (final Tasks.Results<RenvoDexSenderBase> item : result) {
                if (!item.success) {
                    throw new RenvoDexRuntimeException(item.module, item.code, "Failed to load: " + item.message);
                }
            }
        }
        catch (final RenvoDexRuntimeException ex) {
            throw (ex);
        }
        catch (final Exception ex) {
            throw new RenvoDexRuntimeException("Service", -501, "unload  EXCEPTION  " + ex + "  " + android.util.Log.getStackTraceString(ex));
        }
        finally {
            // Runs on success and on every exception. The stored capture permission is dropped and
            // its state reset, so after a reload `register` has no permission result to hand to a
            // sender until `setScreenCapturePermission` is called again.
            screenCapturePermissionsResult_ = null;
            updateScreenCapturePermission(RenvoDexScreenCapturePermission.NotAcquired);
            updateLoadedState(RenvoDexLoadedState.Unloaded);
        }
    }
    
    /**
     * Used only from `loadTask`'s error paths. Swallowing exceptions here keeps the original load
     * error as the one that is thrown.
     */
    private void safelyUnload() {
        try {
            unloadTask();
        }
        catch (final Exception ex) {
        }
    }

    /**
     * Gets the current connection state.
     * 
     * @return (RenvoDexConnectionState)
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getConnectionState()
     */
    @Override
    public RenvoDexConnectionState getConnectionState() {
        return (connectionState_);
    }

    /**
     * Gets the current streaming state.
     * 
     * @return (RenvoDexStreamingState)
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getStreamingState()
     */
    @Override
    public RenvoDexStreamingState getStreamingState() {
        return (streamingState_);
    }

    /**
     * Sets the screen capture permissions result.
     * 
     * @param resultCode
     * @param data
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#setScreenCapturePermission(int, android.content.Intent)
     */
    @Override
    public void setScreenCapturePermission(int resultCode, Intent data) throws RemoteException {
        // Wraps the raw result code and intent, then delegates to the private overload, which
        // stores the result and forwards it.
        setScreenCapturePermission(new RenvoDexScreenCapturePermissionsResult(resultCode, data));
    }

    /**
     * Gets the current screen capture permission state.
     * 
     * @return (RenvoDexScreenCapturePermission) The current state.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getScreenCapturePermissionState()
     */
    @Override
    public RenvoDexScreenCapturePermission getScreenCapturePermissionState() {
        return (screenCapturePermission_);
    }

    /**
     * Gets the current screen position.
     * 
     * @return (RenvoDexScreenPosition) The current screen position.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getScreenPosition()
     */
    @Override
    public RenvoDexScreenPosition getScreenPosition() {
        return (screenPosition_);
    }
    
    /**
     * Sets the current screen position.
     * 
     * @param value
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#setScreenPosition(com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition)
     */
    @Override
    public void setScreenPosition(final RenvoDexScreenPosition value) {
        // Only forwards to the active sender; `screenPosition_` changes later, when that sender
        // raises its screen-position event. With no sender connected nothing happens. Reading
        // `active_` once into a local keeps the null check and the call on the same sender if
        // `disconnect` clears the field meanwhile.
        final RenvoDexSenderBase active = active_;
        if (active != null) {
            active.setScreenPosition(value);
        }
    }

    /**
     * Gets the current screen resolution.
     * 
     * @return (RenvoDexSize) The current resolution.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getScreenResolution()
     */
    @Override
    public RenvoDexSize getScreenResolution() {
        return (screenResolution_);
    }

    /**
     * Gets the current preferred format.
     * 
     * @return (RenvoDexEncoderFormat)
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getPreferredFormat()
     */
    @Override
    public RenvoDexEncoderFormat getPreferredFormat() {
        return (preferredFormat_);
    }
    
    /**
     * Gets the negotiated resolution.
     * 
     * @return (RenvoDexSize)
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getNegotiatedResolution()
     */
    @Override
    public RenvoDexSize getNegotiatedResolution() {
        return (negotiatedResolution_);
    }
    
    /**
     * Gets the currently negotiated format.
     * 
     * @return (RenvoDexEncoderFormat) The current {@link RenvoDexEncoderFormat}.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getNegotiatedFormat()
     */
    @Override
    public RenvoDexEncoderFormat getNegotiatedFormat() {
        return (negotiatedFormat_);
    }

    /**
     * Gets the currently selected receiver.
     * 
     * @return (RenvoDexReceiverEndpoint) The currently selected {@link RenvoDexReceiverEndpoint}
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getReceiver()
     */
    @Override
    public RenvoDexReceiverEndpoint getReceiver() {
        return (endpoint_);
    }

    /**
     * Gets the current resolution of the receiver.
     * 
     * @return (RenvoDexSize) The current receiver resolution.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getReceiverResolution()
     */
    @Override
    public RenvoDexSize getReceiverResolution() {
        return (receiverResolution_);
    }

    /**
     * Gets a list of the currently detected receivers.
     * 
     * @return (RenvoDexReceiverEndpoint[]) The array of {@link RenvoDexReceiverEndpoint} instances.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getReceivers()
     */
    @Override
    public RenvoDexReceiverEndpoint[] getReceivers() {
        // Returns the stored array itself. `updateReceivers` replaces it wholesale whenever the
        // active sender reports discovered receivers.
        return (endpoints_);
    }

    /**
     * Sets the screen capture permissions result.
     * 
     * @param value (RenvoDexScreenCapturePermissionResult) The capture permissions result.
     */
    private void setScreenCapturePermission(final RenvoDexScreenCapturePermissionsResult value) {
        // The result is kept so `register` can pass it to a sender activated later. Any result
        // code other than `Activity.RESULT_OK` maps to NotAcquired. An already active sender
        // receives the result at once.
        screenCapturePermissionsResult_ = value;
        updateScreenCapturePermission((value.result() == Activity.RESULT_OK) ? RenvoDexScreenCapturePermission.Acquired : RenvoDexScreenCapturePermission.NotAcquired);
        final RenvoDexSenderBase active = active_;
        if (active != null) {
            active.setScreenCapturePermission(value);
        }
    }

    /**
     * Clear the last set permission result.
     */
    private void clearScreenCapturePermission() {
        final RenvoDexSenderBase active = active_;
        if (active != null) {
            active.clearScreenCapturePermission();
        }
    }

    /**
     * Attempts to set the quality level.
     * 
     * @param value (int) The quality level.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#setQuality(int)
     */
    @Override
    public void setQuality(int value) {
        // Only the active sender is told; `quality_` follows through that sender's quality event
        // and stays at its last value when nothing is connected.
        final RenvoDexSenderBase active = active_;
        if (active != null) {
            active.setQuality(value);
        }
    }


    /**
     * Gets the current quality level.
     * 
     * @return (int) The quality level.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#getQuality()
     */
    @Override
    public int getQuality() {
        return (quality_);
    }
    
    /**
     * Registers an observer.
     * 
     * @param observer (IRenvoDexSenderObserver) The {@link IRenvoDexSenderObserver} to register.
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#register(com.gardatix.renvodex.sender.IRenvoDexSenderObserver)
     */
    @Override
    public void register(final IRenvoDexSenderObserver observer) throws RemoteException {
        // Observers are keyed by their binder, so registering the same remote object twice
        // replaces the entry instead of duplicating it, and `unregister` matches any proxy for
        // that binder. The logging handler's array is rebuilt while `observers_` is still locked.
        synchronized (observers_) {
            final IBinder binder = observer.asBinder();
            Common.Logging.i(TAG, "register( binder= " + binder + " )");
            observers_.put(binder, observer);
            
            updateLoggingObservers();
        }
    }

    /**
     * Unregisters an observer.
     * 
     * @param observer (IRenvoDexSenderObserver)
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#unregister(com.gardatix.renvodex.sender.IRenvoDexSenderObserver)
     */
    @Override
    public void unregister(final IRenvoDexSenderObserver observer) throws RemoteException {
        // Removing a binder that is not in the map leaves it unchanged. Once the last observer is
        // gone, the logging handler falls back to logcat output.
        synchronized (observers_) {
            final IBinder binder = observer.asBinder();
            Common.Logging.i(TAG, "unregister( binder= " + binder + " )");
            observers_.remove(binder);
            
            updateLoggingObservers();
        }
    }
    
    /**
     * Attempts to disconnect from a receiver
     * 
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#disconnect()
     */
    @Override
    public RenvoDexTaskResult disconnect() throws RemoteException {
        // `active_` is cleared before the sender disconnects, so setters and playback calls
        // arriving meanwhile are dropped instead of reaching a sender being torn down.
        final RenvoDexSenderBase temp = active_;
        active_ = null;
        final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
            @Override
            public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                source.disconnect(observer);
            }
        };
        // With no active sender, no task runs and `result` stays null.
        final Tasks.Results<RenvoDexSenderBase> result = (temp != null) ? Tasks.single(DefaultTimeout, temp, task) : null;
        // Stops the old sender's events from reaching the cached state; `unregister` ignores null.
        unregister(temp);
        // Local state is forced to Stopped and Disconnected whatever the sender reported, because
        // its later events are no longer received.
        updateStreamingState(RenvoDexStreamingState.Stopped);
        updateConnectionState(RenvoDexConnectionState.Disconnected);

        // A null result gives -501 "No results from disconnect", including the case where nothing
        // was active. A success gives the no-argument result. Otherwise the sender's module, code
        // and message are returned.
        return ((result == null) || result.success ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results from disconnect") : new RenvoDexTaskResult() : new RenvoDexTaskResult(result.module, result.code, result.message));
    }
    
    /**
     * Discover receivers.
     * 
     * @return (RenvoDexReceiverEndpoint[])
     */
    @Override
    public RenvoDexReceiverEndpoint[] discover() throws RemoteException {
        // Asks every loaded sender at once and waits until all have answered or the 60-second
        // timeout passes. Senders that answer late are left out of this call's result.
        final TasksResult.Task<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]> task = new TasksResult.Task<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]>() {
            @Override
            public void execute(RenvoDexSenderBase source, ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]> observer) {
                source.discover(observer);
            }
        };
        final List<TasksResult.Results<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]>> result = TasksResult.all(DefaultTimeout, senders(), task);
        final List<RenvoDexReceiverEndpoint> items = new LinkedList<RenvoDexReceiverEndpoint>();
        
        // No results when no senders are loaded.
        if (result != null) {
            for (final TasksResult.Results<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]> item : result) {
                // Failed senders and those reporting a null array are skipped, so one sender's
                // failure does not hide another sender's receivers.
                if (!item.success || (item.value == null)) {
                    continue;
                }
                
                Collections.addAll(items, item.value);
            }
        }
        // Receivers are grouped by sender in the order the senders answered. The merged array is
        // not stored in `endpoints_`; only the discovered-receivers event updates that. With no
        // senders loaded the result is an empty array.
        return (items.toArray(new RenvoDexReceiverEndpoint[items.size()]));
    }
    
    /**
     * Query a single endpoint.
     * 
     * @return (RenvoDexTaskEndpointResult)
     */
    @Override
    public RenvoDexTaskEndpointResult query(final String address) throws RemoteException {
        // The address reaches the task through `set` into `address_`, and `queryReceiver` is
        // started on every loaded sender concurrently.
        final TasksResult.Task<RenvoDexSenderBase, RenvoDexReceiverEndpoint> task = new TasksResult.Task<RenvoDexSenderBase, RenvoDexReceiverEndpoint>() {
            @Override
            public void execute(RenvoDexSenderBase source, ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint> observer) {
                source.queryReceiver(address_, observer);
            }

            public TasksResult.Task<RenvoDexSenderBase, RenvoDexReceiverEndpoint> set(String value) {
                address_ = value;
                return (this);
            }

            private String address_;
        }.set(address);
        
        // `first` ends the wait at the first sender that finds the address. Example: if sender one
        // fails with code -3 and sender two returns an endpoint, that endpoint is returned. If
        // both fail with nonzero codes, the failure that arrived first is returned.
        final TasksResult.Results<RenvoDexSenderBase, RenvoDexReceiverEndpoint> result = TasksResult.first(DefaultTimeout, senders(), task);
        // A null result becomes -501 "No results". A failure carries its module, code and message.
        // A success with an endpoint wraps that endpoint. A success without an endpoint takes the
        // second branch, carrying a success's null module and zero code.
        return (((result == null) || !result.success || (result.value == null)) ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results") : new RenvoDexTaskEndpointResult(result.module, result.code, result.message) : new RenvoDexTaskEndpointResult(result.value));
    }
    
    /**
     * Connects to a receiver.
     * 
     * @param endpoint (RenvoDexReceiverEndpoint) The endpoint to connect to.
     * @param username (String) The username in use.
     * @param code (String) The code to display.
     * @return (RenvoDexTaskEndpointResult)
     */
    @Override
    public RenvoDexTaskEndpointResult connectDiscovered(final RenvoDexReceiverEndpoint endpoint, final String username, final String code) throws RemoteException {
        // The endpoint's `service()` string is compared with each loaded sender's `name()`, and
        // the first match in factory order becomes `active_`.
        final String service = endpoint.service();
        for (final RenvoDexSenderBase item : senders()) {
            if (!Common.isEqual(item.name(), service)) {
                continue;
            }
            
            // Event subscriptions move only when the active sender changes. The old one stops
            // feeding the cached state, and the new one starts, receiving any stored capture
            // permission inside `register`.
            if (active_ != item) {
                unregister(active_);
                register(item);
            }
            active_ = item;
            break;
        }
        
        // Returns null rather than an error result when no loaded sender matches, for example
        // before load. `active_` then keeps whatever value it had.
        if ((active_ == null) || !Common.isEqual(active_.name(), service)) {
            return (null);
        }
        
        // Only the active sender is asked to connect. Endpoint, username and code reach the task
        // through `set`, and the wait ends at its single answer or the timeout.
        final TasksResult.Results<RenvoDexSenderBase, RenvoDexReceiverEndpoint> result = TasksResult.single(DefaultTimeout, active_, new TasksResult.Task<RenvoDexSenderBase, RenvoDexReceiverEndpoint>() {
            @Override
            public void execute(RenvoDexSenderBase source, ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint> observer) {
                source.connect(endpoint_, username_, code_, observer);
            }

            public TasksResult.Task<RenvoDexSenderBase, RenvoDexReceiverEndpoint> set(RenvoDexReceiverEndpoint endpoint, String username, String code) {
                endpoint_ = endpoint;
                username_ = username;
                code_ = code;
                return (this);
            }

            private RenvoDexReceiverEndpoint endpoint_;
            private String username_;
            private String code_;
        }.set(endpoint, username, code));

        // Same mapping as `query`, with -501 "No results from connect" when the connect produced
        // no reportable result.
        return ((result == null) || !result.success || (result.value == null) ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results from connect") : new RenvoDexTaskEndpointResult(result.module, result.code, result.message) : new RenvoDexTaskEndpointResult(result.value));
    }
    
    /**
     * Attempts to connect.
     * 
     * @param receiver (String) The hostname or address.
     * @param username (String) The username.
     * @param code (String) The code to display.
     * @return ({@link RenvoDexTaskEndpointResult})
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#connect(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public RenvoDexTaskEndpointResult connect(final String receiver, final String username, final String code) throws RemoteException {
        // Resolves the address with `query` first, so any loaded sender able to find it can supply
        // the endpoint; `connectDiscovered` then chooses the sender by the endpoint's service. A
        // failed query, or one without an endpoint, is returned unchanged. `connectDiscovered`
        // itself can return null when no sender name matches.
        final RenvoDexTaskEndpointResult request = query(receiver);
        if (!request.success() || (request.endpoint() == null)) {
            return (request);
        }
        
        return (connectDiscovered(request.endpoint(), username, code));
    }
    
    /**
     * Stops the active connection.
     * 
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#stop()
     */
    @Override
    public RenvoDexTaskResult stop() throws RemoteException {
        // Acts on the active sender only. With none, it returns -501 "No results from stop"
        // without running anything. The streaming state changes later, through the sender's
        // streaming event.
        final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
            @Override
            public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                source.stop(observer);
            }
        };
        final RenvoDexSenderBase active = active_;
        final Tasks.Results<RenvoDexSenderBase> result = (active != null) ? Tasks.single(DefaultTimeout, active, task) : null;
        return ((result == null) || result.success ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results from stop") : new RenvoDexTaskResult() : new RenvoDexTaskResult(result.module, result.code, result.message));
    }
    
    /**
     * Attempts to pause the active connection.
     * 
     * @see com.gardatix.renvodex.sender.IRenvoDexSender#pause()
     */
    @Override
    public RenvoDexTaskResult pause() throws RemoteException {
        // Same pattern as `stop`: the active sender alone is asked to pause, and with none the
        // -501 "No results from pause" result is returned.
        final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
            @Override
            public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                source.pause(observer);
            }
        };
        final RenvoDexSenderBase active = active_;
        final Tasks.Results<RenvoDexSenderBase> result = (active != null) ? Tasks.single(DefaultTimeout, active, task) : null;
        return ((result == null) || result.success ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results from pause") : new RenvoDexTaskResult() : new RenvoDexTaskResult(result.module, result.code, result.message));
    }
    
    /**
     * Attempts to play/resume the active connection at the current screen position.
     */
    public RenvoDexTaskResult play() throws RemoteException {
        // Uses the screen position cached at the moment of the call, captured into the task
        // through `set` before the wait begins.
        final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
            @Override
            public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                source.play(value_, observer);
            }

            public Tasks.Task<RenvoDexSenderBase> set(RenvoDexScreenPosition value) {
                value_ = value;
                return (this);
            }

            private RenvoDexScreenPosition value_;
        }.set(getScreenPosition());
        final RenvoDexSenderBase active = active_;
        final Tasks.Results<RenvoDexSenderBase> result = (active != null) ? Tasks.single(DefaultTimeout, active, task) : null;
        return ((result == null) || result.success ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results from play") : new RenvoDexTaskResult() : new RenvoDexTaskResult(result.module, result.code, result.message));
    }
    
    /**
     * Attempts to play/resume the active connection.
     */
    @Override
    public RenvoDexTaskResult play(final RenvoDexScreenPosition screen) throws RemoteException {
        // The passed position is used for this call only; `screenPosition_` changes only when the
        // sender reports a new position through its event.
        final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
            @Override
            public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                source.play(value_, observer);
            }

            public Tasks.Task<RenvoDexSenderBase> set(RenvoDexScreenPosition value) {
                value_ = value;
                return (this);
            }

            private RenvoDexScreenPosition value_;
        }.set(screen);
        final RenvoDexSenderBase active = active_;
        final Tasks.Results<RenvoDexSenderBase> result = (active != null) ? Tasks.single(DefaultTimeout, active, task) : null;
        return ((result == null) || result.success ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results from play") : new RenvoDexTaskResult() : new RenvoDexTaskResult(result.module, result.code, result.message));
    }
    
    /**
     * Attempts to play or pause the active connection.
     */
    public RenvoDexTaskResult playOrPause() throws RemoteException {
        // Whether this pauses or resumes is decided by the active sender; the cached streaming
        // state is not consulted here.
        final Tasks.Task<RenvoDexSenderBase> task = new Tasks.Task<RenvoDexSenderBase>() {
            @Override
            public void execute(RenvoDexSenderBase source, Observer<RenvoDexSenderBase> observer) {
                source.playOrPause(observer);
            }
        };
        final RenvoDexSenderBase active = active_;
        final Tasks.Results<RenvoDexSenderBase> result = (active != null) ? Tasks.single(DefaultTimeout, active, task) : null;
        return ((result == null) || result.success ? (result == null) ? new RenvoDexTaskEndpointResult("Service", -501, "No results from play|pause") : new RenvoDexTaskResult() : new RenvoDexTaskResult(result.module, result.code, result.message));
    }

    /**
     * Gets the current error status.
     * 
     * @return ({@link RenvoDexErrorStatus})
     */
    public RenvoDexErrorStatus getErrorStatus() {
        // Before any error status has been stored, the field is null and OK is reported.
        synchronized (lock_) {
            return (lastErrorStatus_ == null ? RenvoDexErrorStatus.OK : lastErrorStatus_);
        }
    }

    /**
     * `lock_` guards only `lastErrorStatus_`; the other cached fields are changed on the manager
     * scheduler instead.
     */
    private void setErrorStatus(final RenvoDexErrorStatus status) {
        synchronized (lock_) {
            lastErrorStatus_ = status;
        }
    }

    private void resetErrorStatus(final RenvoDexErrorStatus status) {
        setErrorStatus(RenvoDexErrorStatus.OK);
    }
    
    /**
     * Sets the code to use.
     * 
     * @param value (String) The user-friendly code to display.
     */
    public void updateCode(final String value) {
        // Applied on the manager scheduler. An equal value, by `Common.isEqual`, leaves `code_` as
        // it is, and no observer event is raised for the code in either case.
        scheduler_.update(new TaskScheduler.PropertyUpdater<String>() {
            @Override
            public void update(String value) {
                if (Common.isEqual(getCode(), value)) {
                    return;
                }
                
                this_.code_= value;
            }

            public TaskScheduler.PropertyUpdater<String> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }
    
    /**
     * Gets the current code.
     * 
     * @return (String)
     */
    public String getCode() {
        return (code_);
    }

    /**
     * Sets the user name.
     * 
     * @param value
     */
    public void updateUsername(final String value) {
        // Same scheduling and equality check as `updateCode`, applied to `username_`.
        scheduler_.update(new TaskScheduler.PropertyUpdater<String>() {
            @Override
            public void update(String value) {
                if (Common.isEqual(getUsername(), value)) {
                    return;
                }
                
                this_.username_= value;
            }

            public TaskScheduler.PropertyUpdater<String> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }
    
    /**
     * Gets the current user name.
     * 
     * @return (String)
     */
    public String getUsername() {
        return (username_);
    }
     
    /**
     * Gets the active receiver address.
     * 
     * @return (String)
     */
    public String getReceiverAddress() {
        // Returns an empty string rather than null when no receiver has been reported.
        final RenvoDexReceiverEndpoint endpoint = getReceiver();
        return (endpoint != null ? endpoint.address() : "");
    }
     
    /**
     * Gets the "RemoteView" mode.
     * 
     * @return (boolean)
     */
    public boolean isRemoteViewEnabled() {
        return (isRemoteViewEnabled_);
    }

    /**
     * Defines whether RemoteView mode is settable/capable.
     * 
     * @return (boolean)
     */
    public boolean isRemoteViewSettable() {
        return (isRemoteViewSettable_);
    }

    /**
     * Sets the "RemoteView" mode.
     * 
     * @param value (boolean) True to enable RemoteView; otherwise False.
     */
    public void setRemoteView(boolean value) {
        // Forwards to the active sender; `isRemoteViewEnabled_` changes only when that sender
        // reports back through its remote-view event.
        final RenvoDexSenderBase active = active_;
        if (active != null) {
            active.setRemoteViewEnabled(value);
        }
    }

    /**
     * Toggles the "RemoteView" mode.
     * 
     */
    public void toggleRemoteView() {
        // The flip is performed by the sender; it is not computed here from the cached flag, which
        // may lag behind the sender's own state.
        final RenvoDexSenderBase active = active_;
        if (active != null) {
            active.toggleRemoteViewEnabled();
        }
    }
    
    /**
     * Passed straight to the owning service. The priority variant below forwards its extra
     * argument the same way.
     */
    public void setNotification(final String title, final String message) throws RemoteException {
        service_.setNotificationMessage(title, message);
    }
    
    public void setNotificationWithPriority(final String title, final String message, final int priority) throws RemoteException {
        service_.setNotificationMessage(title, message, priority);
    }
    
    /**
     * Forwards to the active sender only; `preferredFormat_` follows when that sender raises its
     * preferred-format event.
     */
    public void setPreferredFormat(final RenvoDexEncoderFormat value) {
        final RenvoDexSenderBase active = active_;
        if (active != null) {
            active.setPreferredFormat(value);
        }
    }
    
    /**
     * Unlike the other setters, this writes the cached screen resolution directly through
     * `updateScreenResolution`, raising the change event, and does not involve any sender.
     */
    public void setScreenResolution(final RenvoDexSize value) {
        updateScreenResolution(value);
    }
    
    /**
     * Every loaded sender receives the configuration, not only the active one. Before load the
     * array is empty and nothing happens.
     */
    public void setConfiguration(final Configuration configuration) {
        final RenvoDexSenderBase[] senders = senders();
        for (final RenvoDexSenderBase sender : senders) {
            sender.setConfiguration(configuration);
        }
    }
    
    public void userPressedNotification() {
        // The broadcast runs on the manager scheduler over a snapshot of observers. Each call is
        // guarded separately, so a failing remote observer does not stop delivery to the rest.
        scheduler_.raise(new Runnable() {
            @Override
            public void run() {
                for (final IRenvoDexSenderObserver observer : observers()) {
                    try {
                        Common.Logging.e(TAG, "userPressedNotification(): ");
                        observer.onUserPressedNotificationEvent();
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseQuality  EXCEPTION  " + ex);
                    }
                }
            }
        });
    }
    
    public void userDismissRequest() {
        // Same broadcast pattern, delivering `onUserDismissRequestEvent` to each observer in the
        // snapshot.
        scheduler_.raise(new Runnable() {
            @Override
            public void run() {
                for (final IRenvoDexSenderObserver observer : observers()) {
                    try {
                        Common.Logging.e(TAG, "userDismissRequest(): onUserDismissRequestEvent is called  ");
                        observer.onUserDismissRequestEvent();
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseQuality  EXCEPTION  " + ex);
                    }
                }
            }
        });
    }

    public void userPressedScreenPosition() {
        // Same broadcast pattern, delivering `onUserPressedScreenPositionEvent` to each observer
        // in the snapshot.
        scheduler_.raise(new Runnable() {
            @Override
            public void run() {
                for (final IRenvoDexSenderObserver observer : observers()) {
                    try {
                        Common.Logging.e(TAG, "userPressedScreenPosition(): ");
                        observer.onUserPressedScreenPositionEvent();
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseQuality  EXCEPTION  " + ex);
                    }
                }
            }
        });
    }

    public void onUserPressedCanvasSessionNotification() {
        // Same broadcast pattern, delivering `onUserPressedCanvasSessionNotificationEvent`.
        // Failures are logged under their own label.
        scheduler_.raise(new Runnable() {
            @Override
            public void run() {
                for (final IRenvoDexSenderObserver observer : observers()) {
                    try {
                        Common.Logging.e(TAG, "onUserPressedCanvasSessionNotification(): ");
                        observer.onUserPressedCanvasSessionNotificationEvent();
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raise.onUserPressedCanvasSessionNotification  EXCEPTION  " + ex);
                    }
                }
            }
        });
    }

    /**
     * Gives anonymous inner classes a reference to the service, where `this` would refer to the
     * inner object.
     */
    private RenvoDexSenderService self () {
        return (this);
    }
    
    /**
     * The snapshot is taken under the map's lock, so broadcasts iterate a stable array while
     * `register` and `unregister` change the map.
     */
    private IRenvoDexSenderObserver[] observers() {
        synchronized (observers_) {
            return (observers_.values().toArray(new IRenvoDexSenderObserver[observers_.size()])); 
        }
    }
    
    /**
     * Copies the senders in container order under the lock. The array is empty before load and
     * after unload, which lets callers loop over it without null checks.
     */
    private RenvoDexSenderBase[] senders() {
        synchronized (containers_) {
            final int count = containers_.size();
            final RenvoDexSenderBase[] results = new RenvoDexSenderBase[count];
            for (int index = 0; index < count; index++) {
                results[index] = containers_.get(index).sender();
            }
            return (results);
        }
    }
    
    /**
     * Attempts to process a registration request.
     * 
     * @param sender {@link RenvoDexSenderBase} The sender to register.
     */
    private void register(final RenvoDexSenderBase sender) {
        // The stored capture permission is handed over first, so a sender made active after
        // permission was granted can capture without a new request. Then every event of the sender
        // is subscribed. `unregister` below must remove the same set, or events from a replaced
        // sender would keep changing the cached state.
        if (sender == null) {
            return;
        }

        final RenvoDexScreenCapturePermissionsResult permissionsResult = screenCapturePermissionsResult_;
        if (permissionsResult != null) {
            sender.setScreenCapturePermission(permissionsResult);
        }
        sender.loadedStateChangedEvent().register(senderLoadedStateChangedEvent_);
        sender.connectionStateChangedEvent().register(senderConnectionStateChangedEvent_);
        sender.streamingStateChangedEvent().register(senderStreamingStateChangedEvent_);
        sender.screenCapturePermissionChangedEvent().register(senderScreenCapturePermissionChangedEvent_);
        sender.screenResolutionChangedEvent().register(senderScreenResolutionChangedEvent_);
        sender.preferredFormatChangedEvent().register(senderPreferredFormatChangedEvent_);
        sender.negotiatedResolutionEvent().register(senderNegotiatedResolutionEvent_);
        sender.negotiatedFormatEvent().register(senderNegotiatedFormatEvent_);
        sender.screenPositionChangedEvent().register(senderScreenPositionChangedEvent_);
        sender.receiverChangedEvent().register(senderReceiverChangedEvent_);
        sender.receiverResolutionChangedEvent().register(senderReceiverResolutionChangedEvent_);
        sender.receiversDiscoveredEvent().register(senderReceiversDiscoveredEvent_);
        sender.qualityChangedEvent().register(senderQualityChangedEvent_);
        sender.userDismissRequestEvent().register(senderUserDismissRequestEvent_);
        sender.userPressedNotificationEvent().register(senderUserPressedNotificationEvent_);
        sender.userPressedScreenPositionEvent().register(senderUserPressedScreenPositionEvent_);
        sender.isRemoteViewEnabledChangedEvent().register(senderIsRemoteViewEnabledChangedEvent_);
        sender.isRemoteViewSettableChangedEvent().register(senderIsRemoteViewSettableChangedEvent_);
        sender.messageEvent().register(senderMessageEvent_);
    }

    /**
     * Attempts to process an unregistration request.
     * 
     * @param sender {@link RenvoDexSenderBase} The sender to unregister.
     */
    private void unregister(final RenvoDexSenderBase sender) {
        // Mirrors `register` event for event and ignores null. The capture permission handed to
        // the sender is not taken back.
        if (sender == null) {
            return;
        }
         
        sender.loadedStateChangedEvent().unregister(senderLoadedStateChangedEvent_);
        sender.connectionStateChangedEvent().unregister(senderConnectionStateChangedEvent_);
        sender.streamingStateChangedEvent().unregister(senderStreamingStateChangedEvent_);
        sender.screenCapturePermissionChangedEvent().unregister(senderScreenCapturePermissionChangedEvent_);
        sender.screenResolutionChangedEvent().unregister(senderScreenResolutionChangedEvent_);
        sender.preferredFormatChangedEvent().unregister(senderPreferredFormatChangedEvent_);
        sender.negotiatedResolutionEvent().unregister(senderNegotiatedResolutionEvent_);
        sender.negotiatedFormatEvent().unregister(senderNegotiatedFormatEvent_);
        sender.screenPositionChangedEvent().unregister(senderScreenPositionChangedEvent_);
        sender.receiverChangedEvent().unregister(senderReceiverChangedEvent_);
        sender.receiverResolutionChangedEvent().unregister(senderReceiverResolutionChangedEvent_);
        sender.receiversDiscoveredEvent().unregister(senderReceiversDiscoveredEvent_);
        sender.qualityChangedEvent().unregister(senderQualityChangedEvent_);
        sender.userDismissRequestEvent().unregister(senderUserDismissRequestEvent_);
        sender.userPressedNotificationEvent().unregister(senderUserPressedNotificationEvent_);
        sender.userPressedScreenPositionEvent().unregister(senderUserPressedScreenPositionEvent_);
        sender.isRemoteViewEnabledChangedEvent().unregister(senderIsRemoteViewEnabledChangedEvent_);
        sender.isRemoteViewSettableChangedEvent().unregister(senderIsRemoteViewSettableChangedEvent_);
        sender.messageEvent().unregister(senderMessageEvent_);
    }

    /**
     * Applied through the manager scheduler. Only a real change is stored and broadcast, so
     * repeated identical updates raise nothing. Example: Unloaded to Loading to Loaded raises two
     * events.
     */
    private void updateLoadedState(final RenvoDexLoadedState value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexLoadedState>() {
            @Override
            public void update(RenvoDexLoadedState value) {
                final RenvoDexLoadedState oldValue = getLoadedState();
                if (oldValue == value) {
                    return;
                }
                this_.loadedState_ = value;
                this_.raiseLoadedState(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexLoadedState> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Fed by the active sender's connection events and by `disconnect`. The states are compared by
     * identity, and only a change is stored and broadcast.
     */
    public void updateConnectionState(final RenvoDexConnectionState value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexConnectionState>() {
            @Override
            public void update(RenvoDexConnectionState value) {
                final RenvoDexConnectionState oldValue = getConnectionState();
                if (oldValue == value) {
                    return;
                }
                this_.connectionState_ = value;
                this_.raiseConnectionState(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexConnectionState> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Fed by the active sender's streaming events and by the forced Stopped in `disconnect`; an
     * unchanged state raises nothing.
     */
    public void updateStreamingState(final RenvoDexStreamingState value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexStreamingState>() {
            @Override
            public void update(RenvoDexStreamingState value) {
                final RenvoDexStreamingState oldValue = getStreamingState();
                if (oldValue == value) {
                    return;
                }
                this_.streamingState_ = value;
                this_.raiseStreamingState(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexStreamingState> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Fed by `setScreenCapturePermission`, by the end of `unloadTask` and by the active sender's
     * permission event. A repeated NotAcquired is not re-broadcast.
     */
    private void updateScreenCapturePermission(final RenvoDexScreenCapturePermission value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexScreenCapturePermission>() {
            @Override
            public void update(RenvoDexScreenCapturePermission value) {
                final RenvoDexScreenCapturePermission oldValue = getScreenCapturePermissionState();
                if (oldValue == value) {
                    return;
                }
                this_.screenCapturePermission_ = value;
                this_.raiseScreenCapturePermission(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexScreenCapturePermission> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Sizes are compared with `RenvoDexSize.equals`, so an equal size in a different object raises
     * no event.
     */
    public void updateScreenResolution(final RenvoDexSize value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexSize>() {
            @Override
            public void update(RenvoDexSize value) {
                final RenvoDexSize oldValue = getScreenResolution();
                if (RenvoDexSize.equals(oldValue, value)) {
                    return;
                }
                this_.screenResolution_ = value;
                this_.raiseScreenResolution(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexSize> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Only the active sender's preferred-format event reaches this; `setPreferredFormat` goes
     * through the sender instead.
     */
    public void updatePreferredFormat(final RenvoDexEncoderFormat value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat>() {
            @Override
            public void update(RenvoDexEncoderFormat value) {
                final RenvoDexEncoderFormat oldValue = getPreferredFormat();
                if (oldValue == value) {
                    return;
                }
                this_.preferredFormat_ = value;
                this_.raisePreferredFormat(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }
    
    /**
     * Value comparison through `RenvoDexSize.equals`, as for the screen resolution; the starting
     * value is `RenvoDexSize.Zero`.
     */
    public void updateNegotiatedResolution(final RenvoDexSize value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexSize>() {

            @Override
            public void update(RenvoDexSize value) {
                final RenvoDexSize oldValue = getNegotiatedResolution();
                if (RenvoDexSize.equals(oldValue, value)) {
                    return;
                }
                this_.negotiatedResolution_ = value;
                this_.raiseNegotiatedResolution(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexSize> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Starts at NotSet and is changed only by the active sender's negotiated-format event.
     */
    public void updateNegotiatedFormat(final RenvoDexEncoderFormat value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat>() {
            @Override
            public void update(RenvoDexEncoderFormat value) {
                final RenvoDexEncoderFormat oldValue = getNegotiatedFormat();
                if (oldValue == value) {
                    return;
                }

                this_.negotiatedFormat_ = value;
                this_.raiseNegotiatedFormat(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }
    
    /**
     * Positions are compared by reference. The cached value is what the no-argument `play()`
     * sends.
     */
    public void updateScreenPosition(final RenvoDexScreenPosition value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexScreenPosition>() {
            @Override
            public void update(RenvoDexScreenPosition value) {
                final RenvoDexScreenPosition oldValue = getScreenPosition();
                if (oldValue == value) {
                    return;
                }
                this_.screenPosition_ = value;
                this_.raiseScreenPosition(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexScreenPosition> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * The `Integer` is unboxed for the comparison with the stored int, so it must not be null.
     * Example: stored 100, incoming 80: `quality_` becomes 80 and observers get (100, 80); a
     * second 80 raises nothing.
     */
    public void updateQuality(final Integer value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<Integer>() {
            @Override
            public void update(Integer value) {
                final int oldValue = getQuality();
                if (oldValue == value) {
                    return;
                }
                this_.quality_ = value;
                this_.raiseQuality(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<Integer> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }
    
    /**
     * Receivers are compared with `RenvoDexReceiverEndpoint.Equals`. The stored endpoint is what
     * `getReceiver` and `getReceiverAddress` read.
     */
    public void updateReceiver(final RenvoDexReceiverEndpoint value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint>() {
            @Override
            public void update(RenvoDexReceiverEndpoint value) {
                final RenvoDexReceiverEndpoint oldValue = getReceiver();
                if (RenvoDexReceiverEndpoint.Equals(oldValue, value)) {
                    return;
                }
                this_.endpoint_ = value;
                this_.raiseReceiver(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Value comparison through `RenvoDexSize.equals`, fed only by the active sender's
     * receiver-resolution event.
     */
    public void updateReceiverResolution(final RenvoDexSize value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexSize>() {
            @Override
            public void update(RenvoDexSize value) {
                final RenvoDexSize oldValue = getReceiverResolution();
                if (RenvoDexSize.equals(oldValue, value)) {
                    return;
                }
                this_.receiverResolution_ = value;
                this_.raiseReceiverResolution(oldValue, value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexSize> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * There is no equality check: every discovery report replaces `endpoints_` and is broadcast,
     * even when the list is unchanged, and a null array is stored as it comes.
     */
    public void updateReceivers(final RenvoDexReceiverEndpoint[] value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint[]>() {
            @Override
            public void update(RenvoDexReceiverEndpoint[] value) {
                this_.endpoints_ = value;
                this_.raiseReceivers(value);
            }

            public TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint[]> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * `booleanValue()` requires a non-null value. A change is stored, but its raise method does
     * nothing.
     */
    public void updateIsRemoteViewEnabled(final Boolean value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<Boolean>() {
            @Override
            public void update(Boolean value) {
                if (isRemoteViewEnabled() == value.booleanValue()) {
                    return;
                }
                this_.isRemoteViewEnabled_ = value;
                this_.raiseIsRemoteViewEnabled(value);
            }

            public TaskScheduler.PropertyUpdater<Boolean> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Same rules as `updateIsRemoteViewEnabled`, applied to the settable flag read by
     * `isRemoteViewSettable`.
     */
    public void updateIsRemoteViewSettable(final Boolean value) {
        scheduler_.update(new TaskScheduler.PropertyUpdater<Boolean>() {
            @Override
            public void update(Boolean value) {
                if (isRemoteViewSettable() == value.booleanValue()) {
                    return;
                }
                this_.isRemoteViewSettable_ = value;
                this_.raiseIsRemoteViewSettable(value);
            }

            public TaskScheduler.PropertyUpdater<Boolean> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }

            private RenvoDexSenderService this_;
        }.set(self()), value);
    }

    /**
     * Implement a class/interface to support logging messages.
     *
     */
    public class LoggingHandler implements Common.Logging.Handler {
        /**
         * Starts its own logging thread, so log lines are forwarded to remote observers only from
         * that thread and never from the thread that logged.
         */
        public LoggingHandler() {
            task_.start();
        }
        
        @Override
        public void log(final int type, final String tag, final String message) {
            // Reads the handler's own array, not the outer map of the same name. The reference is
            // copied to a local because `observers(...)` may replace it at any time.
            final IRenvoDexSenderObserver[] observers = observers_;
            if ((observers != null) && (observers.length > 0)) {
                // The array, level, tag and message are captured through `set`, so the posted
                // runnable delivers exactly this call's values. An exception from one observer is
                // dropped and delivery continues with the next.
                task_.post(new Runnable() {
                    @Override
                    public void run() {
                        for (final IRenvoDexSenderObserver observer : observers_) {
                            try {
                                observer.onLogEvent(type_, tag_, message_);
                            }
                            catch (final Exception ex) {
                            }
                        }
                    }
                    
                    public Runnable set(IRenvoDexSenderObserver[] observers, int type, String tag, String message) {
                        observers_ = observers;
                        type_ = type;
                        tag_ = tag;
                        message_ = message;
                        return (this);
                    }

                    private IRenvoDexSenderObserver[] observers_;
                    private int type_;
                    private String tag_;
                    private String message_;
                }.set(observers, type, tag, message));
            }
            else {
                // Without observers, the line goes to logcat at its level. Any level without a
                // case here, such as VERBOSE, is dropped.
                switch (type) {
                case android.util.Log.DEBUG:
                    android.util.Log.d(tag, message);
                    break;
                case android.util.Log.INFO:
                    android.util.Log.i(tag, message);
                    break;
                case android.util.Log.WARN:
                    android.util.Log.w(tag, message);
                    break;
                case android.util.Log.ERROR:
                    android.util.Log.e(tag, message);
                    break;
                }
                return;
            }
        }
        
        /**
         * Replaces the array reference in one assignment. `log` copies the reference first, so a
         * replacement during a log call does not affect that call.
         */
        public void observers(final IRenvoDexSenderObserver[] source) {
            Log.e(TAG, "LoggingHandler.observers  count= " + (source == null ? 0 : source.length));
            
            observers_ = source;
        }

        private IRenvoDexSenderObserver[] observers_ = new IRenvoDexSenderObserver[0];
        private final ThreadTaskHandler task_ = new ThreadTaskHandler("logging");
    }

    /**
     * Called only from `register` and `unregister`, while `observers_` is locked there. Entries
     * with a null binder key are left out of the array handed to the logging handler.
     */
    private void updateLoggingObservers() {
        final List<IRenvoDexSenderObserver> observers = new LinkedList<IRenvoDexSenderObserver>();
        for (final Map.Entry<IBinder, IRenvoDexSenderObserver> observer : observers_.entrySet()) {
            if (observer.getKey() == null) {
                continue;
            }
            
            observers.add(observer.getValue());
        }
        
        logging_.observers(observers.toArray(new IRenvoDexSenderObserver[observers.size()]));
    }
    
    /**
     * Posts the broadcast to the manager scheduler with both values. Each observer call is
     * guarded, so one failing remote observer does not stop the rest.
     */
    private void raiseLoadedState(final RenvoDexLoadedState oldState, final RenvoDexLoadedState newState) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexLoadedState>() {
            @Override
            public void update(RenvoDexLoadedState oldValue, RenvoDexLoadedState newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onLoadedStateChanged(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseLoadedState  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexLoadedState> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldState, newState);
    }
    
    /**
     * Delivers `onConnectionStateChangedEvent(old, new)`. It is reached from both sender events
     * and the forced Disconnected in `disconnect`.
     */
    private void raiseConnectionState(final RenvoDexConnectionState oldState, final RenvoDexConnectionState newState) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexConnectionState>() {
            @Override
            public void update(RenvoDexConnectionState oldValue, RenvoDexConnectionState newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onConnectionStateChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseConnectionState  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexConnectionState> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldState, newState);
    }

    /**
     * Delivers `onStreamingStateChangedEvent(old, new)`, including the change to Stopped forced by
     * `disconnect`.
     */
    private void raiseStreamingState(final RenvoDexStreamingState oldState, final RenvoDexStreamingState newState) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexStreamingState>() {
            @Override
            public void update(RenvoDexStreamingState oldValue, RenvoDexStreamingState newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onStreamingStateChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseStreamingState  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexStreamingState> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldState, newState);
    }

    /**
     * Delivers `onScreenCapturePermissionChangedEvent`. Failures are logged and the remaining
     * observers are still called.
     */
    private void raiseScreenCapturePermission(final RenvoDexScreenCapturePermission oldState, final RenvoDexScreenCapturePermission newState) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexScreenCapturePermission>() {
            @Override
            public void update(RenvoDexScreenCapturePermission oldValue, RenvoDexScreenCapturePermission newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onScreenCapturePermissionChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseScreenCapturePermission  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexScreenCapturePermission> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldState, newState);
    }
    
    /**
     * Delivers `onScreenResolutionChangedEvent`, whether the size came from `setScreenResolution`
     * or from a sender event.
     */
    private void raiseScreenResolution(final RenvoDexSize oldValue, final RenvoDexSize newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexSize>() {
            @Override
            public void update(RenvoDexSize oldValue, RenvoDexSize newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onScreenResolutionChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseScreenResolution  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexSize> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }

    /**
     * Delivers `onPreferredFormatChangedEvent` with the old and new formats.
     */
    private void raisePreferredFormat(final RenvoDexEncoderFormat oldValue, final RenvoDexEncoderFormat newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexEncoderFormat>() {
            @Override
            public void update(RenvoDexEncoderFormat oldValue, RenvoDexEncoderFormat newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onPreferredFormatChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raisePreferredFormat  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexEncoderFormat> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }
    
    /**
     * Delivers `onNegotiatedResolutionEvent` with the old and new sizes.
     */
    private void raiseNegotiatedResolution(final RenvoDexSize oldValue, final RenvoDexSize newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexSize>() {
            @Override
            public void update(RenvoDexSize oldValue, RenvoDexSize newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onNegotiatedResolutionEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseNegotiatedResolution  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexSize> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }

    /**
     * Delivers `onNegotiatedFormatEvent`; the first change is usually away from the starting
     * NotSet.
     */
    private void raiseNegotiatedFormat(final RenvoDexEncoderFormat oldValue, final RenvoDexEncoderFormat newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexEncoderFormat>() {
            @Override
            public void update(RenvoDexEncoderFormat oldValue, RenvoDexEncoderFormat newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onNegotiatedFormatEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseNegotiatedFormat  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexEncoderFormat> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }
    
    /**
     * Delivers `onScreenPositionChangedEvent` with the old and new positions.
     */
    private void raiseScreenPosition(final RenvoDexScreenPosition oldValue, final RenvoDexScreenPosition newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexScreenPosition>() {
            @Override
            public void update(RenvoDexScreenPosition oldValue, RenvoDexScreenPosition newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onScreenPositionChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseScreenPosition  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexScreenPosition> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }

    /**
     * Delivers `onReceiverChangedEvent`; either value may be null, since `endpoint_` starts unset.
     */
    private void raiseReceiver(final RenvoDexReceiverEndpoint oldValue, final RenvoDexReceiverEndpoint newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexReceiverEndpoint>() {
            @Override
            public void update(RenvoDexReceiverEndpoint oldValue, RenvoDexReceiverEndpoint newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onReceiverChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseReceiver  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexReceiverEndpoint> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }
    
    /**
     * Delivers `onReceiverResolutionChangedEvent` with the old and new sizes.
     */
    private void raiseReceiverResolution(final RenvoDexSize oldValue, final RenvoDexSize newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<RenvoDexSize>() {
            @Override
            public void update(RenvoDexSize oldValue, RenvoDexSize newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onReceiverResolutionChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseReceiverResolution  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<RenvoDexSize> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }
    
    // No observer event is raised for the RemoteView properties.
    private void raiseIsRemoteViewEnabled(boolean newState) {
    }

    private void raiseIsRemoteViewSettable(boolean newState) {
    }
    
    /**
     * The int values are boxed to `Integer` for the generic change callback.
     */
    private void raiseQuality(final int oldValue, final int newValue) {
        scheduler_.raise(new TaskScheduler.PropertyChanged<Integer>() {
            @Override
            public void update(Integer oldValue, Integer newValue) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onQualityChangedEvent(oldValue, newValue);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseQuality  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyChanged<Integer> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), oldValue, newValue);
    }

    /**
     * Uses `PropertyUpdater` rather than `PropertyChanged` because only the new array is sent.
     * Observers receive the same array object that is stored in `endpoints_`.
     */
    private void raiseReceivers(final RenvoDexReceiverEndpoint[] items) {
        scheduler_.raise(new TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint[]>() {
            @Override
            public void update(RenvoDexReceiverEndpoint[] items) {
                for (final IRenvoDexSenderObserver observer : this_.observers()) {
                    try {
                        observer.onReceiversDiscoveredEvent(items);
                    }
                    catch (final Exception ex) {
                        Common.Logging.e(TAG, "raiseReceivers  EXCEPTION  " + ex);
                    }
                }
            }
            
            public TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint[]> set(RenvoDexSenderService self) {
                this_ = self;
                return (this);
            }
            
            private RenvoDexSenderService this_;
        }.set(self()), items);
    }

    /**
     * Only logged. The service's own loaded state is driven by `loadTask` and `unloadTask`, not by
     * sender events.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexLoadedState> senderLoadedStateChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexLoadedState>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexLoadedState oldValue, RenvoDexLoadedState newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.loaded  " + oldValue + "  ==>  " + newValue);
        }
    };
    /**
     * Only the active sender is subscribed, so its connection state becomes the service's
     * connection state.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexConnectionState> senderConnectionStateChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexConnectionState>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexConnectionState oldValue, RenvoDexConnectionState newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.connection  " + oldValue + "  ==>  " + newValue);
            updateConnectionState(newValue);
        }
    };
    /**
     * Mirrors the active sender's streaming state into `streamingState_` through the manager
     * scheduler.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexStreamingState> senderStreamingStateChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexStreamingState>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexStreamingState oldValue, RenvoDexStreamingState newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.streaming  " + oldValue + "  ==>  " + newValue);
            updateStreamingState(newValue);
        }
    };
    /**
     * A permission change reported by the sender overrides the state set by
     * `setScreenCapturePermission`.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexScreenCapturePermission> senderScreenCapturePermissionChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexScreenCapturePermission>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexScreenCapturePermission oldValue, RenvoDexScreenCapturePermission newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.screen-capture  " + oldValue + "  ==>  " + newValue);
            updateScreenCapturePermission(newValue);
        }
    };
    /**
     * A sender-reported screen size goes through the same update path as `setScreenResolution`.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexSize> senderScreenResolutionChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexSize>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexSize oldValue, RenvoDexSize newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.screen-resolution  " + oldValue + "  ==>  " + newValue);
            updateScreenResolution(newValue);
        }
    };
    /**
     * Forwards the sender's new preferred format into the cached value.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexEncoderFormat> senderPreferredFormatChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexEncoderFormat oldValue, RenvoDexEncoderFormat newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.preferred-resolution  " + oldValue + "  ==>  " + newValue);
            updatePreferredFormat(newValue);
        }
    };
    /**
     * Forwards the negotiated size into the cached value.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexSize> senderNegotiatedResolutionEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexSize>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexSize oldValue, RenvoDexSize newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.negotiated-resolution  " + oldValue + "  ==>  " + newValue);
            updateNegotiatedResolution(newValue);
        }
    };
    /**
     * Forwards the negotiated format into the cached value.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexEncoderFormat> senderNegotiatedFormatEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexEncoderFormat oldValue, RenvoDexEncoderFormat newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.negotiated-format  " + oldValue + "  ==>  " + newValue);
            updateNegotiatedFormat(newValue);
        }
    };
    /**
     * Forwards the sender's screen position, which `play()` later reuses.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexScreenPosition> senderScreenPositionChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexScreenPosition>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexScreenPosition oldValue, RenvoDexScreenPosition newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.screen-position  " + oldValue + "  ==>  " + newValue);
            updateScreenPosition(newValue);
        }
    };
    /**
     * The receiver reported here becomes the one `getReceiver` returns.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexReceiverEndpoint> senderReceiverChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexReceiverEndpoint>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexReceiverEndpoint oldValue, RenvoDexReceiverEndpoint newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.receiver  " + oldValue + "  ==>  " + newValue);
            
            updateReceiver(newValue);
        }
    };
    /**
     * Forwards the receiver's size into the cached value.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexSize> senderReceiverResolutionChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, RenvoDexSize>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexSize oldValue, RenvoDexSize newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.receiver-resolution  " + oldValue + "  ==>  " + newValue);
            updateReceiverResolution(newValue);
        }
    };
    /**
     * A null array is logged as count 0 and still passed on, so `endpoints_` can then hold null.
     */
    private final MulticastMessageDelegate.Observer<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]> senderReceiversDiscoveredEvent_ = new MulticastMessageDelegate.Observer<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, RenvoDexReceiverEndpoint[] args) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.discover  count= " + (args == null ? 0 : args.length));
            updateReceivers(args);
        }
    };
    /**
     * Receives boxed values from the sender; the new value is unboxed in `updateQuality`.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSenderBase, Integer> senderQualityChangedEvent_ = new MulticastChangedDelegate.Observer<RenvoDexSenderBase, Integer>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, Integer oldValue, Integer newValue) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.quality  " + oldValue + "  ==>  " + newValue);
            updateQuality(newValue);
        }
    };
    /**
     * Only logged here. `userDismissRequest` is the path that notifies remote observers of a
     * dismiss request.
     */
    private final MulticastDelegate.Observer<RenvoDexSenderBase> senderUserDismissRequestEvent_ = new MulticastDelegate.Observer<RenvoDexSenderBase>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.user-dismiss-request");
        }
    };
    /**
     * Only logged; remote observers hear of this through `userPressedNotification`.
     */
    private final MulticastDelegate.Observer<RenvoDexSenderBase> senderUserPressedNotificationEvent_ = new MulticastDelegate.Observer<RenvoDexSenderBase>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.user-pressed-notification");
        }
    };
    /**
     * Only logged; remote observers hear of this through `userPressedScreenPosition`.
     */
    private final MulticastDelegate.Observer<RenvoDexSenderBase> senderUserPressedScreenPositionEvent_ = new MulticastDelegate.Observer<RenvoDexSenderBase>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.user-pressed-screen-position");
        }
    };
    /**
     * Forwards the settable flag into the cached value, which `isRemoteViewSettable` reports.
     */
    private final MulticastMessageDelegate.Observer<RenvoDexSenderBase, Boolean> senderIsRemoteViewSettableChangedEvent_ = new MulticastMessageDelegate.Observer<RenvoDexSenderBase, Boolean>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, Boolean args) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.remote-view-settable  " + args);
            updateIsRemoteViewSettable(args);
        }
    };
    /**
     * Forwards the enabled flag into the cached value, which `isRemoteViewEnabled` reports.
     */
    private final MulticastMessageDelegate.Observer<RenvoDexSenderBase, Boolean> senderIsRemoteViewEnabledChangedEvent_ = new MulticastMessageDelegate.Observer<RenvoDexSenderBase, Boolean>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, Boolean args) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.remote-view-enabled  " + args);
            updateIsRemoteViewEnabled(args);
        }
    };
    /**
     * Sender messages are only logged, which can still reach observers through the logging
     * handler.
     */
    private final MulticastMessageDelegate.Observer<RenvoDexSenderBase, String> senderMessageEvent_ = new MulticastMessageDelegate.Observer<RenvoDexSenderBase, String>() {
        @Override
        public void onEvent(RenvoDexSenderBase sender, String args) {
            Common.Logging.i(TAG, "sender[" + sender.name() + "].event.message  " + args);
        }
    };

    /**
     * The manager scheduler runs load and unload work, cached property updates and observer
     * broadcasts for this service.
     */
    private final TaskScheduler scheduler_;
    private final LoggingHandler logging_;
    /**
     * Keyed by each observer's binder and guarded by the map's own monitor in `register`,
     * `unregister` and `observers()`.
     */
    private final Map<IBinder, IRenvoDexSenderObserver> observers_ = new HashMap<IBinder, IRenvoDexSenderObserver>();
    /**
     * Holds one container per factory while loaded and is empty otherwise. It is guarded by its
     * own monitor.
     */
    private final List<Container> containers_ = new LinkedList<Container>();
    /**
     * Bounds every blocking wait in this class at 60 seconds, or 60000 ms once converted in
     * `CompletionHandler.wait`.
     */
    private final TimeSpan DefaultTimeout = TimeSpan.fromSeconds(60.0);
    private final RenvoDexService service_;
    /**
     * This and the cached values below, through `isRemoteViewEnabled_`, start at these defaults
     * and are written only inside their matching update methods. The getters read them directly.
     */
    private RenvoDexLoadedState loadedState_ = RenvoDexLoadedState.Unloaded;
    private RenvoDexConnectionState connectionState_ = RenvoDexConnectionState.Disconnected;
    private RenvoDexStreamingState streamingState_ = RenvoDexStreamingState.Stopped;
    private RenvoDexScreenCapturePermission screenCapturePermission_ = RenvoDexScreenCapturePermission.NotAcquired;
    private RenvoDexSize screenResolution_ = RenvoDexSize.Zero;
    private RenvoDexEncoderFormat preferredFormat_ = RenvoDexEncoderFormat.JPEG;
    private RenvoDexScreenPosition screenPosition_ = RenvoDexScreenPosition.Fullscreen;
    private RenvoDexSize negotiatedResolution_ = RenvoDexSize.Zero; 
    private RenvoDexEncoderFormat negotiatedFormat_ = RenvoDexEncoderFormat.NotSet;
    private RenvoDexSize receiverResolution_ = RenvoDexSize.Zero;
    private RenvoDexReceiverEndpoint[] endpoints_ = new RenvoDexReceiverEndpoint[0];
    /**
     * 100 is the value reported until a sender raises a quality event.
     */
    private int quality_ = 100;
    private boolean isRemoteViewSettable_ = false;
    private boolean isRemoteViewEnabled_ = false;
    /**
     * Set by `connectDiscovered` and cleared by `disconnect`. This is the only sender whose events
     * are subscribed and the one that setters and playback calls reach.
     */
    private RenvoDexSenderBase active_;
    /**
     * The last permission result passed to `setScreenCapturePermission`, cleared in `unloadTask`'s
     * finally block. `register` hands it to a newly active sender.
     */
    private RenvoDexScreenCapturePermissionsResult screenCapturePermissionsResult_;
    private RenvoDexErrorStatus lastErrorStatus_;
    private final Object lock_ = new Object();
    /**
     * The receiver last reported by the active sender through `updateReceiver`; null until then.
     */
    private RenvoDexReceiverEndpoint endpoint_;
    private String code_;
    private String username_;
}
