package com.gardatix.renvodex.sender.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Size;

import com.gardatix.renvodex.sender.messages.RenvoDexFramesStats;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.utilities.TaskHandler;
import com.gardatix.renvodex.utilities.ThreadTaskHandler;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.statistics.MetricsDuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class ImageProcessor implements ImageReader.OnImageAvailableListener
{
    public static class JpegImage
    {
        public final byte[] Jpeg;
        public final int Height;
        public final int Width;

        public JpegImage(byte[] jpeg, int width, int height)
        {
            Jpeg = jpeg;
            Width = width;
            Height = height;
        }
    }

    private static final TimeSpan UPDATE_FRAME_RATE_INTERVAL = TimeSpan.fromSeconds(1);
    private static final String TAG = "RenvoDex.ImageProcessor";
    private static final boolean VERBOSE = false;
    private static final TimeSpan CHANGE_COLOR_INTERVAL = TimeSpan.fromMilliseconds(33.33);
    private static final int clearColor_ = 0;
    private static final int clearQuality_ = 100;
    private static final List<JpegImage> clearImageCache_ = new LinkedList<>();

    private final Size projectionResolution_;
    private final Object closedSync_ = new Object();
    private boolean closed_ = false;
    private boolean stopped_ = false;
    private MetricsDuration sinkDuration_ = new MetricsDuration();

    private final TaskHandler imageTasks_ = new ThreadTaskHandler("images");

    private Bitmap bitmap_ = null;
    private final Object bitmapLock_ = new Object();
    private MetricsDuration bitmapDuration_ = new MetricsDuration(); // from image processed to bitmap processed

    private final TaskHandler bitmapScalerTasks_ = new ThreadTaskHandler("scaler");
    private Bitmap bitmapScaler_ = null;
    private final Object bitmapScalerLock_ = new Object();
    private MetricsDuration bitmapScalerDuration_ = new MetricsDuration();

    private final TaskHandler jpegTasks_ = new ThreadTaskHandler("jpeg");
    private byte[] jpeg_ = null;
    private final Object jpegLock_ = new Object();
    private MetricsDuration jpegDuration_ = new MetricsDuration(); // from bitmap to jpeg processed
    private int quality_ = 100;

    private double framesCaptureRate_ = 0;
    private long framesCaptured_ = 0;
    private long lastFramesCaptured_ = 0;
    private TimeSpan lastFrameRateTimestamp_ = TimeSpan.now();

    public static interface Sink
    {
        public void image(ByteBuffer image, int size, int width, int height);
        public void rate(RenvoDexFramesStats rate);
        public void clear();
        public boolean isReady();
    }

    private Sink sink_;

    private final List<ByteBuffer> bufferCache_ = new LinkedList<>();

    private static final int[] colors_;
    static {
        final float[] hsv = { 0, 1, 1 };
        final int count = (int)Math.floor(360 / 0.72f);
        colors_ = new int[count];
        for (int i = 0; i < count; ++i) {
            hsv[0] = 0 + i * 0.72f;
            colors_[i] = Color.HSVToColor(hsv);
        }
    }

    private TimeSpan lastColorChange_ = TimeSpan.now();
    private int colorsIndex_ = 0;

    private final VirtualDisplayCallback virtualDisplayCallback_ = new VirtualDisplayCallback();

    private final ConditionVariable acquiring_ = new ConditionVariable(true);

    private boolean paused_ = false;

    public ImageProcessor(Size projectionResolution, Sink sink)
    {
        sink_ = sink;
        projectionResolution_ = projectionResolution;
        jpegTasks_.start();
        bitmapScalerTasks_.start();
        imageTasks_.start();
    }

    private boolean canProject()
    {
        if (closed_ || stopped_) return false;
        if (virtualDisplayCallback_ != null && virtualDisplayCallback_.isStopped()) return false;
        if (sink_ == null) return false;
        return sink_.isReady();
    }

    private void close(Image image) {
        try { if (!closed_ && image != null) image.close(); }
        catch (Exception ex) {}
    }

    private void closeTask()
    {
        Common.Logging.e(TAG, "closeTask");
        imageTasks_.stop();
        stopTask();
    }

    private Bitmap convert(Image image)
    {
        final Image.Plane[] planes = image.getPlanes();
        if (planes.length == 0)          return null;
        final Image.Plane plane = planes[0];
        if (plane == null)             return null;
        final ByteBuffer buffer = plane.getBuffer();
        if (buffer == null)            return null;
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int pixelStride = plane.getPixelStride();
        final int rowStride = plane.getRowStride();
        final int padding = rowStride - pixelStride * width;
        return convert(buffer, width, height, pixelStride, padding);
    }

    private static Bitmap convert(ByteBuffer buffer, int width, int height, int pixelStride, int rowPadding)
    {
        final int rowWidth = width + rowPadding / pixelStride;
        final Bitmap image = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
        image.copyPixelsFromBuffer(buffer);
        return image;
    }

    private ByteBuffer getBuffer(int size)
    {
        final int alignment = 4096;
        int capacity;
        ByteBuffer buffer = null;
        synchronized (bufferCache_) {
            for (ByteBuffer itor : bufferCache_)
                if (itor.remaining() >= size)
                    buffer = itor;
            if (buffer != null)
                bufferCache_.remove(buffer);
        }
        if (buffer != null)
            return buffer;
        // round the capacity up to the next multiple of the alignment
        capacity = alignment + size - (size % alignment);
        Common.Logging.i(TAG, "getBuffer  creating new buffer  request size= " + size + "  capacity= " + capacity);
        buffer = ByteBuffer.allocateDirect(capacity);
        return buffer;
    }

    private static JpegImage getClearImage(Size size) throws IOException
    {
        final int width = size.getWidth();
        final int height = size.getHeight();
        synchronized (clearImageCache_) {
            JpegImage image = null;
            for (JpegImage itor : clearImageCache_)
                if (itor.Width == width && itor.Height == height) {
                    image = itor;
                    break;
                }
            if (image == null) {
                final Bitmap bitmap = render(width, height, clearColor_);
                final byte[] jpeg = toJpeg(bitmap, clearQuality_);
                image = new JpegImage(jpeg, width, height);
                clearImageCache_.add(image);
            }
            return image;
        }
    }

    private Bitmap render(int width, int height)
    {
        final TimeSpan timestamp = TimeSpan.now();
        if (timestamp.subtract(lastColorChange_).greaterThanOrEqual(CHANGE_COLOR_INTERVAL)) {
            if (++colorsIndex_ >= colors_.length)
                colorsIndex_ = 0;
            lastColorChange_ = timestamp;
        }
        return render(width, height, colors_[colorsIndex_]);
    }

    private static Bitmap render(int width, int height, int color)
    {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(false);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void send(byte[] buffer, int width, int height)
    {
        try {
            final int size = buffer.length;
            final ByteBuffer bb = getBuffer(size);
            bb.put(buffer);
            sink_.image(bb, size, width, height);
        }
        catch (Exception ex) {
            Common.Logging.e(TAG, "send  EXCEPTION  " + ex);
        }
    }

    private void sendJpeg()
    {
        if (!canProject()) return;
        sendJpeg(swapScaler(null), quality_);
    }

    private void sendJpeg(Bitmap bitmap, int quality)
    {
        if (!canProject()) return;
        final TimeSpan method = TimeSpan.now();
        if (bitmap == null) return;
        try {
            final byte[] jpeg = toJpeg(bitmap, quality);
            final TimeSpan jpegD = TimeSpan.now().subtract(method);
            jpegDuration_.add(jpegD);
            final TimeSpan timestamp = TimeSpan.now();
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // Check again that can project. Avoid fill buffer pool with unfreed buffers
            if (canProject())
                send(jpeg, width, height);
            final TimeSpan sinkD = TimeSpan.now().subtract(timestamp);
            sinkDuration_.add(sinkD);
            final TimeSpan methodD = TimeSpan.now().subtract(method);
            if (VERBOSE) Common.Logging.v(TAG, "sendJpeg  complete  ms= " + Math.round(methodD.total().milliseconds()) + "  jpeg= " + Math.round(jpegD.total().milliseconds()) + "  move= " + Math.round(sinkD.total().milliseconds()));
        }
        catch (Exception ex) {
            Common.Logging.e(TAG, "sendJpeg  EXCEPTION  " + ex);
        }
        finally {
            bitmap.recycle();
        }
    }

    private void stopTask()
    {
        stopped_ = true;
        final TimeSpan waitSpan = TimeSpan.fromSeconds(2.5);
        final boolean success = acquiring_.block(TimeSpan.toLong(waitSpan.total().milliseconds()));
        if (VERBOSE) Common.Logging.e(TAG, "stopTask  waited for last image processed complete= " + success);
        bitmapScalerTasks_.stop();
        jpegTasks_.stop();
        try {
            jpeg_ = null;
            if (bitmapScaler_ != null) bitmapScaler_.recycle();
            bitmapScaler_ = null;
            if (bitmap_ != null) bitmap_.recycle();
            bitmap_ = null;
        }
        catch (Exception ex) {}
    }

    private Bitmap swapImage(Bitmap bitmap)
    {
        synchronized (bitmapLock_) {
            final Bitmap old = bitmap_;
            bitmap_ = bitmap;
            return old;
        }
    }

    private byte[] swapJpeg(byte[] jpeg)
    {
        synchronized (jpegLock_) {
            final byte[] old = jpeg_;
            jpeg_ = jpeg;
            return old;
        }
    }

    private Bitmap swapScaler(Bitmap bitmap)
    {
        synchronized (bitmapScalerLock_) {
            final Bitmap old = bitmapScaler_;
            bitmapScaler_ = bitmap;
            return old;
        }
    }

    private void toBitmap(Image image)
    {
        if (VERBOSE) Common.Logging.v(TAG, "toBitmap  enter");
        if (!canProject()) return;
        final TimeSpan timestamp = TimeSpan.now();
        Bitmap bitmap = null;
        try {
            if (!Common.isEmulator())
                bitmap = convert(image);
            else
                bitmap = render(image.getWidth(), image.getHeight());
            if (bitmap != null)
                bitmap = swapImage(bitmap);
            if (canProject())
                bitmapScalerTasks_.post(new Runnable() { public void run() { toScaledBitmap(); } });
            final TimeSpan bitmapD = TimeSpan.now().subtract(timestamp);
            bitmapDuration_.add(bitmapD);
            if (VERBOSE) Common.Logging.v(TAG, "toBitmap  complete  ms= " + Math.round(bitmapD.total().milliseconds()));
        }
        catch (Exception ex) {
            Common.Logging.e(TAG, "toBitmap  EXCEPTION  " + ex);
        }
        finally {
            if (bitmap != null)
                bitmap.recycle();
        }
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) throws IOException
    {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        final byte[] buffer = stream.toByteArray();
        stream.close();
        return buffer;
    }

    private void toScaledBitmap()
    {
        if (VERBOSE) Common.Logging.v(TAG, "toScaledBitmap  enter");
        if (!canProject()) return;
        if (projectionResolution_.getWidth() == 0 || projectionResolution_.getHeight() == 0) return;
        final TimeSpan timestamp = TimeSpan.now();
        Bitmap src = null;
        Bitmap dst = null;
        try {
            src = swapImage(null);
            if (src == null) return;
            if (VERBOSE) Common.Logging.v(TAG, "toScaledBitmap  src= " + src.getWidth() + " x " + src.getHeight() + "  dst= " + projectionResolution_.getWidth() + " x " + projectionResolution_.getHeight());
            if (src.getWidth() != projectionResolution_.getWidth() || src.getHeight() != projectionResolution_.getHeight()) { // Avoid unnecessary scaling
                dst = Bitmap.createScaledBitmap(src, projectionResolution_.getWidth(), projectionResolution_.getHeight(), true);
                final Bitmap old = src;
                src = dst;
                dst = old;
            }
            src = swapScaler(src);
            if (canProject())
                jpegTasks_.post(new Runnable() { public void run() { sendJpeg(); } });
            final TimeSpan methodD = TimeSpan.now().subtract(timestamp);
            bitmapScalerDuration_.add(methodD);
            if (VERBOSE) Common.Logging.v(TAG, "toScaledBitmap  complete  ms= " + Math.round(methodD.total().milliseconds()));
        }
        catch (Exception ex) {
            Common.Logging.e(TAG, "toScaledBitmap  EXCEPTION  " + ex);
        }
        finally {
            if (src != null) src.recycle();
            if (dst != null) dst.recycle();
        }
    }

    public void addBuffer(ByteBuffer buffer)
    {
        if (buffer == null) return;
        try {
            if (VERBOSE) Common.Logging.v(TAG, "addBuffer  buffer= " + buffer.hashCode() + "  remaining= " + buffer.remaining() + "  cache= " + bufferCache_.size());
            buffer.rewind();
            synchronized (bufferCache_) {
                bufferCache_.add(buffer);
            }
        }
        catch (Exception ex) {}
    }

    public void close()
    {
        synchronized (closedSync_) {
            if (closed_)
                return;
            closed_ = true;
        }
        Common.Logging.e(TAG, "close");
        try {
            new Thread(new Runnable() { public void run() { closeTask(); } }).start();
        } catch (Exception ex) {
            Common.Logging.e(TAG, "close  EXCEPTION  " + ex);
        }
    }

    public VirtualDisplay.Callback getVirtualDisplayCallback()
    {
        return virtualDisplayCallback_;
    }

    public Handler handler()
    {
        return imageTasks_.handler();
    }

    public void onImageAvailable(ImageReader reader)
    {
        if (VERBOSE) Common.Logging.v(TAG, "onImageAvailable  enter");
        ++framesCaptured_;
        if (closed_ || stopped_) return;
        TimeSpan timestamp = TimeSpan.now();
        Image image = null;
        try {
            acquiring_.close();
            if (closed_ || stopped_) return;
            image = reader.acquireLatestImage();
            if (image == null) return;
            if (VERBOSE) Common.Logging.v(TAG, "onImageAvailable  handoff");
            if (paused_) return;
            toBitmap(image);
            timestamp = TimeSpan.now();
            final TimeSpan elapsedTime = timestamp.subtract(lastFrameRateTimestamp_);
            if (elapsedTime.greaterThanOrEqual(UPDATE_FRAME_RATE_INTERVAL)) {
                framesCaptureRate_ = (framesCaptured_ - lastFramesCaptured_) / elapsedTime.total().seconds();
                final RenvoDexFramesStats rate = new RenvoDexFramesStats(framesCaptureRate_, framesCaptured_,
                                                     bitmapDuration_.duration().total().milliseconds(),
                                                     jpegDuration_.duration().total().milliseconds());
                sink_.rate(rate);
                lastFramesCaptured_ = framesCaptured_;
                lastFrameRateTimestamp_ = timestamp;
                String s = "IMAGE.PROCESSOR.STATS";
                s += "  frames= " + framesCaptured_;
                s += "  rate= " + framesCaptureRate_;
                s += "  bitmap= " + bitmapDuration_.toString();
                s += "  scaler= " + bitmapScalerDuration_.toString();
                s += "  jpeg= " + jpegDuration_.toString();
                s += "  sink= " + sinkDuration_.toString();
                Common.Logging.v(TAG, s);
            }
        }
        catch (Exception ex) {
            if (!VERBOSE) Common.Logging.e(TAG, "onImageAvailable  frames= " + framesCaptured_ + "  EXCEPTION  " + ex);
        }
        finally {
            close(image);
            acquiring_.open();
        }
        if (VERBOSE) Common.Logging.v(TAG, "onImageAvailable  complete");
    }

    public int pause()
    {
        synchronized (closedSync_) {
            paused_ = true;
        }
        return 0;
    }

    public int quality()
    {
        return quality_;
    }

    public void quality(int quality)
    {
        if (quality < 0) quality = 0;
        if (quality > 100) quality = 100;
        quality_ = quality;
    }

    public void stop()
    {
        synchronized (closedSync_) {
            stopped_ = true;
            if (closed_)
                return;
        }
        stopTask();
    }

    public int unpause()
    {
        synchronized (closedSync_) {
            paused_ = false;
        }
        return 0;
    }

    public class VirtualDisplayCallback extends VirtualDisplay.Callback {
        private static final String TAG = "RenvoDex.VirtualDisplay";

        private final ConditionVariable stopped_ = new ConditionVariable();
        private boolean isStopped_ = false;

        private VirtualDisplayCallback() {}

        public boolean isStopped() { return isStopped_; }

        @Override
        public void onPaused() {
            Common.Logging.w(TAG, "onPaused");
        }

        @Override
        public void onResumed() {
            Common.Logging.w(TAG, "onResumed");
        }

        @Override
        public void onStopped() {
            Common.Logging.w(TAG, "onStopped");
            isStopped_ = true;
            stopped_.open();
        }

        public void waitForStop(TimeSpan timeout) {
            if (isStopped_) return;
            Common.Logging.w(TAG, "waitForStop  WAIT");
            final TimeSpan timestamp = TimeSpan.now();
            stopped_.block(TimeSpan.toLong(timeout.total().milliseconds()));
            Common.Logging.w(TAG, "waitForStop  COMPLETE  isStopped= " + isStopped_ + "  " + TimeSpan.getDelta(timestamp));
        }
    }
}
