/*
 * Runs one form screen that creates a vehicle, shows an existing one read-only, edits it or
 * deletes it, depending on the launching intent and the pencil toggle. A Vehicle passed as "edit"
 * is wrapped in an AddEditVehicleRequest, and setValues copies it into the views. The presenter
 * fills the type, brand and insurance spinners through loadSpinner, showMarks and showInsurances,
 * and their selection listeners write type, brand id and insurance id back into that same request.
 * The save button reads the text fields into the request and hands it to the presenter, which
 * reports back through setResultActivity. The flags isEditPost, isEditing and isFirsTime decide
 * which branch each callback takes, so the order of these callbacks matters.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.create;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Insurance;
import com.dalvinor.automecanica.data.entity.Mark;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.requests.AddEditVehicleRequest;
import com.dalvinor.automecanica.utils.CustomArrayAdapter;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the presenter's view and as the listener for the delete confirmation dialog; every user
 * action funnels into vehicleRequest or a presenter call.
 */
public class CreateEditVehicleActivity extends AppCompatActivity implements CreateEditVehicleContract.View,
        DialogConfirmFragment.DialogConfirmInterface {
    Toolbar mToolbar;
    TextView mTitle, mTextCountOfKilometres, mTextDomain,
            mTextAvgPerYear, mTextIdentificationCard, mTypeVeh, mMarkVeh, mTextModel;
    CircleImageView mPhoto, mPlusPhoto, mPlusPhotoPolicy;
    private EditText mCountOfKilometres, mAvgPerYear, mPolicyNumber;
    ImageView mPolicy, mIdentificationCard, mPlusPhotoIdentificationCard, mEdit;
    ScrollView mScrollView;
    private AppCompatSpinner mSpinnerTypeVeh, mSpinnerMarkVeh, mSpinnerSecure;
    /**
     * Built during field initialisation with this activity passed as both arguments, so it exists
     * before onCreate and its callbacks can reach views only after onCreate has bound them.
     */
    private CreateEditVehiclePresenter mPresenter = new CreateEditVehiclePresenter(this, this);
    private SweetAlertDialog mSweetAlertDialog;
    private String typeSelected;
    /**
     * Shared form state: in create mode it starts empty, in edit mode onCreate replaces it with a
     * copy built from the passed Vehicle, and spinner listeners, photo flags and functionButton
     * all write into this one object.
     */
    private AddEditVehicleRequest vehicleRequest = new AddEditVehicleRequest();
    /**
     * True until the first automatic spinner preselection has run; in create mode loadSpinner
     * clears it, in edit mode it survives loadSpinner so showMarks can preselect the stored brand
     * once and then clear it.
     */
    private boolean isFirsTime = true;
    private Disposable disposable = null;
    /**
     * isEditing is flipped by the pencil button; each changePhoto flag turns true only when the
     * presenter delivers a newly picked image, and functionButton uses them to decide which image
     * fields to send.
     */
    private boolean isEditing, changePhotoVehicle, changePhotoPolicy, changePhotoIdentificationCard;
    private EditText mDomain, mModel;
    private DialogConfirmFragment dialogConfirm;
    /**
     * True when an existing Vehicle arrived under "edit"; with isEditing false the screen is
     * read-only and the save button deletes.
     */
    private boolean isEditPost = false;
    /**
     * Compared with typeVehicle; loadSpinner preselects spinner position typeVehicle + 1, so CAR
     * gives position 1 and MOTORCYCLE gives 2.
     */
    public static int MOTORCYCLE = 1;
    public static int CAR = 0;
    /**
     * Comes from the "typeVehicle" extra (-1 when absent, which preselects nothing) in create
     * mode, or from the request's type string in edit mode.
     */
    private int typeVehicle;
    TextView mButtonSave;
    TextView mExpirationPolicy;
    private Calendar calendar;
    private DatePickerDialog dpd;
    /**
     * Holds the picked expiry date as yyyy-MM-dd for the request; it stays empty until the date
     * picker runs, and functionButton turns empty into null.
     */
    private String date = "";

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's pending work, then disposes the last permission subscription so
        // its callback cannot reach a destroyed activity.
        mPresenter.destroyActivity();
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_vehicle);
        mToolbar = findViewById(R.id.mToolbar);
        mTitle = findViewById(R.id.mTitle);
        mCountOfKilometres = findViewById(R.id.mCountOfKilometres);
        mAvgPerYear = findViewById(R.id.mAvgPerYear);
        mSpinnerTypeVeh = findViewById(R.id.mSpinnerTypeVeh);
        mSpinnerMarkVeh = findViewById(R.id.mSpinnerMarkVeh);
        mModel = findViewById(R.id.mModel);
        mPhoto = findViewById(R.id.mPhoto);
        mPlusPhoto = findViewById(R.id.mPlusPhoto);
        mPlusPhotoPolicy = findViewById(R.id.mPlusPhotoPolicy);
        mDomain = findViewById(R.id.mDomain);
        mSpinnerSecure = findViewById(R.id.mSpinnerSecure);
        mPolicy = findViewById(R.id.mPolicy);
        mExpirationPolicy = findViewById(R.id.mExpirationPolicy);
        mPolicyNumber = findViewById(R.id.mPolicyNumber);
        mScrollView = findViewById(R.id.mScrollView);
        mButtonSave = findViewById(R.id.mSave);
        mMarkVeh = findViewById(R.id.mMarkVeh);
        mTextModel = findViewById(R.id.mTextModel);
        mTypeVeh = findViewById(R.id.mTypeVeh);
        mMarkVeh = findViewById(R.id.mMarkVeh);
        mTextDomain = findViewById(R.id.mTextDomain);
        mTextCountOfKilometres = findViewById(R.id.mTextCountOfKilometres);
        mTextAvgPerYear = findViewById(R.id.mTextAvgPerYear);
        mIdentificationCard = findViewById(R.id.mIdentificationCard);
        mTextIdentificationCard = findViewById(R.id.mTextIdentificationCard);
        mPlusPhotoIdentificationCard = findViewById(R.id.mPlusPhotoIdentificationCard);
        mEdit = findViewById(R.id.mEdit);
        // The assignment inside the call flips isEditing first and then passes the new value, so
        // each tap alternates between edit and view mode.
        mEdit.setOnClickListener(v -> editVehicle(isEditing = !isEditing));
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));
        // A Vehicle under "edit" switches the screen to edit/view mode. Otherwise it is a blank
        // create form with the average-per-year hint shown as an error icon and add-photo badges
        // on all three images.
        if (getIntent().getParcelableExtra("edit") != null) {
            isEditPost = true;
            Vehicle vehiclePost = getIntent().getParcelableExtra("edit");
            vehicleRequest = new AddEditVehicleRequest(vehiclePost);
            setValues();
        } else {
            mTitle.setText(getString(R.string.agregar_vehiculo));
            Drawable img = getResources().getDrawable(R.drawable.ic_info);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            mAvgPerYear.setError(getString(R.string.info_avg_per_year), img);
            mPlusPhoto.setImageResource(R.drawable.ic_add_photo);
            mPlusPhotoPolicy.setImageResource(R.drawable.ic_add_photo);
            mPlusPhotoIdentificationCard.setImageResource(R.drawable.ic_add_photo);
        }
        mTypeVeh.setOnClickListener(v -> mSpinnerTypeVeh.performClick());
        mMarkVeh.setOnClickListener(v -> mSpinnerMarkVeh.performClick());
        // Each image uses the same three-way rule. In create mode or edit mode a tap asks for a
        // new picture. In read-only mode it opens the stored URL full size, or does nothing when
        // isNull reports no URL.
        mPolicy.setOnClickListener(v -> {
            //se abre la camara
            if (!isEditPost)
                onClickPhoto(CreateEditVehiclePresenter.PHOTO_TYPE_POLICY);
            else {
                if (isEditing)
                    onClickPhoto(CreateEditVehiclePresenter.PHOTO_TYPE_POLICY);
                else {
                    if (isNull(vehicleRequest.getPolicy()) != null) {
                        Intent intent = new Intent(CreateEditVehicleActivity.this, ImageReSizeActivity.class);
                        intent.putExtra("url", vehicleRequest.getPolicy());
                        // From API 21 the view is a shared element named "image", so the full-size
                        // screen animates out of it; older versions start it plainly.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent,
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(CreateEditVehicleActivity.this,
                                            mPolicy, "image").toBundle());
                        } else
                            startActivity(intent);
                    }
                }
            }
        });
        mIdentificationCard.setOnClickListener(v -> {
            if (!isEditPost)
                onClickPhoto(CreateEditVehiclePresenter.PHOTO_TYPE_IDENTIFICATION_CARD);
            else {
                if (isEditing) onClickPhoto(CreateEditVehiclePresenter.PHOTO_TYPE_IDENTIFICATION_CARD);
                else {
                    if (isNull(vehicleRequest.getIdentificationCard()) != null) {
                        Intent intent = new Intent(CreateEditVehicleActivity.this, ImageReSizeActivity.class);
                        intent.putExtra("url", vehicleRequest.getIdentificationCard());
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent,
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(CreateEditVehicleActivity.this,
                                            mIdentificationCard, "image").toBundle());
                        } else
                            startActivity(intent);
                    }
                }
            }
        });
        mButtonSave.setOnClickListener(v -> functionButton());
        mPhoto.setOnClickListener(v -> {
            if (!isEditPost)
                onClickPhoto(CreateEditVehiclePresenter.PHOTO_TYPE_VEHICLE);
            else {
                if (isEditing)
                    onClickPhoto(CreateEditVehiclePresenter.PHOTO_TYPE_VEHICLE);
                else {
                    if (isNull(vehicleRequest.getImage()) != null) {
                        Intent intent = new Intent(CreateEditVehicleActivity.this, ImageReSizeActivity.class);
                        intent.putExtra("url", vehicleRequest.getImage());
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent,
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(CreateEditVehicleActivity.this,
                                            mPhoto, "image").toBundle());
                        } else
                            startActivity(intent);
                    }
                }
            }
        });
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // In edit mode the type is derived from the request: a type equal to the spinner_car
        // string means CAR, and anything else, including an unexpected value, means MOTORCYCLE.
        if (!isEditPost)
            typeVehicle = getIntent().getIntExtra("typeVehicle", -1);
        else {
            if (vehicleRequest.getType().equals(getString(R.string.spinner_car)))
                typeVehicle = CAR;
            else
                typeVehicle = MOTORCYCLE;
        }
        // The owner id comes from the stored user when there is one, otherwise from the stored
        // provider.
        vehicleRequest.setUserId(AppPreference.getUser(CreateEditVehicleActivity.this) != null ?
                AppPreference.getUser(CreateEditVehicleActivity.this).getId() :
                AppPreference.getUserProvider(CreateEditVehicleActivity.this).getId());

        // Called after typeVehicle and the user id are set, because the spinner preselection in
        // loadSpinner reads typeVehicle.
        mPresenter.initialize();

        mExpirationPolicy.setOnClickListener(v -> {
            calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Opens on today's date. The callback stores the ISO-style value in date for the
            // request and shows day/month/year to the user. For example, 5 March 2025 arrives as
            // month 2 and gives "2025-03-05" and "05/03/2025".
            dpd = new DatePickerDialog(CreateEditVehicleActivity.this,
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        String yearS, monthS, dayOfMonthS;
                        // Pads single digits with a leading zero; only the month needs the +1
                        // shift.
                        if (year1 < 10)
                            yearS = "0" + year1;
                        else
                            yearS = String.valueOf(year1);

                        // the picker's month is zero-based
                        if (monthOfYear + 1 < 10)
                            monthS = "0" + (monthOfYear + 1);
                        else
                            monthS = String.valueOf(monthOfYear + 1);

                        if (dayOfMonth < 10)
                            dayOfMonthS = "0" + dayOfMonth;
                        else
                            dayOfMonthS = String.valueOf(dayOfMonth);
                        // This order (year-month-day) matches the yyyy-MM-dd pattern setValues
                        // parses when it loads a stored due date.
                        date = yearS + "-" + monthS + "-" + dayOfMonthS;
                        mExpirationPolicy.setText(dayOfMonthS + "/" + monthS + "/" + yearS);
                    }, year, month, day);
            dpd.show();
        });

        // Until showMarks runs, the brand spinner gets a placeholder list. In edit mode with a
        // stored brand it is left without an adapter, so showMarks can fill it and select the
        // brand.
        if (!isEditPost || vehicleRequest.getBrandId() == null) {
            final String[] arrayModel = getResources().getStringArray(R.array.mark_void);

            ArrayAdapter<String> spinnerArrayAdapter = new CustomArrayAdapter(this, R.layout.simple_spinner_item,
                    arrayModel);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMarkVeh.setAdapter(spinnerArrayAdapter);
            // getChildAt(0) is the view showing the current selection; this first listener only
            // greys it.
            mSpinnerMarkVeh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // A non-null "editScroll" extra reduces the screen to the insurance section; it is checked
        // after the edit branch, so the values loaded by setValues stay in place.
        if (getIntent().getParcelableExtra("editScroll") != null) {
            hiddenFieldsForSeePolicy();
            mTitle.setText(getString(R.string.ver_p_liza));
        }
        // Insurances load in every mode; showInsurances also preselects the stored insurance id,
        // if any.
        mPresenter.getInsurance();
    }

    /**
     * Hides every vehicle field, the pencil and the save button, leaving only the policy photo,
     * number, insurer and expiry, and removes the optional marker from their four labels.
     */
    private void hiddenFieldsForSeePolicy() {
        mTypeVeh.setVisibility(View.GONE);
        mSpinnerTypeVeh.setVisibility(View.GONE);
        mMarkVeh.setVisibility(View.GONE);
        mSpinnerMarkVeh.setVisibility(View.GONE);
        mTextModel.setVisibility(View.GONE);
        mModel.setVisibility(View.GONE);
        mTextDomain.setVisibility(View.GONE);
        mDomain.setVisibility(View.GONE);
        mTextCountOfKilometres.setVisibility(View.GONE);
        mCountOfKilometres.setVisibility(View.GONE);
        mTextAvgPerYear.setVisibility(View.GONE);
        mAvgPerYear.setVisibility(View.GONE);
        mEdit.setVisibility(View.GONE);
        mButtonSave.setVisibility(View.GONE);
        mTextIdentificationCard.setVisibility(View.GONE);
        findViewById(R.id.mRelativeIdentificationCard).setVisibility(View.GONE);
        findViewById(R.id.mViewTypeVeh).setVisibility(View.GONE);
        findViewById(R.id.mViewMarkVeh).setVisibility(View.GONE);

        TextView txtExpiration = findViewById(R.id.mTextExpirationPolicy);
        TextView txtPolicyPhoto = findViewById(R.id.mTextPolicyPhoto);
        TextView txtPolicy = findViewById(R.id.mTextPolicy);
        TextView txtSecure = findViewById(R.id.mTextSecure);

        txtExpiration.setText(deleteOptionalOfText(txtExpiration.getText().toString()));
        txtPolicyPhoto.setText(deleteOptionalOfText(txtPolicyPhoto.getText().toString()));
        txtPolicy.setText(deleteOptionalOfText(txtPolicy.getText().toString()));
        txtSecure.setText(deleteOptionalOfText(txtSecure.getText().toString()));
    }

    /**
     * Keeps the label up to the first '(' and so expects one to be present. For example, "Seguro
     * (opcional)" becomes "Seguro " with the trailing space kept.
     */
    private String deleteOptionalOfText(String text) {
        return text.substring(0, text.indexOf('('));
    }

    /**
     * Either asks to delete, or gathers the form into vehicleRequest and submits it. The delete
     * confirmation ends in onAcceptDialog.
     */
    private void functionButton() {
        if ((isEditPost && !isEditing)) {
            // viewing an existing vehicle: the button deletes it
            dialogConfirm = new DialogConfirmFragment();
            dialogConfirm.init(this, getString(R.string.quiere_eliminar_el_vehiculo), "Aceptar");
            dialogConfirm.show(getSupportFragmentManager(), null);
        } else {
            // Text fields are read only here. Kilometres and average are parsed only when isNull
            // accepts them, so a field showing "-" keeps whatever the request already held.
            vehicleRequest.setPolicyNumber(mPolicyNumber.getText().toString()); //No es obligatorio
            if (isNull(mCountOfKilometres.getText().toString()) != null)
                vehicleRequest.setKilometers(Long.parseLong(mCountOfKilometres.getText().toString()));
            if (isNull(mAvgPerYear.getText().toString()) != null)
                vehicleRequest.setAvgKmsPerYear(Long.parseLong(mAvgPerYear.getText().toString()));
            // Model and domain go through isNull, so an empty field sends null; the domain is
            // upper-cased before that check.
            vehicleRequest.setModel_name(isNull(mModel.getText().toString()));
            vehicleRequest.setDomain(isNull(mDomain.getText().toString().toUpperCase()));
            // Only a date picked during this session reaches the request; otherwise the empty
            // field becomes null.
            vehicleRequest.setPolicyDuedate(isNull(date));
            // Each image field in the request is kept only when a new picture was picked in this
            // session; the three flags also go to postVehicle so the presenter knows which uploads
            // to make.
            if (!changePhotoPolicy)
                vehicleRequest.setPolicy(null);
            if (!changePhotoVehicle)
                vehicleRequest.setImage(null);
            if (!changePhotoIdentificationCard)
                vehicleRequest.setIdentificationCard(null);
            // Edit mode skips the required checks because the stored vehicle already has a type
            // and brand. Create mode needs the type spinner and the brand spinner to have set both
            // ids first.
            if (isEditPost) {
                mPresenter.postVehicle(vehicleRequest, changePhotoVehicle, changePhotoPolicy,
                        changePhotoIdentificationCard);
            } else {
                //IS POST
                if (vehicleRequest.getType() == null)
                    showWarningAlert(getString(R.string.empty_type));
                else if (vehicleRequest.getBrandId() == null)
                    showWarningAlert(getString(R.string.empty_brand));
                else
                    mPresenter.postVehicle(vehicleRequest, changePhotoVehicle, changePhotoPolicy,
                            changePhotoIdentificationCard);
            }
        }
    }

    /**
     * Fills the views from the request in edit mode: images load from their URLs with caching off
     * and a placeholder for missing ones, then editVehicle(false) starts the screen read-only.
     */
    private void setValues() {
        mEdit.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(vehicleRequest.getImage())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(R.drawable.placeholder_vehicles)
                .into(mPhoto);

        Glide.with(this)
                .load(vehicleRequest.getPolicy())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(R.drawable.img_placeholder_policy)
                .into(mPolicy);
        Glide.with(this)
                .load(vehicleRequest.getIdentificationCard())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(R.drawable.img_placeholder_cedula)
                .into(mIdentificationCard);
        mModel.setText(isNull(vehicleRequest.getModel_name()));
        // Missing numbers are shown as "-", which isNull later treats as empty, so saving does not
        // try to parse the dash.
        mCountOfKilometres.setText(vehicleRequest.getKilometers() == null ? "-" :
                Long.toString(vehicleRequest.getKilometers()));
        mDomain.setText(isNull(vehicleRequest.getDomain()));
        mAvgPerYear.setText(vehicleRequest.getAvgKmsPerYear() == null ? "-" :
                Long.toString(vehicleRequest.getAvgKmsPerYear()));
        mPolicyNumber.setText(isNull(vehicleRequest.getPolicyNumber()));
        // The stored date is converted from yyyy-MM-dd to dd/MM/yyyy for display only; a value
        // that fails to parse leaves the label unchanged and just logs the trace.
        if (vehicleRequest.getPolicyDuedate() != null && !vehicleRequest.getPolicyDuedate().isEmpty()) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = originalFormat.parse(vehicleRequest.getPolicyDuedate());

                SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = targetFormat.format(date);
                mExpirationPolicy.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Starts in view mode, which also sets the title, hides the badges and turns the save
        // button into a delete button.
        editVehicle(false);
    }

    /**
     * Switches between edit and view mode: the pencil icon, title, add-photo badges, button label
     * and hint icon change, and every input is enabled only while edit is true.
     */
    private void editVehicle(boolean edit) {
        if (edit) {
            mEdit.setImageResource(R.drawable.ic_close_white);
            mTitle.setText(getString(R.string.editar_vehiculo));
            mPlusPhoto.setVisibility(View.VISIBLE);
            mPlusPhotoPolicy.setVisibility(View.VISIBLE);
            mPlusPhotoIdentificationCard.setVisibility(View.VISIBLE);
            mButtonSave.setText(getString(R.string.save));
            Drawable img = getResources().getDrawable(R.drawable.ic_info);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            mAvgPerYear.setError(getString(R.string.info_avg_per_year), img);
        } else {
            mEdit.setImageResource(R.drawable.ic_edit_profile);
            mAvgPerYear.setError(null);
            mTitle.setText(getString(R.string.detalle_vehiculo));
            mPlusPhoto.setVisibility(View.GONE);
            mPlusPhotoPolicy.setVisibility(View.GONE);
            mPlusPhotoIdentificationCard.setVisibility(View.GONE);
            mButtonSave.setText(getString(R.string.eliminar));
            mAvgPerYear.setError(null);
        }
        // The same flag controls all inputs; the image views stay clickable, and their click
        // handlers check isEditing themselves.
        mPolicyNumber.setEnabled(edit);
        mSpinnerTypeVeh.setEnabled(edit);
        mSpinnerMarkVeh.setEnabled(edit);
        mModel.setEnabled(edit);
        mCountOfKilometres.setEnabled(edit);
        mAvgPerYear.setEnabled(edit);
        mDomain.setEnabled(edit);
        mSpinnerSecure.setEnabled(edit);
        mExpirationPolicy.setEnabled(edit);
    }

    /**
     * Folds null, empty and "-" into null and returns any other string unchanged. For example,
     * isNull("-") is null and isNull("AB123") is "AB123".
     */
    private String isNull(String string) {
        if (string == null || string.isEmpty() || string.equals("-"))
            return null;
        else
            return string;
    }

    /**
     * Asks for the camera and both storage permissions; the single emitted boolean is true only
     * when all three are granted, and only then does the presenter start the picker for the given
     * image index.
     */
    private void onClickPhoto(int picType) {
        disposable = new RxPermissions(this)
                .request("android.permission.CAMERA"
                        , "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(granted -> {
                    if (granted) { // Always true pre-M
                        // I can control the camera now
                        mPresenter.takePicture(picType);
                    } else {
                        // Oups permission denied
                        showErrorAlert(getString(R.string.error_permission));
                    }
                });
    }

    @Override
    public void showProgressDialog() {
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        alert.setTitleText(getString(R.string.alert_title_error));
        alert.setContentText(message);
        alert.show();
    }

    /**
     * Same dialog style as the error alert but with an empty title; functionButton uses it for
     * missing type or brand.
     */
    public void showWarningAlert(String message) {
        SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        alert.setTitleText("");
        alert.setContentText(message);
        alert.show();
    }

    /**
     * Position 0 of vehicle_type is the hint. Picking a real type loads that type's brands, stores
     * the car or motorcycle string in the request and resets the vehicle photo placeholder.
     */
    @Override
    public void loadSpinner() {
        final String[] arrayType = getResources().getStringArray(R.array.vehicle_type);
        ArrayAdapter<String> spinnerArrayAdapter = new CustomArrayAdapter(this,
                R.layout.simple_spinner_item,
                arrayType);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTypeVeh.setAdapter(spinnerArrayAdapter);
        mSpinnerTypeVeh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The hint is grey and a real choice is black; the check compares the shown text,
                // not the position.
                if (((TextView) adapterView.getChildAt(0)).getText().equals(getString(R.string.tipo_de_veh_culo))) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                } else {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                // The index read here is the same index used in arrayType, because the adapter was
                // built from that array.
                int pos = adapterView.getSelectedItemPosition();
                if (pos != 0) {
                    typeSelected = arrayType[pos];
                    mPresenter.getMarks(typeSelected);
                    // The request stores the spinner_car or spinner_motorcycle resource string,
                    // not the label shown; onCreate compares against the same spinner_car string
                    // to restore typeVehicle.
                    vehicleRequest.setType(typeSelected.equals("Auto") ? getString(R.string.spinner_car) :
                            getString(R.string.spinner_motorcycle));
                    // When the presenter holds a picked image URI and the request has no image
                    // URL, the method returns here, leaving the current photo and badges as they
                    // are.
                    if (mPresenter.mSelectedImageUri != null) {
                        if (vehicleRequest.getImage() == null)
                            return;
                    }

                    mPhoto.setImageResource(typeSelected.equals("Auto") ? R.drawable.placeholder_vehicles :
                            R.drawable.img_placeholder_motorcycle);
                    // In create mode choosing a type reveals the add-photo badges and enables the
                    // photo; edit mode leaves these to editVehicle.
                    if (!isEditPost) {
                        mPlusPhoto.setVisibility(View.VISIBLE);
                        mPlusPhotoPolicy.setVisibility(View.VISIBLE);
                        mPlusPhotoIdentificationCard.setVisibility(View.VISIBLE);
                        mPhoto.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs once per screen because isFirsTime gates it. A typeVehicle of -1 matches neither
        // branch, so no type is preselected. setSelection fires the listener above, which in turn
        // loads the brands.
        if (isFirsTime && typeVehicle == CAR) {
            if (!isEditPost) isFirsTime = false;
            mSpinnerTypeVeh.setSelection(1);
        } else if (isFirsTime && typeVehicle == MOTORCYCLE) {
            if (!isEditPost) isFirsTime = false;
            mSpinnerTypeVeh.setSelection(2);
        }
    }

    /**
     * Rebuilds the brand list with the marca hint at position 0, so list position n maps to
     * listMarkCars index n - 1.
     */
    @Override
    public void showMarks(ArrayList<Mark> listMarkCars) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.marca));
        // Only names are shown; ids are looked up by position when a brand is picked.
        for (int i = 0; i < listMarkCars.size(); i++)
            list.add(listMarkCars.get(i).getName());

        ArrayAdapter<String> arrayAdapter = new CustomArrayAdapter(this, R.layout.simple_spinner_item,
                list);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMarkVeh.setAdapter(arrayAdapter);
        mSpinnerMarkVeh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (((TextView) adapterView.getChildAt(0)).getText().equals(getString(R.string.marca))) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                } else {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                int pos = adapterView.getSelectedItemPosition();
                if (pos != 0) {
                    // For example, choosing the third entry (position 3) stores the id of
                    // listMarkCars.get(2).
                    vehicleRequest.setBrandId(listMarkCars.get(pos - 1).getId());
                } else {
                    vehicleRequest.setBrandId(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Only the first brand load in edit mode restores the stored brand; clearing the flag
        // means a later type change shows the new list without forcing a selection. If no id
        // matches, nothing is selected.
        if (isFirsTime && isEditPost) {
            isFirsTime = false;
            if (vehicleRequest.getBrandId() != null) {
                for (int i = 0; i < listMarkCars.size(); i++) {
                    if (vehicleRequest.getBrandId().equals(listMarkCars.get(i).getId())) {
                        mSpinnerMarkVeh.setSelection(i + 1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the saved or deleted vehicle along with the list positions taken from the launching
     * intent, each -1 when absent, so the caller can find the row to update.
     */
    @Override
    public void setResultActivity(int resultCode, Vehicle vehicle) {
        Intent mIntent = new Intent();
        mIntent.putExtra("vehicle", vehicle);
        mIntent.putExtra("posAdapter", getIntent().getIntExtra("posAdapter", -1));
        mIntent.putExtra("posList", getIntent().getIntExtra("posList", -1));
        setResult(resultCode, mIntent);
        finish();
    }

    /**
     * onActivityResult later maps requestCode back to an image index.
     */
    @Override
    public void promptUserForPhoto(Intent pickPhotoIntent, int requestCode) {
        startActivityForResult(pickPhotoIntent, requestCode);
    }

    /**
     * Setting the flag here is what makes functionButton keep the vehicle image in the request;
     * the same holds for the two methods below and their own flags.
     */
    @Override
    public void showPhotoVehicle(Uri uri) {
        changePhotoVehicle = true;
        Glide.with(this)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mPhoto);
    }

    @Override
    public void showPolicy(Uri uri) {
        changePhotoPolicy = true;
        Glide.with(this)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mPolicy);
    }

    @Override
    public void showPhotoIdentificationCard(Uri uri) {
        changePhotoIdentificationCard = true;
        Glide.with(this)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mIdentificationCard);
    }

    /**
     * Inverts the argument: lockButton(true) disables the save/delete button and lockButton(false)
     * enables it.
     */
    @Override
    public void lockButton(boolean lock) {
        mButtonSave.setEnabled(!lock);
    }

    /**
     * Like showMarks, position 0 is the seleccione_seguro hint and position n maps to
     * listInsurances index n - 1.
     */
    @Override
    public void showInsurances(ArrayList<Insurance> listInsurances) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.seleccione_seguro));
        // Records the last insurance whose id equals the request's; it stays null when the request
        // has no insurance id or none matches, and then no preselection happens.
        Integer pos = null;
        for (int i = 0; i < listInsurances.size(); i++) {
            list.add(listInsurances.get(i).getName());
            if (vehicleRequest.getInsuranceId() != null) {
                if (vehicleRequest.getInsuranceId().equals(listInsurances.get(i).getId())) {
                    pos = i;
                }
            }
        }
        ArrayAdapter<String> arrayAdapter = new CustomArrayAdapter(this, R.layout.simple_spinner_item,
                list);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSecure.setAdapter(arrayAdapter);
        mSpinnerSecure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (((TextView) adapterView.getChildAt(0)).getText().equals(getString(R.string.seleccione_seguro))) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                } else {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                int pos = adapterView.getSelectedItemPosition();
                if (pos != 0) {
                    vehicleRequest.setInsuranceId(listInsurances.get(pos - 1).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The +1 skips the hint. For example, a match at list index 0 selects spinner position 1.
        if (pos != null)
            mSpinnerSecure.setSelection(pos + 1);
    }

    /**
     * Successful results go back to the presenter with an image index; any other result only
     * closes the progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (resultCode == RESULT_OK) {
            if (requestCode == CreateEditVehiclePresenter.POLICY_REQUEST_CODE) {
                mPresenter.attendOnClickPhoto(resultCode, returnedIntent, CreateEditVehiclePresenter.PHOTO_TYPE_POLICY);
            } else if (requestCode == CreateEditVehiclePresenter.PICTURE_REQUEST_CODE) {
                mPresenter.attendOnClickPhoto(resultCode, returnedIntent, CreateEditVehiclePresenter.PHOTO_TYPE_VEHICLE);
            } else
                mPresenter.attendOnClickPhoto(resultCode, returnedIntent, CreateEditVehiclePresenter.PHOTO_TYPE_IDENTIFICATION_CARD);
        } else {
            if (mSweetAlertDialog != null)
                hideProgressDialog();
        }

    }

    /**
     * The dialog opens only from functionButton's read-only branch, so the vehicle id here belongs
     * to the vehicle loaded under "edit".
     */
    @Override
    public void onAcceptDialog() {
        dialogConfirm.dismiss();
        mPresenter.deleteVehicle(vehicleRequest.getVehicleId());
    }

    @Override
    public void onCancelDialog() {
        dialogConfirm.dismiss();
    }
}
