/*
 * Runs a fixed-function GLES 1.x render loop on one dedicated handler thread. A SurfaceTexture
 * backed by an external OES texture receives frames through an input Surface that is handed to the
 * surface listener, and each frame is drawn as a rotated full-screen quad into the attached output
 * window surfaces whose callback asks for it. Public methods only post runnables to that thread,
 * so they return at once and take effect in posting order. init must be posted before start and
 * attachOutput so that a display and config exist when those runnables run. Renderer state is
 * touched from these runnables and from the frame listener, which throws if called on any other
 * thread.
 */
package com.galsario.codec;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLException;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bind encoder input surface to a OpenGL ES SurfaceTexture and draw to target surface(s) with specified rotation and size.
 * All operations are running in the same dedicated thread.
 */
@TargetApi(17)
public class EglRenderer {
    private static final Logger logger = LoggerFactory.getLogger("ST-Codec");

    /**
     * Bit for init(flags); when set, each new input surface is first filled black through a
     * temporary Surface before it is handed to the listener.
     */
    public final static int FLAG_FORCE_CLEAR = 0x01;

    private final Handler handler;
    /**
     * Keyed by the caller's Surface object, so drawToOutput and detachOutput must look the wrapper
     * up with that same Surface.
     */
    private final Map<Surface, EglWindowSurface> outputSurfaces = new HashMap<Surface, EglWindowSurface>();
    /**
     * EGL14 sentinels mean not created; drawToOutput checks eglContext, and releaseEglResources
     * checks both the context and the surface before destroying them.
     */
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Set by init's runnable; initEgl logs and returns while it is still null.
     */
    private EGLConfig eglConfig;
    /**
     * Transform matrix for SurfaceTexture.getTransformMatrix
     */
    private final float[] transformMatrix = new float[16];

    /**
     * Non-null from a successful initEgl until releaseEglResources; initEgl uses it as its
     * already-started guard, and recreateInputSurface returns while it is null.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Requested input size; while either value is 0, recreateInputSurface creates no input
     * surface.
     */
    private int width;
    private int height;
    /**
     * Degrees, stored only by configure and turned into vertex data by updateVertexBuffer.
     */
    private int rotation;
    /**
     * Input surface which is bind to the surface texture
     */
    private Surface inputSurface;
    private int textureId;
    private int vertexBufferId;

