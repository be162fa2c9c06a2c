/*
 * Forwards frames to the next sink while counting frames queued to the encoder (onInputQueued)
 * against frames delivered (onFrame), and notifies a listener when that backlog rises above the
 * highest value reported so far. Only increases are reported, and the listener is called outside
 * the lock.
 */
package com.galsario.codec;

import java.nio.ByteBuffer;

public class FrameBacklogMonitor extends VideoEncoder.ForwardingSink
{
    public interface BacklogListener {
        void onBacklogChanged( FrameBacklogMonitor that, int backlog );
    }

    private int queued;
    private int delivered;
    private int lastReported;

    private BacklogListener     listener;

    public FrameBacklogMonitor( VideoEncoder.FrameSink next )
    {
        super( next );
    }

    public synchronized int getBacklog()
    {
        return queued-delivered;
    }

    public void setListener( BacklogListener listener )
    {
        this.listener = listener;
    }

    @Override
    public void onFrame( ByteBuffer buffer, long timestamp, boolean keyFrame )
    {
        super.onFrame( buffer, timestamp, keyFrame );

        int backlog;
        synchronized( this )
        {
            ++delivered;
            backlog = queued - delivered;

            // With lastReported at 2, a backlog of 3 notifies, but a later 2 stays silent. reset()
            // sets lastReported to -1 so that a backlog of 0 is reported afterwards.
            if( backlog <= lastReported )
                return;

            lastReported = backlog;
        }

        // Copied to a local so a concurrent setListener cannot null the field between the check
        // and the call.
        final BacklogListener     l = listener;
        if( l != null )
            l.onBacklogChanged( this, backlog );
    }

    public synchronized void onInputQueued()
    {
        ++queued;
    }

    public synchronized void reset()
    {
        queued = 0;
        delivered = 0;
        lastReported = -1;
    }
}
