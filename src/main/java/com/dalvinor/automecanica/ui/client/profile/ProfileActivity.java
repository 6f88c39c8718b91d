/*
 * Shows and edits the client's profile: names, password, phone and three pictures (profile photo,
 * DNI and register). ProfilePresenter loads the data and answers through showProfile. Outside edit
 * mode, tapping a picture opens it enlarged. In edit mode, a tap asks for camera and storage
 * permissions and then asks the presenter for a picture. The presenter's intent is launched
 * through promptUserForPhoto, and its result goes back through attendOnClickPhoto to the
 * show*Photo callbacks. Those callbacks set the flags sent with Accept. A timer also cycles
 * background drawables every five seconds.
 */
package com.dalvinor.automecanica.ui.client.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.ImageReSizeActivity;
import com.dalvinor.automecanica.ui.serviceProvider.profile.ChangePasswordDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

public class ProfileActivity extends AppCompatActivity implements ProfileContract.View, ChangePasswordDialog.OnClickButtons {

    public static final int REQUEST_CODE = 1564;

    private TextView btnEdit;
    private ImageView mImage, mPhoto, mPhotoDni, mPhotoRegister, mPlusPhoto, mPlusPhotoDni, mPlusPhotoRegister;
    private EditText mEmail, mName, mLastName, mPassword, mConfirmPassword, mMobile, mPrefix;
    private TextView mCancel, mAccept, mChangePassword;
    private LinearLayout mLinearButtons;
    private ProfilePresenter mPresenter;
    private Disposable disposable = null;
    private Toolbar mToolbar;
    private UserClient userClient;
    /**
     * Each flag is set when a newly taken picture is shown for its slot and is passed to
     * editProfile on Accept.
     */
    boolean hasUserImage, hasDniImage, hasRegisterImage;
    private SweetAlertDialog mSweetAlertDialog;
    private ChangePasswordDialog dialog;

    private Timer timer;
    public static final long DELAY_MS = 0; //delay in milliseconds before task to be executed
    public static final long PERIOD_MS = 5000; // time in milliseconds between successive task executions.

    @Override
    protected void onDestroy() {
        // Releases the permission subscription, the presenter's subscriptions and the timer;
        // cancelling the timer stops new background changes from being posted after the activity
        // is gone.
        super.onDestroy();

        if (disposable != null) {
            disposable.dispose();
        }

        mPresenter.clearSubscription();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Decides what a tap on a picture does: pick a new one while editing, otherwise open the
     * current image.
     */
    private boolean isEditing = false;

    /**
     * Background drawables cycled by the auto-scroll timer, indexed by currentPage.
     */
    private Integer[] imagesArray = new Integer[]{R.drawable.img_profile_1, R.drawable.img_profile_2,
            R.drawable.img_profile_3, R.drawable.img_profile_4};

    private int currentPage = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        mPresenter = new ProfilePresenter(this, this);

        btnEdit = findViewById(R.id.btnEdit);
        mEmail = findViewById(R.id.mEmail);
        mName = findViewById(R.id.mName);
        mLastName = findViewById(R.id.mLastName);
        mPassword = findViewById(R.id.mPassword);
        mConfirmPassword = findViewById(R.id.mConfirmPassword);
        mMobile = findViewById(R.id.mMobile);
        mPrefix = findViewById(R.id.mPrefix);
        mCancel = findViewById(R.id.mCancel);
        mAccept = findViewById(R.id.mAccept);
        mLinearButtons = findViewById(R.id.mLinearButtons);
        mPhoto = findViewById(R.id.mPhoto);
        mImage = findViewById(R.id.mImage);
        mToolbar = findViewById(R.id.mToolbar);
        mChangePassword = findViewById(R.id.mChangePassword);
        mPlusPhoto = findViewById(R.id.mPlusPhoto);
        mPhotoDni = findViewById(R.id.mDni);
        mPhotoRegister = findViewById(R.id.mPhotoRegister);
        mPlusPhotoDni = findViewById(R.id.mPlusPhotoDni);
        mPlusPhotoRegister = findViewById(R.id.mPlusPhotoRegister);

        // Has to run after mChangePassword is found, since it hides or wires that view.
        checkFacebookUser();

        setImageBackgroundWithAutoScroll(this);

        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar here because it was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(null);

        findViewById(R.id.mSlogan).setVisibility(View.VISIBLE);
        findViewById(R.id.mTitle).setVisibility(View.GONE);

        // Loads the profile asynchronously; showProfile fills the fields and sets userClient when
        // it answers.
        mPresenter.getProfile();

        // Starts in read-only mode, with the fields disabled and the Edit button shown.
        showEditView(false);

        mPhoto.setOnClickListener(view -> {

            if (isEditing) {

                onClickPhoto(ProfilePresenter.PHOTO_TYPE_USER);

            } else {

                // Outside edit mode, a tap opens the stored image enlarged only when its URL is
                // present; with no URL, the tap does nothing.
                if (userClient == null || userClient.getUrl() == null || userClient.getUrl().isEmpty()) {

                } else {
                    reSizeImage(userClient.getUrl(), mPhoto);
                }
            }
        });

        mPhotoDni.setOnClickListener(view -> {

            if (isEditing) {

                onClickPhoto(ProfilePresenter.PHOTO_TYPE_DNI);

            } else {

                if (userClient == null || userClient.getDniImage() == null || userClient.getDniImage().isEmpty()) {

                } else {
                    reSizeImage(userClient.getDniImage(), mPhotoDni);
                }
            }
        });

        mPhotoRegister.setOnClickListener(view -> {

            if (isEditing) {

                onClickPhoto(ProfilePresenter.PHOTO_TYPE_REGISTER);

            } else {

                if (userClient == null || userClient.getRegistroImage() == null || userClient.getRegistroImage().isEmpty()) {

                } else {
                    reSizeImage(userClient.getRegistroImage(), mPhotoRegister);
                }
            }
        });

        // The phone is sent as prefix, a space and the number: prefix 11 and mobile 5550000 give
        // "11 5550000". The three flags report which pictures were replaced.
        mAccept.setOnClickListener(view -> mPresenter.editProfile(mName.getText().toString(),
                mLastName.getText().toString(), mPrefix.getText().toString() + " " + mMobile.getText().toString(),
                mPassword.getText().toString(), mConfirmPassword.getText().toString(),
                hasUserImage, hasDniImage, hasRegisterImage));

        mCancel.setOnClickListener(view -> showEditView(false));

        btnEdit.setOnClickListener(view -> showEditView(true));
    }

