// Stand-in for the CameraView 1.x library (not served; only 2.x is): a picture size.
package com.otaliastudios.cameraview;

/**
 * A width and height in pixels.
 */
public class Size {
    private final int width;
    private final int height;

    /** A size of {@code width} x {@code height}. */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }

    /** Height in pixels. */
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
