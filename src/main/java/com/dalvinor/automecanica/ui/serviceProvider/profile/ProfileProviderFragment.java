/*
 * Shows a service provider's stored profile as read-only fields and forwards edits, photo picks
 * and category choice to a ProfileProviderPresenter. onCreateView binds the views, creates the
 * presenter and wires the click handlers, then asks the presenter for the profile and the
 * categories. The presenter answers through showProfile and showCategory. The photo flow starts
 * here (permissions, then the presenter builds a chooser), comes back through onActivityResult,
 * and ends in showProfilePhoto. Phone prefix and number are joined with one space on save and
 * split on that space when shown, and a successful save raises a flag that mustUpdate reports
 * once.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class ProfileProviderFragment extends Fragment implements ProfileProviderContract.View {
    private EditText mEmail, mName, mLastName, mMobile, mPrefix;
    private EditText mPassword, mConfirmPassword;
    private EditText mDescription, mAddress, mZipcode, mCity, mState, mCountry;
    private AppCompatSpinner mCategorySpinner;
    private Category mCurrentCategory;

    private SweetAlertDialog mSweetAlertDialog;
    private List<Category> mCategories;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private ProfileProviderPresenter mPresenter;
    private TextView mSave;
    private View mContainerPassword;
    private ImageView mPhoto;
    private RelativeLayout mContainerLocation;
    private RelativeLayout mContainerChat;
    private RelativeLayout mContainerNumberPhone;
    private RelativeLayout mContainerEmail;
    private View view;

    /**
     * Set by onEditSuccess and cleared by the first mustUpdate call that sees it.
     */
    private boolean isEdited = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_profile_provider, container, false);
        // The presenter is created before the views are bound, but it only calls back into them
        // through getProfile and getCategories at the end of this method, when every field is
        // already set.
        mPresenter = new ProfileProviderPresenter(this, getContext());

        mContainerPassword = view.findViewById(R.id.mContainerPassword);
        mSave = (TextView) view.findViewById(R.id.mSave);

        mEmail = (EditText) view.findViewById(R.id.mEmail);
        mName = (EditText) view.findViewById(R.id.mName);
        mLastName = (EditText) view.findViewById(R.id.mLastName);
        mMobile = (EditText) view.findViewById(R.id.mMobile);
        mPrefix = (EditText) view.findViewById(R.id.mPrefix);
        mPassword = (EditText) view.findViewById(R.id.mPassword);
        mConfirmPassword = (EditText) view.findViewById(R.id.mConfirmPassword);
        mDescription = (EditText) view.findViewById(R.id.mDescription);
        mAddress = (EditText) view.findViewById(R.id.mAddress);
        mZipcode = (EditText) view.findViewById(R.id.mZipcode);
        mCity = (EditText) view.findViewById(R.id.mCity);
        mState = (EditText) view.findViewById(R.id.mState);
        mCountry = (EditText) view.findViewById(R.id.mCountry);
        mCategorySpinner = (AppCompatSpinner) view.findViewById(R.id.mCategorySpinner);
        mPhoto = (ImageView) view.findViewById(R.id.mPhoto);

        mContainerLocation = (RelativeLayout) view.findViewById(R.id.mContainerLocation);
        mContainerChat = (RelativeLayout) view.findViewById(R.id.mContainerChat);
        mContainerNumberPhone = (RelativeLayout) view.findViewById(R.id.mContainerCall);
        mContainerEmail = (RelativeLayout) view.findViewById(R.id.mContainerEmail);

        // The photo stays unclickable until showEditView enables it, so the permission and chooser
        // flow can only start in edit mode.
        mPhoto.setEnabled(false);
        mPhoto.setOnClickListener(v -> onClickPhoto());
        // Latitude and longitude are passed as null, and onSuccessEdit only overwrites stored
        // coordinates when they are non-null, so saving from here keeps them. The phone is sent as
        // prefix, space, number; for example "+52" and "5512345678" become "+52 5512345678".
        // mCurrentCategory is whatever showCategory preselected or the spinner last reported.
        mSave.setOnClickListener(v->{
            mPresenter.editProfile(
                    mName.getText().toString(),
                    mLastName.getText().toString(),
                    mPrefix.getText().toString() + " " + mMobile.getText().toString(),
                    mCurrentCategory,
                    mDescription.getText().toString(),
                    mAddress.getText().toString(),
                    mZipcode.getText().toString(),
                    mCity.getText().toString(),
                    mState.getText().toString(),
                    mCountry.getText().toString(),
                    mPassword.getText().toString(),
                    mConfirmPassword.getText().toString(),
                    null,
                    null);
        });
        // The profile comes synchronously from local preferences, while the categories arrive
        // later from the network behind a progress dialog.
        mPresenter.getProfile();
        mPresenter.getCategories();
        return view;
    }

    /**
     * Turns the read-only form into an editable one. The email field is not among those enabled
     * here, and the password fields only become visible now.
     */
    public void showEditView() {
        mPhoto.setEnabled(true);

        mSave.setVisibility(View.VISIBLE);
        view.findViewById(R.id.mPlusPhoto).setVisibility(View.VISIBLE);

        setFieldEnable(mName, true);
        setFieldEnable(mLastName, true);
        setFieldEnable(mMobile, true);
        setFieldEnable(mPrefix, true);
        mCategorySpinner.setEnabled(true);
        mCategorySpinner.setClickable(true);
        setFieldEnable(mDescription, true);
        setFieldEnable(mAddress, true);
        setFieldEnable(mZipcode, true);
        setFieldEnable(mCity, true);
        setFieldEnable(mState, true);
        setFieldEnable(mCountry, true);
        mContainerPassword.setVisibility(View.VISIBLE);
    }

    private void setFieldEnable(EditText field, boolean enable){
        field.setEnabled(enable);
    }

    /**
     * The callback receives a single boolean that is true only when all three permissions are
     * granted, and only then is the chooser built.
     */
    private void onClickPhoto() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        mPresenter.takePicture();
                    } else { // Oups permission denied
                        showErrorAlert(getString(R.string.error_permission));
                    }
                });
    }

    @Override
    public void showProfile(UserProvider profile){
        mEmail.setText(profile.getEmail());
        mName.setText(profile.getFirstName());
        mLastName.setText(profile.getLastName());
        mMobile.setText(profile.getMobile());
        // The stored phone is split on spaces and only the first two parts are used. For example,
        // "+52 5512345678" gives prefix "+52" and number "5512345678". A value without an inner
        // space stays whole in mMobile.
        if(profile.getMobile() != null && profile.getMobile().trim().contains(" ")){
            mPrefix.setText(profile.getMobile().split(" ")[0]);
            mMobile.setText(profile.getMobile().split(" ")[1]);
        }
        mDescription.setText(profile.getDescription());
        mAddress.setText(profile.getAddress());
        mZipcode.setText(profile.getZipcode());
        mCity.setText(profile.getCity());
        mState.setText(profile.getState());
        mCountry.setText(profile.getCountry());
        // A null or empty URL skips loading, so the image the layout already shows stays in place.
        if (profile.getUrl() != null && !profile.getUrl().isEmpty()) {
            Glide.with(getContext()).load(profile.getUrl())
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate()
                    .into(mPhoto);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. The true flag tells the presenter the image is the
        // profile picture, not the banner.
        if (requestCode == ProfileProviderContract.Presenter.PICTURE_REQUEST_CODE) {
            mPresenter.attendOnClickPhoto(resultCode, data, true);
        }
    }

    @Override
    public void showProfilePhoto(Uri uri) {
        Glide.with(getContext()).load(uri).dontAnimate().into(mPhoto);
    }

    @Override
    public void promptUserForPhoto(Intent chooserIntent, int code) {
        startActivityForResult(chooserIntent, code);
    }

    @Override
    public void onEditSuccess() {
        // Raises the flag that lets mustUpdate report the save once.
        isEdited = true;
        Toast.makeText(getContext(), "Éxito", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCategory(List<Category> list) {
        // The names are added in the same order as the list, so a spinner position indexes
        // straight into mCategories.
        mCategories = list;
        List<String> spinnerArray =  new ArrayList<>();
        for (Category category : list) {
            spinnerArray.add(category.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // The spinner starts disabled and becomes usable only in showEditView, matching the other
        // read-only fields.
        mCategorySpinner.setEnabled(false);
        mCategorySpinner.setClickable(false);
        mCategorySpinner.setAdapter(adapter);
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the category object, not just its name, because editProfile sends its id.
                mCurrentCategory = mCategories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Select provider category on spinner
        mCurrentCategory = AppPreference.getUserProvider(getContext()).getCategory();
        // The stored provider's category is matched by id, ignoring case, and the first match is
        // selected. Null entries are skipped. If nothing matches, no selection is made here.
        for (int i = 0; i < mCategories.size(); i++) {
            if (mCategories.get(i) != null
                    && mCategories.get(i).getId().equalsIgnoreCase(mCurrentCategory.getId())) {
                mCategorySpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Returns true at most once per successful edit and resets the flag. A second call without a
     * new edit returns false.
     */
    public boolean mustUpdate(){
        if(isEdited){
            isEdited = false;
            return true;
        }
        return false;
    }

    @Override
    public void showProgressDialog() {
        // Dismissing the old dialog before replacing the reference keeps only one progress dialog
        // tracked, so hideProgressDialog closes the one last shown.
        if (mSweetAlertDialog != null) {
            mSweetAlertDialog.dismiss();
        }
        mSweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String error) {
        // Error alerts are not stored in mSweetAlertDialog, so hideProgressDialog never closes
        // them and they stay until the user dismisses them.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(error);
        sweetAlertDialog.show();
    }
}
