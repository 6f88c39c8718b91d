/*
 * Stand-in for CropIwa's overlay configuration (com.steelkiwi:cropiwa, not served by the
 * registries), written for this project from its caller CustomCameraActivity2: the aspect ratio
 * of the crop frame, taken into use by apply().
 */
package com.steelkiwi.cropiwa.config;

import com.steelkiwi.cropiwa.AspectRatio;

public class CropIwaOverlayConfig {

    /** Receives the configuration when apply() is called. */
    public interface Listener {
        void onConfigApplied(CropIwaOverlayConfig config);
    }

    private final Listener mListener;
    private AspectRatio mAspectRatio;

    public CropIwaOverlayConfig(AspectRatio aspectRatio, Listener listener) {
        this.mAspectRatio = aspectRatio;
        this.mListener = listener;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio aspectRatio) {
        this.mAspectRatio = aspectRatio;
        return this;
    }

    public AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    public void apply() {
        mListener.onConfigApplied(this);
    }
}
