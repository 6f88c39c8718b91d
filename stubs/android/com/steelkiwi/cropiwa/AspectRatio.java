/*
 * Stand-in for CropIwa's AspectRatio (com.steelkiwi:cropiwa, not served by the registries),
 * written for this project from its caller CustomCameraActivity2: a width:height ratio.
 */
package com.steelkiwi.cropiwa;

public class AspectRatio {

    private final int mWidth;
    private final int mHeight;

    public AspectRatio(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public float getRatio() {
        return (float) mWidth / mHeight;
    }
}
