/*
 * Stand-in for CropIwa's save configuration (com.steelkiwi:cropiwa, not served by the
 * registries), written for this project from its caller CustomCameraActivity2: where the crop is
 * saved, in which format and at which quality.
 */
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {

    private final Uri mDestination;
    private final Bitmap.CompressFormat mCompressFormat;
    private final int mQuality;

    private CropIwaSaveConfig(Builder builder) {
        this.mDestination = builder.mDestination;
        this.mCompressFormat = builder.mCompressFormat;
        this.mQuality = builder.mQuality;
    }

    public Uri getDestination() {
        return mDestination;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return mCompressFormat;
    }

    public int getQuality() {
        return mQuality;
    }

    public static class Builder {
        private final Uri mDestination;
        private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
        private int mQuality = 90;

        public Builder(Uri destination) {
            this.mDestination = destination;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.mCompressFormat = compressFormat;
            return this;
        }

        public Builder setQuality(int quality) {
            this.mQuality = quality;
            return this;
        }

        public CropIwaSaveConfig build() {
            return new CropIwaSaveConfig(this);
        }
    }
}
