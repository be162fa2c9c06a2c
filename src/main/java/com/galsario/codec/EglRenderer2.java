/*
 * Copies frames from one input Surface onto any number of output Surfaces with OpenGL ES 1 on a
 * dedicated render HandlerThread. The constructor queues EGL display setup and config choice,
 * start creates the context, and configure stores size and rotation. The first output that finds
 * both a context and a size triggers initGl, which builds an external texture whose Surface goes
 * to the delegate. Each new input frame fires frameListener, which draws it into every output
 * whose FrameCallback asks for it. All EGL and GL state is touched only in tasks on glHandler,
 * whose FIFO order sequences the public calls.
 */
package com.galsario.codec;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class EglRenderer2 extends SurfaceSource.ForwardingCallback {
    private static final Logger logger = LoggerFactory.getLogger("ST-Codec");

    /**
     * Per-output hooks. shouldRender is asked on the GL thread for each new input frame, and
     * onRendered follows a successful buffer swap to that output.
     */
    public interface FrameCallback {
        boolean shouldRender();

        void onRendered();
    }

    /**
     * Supplies the EGL_NONE-terminated key/value list passed to eglChooseConfig. The configChooser
     * field picks which implementation is used.
     */
    public interface ConfigAttributes {
        int[] getAttributes();
    }

    /**
     * Requests 8-bit RGBA, ES 1 renderable and window-capable configs, and also sets configFlag to
     * 1, which narrows the match more than SimpleConfigChooser does.
     */
    public static class DefaultConfigChooser implements ConfigAttributes {
        @Override
        public int[] getAttributes() {
            logger.trace("");
            return new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    configFlag, 1,
                    EGL14.EGL_NONE
            };
        }
    }

    /**
     * Same attributes as DefaultConfigChooser minus the configFlag pair, so any config matching
     * the stricter list also matches this one.
     */
    public static class SimpleConfigChooser implements ConfigAttributes {
        @Override
        public int[] getAttributes() {
            logger.trace("");
            return new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    EGL14.EGL_NONE
            };
        }
    }

    /**
     * Maps each output Surface to its EGL window surface and callback. It is read and changed only
     * in tasks running on glHandler, so it needs no lock.
     */
    private final Map<Surface, OutputSurface> outputs = new HashMap<>();

    private static final int configFlag = 0x3142;

    /**
     * The display and config are set by the constructor's task and the context by start.
     * NO_DISPLAY and NO_CONTEXT mark absent state and gate most tasks.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig eglConfig;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Static switches for extra debug logging, read when the constructor's init task and initGl
     * run.
     */
    public static boolean logExtensions = false;
    public static boolean logConfigs = false;
    public static boolean logGlExtensions = false;
    /**
     * Read when the constructor's queued init task runs on the GL thread, not at construction
     * time.
     */
    public ConfigAttributes configChooser = new DefaultConfigChooser();

    /**
     * Input side built by initGl: the Surface handed to the delegate for writing, and the
     * SurfaceTexture that receives its frames into textureId.
     */
    private Surface inputSurface;
    private SurfaceTexture surfaceTexture;
    private final Handler glHandler;
    /**
     * Texture transform of the latest latched frame. frameListener overwrites it per frame and
     * drawToOutput loads it into the GL texture matrix.
     */
    private final float[] texMatrix = new float[16];

    /**
     * Set by configure. Width and height size the input buffer and must be nonzero before initGl
     * will build anything.
     */
    private int rotation;
    private int width;
    private int height;
    /**
     * GL names created by initGl; 0 means not yet generated.
     */
    private int textureId;
    private int vertexBufferId;

    private final SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        // Runs on glHandler because initGl registers it with that handler; the looper check turns
        // a call from any other thread into an exception.
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture texture) {
            if (glHandler.getLooper() != Looper.myLooper()) {
                throw new RuntimeException("Should run in GL thread");
            }

            // Skips frames from a texture already released or replaced. On O and later the texture
            // reports this itself; earlier, only a comparison with the current surfaceTexture can
            // tell.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (texture.isReleased()) {
                    return;
                }
            } else {
                if (texture != surfaceTexture) {
                    return;
                }
            }
            // Binds the external texture so updateTexImage can latch the newest buffer into it,
            // then reads that frame's matrix for drawToOutput.
            GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            texture.updateTexImage();
            texture.getTransformMatrix(texMatrix);
            // Outputs with no callback, such as those added through attachSurface, are skipped
            // here and drawn only by renderFrame.
            for (Surface output : outputs.keySet()) {
                FrameCallback callback = outputs.get(output).getCallback();
                if (callback != null && callback.shouldRender()) {
                    drawToOutput(output);
                }
            }
        }
    };

    /**
     * Uploads a 4-vertex triangle strip covering the whole viewport, interleaved as x, y, s, t,
     * with texture coordinates turned by the given multiple of 90 degrees. Needs the current
     * context and a generated buffer.
     */
    private void updateVertices(int rotation) {
        if (vertexBufferId == 0) {
            logger.warn("no bufferId");
            return;
        }

        logger.trace("rotation:{}", rotation);
        // Normalizes into 0..359, so -90 becomes 270 and 450 becomes 90. Anything that is not a
        // multiple of 90, such as 45, reaches the default branch and throws.
        while (rotation < 0) {
            rotation += 360;
        }
        int angle = rotation % 360;
        float[] verticesCoords;
        switch (angle) {
            case 0:
                verticesCoords = new float[]{
                        -1.0F, -1.0F, 0.0F, 0.0F, // bottom left
                        -1.0F, 1.0F, 0.0F, 1.0F,  // top left
                        1.0F, -1.0F, 1.0F, 0.0F,  // bottom right
                        1.0F, 1.0F, 1.0F, 1.0F    // top right
                };
                break;

            case 90:
                verticesCoords = new float[]{
                        -1.0F, -1.0F, 0.0F, 1.0F, // bottom left
                        -1.0F, 1.0F, 1.0F, 1.0F,  // top left
                        1.0F, -1.0F, 0.0F, 0.0F,  // bottom right
                        1.0F, 1.0F, 1.0F, 0.0F    // top right
                };
                break;

            case 180:
                verticesCoords = new float[]{
                        -1.0F, -1.0F, 1.0F, 1.0F, // bottom left
                        -1.0F, 1.0F, 1.0F, 0.0F,  // top left
                        1.0F, -1.0F, 0.0F, 1.0F,  // bottom right
                        1.0F, 1.0F, 0.0F, 0.0F    // top right
                };
                break;

            case 270:
                verticesCoords = new float[]{
                        -1.0F, -1.0F, 1.0F, 0.0F, // bottom left
                        -1.0F, 1.0F, 0.0F, 0.0F,  // top left
                        1.0F, -1.0F, 1.0F, 1.0F,  // bottom right
                        1.0F, 1.0F, 0.0F, 1.0F    // top right
                };
                break;

            default:
                throw new IllegalArgumentException("invalid rotation: " + rotation);
        }
        // 16 floats × 4 bytes = 64 bytes, in native byte order because GL reads the client memory
        // directly.
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(verticesCoords.length * Float.BYTES).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = pixelBuffer.asFloatBuffer();
        floatBuffer.put(verticesCoords);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, pixelBuffer.capacity(), pixelBuffer, GLES11.GL_STATIC_DRAW);
        // Stride is 4 floats, or 16 bytes per vertex. Positions start at byte 0 and texture
        // coordinates at byte 8, both read from the bound buffer.
        GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 4 * Float.BYTES, 0);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 4 * Float.BYTES, 2 * Float.BYTES);
    }

    /**
     * Starts the render thread and queues EGL setup as its first task, so every later posted task
     * sees eglDisplay and, on success, eglConfig.
     */
    public EglRenderer2(SurfaceSource surfaceSource) {
        super(surfaceSource);
        logger.trace("renderer:{}", surfaceSource);
        HandlerThread thread = new HandlerThread("render");
        thread.start();
        glHandler = new Handler(thread.getLooper());

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onInit");
                eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] major = new int[1];
                int[] minor = new int[1];
                // Failure throws on the render thread and leaves eglConfig null; start then only
                // logs that no config was chosen.
                if (!EGL14.eglInitialize(eglDisplay, major, 0, minor, 0)) {
                    int errorCode = EGL14.eglGetError();
                    throw new GLException(errorCode, "eglInitialize failed "
                            + "0x" + Integer.toHexString(errorCode)
                            + "(" + GLUtils.getEGLErrorString(errorCode) + ")");
                }
                logger.debug("EGL Major:<{}> Minor:<{}>", major[0], minor[0]);
                logger.debug("EGL Vendor:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VENDOR));
                logger.debug("EGL Version:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VERSION));
                logger.debug("EGL ClientAPI:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_CLIENT_APIS));
                if (logExtensions) {
                    String[] extensions = EGL14.eglQueryString(eglDisplay, EGL14.EGL_EXTENSIONS).split(" ");
                    logger.debug("EGL Extensions:{}", extensions.length);
                    for (int ext = 0; ext < extensions.length; ext++) {
                        logger.debug("EGL Extensions[" + ext + "]:" + extensions[ext]);
                    }
                }
                if (logConfigs) {
                    int[] numConfigs = new int[1];
                    // The first calls, with a growing array, fetch the count; the last fills an
                    // array of that size.
                    EGLConfig[] probe = new EGLConfig[1];
                    while (EGL14.eglGetConfigs(eglDisplay, probe, 0, probe.length, numConfigs, 0)
                            && numConfigs[0] == probe.length) {
                        probe = new EGLConfig[probe.length * 2];
                    }
                    logger.debug("EGL Configs:{}", numConfigs[0]);
                    int count = numConfigs[0];
                    EGLConfig[] configs = new EGLConfig[count];
                    EGL14.eglGetConfigs(eglDisplay, configs, 0, count, numConfigs, 0);
                    for (int cfg = 0; cfg < count; cfg++) {
                        logger.debug("EGL Config[{}]:{}\n{}", cfg, Integer.toHexString(configs[cfg].hashCode()),
                                EglConfigPrinter.describeConfig(eglDisplay, configs[cfg]));
                    }
                }

                int[] numConfigs = new int[1];
                int[] attributes = configChooser.getAttributes();
                // There is room for one config, so the first match eglChooseConfig returns is
                // used.
                EGLConfig[] configs = new EGLConfig[1];
                if (!EGL14.eglChooseConfig(eglDisplay, attributes,
                        /* attrib_list offset= */ 0, configs,
                        /* configs offset= */ 0, configs.length,
                        numConfigs, 0)) {
                    int errorCode = EGL14.eglGetError();
                    throw new RuntimeException("eglChooseConfig failed "
                            + "0x" + Integer.toHexString(errorCode)
                            + "(" + GLUtils.getEGLErrorString(errorCode) + ")", EglConfigPrinter.dumpConfigs(eglDisplay));
                }
                // Success with zero matches also throws, with a dump of all configs as the cause.
                if (numConfigs[0] == 0) {
                    throw new RuntimeException("eglChooseConfig no config available", EglConfigPrinter.dumpConfigs(eglDisplay));
                }
                eglConfig = configs[0];
                logger.debug("EGL Config:{}\n{}", Integer.toHexString(eglConfig.hashCode()),
                        EglConfigPrinter.describeConfig(eglDisplay, eglConfig));
            }
        });
    }

    /**
     * Builds the input side once a context and a size exist, making the given output's EGL surface
     * current only so GL calls work. The texture and buffer belong to the context, so every output
     * can sample them. On any early return inputSurface stays null, and the next addOutput or
     * start retries.
     */
    private void initGl(EGLSurface eglSurface) {
        logger.trace("");
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            logger.warn("no context");
            return;
        }
        if (width == 0 || height == 0) {
            logger.warn("no valid size");
            return;
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            logger.error("eglMakeCurrent: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return;
        }
        // These info queries feed logging only; any exception is logged so it cannot abort setup.
        try {
            String vendor = GLES10.glGetString(GLES10.GL_VENDOR);
            logger.debug("GLES Vendor:<{}>", vendor);
            String renderer = GLES10.glGetString(GLES10.GL_RENDERER);
            logger.debug("GLES Renderer:<{}>", renderer);
            String version = GLES10.glGetString(GLES10.GL_VERSION);
            logger.debug("GLES Version:<{}>", version);
            if (logGlExtensions) {
                String extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
                String[] extensionList = extensions.split(" ");
                logger.debug("GLES Extensions:{}", extensionList.length);
                for (int ext = 0; ext < extensionList.length; ext++) {
                    logger.debug("GLES Extensions[" + ext + "]:" + extensionList[ext]);
                }
            }
            int[] intsIntResult = new int[2];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, intsIntResult, 0);
            logger.debug("GLES MaxTextureSize:<{}>", intsIntResult[0]);
            GLES10.glGetIntegerv(GLES10.GL_MAX_VIEWPORT_DIMS, intsIntResult, 0);
            logger.debug("GLES MaxViewPortDims:<{}>", intsIntResult[0]);
        } catch (Exception e) {
            logger.warn("Failed to read GLES info - {}", e.getMessage());
        }
        int[] ids = new int[1];
        GLES10.glGenTextures(1, ids, 0);
        textureId = ids[0];
        // Uses texture unit 0 with nearest filtering and edge clamping on GL_TEXTURE_EXTERNAL_OES,
        // the target a SurfaceTexture feeds.
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        // Frame callbacks arrive on glHandler, where frameListener requires them. The buffer size
        // taken from configure fixes the input resolution.
        surfaceTexture.setOnFrameAvailableListener(frameListener, glHandler);
        surfaceTexture.setDefaultBufferSize(width, height);
        inputSurface = new Surface(surfaceTexture);
        logger.debug("create input surface:{} width:{} height:{}", inputSurface, width, height);
        // Hands the input Surface to the delegate, which produces frames into it.
        super.attachSurface(inputSurface);

        // The client arrays and vertex buffer stay bound, and every later draw relies on this
        // state.
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        ids = new int[1];
        GLES11.glGenBuffers(1, ids, 0);
        vertexBufferId = ids[0];
        updateVertices(rotation);
    }

    /**
     * Tears down the input side. The delegate loses the Surface before it is released, and the
     * listener is cleared so no late frame arrives. The context and outputs are kept.
     */
    private void releaseResources() {
        logger.trace("");
        if (inputSurface != null) {
            logger.debug("release input surface:{}", inputSurface);
            super.detachSurface(inputSurface);
            inputSurface.release();
            inputSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != 0) {
            GLES10.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        if (vertexBufferId != 0) {
            GLES11.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);
        }
    }

    /**
     * Stops the delegate synchronously on the caller's thread, then queues GL teardown. Outputs
     * keep their EGL surfaces, so a later start can rebuild the input on the first one.
     */
    @Override
    public synchronized void stop() {
        super.stop();
        logger.trace("");
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onStop");
                if (eglContext == EGL14.EGL_NO_CONTEXT) {
                    logger.trace("already stop");
                    return;
                }
                if (inputSurface != null) {
                    releaseResources();
                }
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                    eglContext = EGL14.EGL_NO_CONTEXT;
                }
            }
        });
    }

    /**
     * Queued like every other call, so a configure made before addOutput or start is applied
     * before they run. A rotation of -1 keeps the current one; for example, configure(1280, 720,
     * -1) changes only the size. The values are used when initGl next builds the input.
     */
    public void configure(int width, int height, int rotation) {
        logger.trace("width:{} height:{} rotation:{}", width, height, rotation);
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onConfigure width:{} height:{} rotation:{}", width, height, rotation);
                if (EglRenderer2.this.rotation != rotation && rotation != -1) {
                    EglRenderer2.this.rotation = rotation;
                }
                if (EglRenderer2.this.width != width || EglRenderer2.this.height != height) {
                    EglRenderer2.this.width = width;
                    EglRenderer2.this.height = height;
                }
            }
        });
    }

    /**
     * Draws the most recently latched frame, full-screen through the vertex buffer and texMatrix,
     * into one output at the size measured when its EGL surface was made. A missing output or
     * context is only logged, while make-current or swap failures throw GLException on the render
     * thread.
     */
    private void drawToOutput(Surface surface) {
        OutputSurface output = outputs.get(surface);
        if (output == null) {
            logger.warn("no output");
            return;
        }
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            logger.warn("not started");
            return;
        }
        EGLSurface eglSurface = output.getEglSurface();
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            int errorCode = EGL14.eglGetError();
            throw new GLException(errorCode, "eglMakeCurrent failed "
                    + "0x" + Integer.toHexString(errorCode)
                    + "(" + GLUtils.getEGLErrorString(errorCode) + ")");
        }
        GLES10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Loading into the texture matrix stack makes fixed-function GL apply the SurfaceTexture
        // transform to the coordinates from updateVertices.
        GLES10.glMatrixMode(GLES10.GL_TEXTURE);
        GLES10.glLoadMatrixf(texMatrix, 0);
        GLES10.glViewport(0, 0, output.getWidth(), output.getHeight());
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
        if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
            int errorCode = EGL14.eglGetError();
            throw new GLException(errorCode, "eglSwapBuffers failed "
                    + "0x" + Integer.toHexString(errorCode)
                    + "(" + GLUtils.getEGLErrorString(errorCode) + ")");
        }
        FrameCallback frameCallback = output.getCallback();
        if (frameCallback != null) {
            frameCallback.onRendered();
        }
    }

    /**
     * Removes and destroys the output's EGL surface on the GL thread. Removing the last one also
     * releases the input side, which the next addOutput rebuilds. Unknown surfaces are ignored.
     */
    @Override
    public void detachSurface(@NonNull Surface surface) {
        logger.debug("detach output surface:{}", surface);
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onDetachSurface");
                OutputSurface output = outputs.remove(surface);
                if (output != null) {
                    output.close();
                }
                if (outputs.isEmpty() && inputSurface != null) {
                    releaseResources();
                }
            }
        });
        // Called after the removal is queued, so it sits behind that task in glHandler's queue;
        // waitIdle makes the same call.
        HandlerUtil.postAndWait(glHandler);
    }

    /**
     * Creates the EGL window surface on the GL thread with the display and config from the
     * constructor's task. The first output added while no input exists triggers initGl. Adding a
     * Surface already present replaces its map entry.
     */
    public void addOutput(@NonNull Surface surface, @Nullable FrameCallback frameCallback) {
        logger.debug("attach output surface:{}", surface);
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onAttachSurface");
                OutputSurface output = new OutputSurface(eglDisplay, eglConfig, surface, frameCallback);
                outputs.put(surface, output);
                EGLSurface eglSurface = output.getEglSurface();
                if (inputSurface == null) {
                    initGl(eglSurface);
                }
            }
        });
    }

    /**
     * Creates an ES 1 context to match the GLES10/GLES11 fixed-function calls. If outputs were
     * added before it, it builds the input on the first of them only, since one input serves all
     * outputs.
     */
    @Override
    public synchronized void start() {
        super.start();
        logger.trace("");
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onStart");
                if (eglConfig == null) {
                    logger.warn("no config chosen");
                    return;
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    logger.warn("already start");
                    return;
                }
                int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL14.EGL_NONE};
                eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, attributes, 0);
                // A failed create is only logged. eglContext stays NO_CONTEXT, so initGl and
                // drawToOutput skip, and a later start retries.
                if (eglContext == EGL14.EGL_NO_CONTEXT) {
                    logger.error("eglCreateContext: 0x" + Integer.toHexString(EGL14.eglGetError()));
                }
                if (!outputs.isEmpty() && inputSurface == null) {
                    for (Surface surface : outputs.keySet()) {
                        OutputSurface output = outputs.get(surface);
                        EGLSurface eglSurface = output.getEglSurface();
                        initGl(eglSurface);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Wraps one output Surface as an EGL window surface whose size is queried once at creation.
     * close can be called repeatedly because of the NO_SURFACE sentinel.
     */
    public static class OutputSurface implements Closeable {

        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        private final EGLDisplay eglDisplay;
        private final FrameCallback frameCallback;
        private final int width;
        private final int height;

        public OutputSurface(@NonNull EGLDisplay eglDisplay, @NonNull EGLConfig eglConfig, @NonNull Surface surface, @Nullable FrameCallback frameCallback) {
            logger.trace("this:{} eglDisplay:{} eglConfig:{} surface:{} cb:{}", this, eglDisplay, eglConfig, surface, frameCallback);
            int[] attribs = {EGL14.EGL_NONE};
            this.eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, attribs, 0);
            this.eglDisplay = eglDisplay;
            this.frameCallback = frameCallback;
            logger.trace("eglSurface:{}", eglSurface);
            int[] values;

            // Width goes to index 0 and height to index 1 of one array. A failed query throws, so
            // the object is never built with an unknown size.
            values = new int[2];
            if (!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, values, 0)) {
                int err = EGL14.eglGetError();
                throw new GLException(err, "eglQuerySurface EGL_WIDTH failed "
                        + "0x" + Integer.toHexString(err)
                        + "(" + GLUtils.getEGLErrorString(err) + ")");

            }
            if (!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, values, 1)) {
                int err = EGL14.eglGetError();
                throw new GLException(err, "eglQuerySurface EGL_HEIGHT failed "
                        + "0x" + Integer.toHexString(err)
                        + "(" + GLUtils.getEGLErrorString(err) + ")");
            }

            this.width = values[0];
            this.height = values[1];
            logger.trace("width:{} height:{}", width, height);
        }

        public FrameCallback getCallback() {
            return frameCallback;
        }

        public EGLSurface getEglSurface() {
            return eglSurface;
        }

        @Override
        public void close() {
            logger.trace("this:{} eglSurface:{}", this, eglSurface);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Outputs added here get no FrameCallback, so frameListener never draws to them; they are
     * drawn only by renderFrame.
     */
    @Override
    public void attachSurface(@NonNull Surface surface) {
        addOutput(surface, null);
    }

    /**
     * Queues a redraw of the last latched frame into this one output, independent of new input
     * frames.
     */
    public void renderFrame(@NonNull final Surface surface) {
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                drawToOutput(surface);
            }
        });
    }

    /**
     * Calls HandlerUtil.postAndWait on the render handler, behind every task already queued.
     */
    public void waitIdle() {
        HandlerUtil.postAndWait(glHandler);
    }

    /**
     * Releases the EGL thread and terminates the display on the render thread, calls
     * HandlerUtil.postAndWait, then quits the looper so the render thread can end.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        logger.trace("");
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onRelease");
                if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglReleaseThread();
                    EGL14.eglTerminate(eglDisplay);
                    eglDisplay = EGL14.EGL_NO_DISPLAY;
                }
            }
        });
        HandlerUtil.postAndWait(glHandler);
        glHandler.getLooper().quit();
    }
}
