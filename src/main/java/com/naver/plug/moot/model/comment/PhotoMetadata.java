/*
 * Holds a width and height pair that is set once in the constructor and read back through the
 * getters.
 */
package com.naver.plug.moot.model.comment;

/**
 * The pixel size of an uploaded photo, sent with the post that shows it.
 */
public class PhotoMetadata {

    private int width;
    private int height;

    public PhotoMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