    /**
     * Per frame: latches the newest image into the OES texture, loads its transform into the GL
     * texture matrix, then draws that one image into each output that wants it.
     */
    private final SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {

            // The listener is set on a SurfaceTexture created on the render thread; GL calls below
            // need that thread's current context.
            if (handler.getLooper() != Looper.myLooper()) {
                throw new RuntimeException("Should run in GL thread");
            }

            if (inputSurface == null) {
                logger.warn("no input surface to draw");
                return;
            }

            // A frame from a SurfaceTexture that has since been replaced is ignored instead of
            // being latched.
            if (surfaceTexture != EglRenderer.this.surfaceTexture) {
                logger.warn("surfaceTexture@{} is not current SurfaceTexture@{}", surfaceTexture.hashCode(), EglRenderer.this.surfaceTexture.hashCode());
                return;
            }

            GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // updateTexImage updates whichever texture is bound to the external target, so the
            // bind comes first.
            surfaceTexture.updateTexImage();

            surfaceTexture.getTransformMatrix(transformMatrix);

            // Texture coordinates from the vertex buffer are multiplied by this matrix, which
            // corrects the orientation and cropping the producer reports.
            GLES10.glMatrixMode(GLES10.GL_TEXTURE);
            GLES10.glLoadMatrixf(transformMatrix, 0);

            // Only outputs whose callback asks for a frame are drawn
            for (Surface surface : outputSurfaces.keySet()) {
                // Outputs attached without a callback are never drawn from here; only
                // setInputSurface can draw into them.
                EglWindowSurface windowSurface = outputSurfaces.get(surface);
                DrawCallback callback = (windowSurface != null) ? windowSurface.getCallback() : null;
                if (callback != null && callback.shouldDraw()) {
                    drawToOutput(surface);
                }
            }
        }
    };

    /**
     * Builds four interleaved vertices of x, y, u, v floats for a triangle strip covering the
     * viewport, with texture corners rotated by the given angle, and uploads them into
     * vertexBufferId. The 16-byte stride and 8-byte texture offset set in initEgl depend on this
     * layout.
     */
    private void updateVertexBuffer(int rotation) {
        logger.trace("rotation:{}", rotation);

        // Brings negative angles into range before the modulo, e.g. -90 becomes 270; 450 passes
        // the loop and becomes 90.
        while (rotation < 0) {
            rotation += 360;
        }
        final int degrees = rotation % 360;

        final float[] vertices;
        // Only multiples of 90 are accepted; e.g. 45 reaches the default branch and throws.
        switch (degrees) {
            case 0:
                // Positions run bottom-left, top-left, bottom-right, top-right; here each one
                // samples the matching texture corner, e.g. (-1,-1) samples (0,0).
                vertices = new float[]{
                        -1f, -1f,
                        0f,  0f,
                        -1f, +1f,
                        0f,  1f,
                        +1f, -1f,
                        1f,  0f,
                        +1f, +1f,
                        1f,  1f};
                break;
            case 90:
                // Texture corners are shifted one step around the quad, e.g. the bottom-left
                // position (-1,-1) samples (0,1).
                vertices = new float[]{
                        -1f, -1f,
                        0f,  1f,
                        -1f, +1f,
                        1f,  1f,
                        +1f, -1f,
                        0f,  0f,
                        +1f, +1f,
                        1f,  0f};
                break;
            case 180:
                vertices = new float[]{
                        -1f, -1f,
                        1f,  1f,
                        -1f, +1f,
                        1f,  0f,
                        +1f, -1f,
                        0f,  1f,
                        +1f, +1f,
                        0f,  0f};
                break;
            case 270:
                vertices = new float[]{
                        -1f, -1f,
                        1f,  0f,
                        -1f, +1f,
                        0f,  0f,
                        +1f, -1f,
                        1f,  1f,
                        +1f, +1f,
                        0f,  1f};
                break;
            default:
                throw new IllegalArgumentException("invalid rotation: " + rotation);
        }

        // 16 floats at 32 bits each gives 16 * 32 / 8 = 64 bytes.
        ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Float.SIZE / 8);
        // GL reads the raw bytes, so the floats must be in the platform's native byte order.
        vertexBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer.asFloatBuffer().put(vertices);

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
        // Replaces the whole buffer contents, so a later rotation overwrites the earlier one.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertexBuffer.capacity(), vertexBuffer, GLES11.GL_STATIC_DRAW);
    }

    /**
     * Replaces the input Surface after a size change or when rendering starts; the listener first
     * receives null for the old Surface, then the new one.
     */
    @SuppressLint("NewApi")
    private void recreateInputSurface() {

        if (surfaceTexture == null) {
            return;
        }

        if (width == 0 || height == 0) {
            return;
        }

        // The default buffer size is set before any new Surface is made on this texture, so the
        // producer gets frames of width x height.
        surfaceTexture.setDefaultBufferSize(width, height);
        releaseInputSurface();
        if (forceClear) {
            logger.debug("Force clear pixels");
            // The black fill goes through a separate Surface that is released right away, so the
            // listener only ever sees the Surface created afterwards.
            Surface tempSurface = new Surface(surfaceTexture);
            try {
                Canvas canvas = tempSurface.lockHardwareCanvas();
                canvas.drawRGB(0, 0, 0);
                tempSurface.unlockCanvasAndPost(canvas);
            } catch (IllegalStateException e) {
                logger.warn("Failed to clear pixels");
            }
            tempSurface.release();
        }
        inputSurface = new Surface(surfaceTexture);
        logger.debug("create input surface:{} width:{} height:{}", inputSurface, width, height);
        surfaceListener.onSurface(inputSurface);
    }

    /**
     * The listener is told null before release, so the consumer stops using the Surface before it
     * becomes invalid.
     */
    private void releaseInputSurface() {
        if (inputSurface != null) {
            logger.debug("release input surface:{}", inputSurface);
            surfaceListener.onSurface(null);
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * Draws the currently latched texture into one attached output: it makes that output's EGL
     * surface current only when it is not already current, sizes the viewport to the surface's
     * queried size, draws the four-vertex strip and swaps. onDrawn runs only after a successful
     * swap; EGL failures throw GLException on the render thread.
     */
    private void drawToOutput(Surface surface) {
        if (inputSurface == null) {
            logger.warn("no input surface to draw");
            return;
        }

        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            logger.warn("not started");
            return;
        }

        EglWindowSurface output = outputSurfaces.get(surface);
        if (output == null) {
            logger.warn("no output");
            return;
        }

        if (!output.getEglSurface().equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW))) {
            if (!EGL14.eglMakeCurrent(eglDisplay, output.getEglSurface(), output.getEglSurface(), eglContext)) {
                throw new GLException(0, "eglMakeCurrent: 0x" + Integer.toHexString(EGL14.eglGetError()));
            }
            logger.trace("Make EGLSurface:0x{} current", Integer.toHexString(output.getEglSurface().hashCode()));
        }

        GLES10.glViewport(0, 0, output.getWidth(), output.getHeight());
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
        if (!EGL14.eglSwapBuffers(eglDisplay, output.getEglSurface())) {
            throw new GLException(0, "eglSwapBuffers: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }

        DrawCallback callback = output.getCallback();
        if (callback != null) {
            callback.onDrawn();
        }
    }

    /**
     * Creates a GLES 1 context and makes it current on a 1x1 pbuffer, so GL calls work before any
     * output window exists. It then creates the OES texture, the SurfaceTexture and the input
     * surface, and sets up the vertex buffer and array pointers. Any failure before the pbuffer is
     * current logs and returns.
     */
    private void initEgl() {
        logger.trace("");


        if (eglConfig == null) {
            logger.warn("No config chosen");
            return;
        }


        if (surfaceTexture != null) {
            logger.warn("Already start");
            return;
        }


        int[] contextAttribs = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION,
                1,
                EGL14.EGL_NONE,
        };
        // Client version 1 matches the GLES10/GLES11 fixed-function calls used throughout.
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            logger.error("eglCreateContext: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return;
        }

        int[] surfaceAttribs = new int[] {
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
        };
        EGLSurface tempSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs, 0);
        if (tempSurface == EGL14.EGL_NO_SURFACE) {
            logger.error("eglCreatePbufferSurface: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return;
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, tempSurface, tempSurface, eglContext)) {
            logger.error("eglMakeCurrent: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return;
        }
        // eglSurface is stored only after makeCurrent succeeds, and releaseEglResources destroys
        // it.
        eglSurface = tempSurface;

        GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

        // Both client arrays must be enabled for glDrawArrays to read positions and texture
        // coordinates from the bound buffer.
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);


        int[] textureIds = new int[1];
        GLES10.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(frameListener);

        // Runs after surfaceTexture exists, so a size set earlier by configure now produces the
        // input surface.
        recreateInputSurface();

        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);


        int[] vertexBufferIds = new int[1];
        GLES11.glGenBuffers(1, vertexBufferIds, 0);
        vertexBufferId = vertexBufferIds[0];
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);


        updateVertexBuffer(rotation);

        // With a buffer bound, the last argument is a byte offset: stride 16 is the four floats of
        // one vertex, and offset 8 skips x and y.
        GLES11.glVertexPointer(2, GLES10.GL_FLOAT, 16, 0);
        GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, 8);

        // frameListener loads each frame's SurfaceTexture transform into this texture matrix.
        GLES10.glMatrixMode(GLES10.GL_TEXTURE);
    }

    /**
     * Release EGL resource in current thread
     */
    private void releaseEglResources() {
        logger.trace("");

        GLES11.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);


        releaseInputSurface();
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        GLES10.glDeleteTextures(1, new int[]{textureId}, 0);

        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }

        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglContext = EGL14.EGL_NO_CONTEXT;
        }


    }

    /**
     * Configure width, height and rotation in GL thread; a rotation of -1 keeps the current one.
     */
    public EglRenderer configure(final int width, final int height, final int rotation) {
        logger.trace("width:{} height:{} rotation:{}", width, height, rotation);
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onConfigure width:{} height:{} rotation:{}", width, height, rotation);
                // A -1 request never overwrites the stored rotation, even though it differs from
                // it.
                if (EglRenderer.this.rotation != rotation) {
                    if (rotation != -1) {
                        EglRenderer.this.rotation = rotation;
                        updateVertexBuffer(rotation);
                    }
                }
                // A change in either dimension stores both values and rebuilds the input surface,
                // which is skipped while surfaceTexture is null or a dimension is 0.
                if (EglRenderer.this.width != width || EglRenderer.this.height != height) {
                    EglRenderer.this.width = width;
                    EglRenderer.this.height = height;
                    recreateInputSurface();
                }
            }
        });
        return this;
    }

    /**
     * Set only inside init's runnable and read by recreateInputSurface; once set it is never
     * cleared.
     */
    private boolean forceClear;

    /**
     * Initialize EGL display and config in GL thread.
     */
    public EglRenderer init(final int flags) {

        logger.trace("");

        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onInit");

                eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] version = new int[1];
                int[] version1 = new int[1];
                if (!EGL14.eglInitialize(eglDisplay, version, 0, version1, 0)) {
                    int error = EGL14.eglGetError();
                    throw new GLException(error, "eglInitialize failed 0x" + Integer.toHexString(error) + "(" + GLUtils.getEGLErrorString(error) + ")");
                }

                String eglExtensions = EGL14.eglQueryString(eglDisplay, EGL14.EGL_EXTENSIONS);

                // Logged one entry per space-separated name.
                String[] eglExtArray = eglExtensions.split(" ");
                logger.debug("EGL Vendor:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VENDOR));
                logger.debug("EGL Version:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VERSION));
                logger.debug("EGL Extensions:{}", eglExtArray.length);
                for (int i = 0; i < eglExtArray.length; i++) {
                    logger.debug("EGL Extensions[" + i + "]:" + eglExtArray[i]);
                }

                int[] numConfigs = new int[1];
                int[] attributes = new int[] {
                        EGL14.EGL_RED_SIZE,
                        8,
                        EGL14.EGL_GREEN_SIZE,
                        8,
                        EGL14.EGL_BLUE_SIZE,
                        8,
                        EGL14.EGL_ALPHA_SIZE,
                        8,
                        EGL14.EGL_RENDERABLE_TYPE,
                        EGL14.EGL_OPENGL_ES_BIT,
                        EGL14.EGL_SURFACE_TYPE,
                        EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                        recordableAttrib,
                        1,
                        EGL14.EGL_NONE
                };
                // At most one matching config is requested; the first match is used.
                EGLConfig[] configs = new EGLConfig[1];

                if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, numConfigs, 0)) {
                    int error = EGL14.eglGetError();
                    throw new GLException(error, "eglChooseConfig failed 0x" + Integer.toHexString(error) + "(" + GLUtils.getEGLErrorString(error) + ")");
                }

                if (numConfigs[0] == 0) {
                    // The dumpConfigs result becomes the exception's cause, so a failed match
                    // carries the available configs.
                    throw new RuntimeException("eglChooseConfig no config chosen", EglConfigPrinter.dumpConfigs(eglDisplay));
                }

                eglConfig = configs[0];
                logger.debug("EGL Config:{}\n{}", eglConfig.hashCode(), EglConfigPrinter.describeConfig(eglDisplay, eglConfig));

                // Only the FLAG_FORCE_CLEAR bit is read; other flag bits are ignored.
                if ((flags & FLAG_FORCE_CLEAR) > 0) {
                    forceClear = true;
                }
            }
        });
        return this;
    }

    /**
     * Add an additional output surface.
     */
    public EglRenderer attachOutput(@NonNull Surface surface) {
        return attachOutput(surface, null);
    }

    /**
     * Add an additional output surface.
     */
    public EglRenderer attachOutput(@NonNull final Surface surface, @Nullable final DrawCallback callback) {
        logger.debug("attach output surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                outputSurfaces.put(surface, new EglWindowSurface(eglDisplay, eglConfig, surface, callback));
            }
        });
        return this;
    }

    /**
     * Remove an additional output surface.
     */
    public EglRenderer detachOutput(@NonNull final Surface surface) {
        logger.debug("detach output surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EglWindowSurface windowSurface = outputSurfaces.remove(surface);
                if (windowSurface != null) {
                    windowSurface.close();
                }
            }
        });
        return this;
    }

    /**
     * Posts a single drawToOutput for the given Surface; it draws only if that Surface is an
     * attached output and input and context exist, otherwise it logs and returns.
     */
    public EglRenderer setInputSurface(@NonNull final Surface surface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                drawToOutput(surface);
            }
        });
        return this;
    }

    /**
     * Initialize EGL display and config in GL thread, without flags.
     */
    public EglRenderer init() {
        return init(0);
    }

    /**
     * Release EGL display in GL thread.
     */
    public void release() {
        logger.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onRelease");
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(eglDisplay);
            }
        });
    }

    /**
     * Posts initEgl; it does nothing unless init's runnable has already chosen a config.
     */
    public synchronized EglRenderer start() {
        logger.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                initEgl();
            }
        });
        return this;
    }

    /**
     * Stop in GL thread
     */
    public synchronized EglRenderer stop() {
        logger.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseEglResources();
            }
        });
        return this;
    }

    /**
     * quitSafely lets messages already due run, then ends the looper; work posted after that never
     * runs.
     */
    public EglRenderer stopThread() {
        handler.getLooper().quitSafely();
        return this;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        handler.getLooper().quit();
    }

    private final VideoEncoder.SurfaceListener surfaceListener;
    /**
     * Attribute key sent with value 1 in the config request built by init.
     */
    private static final int recordableAttrib      = 0x3142;

    /**
     * Starts the render thread; every posted runnable and the frame callbacks run on its looper.
     */
    public EglRenderer(VideoEncoder.SurfaceListener surfaceListener) {
        logger.trace("");
        this.surfaceListener = surfaceListener;
        HandlerThread thread = new HandlerThread("render");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * shouldDraw is polled for each frame by frameListener; onDrawn is called after that output's
     * buffers were swapped.
     */
    public static interface DrawCallback {
        boolean shouldDraw();

        void onDrawn();
    }

    /**
     * Owns one EGL window surface created on a caller's Surface; close destroys it once and sets
     * the NO_SURFACE sentinel, so later calls to close do nothing.
     */
    public static class EglWindowSurface implements Closeable {
        private final EGLDisplay eglDisplay;
        private final DrawCallback callback;
        private  EGLSurface eglSurface;

        public EglWindowSurface(@NonNull EGLDisplay eglDisplay, @NonNull EGLConfig eglConfig, @NonNull Surface surface, @Nullable DrawCallback callback) {
            logger.trace("this:{} eglDisplay:{} eglConfig:{} surface:{}", this, eglDisplay, eglConfig, surface);
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, new int[] {
                    EGL14.EGL_NONE
            }, 0);
            this.eglDisplay = eglDisplay;
            this.callback = callback;
            logger.trace("this:0x{} surface:0x{} eglSurface:0x{}",
                         Integer.toHexString(this.hashCode()),
                         Integer.toHexString(surface.hashCode()),
                         Integer.toHexString(eglSurface.hashCode()));
        }

        public DrawCallback getCallback() {
            return callback;
        }

        public EGLSurface getEglSurface()
        {
            return eglSurface;
        }

        @Override
        public void close() {
            logger.trace("this:0x{} eglSurface:0x{}",
                         Integer.toHexString(this.hashCode()),
                         Integer.toHexString(eglSurface.hashCode()));
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        /**
         * Queried from EGL on every call instead of cached, so the viewport follows the window's
         * current size; failure throws GLException.
         */
        public int getHeight() throws GLException {
            int[] height = new int[1];
            if (!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, height, 0)) {
                throw new GLException(0, "eglQuerySurface EGL_HEIGHT: 0x" + Integer.toHexString(EGL14.eglGetError()));
            }
            return height[0];
        }

        public int getWidth() throws GLException {
            int[] width = new int[1];
            if (!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, width, 0)) {
                throw new GLException(0, "eglQuerySurface EGL_WIDTH: 0x" + Integer.toHexString(EGL14.eglGetError()));
            }
            return width[0];
        }
    }


    /**
     * Surface listener that mirrors the input surface it is told about into a renderer as an
     * output, with the given callback.
     */
    public static class InputSurfaceBinder implements VideoEncoder.SurfaceListener {
        private Surface currentSurface;
        private final EglRenderer renderer;
        private final DrawCallback callback;

        public InputSurfaceBinder(EglRenderer renderer, @Nullable DrawCallback callback) {
            this.renderer = renderer;
            this.callback = callback;
        }

        @Override
        public void onSurface(Surface surface) {
            // A previous surface is detached before the new one is attached; a null surface only
            // clears the current one.
            if (currentSurface != null) {
                renderer.detachOutput(currentSurface).stopThread();
                currentSurface = null;
            }
            if (surface != null) {
                renderer.attachOutput(surface, callback);
                currentSurface = surface;
            }
        }
    }

}
