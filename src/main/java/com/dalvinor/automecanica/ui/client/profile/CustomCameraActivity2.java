/*
 * Opens a crop view with a 16:9 overlay and immediately starts a crop. The result is saved as a
 * PNG at full quality, using the URI from the launching intent's data as the save target.
 */
package com.dalvinor.automecanica.ui.client.profile;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.automecanica.R;
import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

public class CustomCameraActivity2 extends AppCompatActivity {

    CropIwaView crop_view;
    ImageView mImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_custom2);

        crop_view = findViewById(R.id.crop_view);

        // The overlay settings only take effect once apply is called.
        crop_view.configureOverlay()
                .setAspectRatio(new AspectRatio(16, 9))
                .apply();

        Uri imageUri = getIntent().getData();
        crop_view.setImageUri(imageUri);

        CropIwaSaveConfig saveConfig = new CropIwaSaveConfig.Builder(imageUri)
                .setCompressFormat(Bitmap.CompressFormat.PNG)
                .setQuality(100)
                .build();
        // The crop runs right in onCreate, before the user can adjust the frame.
        crop_view.crop(saveConfig);
    }
}
