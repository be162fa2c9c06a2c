package com.galsario.codec;

import android.view.Surface;

public class OrientationUtil {
    // degrees must be multiple of 90, ex. 0, 90, 180 and so on
    public static int degreesToRotation(int degrees) {
        switch (degrees % 360) {
            case 0:
                return Surface.ROTATION_0;
            case 90:
                return Surface.ROTATION_90;
            case 180:
                return Surface.ROTATION_180;
            case 270:
                return Surface.ROTATION_270;
            default:
                throw new IllegalArgumentException("invalid degrees: " + degrees);
        }
    }

    /**
     * @param rotation @ {@link Surface}
     */
    public static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                throw new IllegalArgumentException("invalid rotation: " + rotation);
        }
    }
}
