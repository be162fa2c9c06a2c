package com.gardatix.renvodex.utilities;

import android.graphics.Point;

public class ViewBase
{
    /** A width and height in pixels. */
    public static class Size
    {
        public static final Size Zero = new Size(0, 0);

        public final int Width;
        public final int Height;
        public final boolean IsValid;

        public Size(int width, int height)
        {
            Width = width;
            Height = height;
            IsValid = width > 0 && height > 0;
        }

        public Size(Point size)
        {
            this(size.x, size.y);
        }

        public boolean isAreaGreaterThan(Size other)
        {
            return (long) Width * Height > (long) other.Width * other.Height;
        }

        public boolean isGreaterThan(Size other)
        {
            return Width > other.Width && Height > other.Height;
        }

        @Override
        public String toString()
        {
            return Width + "x" + Height;
        }
    }
}
