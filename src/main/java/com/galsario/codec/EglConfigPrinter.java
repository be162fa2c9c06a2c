package com.galsario.codec;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class EglConfigPrinter {
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String describeConfig(EGLDisplay display, EGLConfig config) {
        final int EGL_RECORDABLE_ANDROID = 0x3142;
        final int ATTR_VAL[] = new int[1];
        final StringBuilder result = new StringBuilder();

        result.append("  EGL_RED_SIZE: ");
        result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RED_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "N/A");
        result.append("\n");
        result.append("  EGL_GREEN_SIZE: ");
        result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_GREEN_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "N/A");
        result.append("\n");
        result.append("  EGL_BLUE_SIZE: ");
        result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_BLUE_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "N/A");
        result.append("\n");
        result.append("  EGL_ALPHA_SIZE: ");
        result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_ALPHA_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "N/A");
        result.append("\n");
        result.append("  EGL_DEPTH_SIZE: ");
        result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_DEPTH_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "N/A");
        result.append("\n");
        result.append("  EGL_STENCIL_SIZE: ");
        result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_STENCIL_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "N/A");
        result.append("\n");
        result.append("  EGL_RENDERABLE_TYPE: ");
        if (EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RENDERABLE_TYPE, ATTR_VAL, 0)) {
            result.append(ATTR_VAL[0]).append(" (");
            int flagCount = 0;
            if ((ATTR_VAL[0] & EGL14.EGL_OPENGL_BIT) > 0) {
                result.append("EGL_OPENGL_BIT");
                flagCount++;
            }
            if ((ATTR_VAL[0] & EGL14.EGL_OPENGL_ES_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_OPENGL_ES_BIT");
            }
            if ((ATTR_VAL[0] & EGL14.EGL_OPENGL_ES2_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_OPENGL_ES2_BIT");
            }
            if ((ATTR_VAL[0] & EGL14.EGL_OPENVG_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_OPENVG_BIT");
            }
            result.append(")");
        } else {
            result.append("N/A");
        }
        result.append("\n");
        result.append("  EGL_SURFACE_TYPE: ");
        if (EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_SURFACE_TYPE, ATTR_VAL, 0)) {
            result.append(ATTR_VAL[0]).append("(");
            int flagCount = 0;
            if ((ATTR_VAL[0] & EGL14.EGL_PBUFFER_BIT) > 0) {
                result.append("EGL_PBUFFER_BIT");
                flagCount++;
            }
            if ((ATTR_VAL[0] & EGL14.EGL_PIXMAP_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_PIXMAP_BIT");
            }
            if ((ATTR_VAL[0] & EGL14.EGL_WINDOW_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_WINDOW_BIT");
            }
            if ((ATTR_VAL[0] & EGL14.EGL_VG_COLORSPACE_LINEAR_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_VG_COLORSPACE_LINEAR_BIT");
            }
            if ((ATTR_VAL[0] & EGL14.EGL_VG_ALPHA_FORMAT_PRE_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_VG_ALPHA_FORMAT_PRE_BIT");
            }
            if ((ATTR_VAL[0] & EGL14.EGL_MULTISAMPLE_RESOLVE_BOX_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_MULTISAMPLE_RESOLVE_BOX_BIT");
            }
            if ((ATTR_VAL[0] & EGL14.EGL_SWAP_BEHAVIOR_PRESERVED_BIT) > 0) {
                if (flagCount++ > 0) result.append(",");
                result.append("EGL_SWAP_BEHAVIOR_PRESERVED_BIT");
            }
            result.append(")");
        } else {
            result.append("N/A");
        }
        result.append("\n");

        result.append("  EGL_RECORDABLE_ANDROID: ");
        result.append(EGL14.eglGetConfigAttrib(display, config, EGL_RECORDABLE_ANDROID, ATTR_VAL, 0) ? ATTR_VAL[0] : "N/A");
        result.append("\n");
        return result.toString();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Throwable dumpConfigs(EGLDisplay display) {
        // EGL_RECORDABLE_ANDROID
        final int EGL_RECORDABLE_ANDROID = 0x3142;
        final int ATTR_VAL[] = new int[1];
        final StringBuilder result = new StringBuilder();

        EGLConfig[] probe = new EGLConfig[1];
        while (EGL14.eglGetConfigs(display, probe, 0, probe.length, ATTR_VAL, 0)
                && ATTR_VAL[0] == probe.length) {
            probe = new EGLConfig[probe.length * 2];
        }
        int configSize = ATTR_VAL[0];
        result.append(configSize).append(";");

        EGLConfig[] configs = new EGLConfig[configSize];
        EGL14.eglGetConfigs(display, configs, 0, configs.length, ATTR_VAL, 0);

        for (int number = 0; number < configs.length; number++) {
            EGLConfig config = configs[number];
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RED_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_GREEN_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_BLUE_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_ALPHA_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_DEPTH_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_STENCIL_SIZE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RENDERABLE_TYPE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_SURFACE_TYPE, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(",");
            result.append(EGL14.eglGetConfigAttrib(display, config, EGL_RECORDABLE_ANDROID, ATTR_VAL, 0) ? ATTR_VAL[0] : "");
            result.append(";");
        }
        return new Throwable(result.toString());
    }
}
