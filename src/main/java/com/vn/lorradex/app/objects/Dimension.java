/*
 * Holds a screen size that cannot change once built.
 */
package com.vn.lorradex.app.objects;

/**
 * Screen size in pixels.
 */
public class Dimension {
    private int height;
    private int width;

    /**
     * Height comes first: new Dimension(1920, 1080) is 1920 tall and 1080 wide.
     */
    public Dimension(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