    private void onClickPhotoCardCamera() {

        startActivity(new Intent(this, CustomCameraActivity2.class));
    }

    /**
     * Opens ImageReSizeActivity with the URL under the "url" extra. From Lollipop on, the tapped
     * view is shared with the new screen under the transition name "image", since scene
     * transitions need API 21.
     */
    private void reSizeImage(String uri, View view) {

        Intent intent = new Intent(this, ImageReSizeActivity.class);
        intent.putExtra("url", uri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "image");
            startActivity(intent, activityOptionsCompat.toBundle());

        } else {

            startActivity(intent);
        }
    }

    /**
     * Timer runs its task on a background thread, so each tick posts Update to a Handler created
     * here on the main thread, where views may be touched. With DELAY_MS 0 and PERIOD_MS 5000, the
     * first change happens at once and then every five seconds.
     */
    private void setImageBackgroundWithAutoScroll(Context context) {

        final Handler handler = new Handler();

        final Runnable Update = () -> {

            if (currentPage >= imagesArray.length) {
                currentPage = 0;
            }

            // Shows the current drawable, then advances currentPage for the next tick.
            imageViewAnimatedChange(context, mImage, imagesArray[currentPage++]);
        };

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    /**
     * Fades the view out, swaps the image in the fade-out's end callback, then fades it in.
     * Setting the resource before the fade-out ended would show the new image while it is still
     * fading out.
     */
    public static void imageViewAnimatedChange(Context c, final ImageView v, final Integer newImageResource) {

        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, R.anim.fade_in);

        anim_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setImageResource(newImageResource);
                v.startAnimation(anim_in);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        v.startAnimation(anim_out);
    }

    /**
     * Switches edit mode on or off. It shows the plus badges and the Accept/Cancel bar while
     * hiding the Edit button, or the reverse, and enables or disables the editable fields; email
     * is never enabled here.
     */
    public void showEditView(boolean isEnabled) {

        isEditing = isEnabled;

        if (isEnabled) {
            btnEdit.setVisibility(View.GONE);
            mPlusPhoto.setVisibility(View.VISIBLE);
            mPlusPhotoDni.setVisibility(View.VISIBLE);
            mPlusPhotoRegister.setVisibility(View.VISIBLE);
            mLinearButtons.setVisibility(View.VISIBLE);
        } else {
            btnEdit.setVisibility(View.VISIBLE);
            mPlusPhoto.setVisibility(View.GONE);
            mPlusPhotoDni.setVisibility(View.GONE);
            mPlusPhotoRegister.setVisibility(View.GONE);
            mLinearButtons.setVisibility(View.GONE);
        }

        setFieldEnable(mName, isEnabled);
        setFieldEnable(mLastName, isEnabled);
        setFieldEnable(mPassword, isEnabled);
        setFieldEnable(mConfirmPassword, isEnabled);
        setFieldEnable(mMobile, isEnabled);
        setFieldEnable(mPrefix, isEnabled);
    }

    private void setFieldEnable(EditText editText, boolean isEnabled) {

        editText.setEnabled(isEnabled);
    }

    /**
     * Facebook users get no change-password link. Others get a listener that opens
     * ChangePasswordDialog with this activity as its callback, which ends in onClickOk or
     * onClickCancel.
     */
    private void checkFacebookUser() {

        if (AppPreference.getUser(this).isFacebookUer()) {

            mChangePassword.setVisibility(View.GONE);
        } else {

            mChangePassword.setOnClickListener(view -> {

                dialog = new ChangePasswordDialog(this);
                dialog.setmOnClickButtons(this);
                dialog.show();
            });
        }
    }

    /******************/
    /** INTERFAZ MVP **/
    /******************/

    private void onClickPhoto(int photo) {

        // Camera and storage permissions must all be granted before the presenter takes a picture;
        // the single boolean from request is true only when every one was granted. Keeping the
        // disposable lets onDestroy release the subscription.
        disposable = new RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(isGranted -> {
                    if (isGranted) {
                        mPresenter.takePicture(photo);
                    } else {
                        showErrorAlert(getString(R.string.error_permission));
                    }
                });
    }

    @Override
    public void showProfile(UserClient userClient) {
        // Kept so that taps outside edit mode can read the stored image URLs.
        this.userClient = userClient;

        mEmail.setText(userClient.getEmail());
        mName.setText(userClient.getFirstName());
        mLastName.setText(userClient.getLastName());
        mPassword.setText(userClient.getPassword());
        mMobile.setText(userClient.getMobile());

        if (userClient.getMobile() != null && userClient.getMobile().trim().contains(" ")) {

            String[] mobile = userClient.getMobile().trim().split(" ", 2);
            mPrefix.setText(mobile[0]);
            mMobile.setText(mobile[1]);
        }

        // Each remote picture is loaded only when its URL is non-empty, with a placeholder while
        // it loads; a missing one keeps the layout's image.
        if (userClient.getUrl() != null && !userClient.getUrl().isEmpty()) {

            Glide.with(this)
                    .load(userClient.getUrl())
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate()
                    .into(mPhoto);
        }

        if (userClient.getDniImage() != null && !userClient.getDniImage().isEmpty()) {

            Glide.with(this)
                    .load(userClient.getDniImage())
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate()
                    .into(mPhotoDni);
        }

        if (userClient.getRegistroImage() != null && !userClient.getRegistroImage().isEmpty()) {

            Glide.with(this)
                    .load(userClient.getRegistroImage())
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate()
                    .into(mPhotoRegister);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with one of these three request codes are handed to the
        // presenter; other results and cancellations are ignored.
        if (resultCode == RESULT_OK && (requestCode == ProfilePresenter.REQUEST_CODE_IMAGE_USER || requestCode == ProfilePresenter.REQUEST_CODE_IMAGE_DNI || requestCode == ProfilePresenter.REQUEST_CODE_IMAGE_REGISTER)) {

            mPresenter.attendOnClickPhoto(data, requestCode);
        }
    }

    @Override
    public void showProfilePhoto(Uri uri) {

        // Marks the profile picture as replaced before showing the local URI without animation.
        hasUserImage = true;

        Glide.with(this)
                .load(uri)
                .dontAnimate()
                .into(mPhoto);
    }

    @Override
    public void showDniPhoto(Uri uri) {

        hasDniImage = true;

        Glide.with(this)
                .load(uri)
                .dontAnimate()
                .into(mPhotoDni);
    }

    @Override
    public void showRegisterPhoto(Uri uri) {

        hasRegisterImage = true;

        Glide.with(this)
                .load(uri)
                .dontAnimate()
                .into(mPhotoRegister);
    }

    @Override
    public void promptUserForPhoto(Intent intent, int requestCode) {

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onEditSuccess() {
        showEditView(false);
        Toast.makeText(this, getString(R.string.success_edit_profile), Toast.LENGTH_SHORT).show();
        // RESULT_OK reaches whichever screen started this one for a result, once this activity
        // finishes.
        setResult(RESULT_OK);
    }
    /*************************/
    /** INTERFACE PROGRESS **/
    /*************************/

    @Override
    public void showProgressDialog() {

        // A new progress dialog is built on each call, and only the latest one is kept for
        // hideProgressDialog.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(message);

        sweetAlertDialog.show();
    }

    @Override
    public void onClickCancel() {
        dialog.dismiss();
    }

    @Override
    public void onClickOk(String password) {
        // Dismisses the dialog first, then sends only the new password to the presenter.
        dialog.dismiss();
        mPresenter.editProfileApi(password);
    }
}
