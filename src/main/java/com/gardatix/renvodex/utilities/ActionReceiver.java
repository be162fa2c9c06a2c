/*
 * Keeps a map from namespaced intent actions to handlers and serves it through one Android
 * BroadcastReceiver whose filter lists the mapped actions. add and remove prefix actions with the
 * namespace before touching the map. register builds the filter from the map as it stands,
 * registers the receiver and starts tasks_, and unregister undoes both. Incoming broadcasts reach
 * process, which looks up the handler by the intent's exact action and queues the call on tasks_
 * instead of calling it directly. Map access is guarded by the object's lock.
 */
package com.gardatix.renvodex.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.gardatix.utilities.TaskHandler;

import java.util.HashMap;
import java.util.Map;

// ActionReceiver
//
// This class is a support object that allows an object to register / unregister handlers for actions
// without the repetitive code of registration.
//
public class ActionReceiver
{
    public ActionReceiver(String namespace)
    {
        namespace_ = namespace;
    }

    /**
     * Normalizes the action, drops any earlier handler for it, then stores the new one. The filter
     * is built only in register, so an action added after registering is not delivered until
     * register runs again.
     */
    public synchronized ActionReceiver add(String action, Handler action_handler)
    {
        final String registered_action = validateNamespace(action);
        remove(registered_action);
        Common.Logging.d(TAG, "receiver.broadcast.add  action= " + registered_action);
        handlers_.put(registered_action, action_handler);
        return this;
    }

    public synchronized void clear()
    {
        Common.Logging.d(TAG, "receiver.broadcast.clear");
        this.handlers_.clear();
    }

    /**
     * Intents with no action, or with no matching handler, are ignored. The lookup uses the action
     * as received, which matches because registered actions are stored in their namespaced form.
     */
    public void process(final Context context, final Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        final String action = intent.getAction();
        if (Common.isEmpty(action))
        {
            return;
        }

        final Handler handler;
        // Only the lookup holds the lock; the handler runs later through tasks_, outside it.
        synchronized (this)
        {
            handler = handlers_.get(action);
        }
        if (null == handler)
        {
            return;
        }

        // Exceptions from posting are logged here rather than thrown back into the broadcast
        // callback.
        try
        {
            tasks_.post(() ->
                        {
                            handler.onEvent(context, intent);
                        });
        }
        catch (Exception e)
        {
            Common.Logging.e(TAG, "process  EXCEPTION  action= " + action + "  " + e + "  " + Log.getStackTraceString(e));
        }
    }

    /**
     * Calls unregister first, so repeated calls replace the receiver with one whose filter
     * reflects the current handlers. If any step throws, the exception is logged and registered_
     * stays false.
     */
    public synchronized void register(Context context)
    {
        try
        {
            unregister(context);

            Common.Logging.d(TAG, "receiver.broadcast.register  namespace= " + namespace());

            context.registerReceiver(receiver_, filter());

            tasks_.start();

            registered_ = true;
        }
        catch (Exception e)
        {
            Common.Logging.e(TAG, "receiver.broadcast.register  EXCEPTION  " + e + "  " + Log.getStackTraceString(e));
        }
    }

    public synchronized ActionReceiver remove(String action)
    {
        String registered_action = validateNamespace(action);
        if (handlers_.containsKey(registered_action))
        {
            Common.Logging.d(TAG, "receiver.broadcast.remove  action= " + registered_action);
            handlers_.remove(registered_action);
        }
        return this;
    }

    /**
     * Does nothing unless registered. The finally block clears the flag even if unregistering
     * throws, so a later register will not try to unregister again.
     */
    public synchronized void unregister(Context context)
    {
        try
        {
            if (registered_)
            {
                Common.Logging.d(TAG, "receiver.broadcast.unregister  namespace= " + namespace());
                context.unregisterReceiver(receiver_);
                tasks_.stop();
            }
        }
        catch (Exception e)
        {
            Common.Logging.e(TAG, "receiver.broadcast.unregister  EXCEPTION  " + e + "  " + Log.getStackTraceString(e));
        }
        finally
        {
            registered_ = false;
        }
    }

    public String namespace() { return namespace_; } // getter

    public synchronized boolean registered() { return registered_; } // getter

    private IntentFilter filter()
    {
        IntentFilter filter = new IntentFilter();

        for (String action : handlers_.keySet())
        {
            filter.addAction(action);
        }

        return filter;
    }

    /**
     * With namespace com.app, the action com.app.start is kept and start becomes com.app.start.
     * The action .start also becomes com.app.start because it already has a dot, and a namespace
     * ending in a dot likewise gets no extra dot.
     */
    private String validateNamespace(String action)
    {
        // If the action does not start with the namespace, then add the namespace
        //
        return action.startsWith(namespace())
               ? action
               : !(action.startsWith(".") || namespace().endsWith("."))
                 ? namespace() + "." + action
                 : namespace() + action;
    }

    // Handler
    //
    // This interface should be implemented by the consuming class to handle specific intent actions.
    //
    public interface Handler
    {
        void onEvent(final Context context, final Intent intent);
    };

    private final String TAG = "broadcast";

    // Support
    //
    private final String namespace_; // namespace used to prefix intent action
    private final Map<String, Handler> handlers_ = new HashMap<>(); // Map specifying which handler to call for a given action
    /**
     * Hands every broadcast that matches the filter to process.
     */
    private final BroadcastReceiver receiver_ = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            process(context, intent);
        }
    };

    /**
     * Queues handler calls from process; register starts it and unregister stops it.
     */
    private final TaskHandler tasks_ = new ThreadTaskHandler("tasks.broadcast.receiver");
    private boolean registered_ = false;
}
