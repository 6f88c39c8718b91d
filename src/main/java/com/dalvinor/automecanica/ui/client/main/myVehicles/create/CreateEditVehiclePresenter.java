/*
 * Drives the vehicle form. It fetches car or motorcycle makes and insurances, and launches a
 * camera-or-gallery chooser, recording which URI each photo type received. On submit it encodes
 * the selected photos to base64, writes them into the request and posts it. The encodings run
 * concurrently, and the shared countdown in cantImagesBase64 lets the post happen only after the
 * last one finishes. Every subscription goes into one CompositeDisposable that destroyActivity
 * disposes, and results are observed on the main thread before the view is touched. Errors from
 * any call go through onError, which unlocks the button, hides progress and picks a message.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.create;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import com.dalvinor.automecanica.data.entity.Mark;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AddEditVehicleRequest;
import com.dalvinor.automecanica.data.remote.requests.DeleteVehicleRequest;
import com.dalvinor.automecanica.data.remote.requests.GetInsuranceRequest;
import com.dalvinor.automecanica.data.remote.requests.VoidRequest;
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

public class CreateEditVehiclePresenter implements CreateEditVehicleContract.Presenter {

    /**
     * Prefix that turns the raw base64 text into a data URI; the space after the comma is part of
     * the string that is sent.
     */
    private static final String HEADER_PHOTO_BASE_64 = "data:image/jpeg;base64, ";
    /**
     * Photo type codes passed to takePicture and attendOnClickPhoto; any value other than 0 or 1
     * is handled as the identification card.
     */
    public static final int PHOTO_TYPE_VEHICLE = 0;
    public static final int PHOTO_TYPE_POLICY = 1;
    public static final int PHOTO_TYPE_IDENTIFICATION_CARD = 2;

    private Context mContext;
    private CreateEditVehicleContract.View mView;
    /**
     * Consulted by getMarks before calling the API; a non-empty list is shown directly.
     */
    private ArrayList<Mark> listMarkCars = new ArrayList<>();
    private ArrayList<Mark> listMarkMotorcycle = new ArrayList<>();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * File URI the camera is told to write to; set by takePicture and read back in
     * attendOnClickPhoto when the result came from the camera.
     */
    private Uri mOutputFileUri;
    public Uri mSelectedImageUri, mSelectedImagePolicyUri, mSelectedIdentificationCardUri;
    private String mImageBase64 = "";
    /**
     * Number of photo encodings still pending for the current postVehicle call; each completion
     * decrements it and the request is sent when it reaches zero.
     */
    private int cantImagesBase64 = 0;
    /**
     * Request being built by the current submit; the encoding callbacks fill in its image fields
     * before setFinishBase64 sends it.
     */
    private AddEditVehicleRequest request;

    /**
     * Request codes passed to promptUserForPhoto so the view can tell which photo result came
     * back.
     */
    public final static int PICTURE_REQUEST_CODE = 555,
            POLICY_REQUEST_CODE = 128;

    public CreateEditVehiclePresenter(Context context, CreateEditVehicleContract.View view) {
        this.mContext = context;
        this.mView = view;
    }

    /**
     * A disposed CompositeDisposable also disposes anything added to it later, so after this call
     * the presenter's requests no longer reach the view.
     */
    @Override
    public void destroyActivity() {
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();

    }

    @Override
    public void postVehicle(AddEditVehicleRequest addEditVehicleRequest, boolean vehicle, boolean policy, boolean identificationCard) {
        // Stored so the encoding callbacks and setFinishBase64 can fill in and send the same
        // request.
        this.request = addEditVehicleRequest;
        mView.lockButton(true);
        mView.showProgressDialog();
        // Counts the selected photos; for example, vehicle and policy true with identificationCard
        // false gives 2, so the post waits for two completions.
        cantImagesBase64 = (vehicle ? 1: 0 ) + (policy ? 1 : 0) + (identificationCard ? 1 : 0);

        // With no photos the count is 0, and setFinishBase64 skips its decrement and posts at
        // once.
        if(!vehicle && !policy && !identificationCard){
            setFinishBase64();
        }else{
            if (vehicle) {
                // The photo is loaded, converted by toBase64 and written into the request on the
                // main thread, then signals completion. The matching URI field must be non-null
                // whenever its flag is true.
                compositeDisposable.add(getBitmap(mSelectedImageUri.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(this::toBase64)
                        .doOnNext(this::setProfileBase64)
                        .subscribe(profileBase64 -> setFinishBase64(),
                                throwable -> {
                                    // On failure the whole container is disposed, cancelling the
                                    // other encodings so the request is never posted. It is then
                                    // replaced with a fresh one so later calls can still add
                                    // subscriptions.
                                    if (!compositeDisposable.isDisposed()) {
                                        compositeDisposable.dispose();
                                        compositeDisposable = new CompositeDisposable();
                                    }
                                    onError(throwable);
                                    Log.d("base64 error", "vehicle image");
                                }));
            }
            if (policy) {
                compositeDisposable.add(getBitmap(mSelectedImagePolicyUri.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(this::toBase64)
                        .doOnNext(this::setPolicyBase64)
                        .subscribe(profileBase64 -> setFinishBase64(),
                                throwable -> {
                                    if (!compositeDisposable.isDisposed()) {
                                        compositeDisposable.dispose();
                                        compositeDisposable = new CompositeDisposable();
                                    }
                                    onError(throwable);
                                    Log.d("base64 error", "policy image");
                                }));
            }
            if (identificationCard) {
                compositeDisposable.add(getBitmap(mSelectedIdentificationCardUri.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(this::toBase64)
                        .doOnNext(this::setIdentificationCardBase64)
                        .subscribe(profileBase64 -> setFinishBase64(),
                                throwable -> {
                                    if (!compositeDisposable.isDisposed()) {
                                        compositeDisposable.dispose();
                                        compositeDisposable = new CompositeDisposable();
                                    }
                                    onError(throwable);
                                    Log.d("base64 error", "policy image");
                                }));
            }
        }


    }

    /**
     * Called once per finished encoding and once in the no-photo case; the guard keeps the counter
     * from going below zero. All callers run on the main thread, so the decrement needs no
     * locking.
     */
    private void setFinishBase64() {
        if(cantImagesBase64 > 0){
            cantImagesBase64--;
        }
        // Only the last completion reaches zero and sends the request; with a count of 2, the
        // first call leaves 1 and returns.
        if(cantImagesBase64 == 0){
            compositeDisposable.add(EquineServices
                    .getServiceClientEquine()
                    .addEditVehicle(request)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(vehicle -> {
                        mView.hideProgressDialog();
                        // The vehicle returned by the server is what the view receives as the
                        // result.
                        mView.setResultActivity(Activity.RESULT_OK, vehicle);
                        mView.lockButton(false);
                    }, this::onError));
        }
    }

    private void setProfileBase64(String str64){
        // A null or empty encoding leaves the request's existing value untouched.
        if(str64 != null && !str64.isEmpty()) {
            request.setImage(str64);
        }
    }

    private void setPolicyBase64(String str64){
        if(str64 != null && !str64.isEmpty()) {
            request.setPolicy(str64);
        }
    }

    private void setIdentificationCardBase64(String str64){
        if(str64 != null && !str64.isEmpty()) {
            request.setIdentificationCard(str64);
        }
    }

    /**
     * Wraps Glide's future for the decoded bitmap of the URI string in an Observable. fromFuture
     * blocks on get, which is why it is subscribed on a new thread.
     */
    private Observable<Bitmap> getBitmap(String urlImage) {
        return Observable.fromFuture(Glide.with(mContext)
                .load(urlImage)
                .asBitmap()
                .into(-1, -1))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Resizes through BitmapUtils, compresses as JPEG at quality 80, and returns the header
     * followed by the base64 text. With Base64.DEFAULT, long output contains line breaks.
     */
    public String toBase64(Bitmap bitmap) {
        bitmap = BitmapUtils.getResizedBitmap(bitmap);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);


        byte[] imageBytes = baos.toByteArray();
        return HEADER_PHOTO_BASE_64 + Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Only asks the view to set up its spinner; no data is fetched here.
     */
    @Override
    public void initialize() {
        mView.loadSpinner();
    }


    @Override
    public void getMarks(String vehicleType) {
        // The type is compared with the localized auto label, so any other string is treated as
        // motorcycle.
        if (vehicleType.equals(mContext.getString(R.string.auto))) {
            if (listMarkCars.size() != 0) {
                mView.showMarks(listMarkCars);
            } else {
                callToApiGetMarkCar(true);
            }
        } else {
            if (listMarkMotorcycle.size() != 0) {
                mView.showMarks(listMarkMotorcycle);
            } else {
                callToApiGetMarkCar(false);
            }
        }
    }

    /**
     * Shows progress, then requests car makes when auto is true and motorcycle makes otherwise;
     * onSuccessMark hides progress and displays the result.
     */
    private void callToApiGetMarkCar(boolean auto) {
        mView.showProgressDialog();
        compositeDisposable.add((auto ? EquineServices
                .getServiceClientEquine()
                .getCarMakes(new VoidRequest()) : EquineServices
                .getServiceClientEquine()
                .getMotorcycleMakes(new VoidRequest()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccessMark, this::onError));
    }

    private void onError(Throwable throwable) {
        mView.lockButton(false);
        mView.hideProgressDialog();
        if (throwable != null) {
            // A 404 is matched by message text first and shows the generic error. Other HTTP
            // errors show the vehicle-load error, and IOExceptions show the connection error. A
            // null throwable only unlocks and hides progress.
            if ("HTTP 404 Not Found".equalsIgnoreCase(throwable.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else if (throwable instanceof HttpException) {
                mView.showErrorAlert(mContext.getString(R.string.error_load_vehicle));
            } else if (throwable instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    /**
     * Hides progress and passes the fetched makes to the view.
     */
    private void onSuccessMark(ArrayList<Mark> markList) {
        mView.hideProgressDialog();
        mView.showMarks(markList);
    }

    /**
     * The chooser offers the gallery plus every installed camera app, and the request code tells
     * the view which photo slot the result belongs to.
     */
    @Override
    public void takePicture(int picType) {
        // Camera output goes to a timestamped file in a folder named after the app on external
        // storage. If the folder can be neither created nor found, the user is told and nothing is
        // launched.
        final File root = new File(Environment.getExternalStorageDirectory()
                + File.separator + mContext.getString(R.string.app_name) + File.separator);
        if (!root.mkdirs() && !root.isDirectory()) {
            mView.showErrorAlert("Can't save photo");
            return;
        }
        final String fname = "TMP_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        mOutputFileUri = Uri.fromFile(sdImageMainDirectory);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> listCam = mContext.getPackageManager().queryIntentActivities(captureIntent, 0);
        // One explicit capture intent per camera app, each told to write to mOutputFileUri. The
        // camera therefore returns no data URI, and attendOnClickPhoto falls back to that file.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent();
        // The gallery pick becomes the chooser's main option and the camera intents are added as
        // initial intents, so both sources appear in one list.
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Elegir origen");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        // Policy photos use POLICY_REQUEST_CODE and vehicle photos PICTURE_REQUEST_CODE.
        int requestCode = PICTURE_REQUEST_CODE;
        if (picType == PHOTO_TYPE_POLICY) {
            requestCode = POLICY_REQUEST_CODE;
        }else if (picType == PHOTO_TYPE_VEHICLE) {
            requestCode = PICTURE_REQUEST_CODE;
        }else{
            requestCode = PHOTO_TYPE_IDENTIFICATION_CARD;
        }
        mView.promptUserForPhoto(chooserIntent, requestCode);

    }

    /**
     * Ignores results that are not RESULT_OK. A missing intent or data URI counts as a camera
     * shot, whose file is mOutputFileUri; otherwise the data URI is used unless the intent's
     * action is the capture action. The chosen URI is stored for postVehicle and shown through the
     * matching view method.
     */
    @Override
    public void attendOnClickPhoto(int resultCode, Intent data, int picType) {
        if (resultCode == Activity.RESULT_OK) {
            final boolean isCamera;
            if (data == null || data.getData() == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            if (picType == PHOTO_TYPE_POLICY) {
                if (isCamera) {
                    mSelectedImagePolicyUri = mOutputFileUri;
                } else {
                    mSelectedImagePolicyUri = data.getData();
                }
                mView.showPolicy(mSelectedImagePolicyUri);
            }else if (picType == PHOTO_TYPE_VEHICLE) {
                if (isCamera) {
                    mSelectedImageUri = mOutputFileUri;
                } else {
                    mSelectedImageUri = data.getData();
                }
                mView.showPhotoVehicle(mSelectedImageUri);
            }else{
                if (isCamera) {
                    mSelectedIdentificationCardUri = mOutputFileUri;
                } else {
                    mSelectedIdentificationCardUri = data.getData();
                }
                mView.showPhotoIdentificationCard(mSelectedIdentificationCardUri);

            }
        }
    }

    /**
     * On success the view receives a Vehicle built from just the id with its deleted flag set, not
     * an object from the server response.
     */
    @Override
    public void deleteVehicle(int vehicleId) {
        mView.showProgressDialog();
        compositeDisposable.add(EquineServices
                .getServiceClientEquine()
                .deleteVehicle(new DeleteVehicleRequest(vehicleId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteVehicleResponse -> {
                    mView.hideProgressDialog();
                    Vehicle vehicleObj = new Vehicle(vehicleId);
                    vehicleObj.setDeleted(true);
                    mView.setResultActivity(Activity.RESULT_OK, vehicleObj);
                }, this::onError));
    }

    /**
     * Loads the insurance list and hands it to the view; failures go through onError like the
     * other calls.
     */
    @Override
    public void getInsurance() {
        mView.showProgressDialog();
        compositeDisposable.add(EquineServices
                .getServiceClientEquine()
                .getInsurance(new GetInsuranceRequest())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(insurances -> {
                    mView.hideProgressDialog();
                    mView.showInsurances(new ArrayList<>(insurances));
                }, this::onError));
    }
}
