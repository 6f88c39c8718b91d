/*
 * Stand-in for CropIwaView (com.steelkiwi:cropiwa, not served by the registries), written for this
 * project from its caller CustomCameraActivity2: setImageUri(uri) names the image to crop, and
 * crop(config) reads it, cuts the largest centred area with the configured aspect ratio, writes it
 * to the save Uri in the configured format and quality, and shows it with the frame.
 */
package com.steelkiwi.cropiwa;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the stored image to the largest centred area with the overlay's aspect ratio, saves it and
 * returns a boolean. CropIwa instead lets the user pan and zoom the image, saves the area they
 * framed in the background, and reports the result through a save-complete listener.
 */
public class CropIwaView extends ImageView {

    private static final String TAG = "CropIwaView";
    private static final int MAX_SIDE = 2048;

    private Uri mImageUri;
    private AspectRatio mAspectRatio = new AspectRatio(1, 1);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public CropIwaOverlayConfig configureOverlay() {
        return new CropIwaOverlayConfig(mAspectRatio, config -> {
            mAspectRatio = config.getAspectRatio();
            invalidate();
        });
    }

    /**
     * This only stores the Uri, and nothing is shown until crop() succeeds; CropIwa's setImageUri
     * also loads and displays the image.
     */
    public void setImageUri(Uri uri) {
        mImageUri = uri;
    }

    /** Crops the set image to the aspect ratio and saves it at the save Uri; false if it can't. */
    public boolean crop(CropIwaSaveConfig saveConfig) {
        Uri uri = saveConfig.getDestination();
        if (mImageUri == null || uri == null) {
            Log.w(TAG, "no image to crop");
            return false;
        }
        try {
            Bitmap source = decode(mImageUri);
            if (source == null) {
                Log.w(TAG, "cannot read image " + mImageUri);
                return false;
            }
            Bitmap cropped = cropToRatio(source, mAspectRatio);
            try (OutputStream out = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                    ? new FileOutputStream(uri.getPath())
                    : getContext().getContentResolver().openOutputStream(uri, "wt")) {
                cropped.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out);
            }
            setImageBitmap(cropped);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "crop failed for " + uri, e);
            return false;
        }
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    static Bitmap cropToRatio(Bitmap source, AspectRatio ratio) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = Math.round(width / ratio.getRatio());
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio.getRatio());
        }
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The crop frame: the largest centred rectangle with the configured ratio.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float frameWidth = width;
        float frameHeight = width / mAspectRatio.getRatio();
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * mAspectRatio.getRatio();
        }
        float left = getPaddingLeft() + (width - frameWidth) / 2;
        float top = getPaddingTop() + (height - frameHeight) / 2;
        canvas.drawRect(left, top, left + frameWidth, top + frameHeight, mFramePaint);
    }
}
