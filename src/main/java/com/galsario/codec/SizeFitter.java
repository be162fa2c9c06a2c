package com.galsario.codec;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits the display's size into a bound (the smaller of the wanted and the receiver's
 * resolution), keeping its aspect ratio and the encoder's alignment.
 */
public class SizeFitter {
    private List<Point> candidates = new ArrayList<>();
    private Point alignment = new Point(2, 2);

    public void setCandidates(List<Point> candidates, Point alignment) {
        this.candidates = candidates;
        this.alignment = alignment;
    }

    private static int align(int value, int alignment) {
        return Math.max(alignment, value - value % Math.max(1, alignment));
    }

    /** The largest size of the display's aspect ratio within bound. */
    public Point fitWithin(Point display, Point bound) {
        if (display.x <= 0 || display.y <= 0) {
            return new Point(align(bound.x, alignment.x), align(bound.y, alignment.y));
        }
        float scale = Math.min((float) bound.x / display.x, (float) bound.y / display.y);
        return new Point(align(Math.round(display.x * scale), alignment.x),
                align(Math.round(display.y * scale), alignment.y));
    }

    /** As {@link #fitWithin}, within the largest supported size that the bound holds. */
    public Point fitToSupported(Point display, Point bound) {
        for (Point candidate : candidates) {
            Point size = (bound.x < bound.y) ? new Point(candidate.y, candidate.x) : candidate;
            if (size.x <= bound.x && size.y <= bound.y) {
                return fitWithin(display, size);
            }
        }
        return fitWithin(display, bound);
    }
}
