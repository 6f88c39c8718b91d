/*
 * Backs a profile-editing screen: it shows the cached user, lets the user capture or pick three
 * kinds of photo (profile, DNI, register), checks the form, and sends one edit request whose
 * result is written back to the cached user. takePicture creates a camera output file and opens a
 * chooser. attendOnClickPhoto later stores the returned image URI under the slot given by the
 * request code, so the two must run in that order. editProfile turns each flagged image into
 * base64 text on its own Rx stream, and each stream writes its text into the shared request. A
 * countdown in cantImagesBase64 sends the request once the last image is done.
 */
package com.dalvinor.automecanica.ui.client.profile;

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
import android.util.Log;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.EditProfileRequest;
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

/**
 * Talks to the view only through ProfileContract.View, and runs every result callback on the
 * Android main thread.
 */
public class ProfilePresenter implements ProfileContract.Presenter {

    /**
     * Request codes go to the view with the chooser and come back to attendOnClickPhoto, which
     * uses them to pick the image slot.
     */
    public static final int REQUEST_CODE_IMAGE_USER = 101;

    public static final int REQUEST_CODE_IMAGE_DNI = 125;

    public static final int REQUEST_CODE_IMAGE_REGISTER = 269;

    /**
     * takePicture maps these photo types to request codes; PHOTO_TYPE_REGISTER and any unknown
     * value both lead to REQUEST_CODE_IMAGE_REGISTER.
     */
    public static final int PHOTO_TYPE_DNI = 0;

    public static final int PHOTO_TYPE_REGISTER = 1;

    public static final int PHOTO_TYPE_USER = 2;
    private final ProfileContract.View mView;
    private final Context mContext;
    /**
     * The file the camera apps are told to write to. Each takePicture call replaces it, and
     * attendOnClickPhoto reads it when the result carries no data URI.
     */
    private Uri mOutputFileUri;
    /**
     * The three selected images are set only in attendOnClickPhoto and read by editProfile when
     * the matching has-picture flag is true.
     */
    private Uri mSelectedImageUri;

    private Uri mSelectedImageDniUri;

    private Uri mSelectedImageRegisterUri;

    /**
     * Holds every running request. It is replaced after an image error because a disposed
     * CompositeDisposable disposes anything later added to it right away.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Prefix put before each encoded image, so the server gets a data-URI-style JPEG string.
     */
    static final String HEADER_PHOTO_BASE_64 = "data:image/jpeg;base64, ";

    /**
     * Number of image encodings still running; setFinishBase64 sends the request when it reaches
     * zero.
     */
    private int cantImagesBase64 = 0;

    /**
     * Filled field by field by editProfile and by the three image streams before setFinishBase64
     * sends it.
     */
    EditProfileRequest editProfileRequest = new EditProfileRequest();

    ProfilePresenter(final ProfileContract.View view,
                     final Context context) {

        mView = view;
        mContext = context;
    }

    @Override
    public void getProfile() {
        // Reads the user stored in AppPreference; no network call is made.
        final UserClient profile = AppPreference.getUser(mContext);
        mView.showProgressDialog();
        mView.hideProgressDialog();
        mView.showProfile(profile);
    }

