/*
 * Drives an Android MediaCodec H.264 encoder that takes frames from an input Surface and passes
 * the encoded output to a pluggable FrameSink. start() gets a codec from the CodecCapabilityProbe
 * and picks a bitrate from the quality setting and the frame size. It then caps bitrate, frame
 * rate and level to what the codec reports, builds the MediaFormat through a FormatPipeline, hands
 * the input surface to the SurfaceListener and launches a drain thread. That thread reports size
 * changes, config packets and frames to the sink until end of stream, then calls onEnd. stop()
 * signals end of input, joins the thread and releases the surface and the codec; the runtime
 * setters touch the codec directly, so they only work between start and stop.
 */
package com.galsario.codec;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class VideoEncoder
{
    private final static Logger  LOG       = LoggerFactory.getLogger( "ST-Codec" );
    private final static String  MIME_AVC  = "video/avc";


    /**
     * Receives the encoder input surface at the end of start() and null at the beginning of
     * stop().
     */
    private SurfaceListener  surfaceListener;
    /**
     * Source of the codec in start(); if it is null, the resulting NullPointerException is caught
     * there and rethrown as the RuntimeException for a failed codec creation.
     */
    private CodecCapabilityProbe listener;
    private MediaCodec       codec;
    private Surface          inputSurface;
    private OutputDrainThread       drainThread;
    /**
     * Shared by stop() and the drain thread: stop() sets it to make the loop exit, the thread sets
     * it when the end-of-stream buffer arrives, and start() clears it before launching a new
     * thread.
     */
    private volatile boolean        endOfStream;
    /**
     * Set by requestKeyFrame(). While it is set, the next key frame is preceded by a config packet
     * rebuilt from the output format. Receiving a real CODEC_CONFIG buffer clears it too, because
     * the parameter sets have just been delivered.
     */
    private boolean                 keyFrameRequested;

    private QualityLevel         quality  = QualityLevel.HIGH;
    private EncoderProfile       profile  = EncoderProfile.BP;

    /**
     * Read only in start(), so a change through setIFrameInterval() affects the next start, not a
     * running codec.
     */
    private int             iFrameInterval = 60;

    /**
     * Selects which bitrate table start() uses; the actual numbers also depend on the frame size
     * bucket.
     */
    public enum QualityLevel
    {
        HIGH,
        LOW,
    }

    /**
     * Mapped in start() to the AVC Baseline, Main or High profile constants.
     */
    public enum EncoderProfile {
        BP,
        MP,
        HP,
    }

    public enum Resolution
    {
        RES_720P,
        RES_1080P,
        RES_2160P,
        RES_4320P,
        RES_8640P,
    }

    /**
     * Told of the encoder input surface once start() has created it, and told null when stop()
     * begins, before the surface is released.
     */
    public interface SurfaceListener
    {
        void onSurface( Surface surface );
    }


    /**
     * All callbacks run on the drain thread. Each buffer belongs to the codec and is released as
     * soon as the callback returns, so an implementation must copy any bytes it needs to keep
     * before returning.
     */
    public interface FrameSink
    {
        /**
         * Output size changed
         * @param width width
         * @param height height
         */
        void onSizeChanged(int width, int height);

        /**
         * Codec configure packet(SPS/PPS)
         * @param buffer Byte Buffer
         */
        void onConfig(ByteBuffer buffer );

        /**
         * Encoded frame.
         *
         * @param buffer Byte Buffer
         * @param timestamp time stamp in microseconds
         * @param keyFrame is key frame
         */
        void onFrame( ByteBuffer buffer, long timestamp, boolean keyFrame );


        /**
         * Called once when the drain loop exits, whether through end of stream or through a codec
         * failure that breaks the loop.
         */
        void onEnd();
    }
    /**
     * Decorator that passes every callback to the next sink. A null next turns all calls into
     * no-ops, and subclasses override a callback and call super to keep the chain going.
     */
    public static class ForwardingSink implements FrameSink
    {
        private final FrameSink next;

        public ForwardingSink(FrameSink next )
        {
            this.next = next;
        }

        @Override
        public void onSizeChanged(int width, int height )
        {
            if( next != null )
                next.onSizeChanged( width, height );
        }

        @Override
        public void onConfig( ByteBuffer buffer )
        {
            if( next != null )
                next.onConfig( buffer );
        }

        @Override
        public void onFrame( ByteBuffer buffer, long timestamp, boolean keyFrame )
        {
            if( next != null )
                next.onFrame( buffer, timestamp, keyFrame );
        }

        @Override
        public void onEnd()
        {
            if( next != null )
                next.onEnd();
        }
    }

    /**
     * Turns codec buffers into byte arrays. Config packets get a fresh array each time. Frames
     * share one array that only grows, so the array passed to onFrameBytes is valid only during
     * that call and may be longer than count.
     */
    public static abstract class ByteArraySink implements FrameSink
    {
        private byte[]      buffer;

        @Override
        public void onSizeChanged(int width, int height)
        {

        }

        @Override
        public void onConfig( ByteBuffer config )
        {
            // The array is sized before any read, so the second remaining() call on the next line
            // still returns the same length; the read moves the buffer position to its limit.
            byte[]      data = new byte[ config.remaining() ];
            config.get( data, 0, config.remaining() );
            onBytes( data );
        }

        @Override
        public void onFrame( final ByteBuffer buffer, long timestamp, boolean keyFrame )
        {
            final int len = buffer.remaining();
            // The scratch array is only reallocated when too small: a 5000-byte frame followed by
            // a 3000-byte frame reuses the 5000-byte array with count 3000.
            if( this.buffer == null || this.buffer.length < buffer.remaining() )
            {
                this.buffer = new byte[buffer.remaining()];
            }
            buffer.get( this.buffer, 0, len );

            onFrameBytes( this.buffer, 0, len, timestamp, keyFrame );
        }

        @Override
        public void onEnd()
        {
            // Drops the frame array so it can be collected after the stream ends.
            buffer = null;
            onStop();
        }

        public abstract void onBytes( byte[] bytes );
        public abstract void onFrameBytes( byte[] bytes, int offset, int count, long timestamp, boolean keyFrame );
        public abstract void onStop();
    }

    /**
     * Writes each config packet and frame to a raw .h264 file, plus an index file of 12-byte
     * records (an int length followed by a long timestamp, with 0 for config packets), and then
     * forwards the call. Both files go to the app's external files directory.
     */
    public static class FileDumpSink extends ForwardingSink
    {
        private FileOutputStream h264Stream;
        private DataOutputStream    indexStream;
        private byte[]  scratch;
        private int     frameSize;

        public FileDumpSink( FrameSink next, Context context )
        {
            super( next );
            // Uses seconds since the epoch so the .h264 and .index files share the same base name.
            long        ts = System.currentTimeMillis()/1000;
            File        h264File = new File( context.getExternalFilesDir( null ), "capture_"+ts+".h264" );
            File        indexFile = new File( context.getExternalFilesDir( null ), "capture_"+ts+".index" );
            LOG.info( "index:<{}>", indexFile );
            LOG.info( "h264:<{}>", h264File );
            // If opening fails, the stream fields stay null, so later writes are skipped while
            // forwarding to the next sink continues.
            try
            {
                h264Stream = new FileOutputStream( h264File );
                indexStream = new DataOutputStream( new FileOutputStream( indexFile ) );
            }
            catch( Exception e )
            {
                LOG.warn( "Failed to open file - {}", e.getMessage() );
            }
        }

        @Override
        public void onConfig( ByteBuffer buffer )
        {
            try
            {
                frameSize = buffer.remaining();

                if( ( scratch == null ) || ( scratch.length < frameSize ) )
                    scratch = new byte[frameSize];

                // mark and reset restore the position after copying, so the sink further down the
                // chain still sees all the bytes.
                buffer.mark();
                buffer.get( scratch, 0, frameSize );
                buffer.reset();

                if( indexStream != null )
                {
                    indexStream.writeInt( frameSize );
                    // Config records are written with timestamp 0, which tells them apart from
                    // frames in the index.
                    indexStream.writeLong( 0 );
                }
                if( h264Stream != null )
                    h264Stream.write( scratch, 0, frameSize );
            }
            catch(Exception e ) {
                LOG.warn( "Failed to write file - {}", e.getMessage() );
            }
            // Called outside the try block so the next sink receives the packet even when writing
            // fails.
            super.onConfig( buffer );
        }

        @Override
        public void onFrame( ByteBuffer buffer, long timestamp, boolean keyFrame )
        {
            try
            {
                frameSize = buffer.remaining();

                if( ( scratch == null ) || ( scratch.length < frameSize ) )
                    scratch = new byte[frameSize];

                buffer.mark();
                buffer.get( scratch, 0, frameSize );
                buffer.reset();

                if( indexStream != null )
                {
                    indexStream.writeInt( frameSize );
                    indexStream.writeLong( timestamp );
                }
                if( h264Stream != null )
                    h264Stream.write( scratch, 0, frameSize );
            }
            catch(Exception e )
            {
                LOG.warn( "Failed to write file - {}", e.getMessage() );
            }


            // Forwarded with the position already restored, so the downstream sink reads the same
            // range that was written to disk.
            super.onFrame( buffer, timestamp, keyFrame );
        }

        @Override
        public void onEnd()
        {
            try
            {
                if( indexStream != null )
                    indexStream.close();
                if( h264Stream != null )
                    h264Stream.close();
            }
            catch( Exception e )
            {
                LOG.warn( "Failed to close file - {}", e.getMessage() );
            }
            // Forwards onEnd after closing the files, so the rest of the chain sees the end of
            // stream even when closing fails.
            super.onEnd();
        }
    }

    /**
     * Formats count bytes starting at offset as space-separated two-digit hex, so bytes 0x00 and
     * 0x1f give "00 1f". The absolute get(i) leaves the position untouched, and rewind() then sets
     * it to 0.
     */
    private String toHexString( ByteBuffer buffer, int offset, int count )
    {
        StringBuilder the_string = new StringBuilder();
        for( int i = offset; i < offset+count; i++ )
        {
            byte aBuff = buffer.get( i );
            the_string.append( String.format( Locale.US,"%02x ", aBuff ) );
        }
        buffer.rewind();
        return the_string.toString().trim();
    }


    /**
     * Pulls encoded output from the codec in a loop and turns each result into a FrameSink
     * callback until endOfStream is set or a codec call fails.
     */
    private class OutputDrainThread extends Thread
    {
        @Override
        public void run()
        {
            int                         result;
            MediaFormat                 format;
            MediaCodec.BufferInfo       bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer                  buffer;
            LOG.debug( "+" );
            while( !endOfStream )
            {
                try
                {
                    // The one-second timeout (in microseconds) means endOfStream is checked again
                    // at least once a second, even when the codec produces no output.
                    result = codec.dequeueOutputBuffer( bufferInfo, 1000000 );
                }
                catch( Exception e )
                {
                    LOG.warn( "dequeueOutputBuffer failure\n", e );
                    // Breaking out of the loop instead of returning still lets onEnd reach the
                    // sink.
                    break;
                }

                // Negative results are status codes rather than buffer indexes.
                if( result < 0 )
                {
                    switch( result )
                    {
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            continue;
                        // Buffers are fetched by index with getOutputBuffer each time, so no
                        // cached buffer array needs refreshing.
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            LOG.debug( "INFO_OUTPUT_BUFFERS_CHANGED" );
                            continue;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            try
                            {
                                format = codec.getOutputFormat();
                                LOG.debug( "INFO_OUTPUT_FORMAT_CHANGED mime:{} width:{} height:{}",
                                        format.getString( MediaFormat.KEY_MIME ),
                                        format.getInteger( MediaFormat.KEY_WIDTH ),
                                        format.getInteger( MediaFormat.KEY_HEIGHT ) );
                                // Reports the encoded width and height from the new output format
                                // to the sink.
                                if( frameSink != null )
                                    frameSink.onSizeChanged( format.getInteger( MediaFormat.KEY_WIDTH ),
                                            format.getInteger( MediaFormat.KEY_HEIGHT ) );
                            }
                            catch( IllegalStateException e )
                            {
                                LOG.warn( "Failed to get output format\n", e );
                            }
                            continue;
                        default:
                            // Any other status code ends the thread with this error, which skips
                            // the onEnd call after the loop.
                            throw new AssertionError( "Unexpected result:" + result );
                    }
                }
                else
                {
                    try
                    {
                        buffer = codec.getOutputBuffer( result );
                    }
                    catch( Exception e )
                    {
                        LOG.warn( "getOutputBuffer failure\n", e );
                        break;
                    }
                    // Limits the buffer to the valid data so sinks can use remaining() as the
                    // payload length; for example, offset 0 and size 1500 give position 0 and
                    // limit 1500.
                    buffer.position( bufferInfo.offset );
                    buffer.limit( bufferInfo.offset + bufferInfo.size );

                    // The end-of-stream buffer is not forwarded; the flag stops the loop once this
                    // buffer has been released.
                    if( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)> 0 )
                    {
                        LOG.info( "Got END_OF_STREAM" );
                        endOfStream = true;
                    }
                    else if( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)> 0 )
                    {
                        LOG.info( "Got CODEC_CONFIG" );
                        if( frameSink != null )
                        {
                            frameSink.onConfig( buffer );
                            // Cleared only when a sink exists; without a sink the request stays
                            // pending.
                            keyFrameRequested = false;
                        }
                    }
                    else
                    {
                        boolean keyFrame = false;
                        if( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0 )
                        {
                            LOG.info( "Got KEY_FRAME" );
                            keyFrame = true;
                        }

                        if( frameSink != null )
                        {
                            // After requestKeyFrame(), the first key frame is preceded by SPS and
                            // PPS taken from the output format's csd-0 and csd-1 entries.
                            if( keyFrame && keyFrameRequested )
                            {
                                try
                                {
                                    format = codec.getOutputFormat();
                                    ByteBuffer  csd0 = format.getByteBuffer( "csd-0" );
                                    ByteBuffer  csd1 = format.getByteBuffer( "csd-1" );
                                    // The buffer is sized to hold both entries back to back, for
                                    // example 20 + 8 = 28 bytes. The puts advance its position, so
                                    // rewind() moves it back to 0 before the sink reads it.
                                    ByteBuffer  csd = ByteBuffer.allocateDirect( csd0.remaining()+csd1.remaining() );
                                    csd.put( csd0 );
                                    csd.put( csd1 );
                                    csd.rewind();
                                    frameSink.onConfig( csd );
                                }
                                catch( IllegalStateException e )
                                {
                                    LOG.warn( "Failed to get output format\n", e );
                                }
                                // Cleared even when fetching the format failed, so each request
                                // leads to at most one attempt.
                                keyFrameRequested = false;
                            }

                            frameSink.onFrame( buffer, bufferInfo.presentationTimeUs, keyFrame );
                        }
                    }

                    try
                    {
                        // Hands the buffer back to the codec. This must happen for every index or
                        // the codec runs out of output buffers, and the sink must no longer use
                        // the buffer after this.
                        codec.releaseOutputBuffer( result, false );
                    }
                    catch( Exception e )
                    {
                        LOG.warn( "releaseOutputBuffer failure\n", e );
                        break;
                    }
                }
            }

            // Runs after every normal exit from the loop, including the break paths, so sinks get
            // exactly one onEnd call per thread.
            if( frameSink != null )
                frameSink.onEnd();

            LOG.debug( "-" );
        }
    }

    /**
     * Read by the drain thread for every callback, so it should be set before start().
     */
    private FrameSink   frameSink;

    public VideoEncoder setFrameSink(FrameSink frameSink )
    {
        this.frameSink = frameSink;
        return this;
    }

    public VideoEncoder setProfile( EncoderProfile profile )
    {
        // A null argument is ignored and the previous profile is kept.
        if( profile != null )
            this.profile = profile;
        return this;

    }
    public VideoEncoder setQuality( QualityLevel level )
    {
        // Unlike setProfile, null is stored as is; the switch on quality in start() would then
        // throw NullPointerException.
        quality = level;
        return this;
    }

    /**
     * The two setListener overloads are chosen by argument type, so a bare null argument needs a
     * cast.
     */
    public VideoEncoder setListener( SurfaceListener l )
    {
        surfaceListener = l;
        return this;
    }
    public VideoEncoder setListener( CodecCapabilityProbe l )
    {
        listener = l;
        return this;
    }

    /**
     * Uses the codec directly, so it only works between start() and stop(); calling it before
     * start or after stop throws NullPointerException.
     */
    public VideoEncoder setDropInputFrames( boolean drop )
    {
        Bundle      params = new Bundle();
        params.putInt( MediaCodec.PARAMETER_KEY_SUSPEND, drop ? 1 : 0 );  // 1 = true
        codec.setParameters( params );
        return this;
    }

    /**
     * Asks the running codec for a sync frame as soon as possible and sets the flag that makes the
     * drain thread send the parameter sets ahead of that frame.
     */
    public VideoEncoder requestKeyFrame()
    {
        LOG.debug( "Request key frame" );
        Bundle      params = new Bundle();
        params.putInt( MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0 );
        codec.setParameters( params );
        keyFrameRequested = true;
        return this;
    }

    /**
     * Changes the bitrate of the running codec in bits per second, without the capability cap that
     * start() applies.
     */
    public VideoEncoder setBitrate( int bitrate )
    {
        Bundle      params = new Bundle();
        params.putInt( MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate );
        codec.setParameters( params );
        return this;
    }

    public VideoEncoder setIFrameInterval( int interval )
    {
        iFrameInterval = interval;
        return this;
    }

    /**
     * Synchronized together with stop(), so setup and teardown cannot overlap. The capability
     * calls used here need API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized VideoEncoder start(int width, int height, int frameRate )
    {
        LOG.trace( "+ width:{} height:{} frameRate:{}", width, height, frameRate );

        try
        {
            codec = listener.createCodec();
            LOG.info( "Choose codec:{}", codec.getName() );
        }
        catch( Exception e )
        {
            throw new RuntimeException(
                    "Failed to create codec\n", e );
        }

        Resolution                  resolution;
        int                         vr;

        // Buckets the frame by pixel count, plus a height check for portrait frames. For
        // 1920x1080, 2,073,600 > 921,600 gives 1080P but does not exceed 1920*1088 = 2,088,960, so
        // it stays 1080P. For 720x1280, the area equals 921,600, but height 1280 > 720 and then
        // 1280 > 1088, so it becomes 2160P.
        if( ( ( width * height ) > (1280 * 720) ) || ( height > 720 ) )
        {
            resolution = Resolution.RES_1080P;
            if( ( ( width * height ) > (1920 * 1088) ) || ( height > 1088 ) )
                resolution = Resolution.RES_2160P;
        }
        else
        {
            resolution = Resolution.RES_720P;
        }

        // HIGH gives 4, 10 or 50 Mbps and LOW gives 2, 5 or 25 Mbps for the 720P, 1080P and 2160P
        // buckets; any other combination falls back to 4 Mbps.
        switch( quality )
        {
            case HIGH:
                switch( resolution )
                {
                    case RES_2160P:
                        vr = 50000000;
                        break;
                    case RES_1080P:
                        vr = 10000000;
                        break;
                    case RES_720P:
                    default:
                        vr = 4000000;
                        break;
                }
                break;
            case LOW:
                switch( resolution )
                {
                    case RES_2160P:
                        vr = 25000000;
                        break;
                    case RES_1080P:
                        vr = 5000000;
                        break;
                    case RES_720P:
                        vr = 2000000;
                        break;
                    default:
                        vr = 4000000;
                        break;
                }
                break;
            default:
                vr = 4000000;
                break;
        }

        // This local shadows the profile field, so the field is read as this.profile in the switch
        // below.
        int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        switch( this.profile )
        {
            default:
            case BP:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                break;
            case MP:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                break;
            case HP:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                break;
        }

        // Level 4.1 and the requested frame rate are kept whenever the capability query below
        // fails or lists no level for the chosen profile.
        int                         level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        int                         fr = frameRate;

        // SDK >= 21 (Build.VERSION_CODES.LOLLIPOP)
        try
        {
            // Catches Throwable so any capability failure just keeps the defaults. An exception
            // before the frame rate clamp leaves fr at the raw argument, even when that is 0 or
            // negative.
            MediaCodecInfo codecInfo = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(
                    MIME_AVC );
            MediaCodecInfo.VideoCapabilities videoCaps = capabilities.getVideoCapabilities();
            MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;

            // Caps the table bitrate to the codec's maximum; for example, 50 Mbps against an upper
            // bound of 40 Mbps becomes 40,000,000.
            vr = Math.min( vr, videoCaps.getBitrateRange().getUpper() );

            Range<Double> supportedFps = videoCaps.getSupportedFrameRatesFor( width, height );
            if( fr <= 0 )
                fr = 30;
            // Clamps the rate into the range supported for this size, after truncating the bounds
            // to int; a request of 120 against a range of [1, 60] becomes 60.
            fr = Math.max( fr, supportedFps.getLower().intValue() );
            fr = Math.min( fr, supportedFps.getUpper().intValue() );

            StringBuilder       sb = new StringBuilder();
            sb.append( "name=<" )
              .append( codecInfo.getName() )
              .append( "> " );
            sb.append( "width=<" )
              .append( videoCaps.getSupportedWidths() )
              .append( "> " );
            sb.append( "heights=<" )
              .append( videoCaps.getSupportedHeights() )
              .append( "> " );
            sb.append( "frameRates=<" )
              .append( "[" )
              .append( supportedFps.getLower().intValue() )
              .append( ", " )
              .append( supportedFps.getUpper().intValue() )
              .append( "> " );
            sb.append( "alignment=<" )
              .append( videoCaps.getWidthAlignment() )
              .append( "x" )
              .append( videoCaps.getHeightAlignment() )
              .append( "> " );
            sb.append( "bitrate=<" )
              .append( videoCaps.getBitrateRange() )
              .append( "> " );
            // Tracks the highest level the codec lists for the chosen profile. It is also built
            // into the debug string, so 0 means no matching entry.
            int                 maxLevel = 0;
            if( profileLevels != null && profileLevels.length != 0)
            {
                sb.append( "profileLevels=<" );
                for( MediaCodecInfo.CodecProfileLevel pl : profileLevels )
                {
                    sb.append( "[profile= ")
                      .append( pl.profile )
                      .append( " level=" )
                      .append( pl.level )
                      .append( "] " );
                    if( profile == pl.profile )
                        maxLevel = Math.max( maxLevel, pl.level );
                }
                sb.append( ">" );
            }
            LOG.debug( "Codec info {}", sb );
            // use the highest supported level of the profile, capped at 4.1
            if( maxLevel > 0 )
                level = Math.min( MediaCodecInfo.CodecProfileLevel.AVCLevel41, maxLevel );
        }
        catch( Throwable throwable )
        {
            LOG.warn( "Failed to get codec capability\n", throwable );
        }

        // Each step is built with pipeline.last() as its upstream, so the profile and level keys
        // build on the repeat-frame step, which builds on the base format spec.
        FormatPipeline<MediaFormat>    pipeline = new FormatPipeline<>();

        pipeline.addProvider( new VideoFormatSpec( width, height, fr, vr, iFrameInterval ) );
        // Repeats the last frame if the surface delivers nothing new for 1,000,000 microseconds
        // (one second).
        pipeline.addProvider( new RepeatFrameFormat( pipeline.last(), 1000000 ) );
        pipeline.addProvider( new ProfileLevelFormat( pipeline.last(), profile, level ) );

        MediaFormat format = pipeline.select( new FormatPipeline.FormatConfigurer<MediaFormat>()
        {
            @Override
            public boolean matches( MediaFormat candidate )
            {
                try
                {
                    // MediaCodec needs createInputSurface between configure and start, which fixes
                    // this order.
                    codec.configure( candidate, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE );
                    inputSurface = codec.createInputSurface();
                    codec.start();
                }
                catch( IllegalArgumentException | IllegalStateException | MediaCodec.CryptoException e )
                {
                    LOG.warn( "Failed to configure MediaCodec - {}", e.getMessage() );
                    // Returning false reports that this candidate format could not configure or
                    // start the codec.
                    return false;
                }
                catch( NullPointerException e )
                {
                    LOG.warn( "Failed to start MediaCodec - {}", e.getMessage() );
                    return false;
                }
                return true;
            }
        }, true );
        LOG.debug( "Configure media format:{}", format );

        // inputSurface stays null if no candidate got through configuration, and the listener is
        // then not notified.
        if( surfaceListener != null && inputSurface != null )
            surfaceListener.onSurface( inputSurface );

        // Cleared before the new thread starts, otherwise a thread from a restart would see the
        // flag left by the previous stop and exit at once.
        endOfStream = false;
        drainThread = new OutputDrainThread();
        drainThread.setName( "Codec" );
        drainThread.start();

        return this;
    }

    /**
     * Returns immediately when no codec exists. Otherwise it tears down in order: notify the
     * listener, end the stream, join the drain thread, release the surface, then stop and release
     * the codec.
     */
    public synchronized VideoEncoder stop()
    {
        LOG.trace( "+" );

        if( codec == null )
            return this;

        // The listener hears about the loss of the surface before the surface is released below.
        if( surfaceListener != null )
            surfaceListener.onSurface( null );

        // Set before signalling so the drain loop exits within its one-second timeout even if the
        // end-of-stream buffer never arrives.
        endOfStream = true;

        if( drainThread != null )
        {
            try
            {
                codec.signalEndOfInputStream();
            }
            catch( IllegalStateException e )
            {
                LOG.warn( "MediaCodec not in executing state\n", e );
            }

            try
            {
                // Waits for the drain thread, which has delivered onEnd before it finishes, so
                // sinks have seen the end before the codec is released.
                drainThread.join();
            }
            catch( InterruptedException e )
            {
                LOG.warn( "Failed to join thread\n", e );
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            drainThread = null;
        }

        if( inputSurface != null )
        {
            inputSurface.release();
            inputSurface = null;
        }

        try
        {
            codec.stop();
            codec.release();
            codec = null;
        }
        catch( IllegalStateException e )
        {
            LOG.warn( "Failed to stop and release codec\n", e );
        }

        LOG.trace( "-" );
        return this;
    }

    /**
     * Builds the base MediaFormat; COLOR_FormatSurface is needed because the encoder is fed from
     * an input surface rather than from buffers.
     */
    public static class VideoFormatSpec implements FormatPipeline.FormatSource<MediaFormat>
    {
        public final int width;
        public final int height;
        public final int frameRate;
        public final int bitrate;
        public final int iFrameInterval;

        public VideoFormatSpec(int width, int height, int frameRate, int bitrate,
                               int iFrameInterval )
        {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.bitrate = bitrate;
            this.iFrameInterval = iFrameInterval;
        }

        @Override
        public MediaFormat get()
        {
            MediaFormat format = MediaFormat.createVideoFormat( MIME_AVC, width, height );
            format.setInteger( MediaFormat.KEY_FRAME_RATE, frameRate );
            format.setInteger( MediaFormat.KEY_BIT_RATE, bitrate );
            format.setInteger( MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval );
            format.setInteger( MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface );
            return format;
        }
    }

    /**
     * Adds the repeat-previous-frame key to the upstream format in place and returns the same
     * object; a null input passes through unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static class RepeatFrameFormat extends FormatPipeline.FormatSource.FormatStep<MediaFormat>
    {
        public final int    repeatAfterUs;

        public RepeatFrameFormat( FormatPipeline.FormatSource<MediaFormat> upstream, int repeatAfterUs )
        {
            super( upstream );
            this.repeatAfterUs = repeatAfterUs;
        }

        @Override
        public MediaFormat transform( @Nullable MediaFormat input )
        {
            if( input != null )
            {
                input.setInteger( MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, repeatAfterUs );
            }
            return input;
        }
    }

    /**
     * Writes the chosen AVC profile and level into the upstream format in place; a null input
     * passes through unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static class ProfileLevelFormat extends FormatPipeline.FormatSource.FormatStep<MediaFormat>
    {
        public final int    profile;
        public final int    level;

        public ProfileLevelFormat( FormatPipeline.FormatSource<MediaFormat> upstream,
                                   int profile, int level )
        {
            super( upstream );
            this.profile = profile;
            this.level = level;
        }

        @Override
        public MediaFormat transform( @Nullable MediaFormat input )
        {
            if( input != null )
            {
                input.setInteger( MediaFormat.KEY_PROFILE, profile );
                input.setInteger( MediaFormat.KEY_LEVEL, level );
            }
            return input;
        }
    }
}
