/*
 * Shows a service provider's profile read-only and lets the user switch to an edit mode, where the
 * text fields, category spinner, avatar and banner can be changed. The activity is the view for
 * ProfileProviderPresenter. onCreate asks the presenter for the profile and categories, and the
 * answers come back through showProfile, showCategory, showProfilePhoto, onEditSuccess and the
 * loader callbacks. A new picture is chosen through a permission request, the presenter's picture
 * intent and onActivityResult, and isEditingProfilePicture decides whether it fills the avatar or
 * the banner. When no banner is stored, a timer cycles bundled drawables through the banner view,
 * and password changes go through ChangePasswordDialog with this activity as listener.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.ImageReSizeActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileProviderActivity extends AppCompatActivity implements ProfileProviderContract.View, ChangePasswordDialog.OnClickButtons {

    public static final int REQUEST_CODE = 1564;
    /**
     * Matched in onActivityResult for a location result. It must differ from PICTURE_REQUEST_CODE
     * (101) so the switch can tell the two results apart.
     */
    private static final int CHANGE_LOCATION_REQUEST_CODE = 202;
    /**
     * Extra key under which a location result carries the whole provider as a JSON string for
     * Gson.
     */
    public static final String PROVIDER_KEY = "PROVIDER_KEY";

    private EditText mEmail;
    private EditText mName;
    private EditText mLastName;
    private EditText mMobile;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private EditText mDescription;
    private TextView mAddress;
    private EditText mZipcode;
    private EditText mCity;
    private EditText mState;
    private EditText mCountry;
    private EditText mPrefix;
    private AppCompatSpinner mCategorySpinner;
    private TextView mSave;
    private ImageView mPhoto;
    private Toolbar mToolbar;
    private TextView mCancel;
    private List<Category> mCategories;
    private Category mCurrentCategory;
    private TextView mAccept;
    private SweetAlertDialog mSweetAlertDialog;
    private ProfileProviderPresenter mPresenter;
    private LinearLayout mLinearButtons;
    private ViewPager mViewPager;
    private ImageView mImage;
    private View mViewImage;
    private ImageView mPlusPhoto;
    private ImageView mPlusBanner;
    private TextView mChangePassword;
    private ChangePasswordDialog dialog;
    /**
     * Current profile, set by showProfile and replaced by a location result or a successful edit.
     * The click handlers and showEditView read its URLs, and the save reads its coordinates.
     */
    private UserProvider userProvider;
    /**
     * Holds the permission subscription so onDestroy can dispose it.
     */
    private Disposable disposable = null;
    /**
     * True while the edit layout is shown. Taps on the avatar or banner pick new images only in
     * this mode.
     */
    private boolean isEditing;
    private boolean isEdited = false;
    /**
     * Bundled drawables cycled through the banner when the provider has no banner picture.
     */
    private Integer[] imagesArray = new Integer[] { R.drawable.img_profile_1,
            R.drawable.img_profile_2,
            R.drawable.img_profile_3,
            R.drawable.img_profile_4 };

    /** The number of the current image */
    private int currentPage = 0;
    /** Timer driving the banner autoplay */
    private Timer timer;
    /**
     * With zero delay the first banner change runs as soon as the timer is scheduled, then repeats
     * every PERIOD_MS, which is 5000 ms (five seconds).
     */
    final long DELAY_MS = 0;   // delay in milliseconds before task is to be executed
    final long PERIOD_MS = 5000;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending permission callback from reaching the destroyed activity.
        if (disposable != null)
            disposable.dispose();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mPresenter.clearSubscription();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_provider);
        // The presenter receives this activity both as its context and as its view.
        mPresenter = new ProfileProviderPresenter(this, this);

        // Built once here and reused by showProgressDialog and hideProgressDialog.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));
        mSave = findViewById(R.id.mSave);
        mEmail = findViewById(R.id.mEmail);
        mName = findViewById(R.id.mName);
        mLastName = findViewById(R.id.mLastName);
        mMobile = findViewById(R.id.mMobile);
        mPrefix = findViewById(R.id.mPrefix);
        mPassword = findViewById(R.id.mPassword);
        mConfirmPassword = findViewById(R.id.mConfirmPassword);
        mDescription = findViewById(R.id.mDescription);
        mAddress = findViewById(R.id.mAddress);
        mZipcode = findViewById(R.id.mZipcode);
        mCity = findViewById(R.id.mCity);
        mState = findViewById(R.id.mState);
        mCountry = findViewById(R.id.mCountry);
        mCategorySpinner = findViewById(R.id.mCategorySpinner);
        mPhoto = findViewById(R.id.mPhoto);
        mToolbar = findViewById(R.id.mToolbar);
        mCancel = findViewById(R.id.mCancel);
        mAccept = findViewById(R.id.mAccept);
        mLinearButtons = findViewById(R.id.mLinearButtons);
        mImage = findViewById(R.id.mImage);
        mViewImage = findViewById(R.id.mViewImage);
        mPlusPhoto = findViewById(R.id.mPlusPhoto);
        mPlusBanner = findViewById(R.id.mPlusBanner);

        // In edit mode a tap picks a new avatar. Otherwise a non-empty avatar URL opens in the
        // resize viewer.
        mPhoto.setOnClickListener(view -> {
            if(isEditing){
                onClickPhoto();
                // The flag is set after the permission request, but the picture itself only
                // arrives later through onActivityResult, so the flag is in place by then.
                isEditingProfilePicture = true;
            }else if(userProvider.getUrl() != null && !userProvider.getUrl().isEmpty())
                reSizeImage(userProvider.getUrl(), mPhoto);
        });
        mImage.setOnClickListener(view -> {
            if(isEditing){
                // Marks the banner as the target before the picture flow starts.
                isEditingProfilePicture = false;
                onClickPhoto();
            }else if(userProvider.getBannerPicture() != null)
                if(!userProvider.getBannerPicture().isEmpty())
                    return;
        });
        mAddress.setOnClickListener(v -> startActivityForResult(new Intent(this, SetLocationActivity.class), CHANGE_LOCATION_REQUEST_CODE));
        mChangePassword = findViewById(R.id.mChangePassword);
        // Must run after mChangePassword is looked up, because it either hides that view or
        // attaches its listener.
        checkFacebookUser();
        mAccept.setOnClickListener(view -> {
            // Sends every editable field to the presenter. The mobile is rebuilt as prefix, a
            // space and number, so "+52" and "5512345678" become "+52 5512345678". Coordinates
            // come from userProvider, not from a field.
            mPresenter.editProfile(mName.getText().toString(), mLastName.getText().toString(),
                    (mPrefix.getText() + " " + mMobile.getText().toString()).trim(),
                    mCurrentCategory, mDescription.getText().toString(), mAddress.getText().toString(),
                    mZipcode.getText().toString(), mCity.getText().toString(), mState.getText().toString(),
                    mCountry.getText().toString(), mPassword.getText().toString(), mConfirmPassword.getText().toString(),
                    userProvider.getLatitude(), userProvider.getLongitude());
        });
        // The results come back through showProfile and showCategory.
        mPresenter.getProfile();
        mPresenter.getCategories();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(null);
        findViewById(R.id.mSlogan).setVisibility(View.VISIBLE);
        findViewById(R.id.mTitle).setVisibility(View.GONE);

        mCancel.setOnClickListener(view -> showEditView(false));
        mSave.setOnClickListener(view -> showEditView(true));
        // The screen starts in read-only mode.
        showEditView(false);
    }

    private void reSizeImage(String url, ImageView imageView){
        Intent intent = new Intent(this, ImageReSizeActivity.class);
        intent.putExtra("url", url);
        // From Lollipop on, the viewer opens with a shared-element transition on the tapped image
        // under the name "image". Older versions start it plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, imageView, "image");
            startActivity(intent, options.toBundle());
        }else{
            this.startActivity(intent);
        }
    }

    private void setImageBackgroundWithAutoScroll(Context context) {

        final Handler handler = new Handler();
        // The handler was created on the calling thread, the UI thread here, so the timer's
        // background thread posts this runnable rather than touching views itself.
        Runnable showNextImage = () -> {
            // Wraps the index back to zero before it is used, so currentPage never indexes past
            // the array.
            if (currentPage == imagesArray.length)
                currentPage = 0;

            imageViewAnimatedChange(context, mImage, imagesArray[currentPage++]);
        };

        // Only one timer is ever live, so repeated calls from showProfile and showEditView don't
        // stack autoplay tasks. showProfilePhoto cancels and nulls it, which allows a later
        // restart.
        if ( timer == null ) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post( showNextImage );
                }
            }, DELAY_MS, PERIOD_MS );
        }

    }

    /**
     * Fades the view out, swaps the drawable only when the fade-out ends, then fades it back in,
     * so the image never changes while fully visible.
     */
    public static void imageViewAnimatedChange(Context c, final ImageView v, final Integer new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.fade_out);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationEnd(Animation animation)
            {
                v.setImageResource(new_image);
                v.startAnimation(anim_in);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {}
        });
        v.startAnimation(anim_out);
    }

    /**
     * Switches between the read-only and edit layouts. Leaving edit mode also reloads the stored
     * avatar and banner from userProvider, which replaces any unsaved image previews.
     */
    public void showEditView(boolean isEditing) {
        this.isEditing = isEditing;
        if(isEditing){
            mSave.setVisibility(View.GONE);
            mPlusPhoto.setVisibility(View.VISIBLE);
            mPlusBanner.setVisibility(View.VISIBLE);
            mLinearButtons.setVisibility(View.VISIBLE);
        }else{
            mSave.setVisibility(View.VISIBLE);
            mPlusPhoto.setVisibility(View.GONE);
            mPlusBanner.setVisibility(View.GONE);
            mLinearButtons.setVisibility(View.GONE);
            Glide.with(this).load(userProvider.getUrl())
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate().into(mPhoto);
            // With no stored banner, mViewImage is shown and the bundled images autoplay.
            // Otherwise the stored banner is loaded.
            if(userProvider.getBannerPicture() == null || userProvider.getBannerPicture().isEmpty()) {
                mViewImage.setVisibility(View.VISIBLE);
                setImageBackgroundWithAutoScroll(this);
            } else {
                mViewImage.setVisibility(View.GONE);
                Glide.with(this).load(userProvider.getBannerPicture())
                        .dontAnimate().into(mImage);
            }
        }

        setFieldEnable(mName, isEditing);
        setFieldEnable(mLastName, isEditing);
        setFieldEnable(mMobile, isEditing);
        setFieldEnable(mPrefix, isEditing);
        // The spinner is not an EditText, so it is enabled and made clickable separately.
        mCategorySpinner.setEnabled(isEditing);
        mCategorySpinner.setClickable(isEditing);
        setFieldEnable(mDescription, isEditing);
        setFieldEnable(mZipcode, isEditing);
        setFieldEnable(mCity, isEditing);
        setFieldEnable(mState, isEditing);
        setFieldEnable(mCountry, isEditing);
    }

    private void setFieldEnable(EditText editText, boolean enable) {
        editText.setEnabled(enable);
    }

    private void checkFacebookUser() {
        // Reads the stored provider rather than the field, because the field is set only by later
        // presenter callbacks.
        UserProvider userProvider = AppPreference.getUserProvider(this);
        // Accounts reported by isFacebookUer get no password option at all.
        if (userProvider.isFacebookUer()) {
            mChangePassword.setVisibility(View.GONE);
        } else {
            mChangePassword.setOnClickListener(view -> {
                // A new dialog is created on each tap and kept in dialog, so onClickCancel and
                // onClickOk can dismiss it.
                dialog = new ChangePasswordDialog(ProfileProviderActivity.this);
                dialog.setmOnClickButtons(this);
                dialog.show();
            });
        }
    }

    private void onClickPhoto() {
        // All three permissions are requested together, and RxPermissions emits one combined
        // result. The presenter starts the picture intent only if every permission was granted.
        disposable = new RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        mPresenter.takePicture();
                    } else {
                        showErrorAlert(getString(R.string.error_permission));
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ProfileProviderContract.Presenter.PICTURE_REQUEST_CODE:
                    // Passes the target flag so the presenter knows whether the picture is the
                    // avatar or the banner.
                    mPresenter.attendOnClickPhoto(resultCode, data, isEditingProfilePicture);
                    break;
                case CHANGE_LOCATION_REQUEST_CODE:
                    if(data.hasExtra(PROVIDER_KEY)){
                        // The location screen returns the whole provider, which replaces
                        // userProvider, so a later save uses its new coordinates.
                        userProvider = new Gson().fromJson(data.getStringExtra(PROVIDER_KEY), UserProvider.class);
                        mAddress.setText(userProvider.getAddress());
                    }
                    break;
            }
        }
    }

    @Override
    public void showProfile(UserProvider userProvider) {
        this.userProvider = userProvider;
        mEmail.setText(userProvider.getEmail());
        mName.setText(userProvider.getFirstName());
        mLastName.setText(userProvider.getLastName());
        mMobile.setText(userProvider.getMobile());
        if(userProvider.getMobile() != null && userProvider.getMobile().trim().contains(" ")) {
            mPrefix.setText(userProvider.getMobile().trim().split(" ", 2)[0]);
            mMobile.setText(userProvider.getMobile().trim().split(" ", 2)[1]);
        }
        mDescription.setText(userProvider.getDescription());
        mAddress.setText(userProvider.getAddress());
        mZipcode.setText(userProvider.getZipcode());
        mCity.setText(userProvider.getCity());
        mState.setText(userProvider.getState());
        mCountry.setText(userProvider.getCountry());
        // A null or empty URL leaves the current avatar in place.
        if (userProvider.getUrl() != null && !userProvider.getUrl().isEmpty()) {
            Glide.with(this).load(userProvider.getUrl())
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate().into(mPhoto);
        }
        if (userProvider.getBannerPicture() != null && !userProvider.getBannerPicture().isEmpty()) {
            mViewImage.setVisibility(View.GONE);
            Glide.with(this).load(userProvider.getBannerPicture())
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate().into(mImage);
        } else {
            // With no banner picture, the bundled images start cycling.
            setImageBackgroundWithAutoScroll(this);
        }
    }

    /**
     * Target of the next picked image: true for the avatar, false for the banner. The click
     * handlers set it, and onActivityResult and showProfilePhoto read it.
     */
    private boolean isEditingProfilePicture = true;

    @Override
    public void showProfilePhoto(Uri path) {
        // A new banner stops the autoplay so the timer can't overwrite the chosen image. Nulling
        // timer lets setImageBackgroundWithAutoScroll start a fresh one later.
        if(!isEditingProfilePicture) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        mViewImage.setVisibility(View.GONE);
        Glide.with(this).load(path)
                .dontAnimate().into(isEditingProfilePicture ? mPhoto : mImage);
    }

    @Override
    public void promptUserForPhoto(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onEditSuccess() {
        // Rereads the provider from AppPreference so the read-only view shows the stored profile
        // after saving.
        userProvider = AppPreference.getUserProvider(ProfileProviderActivity.this);
        showEditView(false);
        Toast.makeText(this, "Éxito",Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller the profile changed, and it applies whenever this activity
        // finishes afterward.
        setResult(RESULT_OK);
    }

    @Override
    public void showCategory(List<Category> categories) {
        mCategories = categories;
        List<String> categoriesString = new ArrayList<>();
        for (Category category : mCategories) {
            categoriesString.add(category.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item, categoriesString);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // The spinner stays locked until showEditView(true) enables it.
        mCategorySpinner.setEnabled(false);
        mCategorySpinner.setClickable(false);
        mCategorySpinner.setAdapter(adapter);
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the position back to a Category, since the adapter holds only names added
                // in the same order as mCategories.
                mCurrentCategory = mCategories.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Starts from the stored category and selects the first entry whose id matches it,
        // ignoring case. Null entries are skipped, and with no match the spinner keeps its default
        // position.
        mCurrentCategory = AppPreference.getUserProvider(this).getCategory();
        if (mCurrentCategory != null)
            for (int i = 0; i < mCategories.size(); i++) {
                if (mCategories.get(i) != null) {
                    if (mCategories.get(i).getId().equalsIgnoreCase(mCurrentCategory.getId())) {
                        mCategorySpinner.setSelection(i);
                        break;
                    }
                }
            }

    }

    @Override
    public void showProgressDialog() {
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Dismisses the shared progress dialog built in onCreate.
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String errorMessage) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getString(R.string.alert_title_error));
        alertDialog.setContentText(errorMessage);
        alertDialog.show();
    }

    @Override
    public void onClickCancel() {
        // Relies on dialog having been set by the change-password click handler.
        dialog.dismiss();
    }

    @Override
    public void onClickOk(String password) {
        dialog.dismiss();
        // Only the password goes to the one-argument editProfile, since the dialog already checked
        // that both entries match and meet the length rule.
        mPresenter.editProfile(password);
    }
}
