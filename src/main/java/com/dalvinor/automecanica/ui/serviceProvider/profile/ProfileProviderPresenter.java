/*
 * Serves the provider profile screen. It reads the profile from local preferences, loads
 * categories from the remote service, and encodes a picked photo for upload. A photo is taken or
 * picked through a chooser whose camera entries write to mOutputFileUri. The result is loaded as a
 * bitmap, resized, compressed to JPEG and Base64-encoded with a data-URI header, then kept in a
 * field until editProfile adds it to the request. Successful edits update and save the stored
 * UserProvider and then notify the view. Every subscription goes into one CompositeDisposable,
 * which clearSubscription disposes, and all failures pass through onError.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.EditProfileRequest;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;
import com.dalvinor.automecanica.utils.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

public class ProfileProviderPresenter implements ProfileProviderContract.Presenter {

    /**
     * Prepended to every encoded image, trailing space included, so the stored strings are full
     * data URIs rather than bare Base64.
     */
    static final String HEADER_PHOTO_BASE_64 = "data:image/jpeg;base64, ";
    /**
     * An empty string means no new image was encoded. editProfile only sends a picture field when
     * its string is non-empty.
     */
    protected String mProfilePictureBase64 = "";
    protected String mBannerBase64 = "";

    private CompositeDisposable compositeDisposable;

    private ProfileProviderContract.View mView;
    private Uri mSelectedImageUri;
    private Context mContext;
    /**
     * Written by takePicture and read by attendOnClickPhoto when the result came from a camera.
     * This ties both calls to the same presenter instance.
     */
    private Uri mOutputFileUri;

    public ProfileProviderPresenter(ProfileProviderContract.View view, Context context) {
        compositeDisposable = new CompositeDisposable();
        mView = view;
        mContext = context;
    }

    @Override
    public void getProfile() {
        UserProvider userProvider = AppPreference.getUserProvider(mContext);
        // No network call happens, so the progress dialog is shown and hidden at once before the
        // stored profile is displayed.
        mView.showProgressDialog();
        mView.hideProgressDialog();
        mView.showProfile(userProvider);
    }


    @Override
    public void takePicture() {
        String identifier = "TMP_"; // prefijo o nombre

        // The name is "TMP_", the current time in milliseconds and ".jpg", so each capture gets
        // its own file.
        identifier = identifier + Calendar.getInstance().getTimeInMillis() + ".jpg";

        File root = new File(Environment.getExternalStorageDirectory()
                + File.separator + mContext.getString(R.string.app_name) + File.separator);
        // mkdirs returns false when the directory already exists, so the isDirectory check is what
        // accepts an existing folder.
        boolean isDirectoryCreated = root.mkdirs();
        if (isDirectoryCreated || root.isDirectory()) {
            File sdImageMainDirectory = new File(root, identifier);
            mOutputFileUri = Uri.fromFile(sdImageMainDirectory);
        } else {
            mView.showErrorAlert("No pudimos guardar la foto");
            return;
        }

        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent is built per camera activity found, each carrying EXTRA_OUTPUT so
        // the captured image is written to mOutputFileUri.
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);


        // The gallery pick is the chooser's main intent and the camera intents are offered as
        // extra initial choices.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Elegir origen");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        mView.promptUserForPhoto(chooserIntent, PICTURE_REQUEST_CODE);
    }

    /*
     ************ Presenter Interaction ************
     */

    @Override
    public void attendOnClickPhoto(int resultCode, Intent data, boolean isProfilePicture) {
        // A cancelled or failed pick returns early, keeping the previously encoded picture.
        if (resultCode != Activity.RESULT_OK) return;

        // The result counts as a camera capture unless it carries a data URI whose action is not
        // ACTION_IMAGE_CAPTURE. A result with no data therefore falls back to mOutputFileUri.
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        Uri selectedImageUri;
        if (isCamera) {
            selectedImageUri = mOutputFileUri;
        } else {
            selectedImageUri = data.getData();
        }

        mSelectedImageUri = selectedImageUri;
        // The preview updates before encoding finishes. If the user saves before the subscription
        // completes, the request carries the previous picture value.
        mView.showProfilePhoto(mSelectedImageUri);

        // Loading happens on a new thread. The map to Base64 comes after observeOn, so compression
        // and encoding run on the main thread before the result is stored.
        compositeDisposable.add(getBitmap(selectedImageUri.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::toBase64)
                .subscribe(base64 -> setPictureBase64(base64, isProfilePicture), this::onError));
    }

    @Override
    public void editProfile(String name, String lastName, String mobile,
                            Category category, String description, String address, String zipcode, String city, String state, String country,
                            String password, String confirmPassword,
                            Double latitude, Double longitude
    ) {
        // Only the first name is required. Every other text field may be empty.
        if(name.isEmpty()){
            mView.showErrorAlert("Debes escribir tu nombre");
            return;
        }

        EditProfileRequest request = null;
        // The password is changed only when both boxes are filled, at least 5 characters long and
        // equal. If either box is empty, no password is sent and no error is shown.
        if(password.isEmpty() || confirmPassword.isEmpty()){
        }else {
            if (password.length() < 5) {
                mView.showErrorAlert(mContext.getString(R.string.error_password_length));
                return;
            }
            if (!password.equals(confirmPassword)) {
                mView.showErrorAlert(mContext.getString(R.string.password_not_match));
                return;
            }
            request = new EditProfileRequest();
            request.setPassword(password);
        }

        // Guarantees a request exists when no password was given.
        if(request == null) request = new EditProfileRequest();

        request.setFirst_name(name);
        request.setLast_name(lastName);
        request.setMobile(mobile);

        request.setUser_id(AppPreference.getUserProvider(mContext).getId()+"");
        // The category's id is read here, so a category must already be chosen.
        request.setCategory_id(category.getId());
        request.setDescription(description);

        request.setAddress(address);
        request.setZipcode(zipcode);
        request.setCity(city);
        request.setState(state);
        request.setCountry(country);

        request.setLatitude(latitude);
        request.setLongitude(longitude);

        if(mProfilePictureBase64!= null && !mProfilePictureBase64.isEmpty()) {
            request.setProfile_picture(mProfilePictureBase64);
        }

        if(mBannerBase64!= null && !mBannerBase64.isEmpty()) {
            request.setBanner_picture(mBannerBase64);
        }

        // Closed by onSuccessEdit or onError, whichever the call ends in.
        mView.showProgressDialog();

        compositeDisposable.add(EquineServices.getServiceClientEquine().editProfile(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(editProfileResponse -> onSuccessEdit(editProfileResponse, name, lastName, mobile, category, description, address, zipcode, city, state, country, latitude, longitude)
                        , this::onError));
    }

    /**
     * Sends a request carrying only the stored user id and the new password.
     */
    @Override
    public void editProfile(String password) {
        EditProfileRequest request = new EditProfileRequest();

        request.setUser_id(Integer.toString( AppPreference.getUserProvider(mContext).getId()));
        request.setPassword(password);

        compositeDisposable.add(EquineServices.getServiceClientEquine().editProfile(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(editProfileResponse -> onSuccessEditPassword(request, password)
                        , this::onError));
    }

    /**
     * Keeps the locally stored password in step with the server after a successful change.
     */
    private void onSuccessEditPassword(EditProfileRequest request, String pwd) {
        mView.hideProgressDialog();

        UserProvider userProvider= AppPreference.getUserProvider(mContext);
        userProvider.setPassword(pwd);
        AppPreference.setUser(mContext, userProvider);
        mView.onEditSuccess();
    }

    /**
     * Loads the stored profile, overwrites the edited fields, takes both picture URLs from the
     * server response, and saves it again. Latitude and longitude only replace stored values when
     * non-null.
     */
    void onSuccessEdit(EditProfileRequest response, String name, String lastName, String mobile,
                               Category category, String description, String address, String zipcode, String city,
                               String state, String country, Double latitude, Double longitude) {
        mView.hideProgressDialog();

        UserProvider userProvider= AppPreference.getUserProvider(mContext);

        userProvider.setFirstName(name);
        userProvider.setLastName(lastName);
        userProvider.setMobile(mobile);

        userProvider.setCategory(category);

        userProvider.setAddress(address);
        userProvider.setZipcode(zipcode);
        userProvider.setCity(city);
        userProvider.setState(state);
        userProvider.setCountry(country);

        userProvider.setDescription(description);
        userProvider.setUrl(response.getPicture());
        userProvider.setBannerPicture(response.getBanner_picture());

        if(latitude != null)
            userProvider.setLatitude(latitude);
        if(longitude != null)
            userProvider.setLongitude(longitude);

        AppPreference.setUser(mContext, userProvider);
        mView.onEditSuccess();
    }

    /**
     * A message of "HTTP 404 Not Found" is checked first, so a 404 shows the generic error instead
     * of the parsed server message. Other HTTP errors show the server's text, I/O failures show
     * the connectivity message, and a null error only closes the dialog.
     */
    private void onError(Throwable error) {
        mView.hideProgressDialog();
        if (error != null) {
            if ("HTTP 404 Not Found".equalsIgnoreCase(error.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else if (error instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((HttpException) error).getError());
            } else if (error instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    /**
     * The flag chooses which field the encoded image replaces, and the other field is left
     * untouched.
     */
    public void setPictureBase64(String base64, boolean isProfilePicture) {
        if(isProfilePicture) {
            mProfilePictureBase64 = base64;
        }else{
            mBannerBase64 = base64;
        }
    }

    /**
     * fromFuture waits on Glide's future on the subscribing thread, which is why the load is moved
     * to a new thread.
     */
    private Observable<Bitmap> getBitmap(String url) {
        return Observable.fromFuture(
                Glide.with(mContext).load(url).asBitmap().into(-1, -1)
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The bitmap is resized by BitmapUtils and compressed as JPEG at quality 80. Base64.DEFAULT
     * wraps the output with line breaks before the header is added.
     */
    public String toBase64(Bitmap bitmap) {
        bitmap = BitmapUtils.getResizedBitmap(bitmap);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        return HEADER_PHOTO_BASE_64 + Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    @Override
    public void getCategories() {
        mView.showProgressDialog();
        // The response list is flattened, each item is turned into a Category, and the items are
        // collected back into one list delivered on the main thread.
        compositeDisposable.add(EquineServices.getServiceClient().getCategories(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(categoryResponses -> categoryResponses)
                .map(this::getCategory)
                .toList()
                .subscribe(this::onSuccess, this::onError));
    }

    @Override
    public void clearSubscription() {
        // Once disposed, a CompositeDisposable disposes anything added later at once, so this
        // presenter cannot start new requests after this call.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /*
     ************ Helpers Method ************
     */

    private Category getCategory(CategoryResponse item) {
        return new Category(item);
    }

    /*
     ************ Callback Retrofit ************
     */

    private void onSuccess(List<Category> categories) {
        // A null result becomes an empty list, which leaves the spinner empty instead of failing.
        List<Category> category  = categories == null ? new ArrayList<>() : categories;

        mView.hideProgressDialog();
        mView.showCategory(category);
    }

}
