/*
 * Holds a width and a height that are set only by the constructor. equals and hashCode compare
 * both sides in order, but compareTo compares areas, so 1920x1080 and 1080x1920 are unequal yet
 * compare as 0.
 */
package com.google.android.cameraview;

/**
 * 宽高尺寸（预览、照片），以 Gson 存进 camera_conf
 */
public class Size implements Comparable<Size> {

    private int mWidth;
    private int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return mWidth == size.mWidth && mHeight == size.mHeight;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal sizes give equal hashes.
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    /**
     * By area.
     */
    @Override
    public int compareTo(Size another) {
        // The areas are multiplied as long, so large sizes cannot overflow int.
        return Long.compare((long) mWidth * mHeight, (long) another.mWidth * another.mHeight);
    }
}