    @Override
    public void takePicture(final int typePhoto) {

        final File defaultCacheDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + mContext.getString(R.string.app_name) + File.separator);
        // mkdirs returns false both on failure and when the folder already exists, so the
        // isDirectory check tells the two apart; only a real failure stops here.
        if (!defaultCacheDir.mkdirs() && !defaultCacheDir.isDirectory()) {
            mView.showErrorAlert("No pudimos guardar la foto");
            return;

        } else {
            // The name comes from the current milliseconds, for example 12345 gives TMP_12345.jpg,
            // so repeated captures do not overwrite each other.
            final String timestamp = "TMP_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            mOutputFileUri = Uri.fromFile(new File(defaultCacheDir, timestamp));
        }

        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = mContext.getPackageManager();
        // Builds one explicit capture intent for each installed camera activity, each carrying
        // EXTRA_OUTPUT so the photo is saved to mOutputFileUri instead of being returned as data.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(
                    new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(cameraIntent);
        }

        final Intent galleryIntent;
        galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        // The chooser opens the gallery pick, and the camera intents are added as extra initial
        // choices, so one dialog offers the gallery and every camera app.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Elegir origen");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        // Starts at the register code, so a typePhoto of 1, or any value not handled below, is
        // sent as 269.
        int requestCode = REQUEST_CODE_IMAGE_REGISTER;
        switch (typePhoto) {
            case PHOTO_TYPE_DNI:
                requestCode = REQUEST_CODE_IMAGE_DNI;
                break;
            case PHOTO_TYPE_USER:
                requestCode = REQUEST_CODE_IMAGE_USER;
                break;
        }
        mView.promptUserForPhoto(chooserIntent, requestCode);
    }

    @Override
    public void attendOnClickPhoto(final Intent data, final int requestCode) {
        final boolean isUri;
        // Use the camera output file when no data came back or the result is a capture

        isUri = data == null || data.getData() == null || (data.getAction() != null
                && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
        // The default branch handles REQUEST_CODE_IMAGE_REGISTER and any other code, in the same
        // way as the two cases above it.
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_USER:
                if (isUri) {
                    mSelectedImageUri = mOutputFileUri;
                } else {
                    mSelectedImageUri = data.getData();
                }
                mView.showProfilePhoto(mSelectedImageUri);
                break;
            case REQUEST_CODE_IMAGE_DNI:
                if (isUri) {
                    mSelectedImageDniUri = mOutputFileUri;
                } else {
                    mSelectedImageDniUri = data.getData();
                }
                mView.showDniPhoto(mSelectedImageDniUri);
                break;
            default:
                if (isUri) {
                    mSelectedImageRegisterUri = mOutputFileUri;
                } else {
                    mSelectedImageRegisterUri = data.getData();
                }
                mView.showRegisterPhoto(mSelectedImageRegisterUri);
                break;
        }
    }

    @Override
    public void editProfile(final String firstName, final String lastName, final String phone, final String password, final String repeatPassword,
                            final boolean hasProfilePicture, final boolean hasPictureDNI, final boolean hasPictureRegister) {
        // The name is checked before the phone, and only the phone is trimmed, so a phone of
        // spaces alone is rejected.
        if (firstName.isEmpty()) {
            mView.showErrorAlert("Debes escribir tu nombre");
            return;
        }
        if (phone.trim().isEmpty()) {
            mView.showErrorAlert("Debes escribir tu número de teléfono");
            return;
        }
        editProfileRequest = new EditProfileRequest();   // each save sends only what it is given

        // The password is checked and set only for non-Facebook users who filled the repeat field;
        // otherwise it stays unset in the request.
        if (!AppPreference.getUser(mContext).isFacebookUer() && !repeatPassword.isEmpty()) {
            // Fewer than 5 characters fails, for example "abcd"; "abcde" passes on to the match
            // check.
            if (password.length() < 5) {
                mView.showErrorAlert(mContext.getString(R.string.error_password_length));
                return;
            } else if (!password.equals(repeatPassword)) {
                mView.showErrorAlert(mContext.getString(R.string.password_not_match));
                return;
            } else {
                editProfileRequest.setPassword(password);
            }
        }

        editProfileRequest.setMobile(phone);
        editProfileRequest.setFirst_name(firstName);
        editProfileRequest.setLast_name(lastName);
        editProfileRequest.setUser_id("" + AppPreference.getUser(mContext).getId());
        // The dialog stays up until onSuccessEdit or onError hides it.
        mView.showProgressDialog();

        // One is counted for each flagged image, for example profile and DNI set with register
        // unset gives 2.
        this.cantImagesBase64 = (hasProfilePicture ? 1 : 0) + (hasPictureDNI ? 1 : 0) + (hasPictureRegister ? 1 : 0);

        // With no images the counter is 0; setFinishBase64 leaves it at 0 and sends the request at
        // once.
        if (!hasProfilePicture && !hasPictureDNI && !hasPictureRegister) {
            setFinishBase64();
        } else {
            if (hasProfilePicture) {
                // The bitmap loads off the main thread, and the encoding, the field write and the
                // countdown run on the main thread after observeOn, so counter updates from the
                // three streams do not overlap.
                compositeDisposable.add(getBitmap(mSelectedImageUri.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(bitmap -> toBase64(bitmap))
                        .doOnNext(base64 -> setUserBase64(base64))
                        .subscribe((base64) -> setFinishBase64(), error -> {
                            // An image failure disposes every pending stream, including the other
                            // images, and gives a fresh container so later requests can still be
                            // added; then the error is shown.
                            if (!compositeDisposable.isDisposed()) {
                                compositeDisposable.dispose();
                                compositeDisposable = new CompositeDisposable();
                            }
                            onError(error);
                            Log.d("base64 error", "user image");
                        }));
            }

            if (hasPictureDNI) {
                compositeDisposable.add(getBitmap(mSelectedImageDniUri.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(bitmap -> toBase64(bitmap))
                        .doOnNext(base64 -> setDniBase64(base64))
                        .subscribe((base64) -> setFinishBase64(), error -> {
                            // Same failure handling as the profile image, for the DNI stream.
                            if (!compositeDisposable.isDisposed()) {
                                compositeDisposable.dispose();
                                compositeDisposable = new CompositeDisposable();
                            }
                            onError(error);
                            Log.d("base64 error", "dni image");
                        }));
            }

            if (hasPictureRegister) {
                compositeDisposable.add(getBitmap(mSelectedImageRegisterUri.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(bitmap -> toBase64(bitmap))
                        .doOnNext(base64 -> setRegisterBase64(base64))
                        .subscribe((base64) -> setFinishBase64(), error -> {
                            // Same failure handling as the profile image, for the register stream.
                            if (!compositeDisposable.isDisposed()) {
                                compositeDisposable.dispose();
                                compositeDisposable = new CompositeDisposable();
                            }
                            onError(error);
                            Log.d("base64 error", "register image");
                        }));
            }
        }
    }

    /**
     * A null or empty encoding is ignored, so the request field stays unset.
     */
    private void setUserBase64(String photo) {
        if (photo != null && !photo.isEmpty()) {
            editProfileRequest.setProfile_picture(photo);
        }
    }

    private void setDniBase64(String photo) {
        if (photo != null && !photo.isEmpty()) {
            editProfileRequest.setDni_image(photo);
        }
    }

    private void setRegisterBase64(String photo) {
        if (photo != null && !photo.isEmpty()) {
            editProfileRequest.setRegistro_image(photo);
        }
    }

    /**
     * Each finished image lowers the count, for example 2 to 1 with no send, then 1 to 0, which
     * sends; the guard keeps a call at 0 from going negative.
     */
    private void setFinishBase64() {

        if (cantImagesBase64 > 0) {
            cantImagesBase64--;
        }

        if (cantImagesBase64 == 0) {
            // On success the names and password are taken from the request that was sent and
            // passed to onSuccessEdit.
            compositeDisposable.add(EquineServices.getServiceClientEquine()
                    .editProfile(editProfileRequest)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(editProfileResponse -> onSuccessEdit(editProfileResponse,
                            editProfileRequest.getFirstName(),
                            editProfileRequest.getLastName(),
                            editProfileRequest.getPassword()),
                            error -> onError(error)));
        }
    }

    /**
     * Changes only the password, using a new local request holding the user id and password, so it
     * does not touch the shared request or the image countdown.
     */
    @Override
    public void editProfileApi(String password) {
        EditProfileRequest editProfileRequest = new EditProfileRequest();

        editProfileRequest.setUser_id(Integer.toString(AppPreference.getUser(mContext).getId()));
        editProfileRequest.setPassword(password);

        compositeDisposable.add(EquineServices.getServiceClientEquine()
                .editProfile(editProfileRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(editProfileResponse -> onSuccessEditPassword(editProfileRequest, password),
                        error -> onError(error)));

    }

    /**
     * Stores the new password in the cached user and hides the progress dialog, though this path
     * never shows it.
     */
    private void onSuccessEditPassword(EditProfileRequest response, String password) {
        mView.hideProgressDialog();

        UserClient user = AppPreference.getUser(mContext);
        user.setPassword(password);
        AppPreference.setUser(mContext, user);
        mView.onEditSuccess();
    }

    /**
     * The container is not replaced here, so any request added after this call is disposed at
     * once.
     */
    @Override
    public void clearSubscription() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Names come from the request, while picture, phone and document images come from the server
     * response; the cached password changes only when one was sent.
     */
    private void onSuccessEdit(final EditProfileRequest response, final String firstName, final String lastName, String password) {
        mView.hideProgressDialog();
        final UserClient profile = AppPreference.getUser(mContext);
        if (password != null) {
            profile.setPassword(password);
        }
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
        profile.setUrl(response.getPicture());
        profile.setMobile(response.getPhone_number());
        profile.setRegistroImage(response.getRegistro_image());
        profile.setDniImage(response.getDni_image());


        AppPreference.setUser(mContext, profile);
        mView.onEditSuccess();
    }

    private void onError(final Throwable error) {
        mView.hideProgressDialog();

        if (error != null) {
            // A 404 is found by its message text before the type checks, so it shows the generic
            // message instead of a server-parsed one; a null error only hides the dialog.
            if ("HTTP 404 Not Found".equalsIgnoreCase(error.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));

            } else if (error instanceof HttpException) {
                HttpException httpException = (HttpException) error;
                // Other HTTP errors show the message EquineServices.attendError reads from the
                // response.
                mView.showErrorAlert(EquineServices.attendError(httpException).getError());
            } else if (error instanceof IOException) {
                // An IOException, such as a network failure, shows the connection error text.
                mView.showErrorAlert(mContext.getString(R.string.error_internet));

            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    /**
     * Obtiene el bitmap a partir de una ruta
     *
     * @param path: Ruta de la imagen
     * @return Bitmap
     */
    private Observable<Bitmap> getBitmap(final String path) {

        // fromFuture blocks its subscribing thread until Glide delivers the bitmap, which is why
        // it is subscribed on a new thread.
        return Observable.fromFuture(Glide
                .with(mContext)
                .load(path).asBitmap()
                .into(-1, -1)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Convierte una imagen a base 64
     *
     * @param bitmap: Imagen
     * @return String bas64
     */
    private String toBase64(Bitmap bitmap) {

        // The bitmap is resized by BitmapUtils, then compressed to JPEG at quality 80;
        // Base64.DEFAULT breaks the text into lines, and the header is put in front.
        Bitmap scaledBitmap = BitmapUtils.getResizedBitmap(bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] imageBytes = baos.toByteArray();
        return HEADER_PHOTO_BASE_64 + Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
}
