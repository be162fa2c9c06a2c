/*
 * Sits between a frame producer and the encoder input surface. start() creates an ImageReader on a
 * dedicated handler thread and hands the reader's surface to the downstream listener. When the
 * encoder surface arrives through onSurface, it is wrapped in an ImageWriter, and each image the
 * reader receives is either queued to that writer or dropped. stop() withdraws the surface
 * downstream, closes the reader and ends the handler thread.
 */
package com.galsario.codec;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageWriter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridge from an ImageReader Surface to the received Surface through an ImageWriter.
 *
 * Images are only forwarded while credits are available, otherwise they are dropped,
 * which allows frame rate control.
 */
@TargetApi(Build.VERSION_CODES.M)
public class SurfaceImageBridge implements VideoEncoder.SurfaceListener
{

    private final VideoEncoder.SurfaceListener           downstream;
    /**
     * Both the reader and the writer are limited to this many buffers at a time.
     */
    private final static int MAX_IMAGES = 2;
    private final Logger LOG = LoggerFactory.getLogger("ST-Codec");

    private ImageReader  imageReader;
    private ImageWriter  imageWriter;
    /**
     * One credit is used per forwarded image; start() resets it to 0, so nothing is forwarded
     * until addCredit() is called.
     */
    private long        credits = 0;
    private Handler     handler;

    private final ImageReader.OnImageAvailableListener  imageListener = new
            ImageReader.OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable( ImageReader reader )
        {
            // acquireLatestImage discards older pending images, so only the newest frame is
            // considered.
            Image       image = reader.acquireLatestImage();
            if( image == null )
                return;

            synchronized( SurfaceImageBridge.this )
            {
                if( imageWriter != null && credits > 0)
                {
                    // The writer takes the image over, which is why it is not closed on this path.
                    imageWriter.queueInputImage( image );
                    --credits;
                }
                else
                {
                    // Closing returns the buffer to the reader; with only two images, an unclosed
                    // one would stall the reader.
                    image.close();
                }
            }
        }
    };
    private final ImageWriter.OnImageReleasedListener releaseListener = new
            ImageWriter.OnImageReleasedListener()
    {
        @Override
        public void onImageReleased( ImageWriter writer )
        {
        }
    };

    public SurfaceImageBridge( @NonNull VideoEncoder.SurfaceListener downstream )
    {
        LOG.trace( "" );
        this.downstream = downstream;
    }

    /**
     * Each call allows one more image through; three calls followed by five images forward the
     * first three and drop the other two. Calls before start() are ignored.
     */
    public synchronized void addCredit()
    {
        if( imageReader == null )
            LOG.warn( "Not started" );
        else
            ++credits;
    }

    @Override
    public synchronized void onSurface( @Nullable Surface s )
    {
        LOG.trace( "surface:{}", s );
        // The previous writer is closed first, so at most one writer exists and a null surface
        // leaves none.
        if( imageWriter != null )
        {
            imageWriter.close();
            imageWriter = null;
        }

        if( s != null )
        {
            imageWriter = ImageWriter.newInstance( s, MAX_IMAGES ); // match ImageReader surface
            imageWriter.setOnImageReleasedListener( releaseListener, handler );
        }
    }

    public synchronized void start( int width, int height )
    {
        LOG.trace( "width:{} height:{}", width, height );
        if( imageReader != null )
        {
            LOG.warn( "Already start" );
            return;
        }

        // render to Image
        final HandlerThread ht = new HandlerThread( "render" );
        ht.start();
        handler = new Handler( ht.getLooper() );

        credits = 0;
        // this is required for ImageWriter format
        imageReader = ImageReader.newInstance( width, height,
                ImageFormat.PRIVATE,
                MAX_IMAGES );
        imageReader.setOnImageAvailableListener( imageListener, handler );

        // hand the reader surface downstream
        downstream.onSurface( imageReader.getSurface() );
    }

    public synchronized void stop()
    {
        LOG.trace( "" );
        if( imageReader == null )
        {
            LOG.warn( "Not started" );
            return;
        }

        // Downstream is told first so it stops rendering before the reader and its surface are
        // closed.
        downstream.onSurface( null );
        imageReader.close();
        imageReader = null;
        // quitSafely lets the messages already queued on the render thread finish before its
        // looper exits.
        handler.getLooper().quitSafely();
    }
}
