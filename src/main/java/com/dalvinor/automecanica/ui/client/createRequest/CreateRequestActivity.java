/*
 * A screen for creating a new service request, or for editing the RequestService passed in the
 * intent, with a title, description, category, vehicle, date range, location and photos. The
 * presenter does the loading and saving, and its results come back through the
 * CreateRequestContract.View methods: spinner data, the camera intent, new photos and success.
 * Edit mode is decided once, from whether the extra is present. It controls the prefilling and
 * which presenter call createEdit makes. Both spinners put a placeholder at index 0, so the chosen
 * entry is always the list item at position minus one.
 */
package com.dalvinor.automecanica.ui.client.createRequest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.ImagePagerAdapter;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.remote.requests.Image;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.dialog.ConfirmPhoneDialog;
import com.dalvinor.automecanica.dialog.LocationDialog;
import com.dalvinor.automecanica.ui.client.insurance.InformationDialog;
import com.dalvinor.automecanica.utils.CustomArrayAdapter;
import com.dalvinor.automecanica.utils.analytics.UtilFirebaseAnalytics;
import com.rd.PageIndicatorView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreateRequestActivity extends BaseEquineActivity implements CreateRequestContract.View {

    /**
     * Intent extra key for the RequestService being edited; when it is absent, the screen creates
     * a new request.
     */
    public static final String ARG_REQUEST_SERVICE = "ARG_REQUEST_SERVICE";

    public static final int REQUEST_CODE = 10;

    private ViewPager mViewPager;
    private PageIndicatorView mPageIndicator;
    private TextView mDateFrom;
    private TextView mDateTo;
    private EditText mDescription;
    private EditText mTitle;

    private TextView mRemove;
    private TextView mAdd;

    private ConfirmPhoneDialog dialog;
    private AppCompatSpinner spinnerCategory;
    private ImagePagerAdapter mPageAdapter;
    private CreateRequestPresenter mPresenter;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Both calendars stay null until a date is picked, and picking a start date always replaces
     * calendarTo.
     */
    private Calendar calendarFrom;
    private Calendar calendarTo;
    private RequestService requestService;
    private boolean isEditing;
    /**
     * Set by showDatePicker just before a picker opens and read by the shared dateListener, which
     * uses it to decide which field gets the picked date.
     */
    private boolean isFrom;
    private TextView mPost;
    private TextView mTextNoImage;
    private AppCompatSpinner mSpinnerVehicle;
    /**
     * Filled only by showCategories, which appends without clearing.
     */
    private List<CategoryResponse> listCategory = new ArrayList<>();
    /**
     * Stays null until a non-placeholder vehicle is selected, and is passed to the presenter as
     * is.
     */
    private Integer vehicleIdSelect;
    /**
     * The placeholder comes first, then the category names in list order, so spinner position p
     * maps to category p - 1.
     */
    private ArrayList<String> names = new ArrayList<>();
    private int positionTab = 0;
    private ScrollView mScrollView;
    /**
     * Holds only the most recent permission request, which is disposed in onDestroy.
     */
    private Disposable disposable = null;
    private Category mCurrentCategory;
    EditText mAddress;
    private LocationDialog mLocationDialog;
    /**
     * Set only when the LocationDialog is accepted; it is required to create a request and
     * optional when editing.
     */
    Address mAddressLocation;
    /**
     * Pager pages, from the first, that show the request's stored images rather than new photos.
     */
    private int mServerImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_request);

        mPresenter = new CreateRequestPresenter(this, this);

        requestService = getIntent().getParcelableExtra(ARG_REQUEST_SERVICE);
        // isEditing is fixed here and never recomputed, so everything later branches on the extra
        // that launched the screen.
        isEditing = requestService != null;

        setupToolbar();

        mTextNoImage = findViewById(R.id.mTextNoImage);
        mDateFrom = findViewById(R.id.mDateFrom);
        mDateTo = findViewById(R.id.mDateTo);
        mDescription = findViewById(R.id.mDescription);
        spinnerCategory = findViewById(R.id.mSelectCategory);
        mSpinnerVehicle = findViewById(R.id.mSpinnerVehicle);
        mScrollView = findViewById(R.id.mScrollView);
        mViewPager = findViewById(R.id.mViewPager);
        mPageIndicator = findViewById(R.id.mPageIndicatorView);
        mRemove = findViewById(R.id.mRemove);
        mAdd = findViewById(R.id.mAdd);
        mTitle = findViewById(R.id.mTitleRequest);
        mAddress = findViewById(R.id.mAddress);
        mPost = findViewById(R.id.mPost);
        // Post starts disabled and is enabled only by showPhoto or by edit-mode showData, so a new
        // request needs at least one photo.
        mPost.setEnabled(false);

        if (requestService == null) {
            findViewById(R.id.fabDialog).setOnClickListener(view -> new InformationDialog().showDialog(CreateRequestActivity.this));
        } else {
            findViewById(R.id.fabDialog).setVisibility(View.INVISIBLE);
            findViewById(R.id.mView).setVisibility(View.GONE);
        }
        // Both results arrive in showCategories and showVehicles, which build the spinner adapters
        // and, in edit mode, preselect the stored values.
        mPresenter.getCategories();
        mPresenter.getVehicles();

        mDateFrom.setOnClickListener(view -> {
            // The first tap opens the picker at the current date, and later taps reuse the last
            // picked start date.
            if (calendarFrom == null) {
                calendarFrom = Calendar.getInstance();
            }
            showDatePicker(true, calendarFrom);
        });
        mDateTo.setEnabled(false);

        // Opens at the chosen end date, or at the start date if none was chosen, and does nothing
        // until a start date exists.
        mDateTo.setOnClickListener(view -> {
            if (calendarFrom != null) {
                if (calendarTo != null) {
                    showDatePicker(false, calendarTo);
                } else {
                    showDatePicker(false, calendarFrom);
                }
            }
        });

        mAddress.setOnClickListener(view -> {
            // A new dialog is built on every tap; on accept, the Address is kept for its
            // coordinates, its first line is shown, and the keyboard that focusing the EditText
            // may have raised is hidden.
            mLocationDialog = new LocationDialog(CreateRequestActivity.this, new LocationDialog.CallbackDialog() {
                @Override
                public void onClickAccept(String lat, Address address) {
                    mAddressLocation = address;
                    mAddress.setText(address.getAddressLine(0));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mAddress.getWindowToken(), 0);
                }
            });
            mLocationDialog.show();
        });

        // Only the category and the description are checked here; the title and dates may be
        // empty, and the location is checked later in createEdit for new requests.
        mPost.setOnClickListener(view -> {
            if (!(spinnerCategory.getSelectedItemPosition() == 0)) {
                if (!mDescription.getText().toString().isEmpty()) {
                    createEdit();
                } else {
                    mDescription.setError(getString(R.string.error_empty_description));
                    mDescription.requestFocus();
                }
            } else {
                showMessage(getString(R.string.error_select_category));
            }
        });



        // showData's category loop only finds matches if categories were already delivered,
        // because listCategory is filled solely by showCategories, which also does its own
        // preselection.
        showData();


        mTextNoImage.setOnClickListener(view -> onClickPhoto());

        // Add and Remove stay hidden until showPhoto runs, even in edit mode when existing images
        // are shown.
        mRemove.setVisibility(View.GONE);
        mAdd.setVisibility(View.GONE);
        mRemove.setOnClickListener(view -> {
            // The page is removed from the adapter and its photo from the presenter, whose list
            // holds only the new photos that follow the stored images; removing the last page
            // brings back the placeholder and disables Post, in edit mode as well.
            if (mPageAdapter.getCount() > 0) {
                int current = mViewPager.getCurrentItem();
                mPageAdapter.removeUriFile(current);
                if (current < mServerImages) mServerImages--;
                else mPresenter.removeItem(current - mServerImages);
            }
            if (mPageAdapter.getCount() == 0) {
                mTextNoImage.setVisibility(View.VISIBLE);
                mPost.setEnabled(false);
            }
        });
        mAdd.setOnClickListener(view -> onClickPhoto());

        if (requestService == null) {
            mPageAdapter = new ImagePagerAdapter(mPageIndicator);
        } else {
            // In edit mode the pager is seeded from the picture value of each stored Image.
            final List<ImagePagerAdapter.ItemAdapter> itemAdapters = new ArrayList<>();
            for (Image image : requestService.getListImages()) {
                itemAdapters.add(new ImagePagerAdapter.ItemAdapter(image.getPicture()));
            }
            mPageAdapter = new ImagePagerAdapter(itemAdapters, mPageIndicator);
            mServerImages = itemAdapters.size();
            mTextNoImage.setVisibility(View.GONE);
        }
        mViewPager.setAdapter(mPageAdapter);
    }

    private void onClickPhoto() {
        // RxPermissions emits true only when all three permissions are granted; the presenter then
        // builds the capture intent and hands it back through promptUserForPhoto.
        disposable = new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission
                .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                mPresenter.takePicture();
            } else {
                showErrorAlert(getString(R.string.error_permission_no_success));
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        mPresenter.destroyActivity();
    }
    @Override
    public void showCategories(final List<CategoryResponse> categories) {
        // Repeated calls append duplicates to listCategory and names, because neither is cleared.
        listCategory.addAll(categories);

        if (!categories.isEmpty()) {
            names.add(getString(R.string.seleccione_categoria));
            int position = 0;
            for (int i = 0; i < categories.size(); i++) {
                names.add(categories.get(i).getName());
                if (isEditing){
                    // Example: with categories [A, B] and an edited request in category B,
                    // position becomes 2, which accounts for the placeholder at 0.
                    if (categories.get(i).getId().equals(requestService.getCategory().getId())){
                        position = i + 1;
                    }
                }
            }
           final ArrayAdapter<String> dataAdapter = new CustomArrayAdapter(this, R.layout.simple_spinner_item, names);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCategory.setAdapter(dataAdapter);

            spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    // getChildAt(0) is the view shown in the collapsed spinner, and it is grayed
                    // while it shows the placeholder text.
                    if (((TextView)arg0.getChildAt(0)).getText().equals(getString(R.string.seleccione_categoria))){
                        ((TextView)arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                    }else {
                        ((TextView)arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                    }
                    positionTab = arg0.getSelectedItemPosition();
                    if (positionTab != 0){
                        // Picking the placeholder again leaves mCurrentCategory unchanged, but
                        // Post still refuses because it checks position 0. The edit-mode
                        // setSelection below also runs this listener, which is how
                        // mCurrentCategory gets filled for edits.
                        mCurrentCategory = new Category(categories.get(positionTab-1));
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });

            if (isEditing) {
                // Nothing is set for new requests, so the spinner stays on the placeholder.
                spinnerCategory.setSelection(position);

            }
        }
    }

    @Override
    public void showVehicles(final ArrayList<Vehicle> vehicles) {
        ArrayList<String> tempVehicles = new ArrayList<>();
        // The placeholder is added even when the vehicle list is empty.
        tempVehicles.add(getString(R.string.seleccione_vehiculo));
        int vehiclePosition = 0;
        for (int i = 0; i < vehicles.size(); i++) {
            // Each label reads "brand - model", and the list order matches vehicles, so index i +
            // 1 maps to vehicles.get(i).
            String fullName = vehicles.get(i).getBrand().getName() + " - " + vehicles.get(i).getModel_name();
            tempVehicles.add(fullName);
            if (isEditing && requestService.getVehicle() != null) {
                if (vehicles.get(i).getId().equals(requestService.getVehicle().getId())) {
                    vehiclePosition = i + 1;
                }
            }
        }
        final ArrayAdapter<String> dataAdapter = new CustomArrayAdapter(this, R.layout.simple_spinner_item, tempVehicles);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerVehicle.setAdapter(dataAdapter);


        mSpinnerVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (((TextView)arg0.getChildAt(0)).getText().equals(getString(R.string.seleccione_vehiculo))){
                    ((TextView)arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                }else {
                    ((TextView)arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                int selectedPosition = arg0.getSelectedItemPosition();
                if (selectedPosition != 0){
                    // Selecting the placeholder leaves vehicleIdSelect at its previous value, and
                    // no vehicle check blocks posting.
                    vehicleIdSelect = vehicles.get(selectedPosition-1).getId();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        if (isEditing && requestService.getVehicle() != null) {
            mSpinnerVehicle.setSelection(vehiclePosition);

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showData() {
        if (isEditing) {
            mTitle.setText(requestService.getTitle());
            // When editing, the title is shown but cannot be focused for typing.
            mTitle.setFocusable(false);
            mDescription.setText(requestService.getDescription());
            mDescription.setOnTouchListener((v, event) -> {
                // Keep the ScrollView from stealing touches meant for the description field.
                mScrollView.requestDisallowInterceptTouchEvent(true);
                // Returning false lets the EditText still handle the touch normally.
                return false;
            });
            if (requestService.getUrl() != null) {
                mTextNoImage.setVisibility(View.GONE);
            }

            for (int x = 0; x < listCategory.size(); x++) {
                if (listCategory.get(x).getName().equals(requestService.getCategory().getName())) {
                    spinnerCategory.setSelection(x + 1);
                }
            }
            // Edit mode starts with Post enabled because the existing images count as having
            // photos.
            mPost.setEnabled(true);

        }

    }

    private void confirmMobile() {
        // Runs the same checks as the Post listener, but calls createEdit only after the
        // ConfirmPhoneDialog is confirmed; onClickCancel dismisses it through the dialog field.
        if (!(spinnerCategory.getSelectedItemPosition() == 0)) {
            if (!mDescription.getText().toString().isEmpty()) {
                dialog = new ConfirmPhoneDialog(this, () -> createEdit());
                dialog.setmOnClickCancel(this);
                dialog.show();
            } else {
                mDescription.setError(getString(R.string.error_empty_description));
                mDescription.requestFocus();
            }
        } else {
            showMessage(getString(R.string.error_select_category));
        }
    }


    private void createEdit() {
        if (isEditing) {
            // The stored coordinates are replaced only if a new location was picked in this
            // session.
            if (mAddressLocation != null) {
                requestService.setLatitude(mAddressLocation.getLatitude());
                requestService.setLongitude(mAddressLocation.getLongitude());
            }

            // Dates picked now are sent in the server format; otherwise the stored ones are kept.
            requestService.setDescription(mDescription.getText().toString())
                    .setStartDate(calendarFrom != null ? serverDate(calendarFrom) : requestService.getStartDate())
                    .setEndDate(calendarTo != null ? serverDate(calendarTo) : requestService.getEndDate())
                    .setCategory(mCurrentCategory)
                    .setVehicleId(vehicleIdSelect);
            requestService.setTitle(mTitle.getText().toString());

            mPresenter.editData(requestService);
        } else {
            // A location is mandatory only for new requests.
            if (mAddressLocation == null) {
                showMessage(getString(R.string.error_select_location));
                return;
            }
            // mCurrentCategory is non-null here because Post requires a non-placeholder selection,
            // and selecting one sets it.
            mPresenter.createPost(mDescription.getText().toString(),
                    calendarFrom != null ? serverDate(calendarFrom) : "",
                    calendarTo != null ? serverDate(calendarTo) : "",
            mCurrentCategory.getId(),
                    vehicleIdSelect,
                    mTitle.getText().toString(),
                    mAddressLocation.getLatitude(), mAddressLocation.getLongitude());
        }
    }

    private String serverDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    private void showDatePicker(boolean b, Calendar calendar) {
        isFrom = b;
        DatePickerDialog dpd = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (b) {
            // Subtracting one second keeps today itself selectable as a start date.
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            // The end date can never be earlier than the chosen start date.
            dpd.getDatePicker().setMinDate(calendarFrom.getTime().getTime());
        }
        dpd.show();
    }

    DatePickerDialog.OnDateSetListener dateListener = (view, year, month, dayOfMonth) -> {
        // Starts from now and overwrites only the date fields, so the time of day stays at the
        // current time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Locale.US keeps the digits and format independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (isFrom) {
            calendarFrom = calendar;
            // Every new start date resets the end to start + 30 days; for example, a start of
            // 01/15/yyyy fills the end with 02/14/yyyy.
            calendarTo = Calendar.getInstance();
            calendarTo.setTime(calendar.getTime());
            calendarTo.add(Calendar.DAY_OF_MONTH, 30);

            mDateFrom.setText(sdf.format(calendar.getTime()));
            mDateTo.setText(sdf.format(calendarTo.getTime()));
            mDateTo.setEnabled(true);
        } else {
            calendarTo = calendar;
            mDateTo.setText(sdf.format(calendar.getTime()));
        }
    };


    private void setupToolbar() {
        Toolbar toolbar =  findViewById(R.id.mToolbar);
        // This local mTitle shadows the request-title field and refers to the toolbar's own title
        // view.
        TextView mTitle = findViewById(R.id.mTitle);
        ImageView mSlogan = findViewById(R.id.mSlogan);
        mTitle.setVisibility(View.VISIBLE);
        mSlogan.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.solicitar_reparacion));

        setSupportActionBar(toolbar);
        // The action bar title is blanked because the custom title view above shows the screen
        // name.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showProgressDialog() {
        // One progress dialog is created lazily and reused, so hideProgressDialog needs
        // showProgressDialog to have run at least once.
        if (mSweetAlertDialog == null) {
            mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));
        }
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String _message) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getString(R.string.alert_title_error));
        pDialog.setContentText(_message);
        pDialog.show();
    }

    @Override
    public void showPhoto(Uri bitmap) {

        mPageAdapter.addUriFile(bitmap);
        // Passing the count as the page index moves the pager to the newly added last page.
        mViewPager.setCurrentItem(mPageAdapter.getCount());
        // The page indicator is shown only when there are two or more images.
        if (mPageAdapter.getCount() <= 1){
            mPageIndicator.setVisibility(View.GONE);
        }else {
            mPageIndicator.setVisibility(View.VISIBLE);
        }

        mTextNoImage.setVisibility(View.GONE);
        mRemove.setVisibility(View.VISIBLE);
        mAdd.setVisibility(View.VISIBLE);
        mPost.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for the picture request code are forwarded; cancelled captures
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == CreateRequestContract.Presenter.PICTURE_REQUEST_CODE) {
            mPresenter.attendOnClickPhoto(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a progress dialog left showing when the screen resumes, for example after
        // returning from the camera.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            hideProgressDialog();
        }
    }

    @Override
    public void promptUserForPhoto(Intent _intent, int _pictureRequestCode) {
        startActivityForResult(_intent, _pictureRequestCode);
    }


    @Override
    public void onSuccessCreate(PostResponse response) {
        eventFirebase(response);
        Intent returnIntent = new Intent();
        if (isEditing) {
            // The locally modified requestService is returned under "UPDATE", while onSuccessEdit
            // returns the server response under the same key instead.
            returnIntent.putExtra("UPDATE", requestService);
        }
        // Both success paths log the analytics event, set RESULT_OK with the intent and close the
        // screen.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void eventFirebase(PostResponse response){
        new UtilFirebaseAnalytics(this).sendUserInfo("solicitar_reparacion",response);
    }

    @Override
    public void onSuccessEdit(PostResponse temp) {
        eventFirebase(temp);
        Intent returnIntent = new Intent();
        if (isEditing) {
            returnIntent.putExtra("UPDATE", temp);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onClickCancel() {
        dialog.dismiss();
    }


}
