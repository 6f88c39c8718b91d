/*
 * Full-screen viewer that shows either a single image URL or a parcelable list of Image objects in
 * a ViewPager, optionally with a share button. The intent decides the mode: the INTENT_IMAGE extra
 * wins, and otherwise LIST_IMAGES is required and POSITION picks the starting page. Sharing loads
 * the single URL through Glide and asks for storage permissions. It then writes the bitmap as a
 * JPEG under the app's files directory and opens a share chooser for it.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.create;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.ImagePagerAdapter;
import com.dalvinor.automecanica.data.remote.requests.Image;
import com.rd.PageIndicatorView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImageReSizeActivity extends AppCompatActivity {
    /**
     * Intent extra keys that callers use to configure this screen.
     */
    public static final String INTENT_IMAGE = "url",
            ADD_BUTTON_SHARE = "buttonShare",
            LIST_IMAGES = "list images",
            POSITION = "position",
            SHARED_NAME = "image";

    /**
     * Holds the permission-request subscription so onDestroy can dispose it.
     */
    Disposable disposable = null;

    ViewPager mImage;

    ImageView mShare;

    Toolbar mToolbar;

    PageIndicatorView mPageIndicatorView;


    /**
     * Path of the last file made by createImageFile, read by sharePhoto to build the shared URI.
     */
    private String absolutePath;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_resize);
        mImage = (ViewPager) findViewById(R.id.mImage);
        mShare = (ImageView) findViewById(R.id.mShare);
        mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        mPageIndicatorView = (PageIndicatorView) findViewById(R.id.mPageIndicatorView);

        // The share button keeps its layout visibility unless the caller asks for it.
        if (getIntent().getBooleanExtra(ADD_BUTTON_SHARE, false)) {
            mShare.setVisibility(View.VISIBLE);
        }

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImagePagerAdapter adapter;
        String imageUrl = getIntent().getStringExtra(INTENT_IMAGE);

        // Single-image mode hides the page indicator because there is only one page.
        if (imageUrl != null) {
            List<ImagePagerAdapter.ItemAdapter> itemAdapterList = new ArrayList<>();
            itemAdapterList.add(new ImagePagerAdapter.ItemAdapter(imageUrl));

            adapter = new ImagePagerAdapter(itemAdapterList, mPageIndicatorView);
            mPageIndicatorView.setVisibility(View.GONE);
        } else {
            // In list mode the LIST_IMAGES extra must be present, since it is iterated without a
            // null check.
            ArrayList<Image> images = getIntent().getParcelableArrayListExtra(LIST_IMAGES);

            List<ImagePagerAdapter.ItemAdapter> itemAdapterList = new ArrayList<>();
            for (Image image : images) {
                itemAdapterList.add(new ImagePagerAdapter.ItemAdapter(image.getPicture()));
            }
            adapter = new ImagePagerAdapter(itemAdapterList, mPageIndicatorView);

            // The indicator is shown only when there is more than one page, e.g. hidden for a list
            // of one image.
            if (itemAdapterList.size() > 1) {
                mPageIndicatorView.setVisibility(View.VISIBLE);
            } else {
                mPageIndicatorView.setVisibility(View.GONE);
            }

            int pos = getIntent().getIntExtra(POSITION, 0);
            // Posting defers the page change until after setAdapter below has run; a direct call
            // here would happen before the pager has any pages.
            new Handler().post(() -> mImage.setCurrentItem(pos));
        }
        mImage.setAdapter(adapter);

        // Loads imageUrl as a bitmap, then requests read and write storage permissions; the photo
        // is shared only when both are granted.
        mShare.setOnClickListener(v -> {
            Glide.with(ImageReSizeActivity.this)
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            RxPermissions rxPermissions = new RxPermissions(ImageReSizeActivity.this);
                            // Kept in the field so the permission subscription is disposed
                            // together with the activity.
                            disposable = rxPermissions
                                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(granted -> {
                                        if (granted) {
                                            sharePhoto(resource);
                                        }
                                    });
                        }
                    });

        });
    }

    /**
     * Creates the photos folder under the internal files directory if needed and names the file
     * with the current time in milliseconds. Shows a toast and returns null when the folder is
     * unavailable.
     */
    public File createImageFile(){
        File folder = new File(getFilesDir(),"photos");
        if (!folder.mkdirs() && !folder.isDirectory()) {
            Toast.makeText(this, "Unable to save file", Toast.LENGTH_LONG).show();
            return null;
        }
        String fname1 = "TMP_" + Calendar.getInstance().getTimeInMillis() + ".jpeg";
        File imageFile = new File(folder,fname1);
        absolutePath = imageFile.getAbsolutePath();
        return  imageFile;
    }

    /**
     * Compresses at full JPEG quality into memory and writes the bytes to a new file. Then sends
     * an ACTION_SEND chooser whose stream extra is the file's FileProvider URI, with read permission
     * granted.
     */
    final void sharePhoto(Bitmap resource){


        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        resource.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File photoFile = createImageFile();
        FileOutputStream fo;
        try {

            fo = new FileOutputStream(photoFile);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share Image"));
    }

}
