/*
 * Drives the create-or-edit request screen: it loads categories and the user's vehicles for the
 * view, lets the user pick or shoot photos, and sends the post to the server. Network calls run on
 * a new thread and report back on the main thread, where the view is updated, and a counter of
 * pending calls decides when the progress dialog may close. Each chosen photo is loaded as a
 * bitmap, shrunk, JPEG-encoded and kept as a base64 data string in listBase64. createPost sends
 * that whole list as media, while editData sends only the most recent photo. takePicture must run
 * before attendOnClickPhoto, since a camera result is read back from the file URI it stores.
 */
package com.dalvinor.automecanica.ui.client.createRequest;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyVehiclesRequest;
import com.dalvinor.automecanica.data.remote.requests.PostRequest;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.utils.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

public class CreateRequestPresenter implements CreateRequestContract.Presenter {

    /**
     * Prefix that turns the encoded bytes into a JPEG data URI string; toBase64 puts it in front
     * of every image it returns.
     */
    static final String HEADER_PHOTO_BASE_64 = "data:image/jpeg;base64, ";
    /**
     * Holds the last encoded photo; editData sends it as the picture only when it is non-null and
     * non-empty, so with the initial empty string no picture field is set.
     */
    protected String mImageBase64 = "";
    private Uri mSelectedImageUri;

    private CreateRequestContract.View mView;
    private List<CategoryResponse> listCategories;

    private CompositeDisposable compositeDisposable;
    private Context mContext;
    /**
     * Number of category and vehicle calls still pending; hiddenLoading decrements it and hides
     * the dialog when it reaches zero.
     */
    private int countApis = 0;
    /**
     * File URI chosen by takePicture where camera apps are asked to write the shot;
     * attendOnClickPhoto reads it back for camera results.
     */
    private Uri mOutputFileUri;
    /**
     * Every encoded photo in the order it was picked; positions here must match those the view
     * passes to removeItem.
     */
    private List<String> listBase64;

    CreateRequestPresenter(CreateRequestContract.View view, Context context) {
        listCategories = new ArrayList<>();
        compositeDisposable = new CompositeDisposable();
        this.mView = view;
        this.mContext = context;
        listBase64 = new ArrayList<>();
    }

    @Override
    public void getCategories() {
        mView.showProgressDialog();

        // Marks this call as pending for hiddenLoading; with getVehicles also running the counter
        // reaches 2, the first reply brings it to 1 and the dialog stays up.
        countApis++;
        compositeDisposable.add(EquineServices.getServiceClient().getCategories(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess, this::onError
                ));
    }

    @Override
    public void getVehicles() {
        // Unlike getCategories this does not open the dialog itself, it only adds to the pending
        // count. The user id is read from AppPreference.getUser, so a client user must be stored.
        countApis++;
        compositeDisposable.add(EquineServices.getServiceClientEquine().getMyVehicles(new MyVehiclesRequest(AppPreference.getUser(mContext).getId())).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccessVehicles, this::onError
                ));
    }


    private void onSuccessVehicles(ArrayList<Vehicle> vehicles) {
        hiddenLoading();
        mView.showVehicles(vehicles);
    }

    private void onSuccess(List<CategoryResponse> categoryResponses) {
        if (categoryResponses == null) {
            categoryResponses = new ArrayList<>();
        }

        // Drops the first category whose id equals the string "9" before the list reaches the
        // view; the break right after remove ends the loop, so iteration never continues over the
        // changed list.
        for (CategoryResponse categoryResponse : categoryResponses) {
            if (categoryResponse.getId().equals("9")) {
                categoryResponses.remove(categoryResponse);
                break;
            }

        }

        // The counter is decremented for this call; the dialog is hidden only once no call is
        // still pending.
        hiddenLoading();
        mView.showCategories(categoryResponses);
        // Kept so the presenter holds the same filtered list the view shows.
        this.listCategories = categoryResponses;
    }

    private void hiddenLoading() {
        countApis--;
        if (countApis == 0)
            mView.hideProgressDialog();

    }

    /**
     * Maps a failure to a message: an HTTP error shows the server's error text from
     * EquineServices.attendError, an IOException shows the connection message, anything else the
     * generic one. The dialog is hidden directly, and the pending counter is not changed here.
     */
    private void onError(Throwable throwable) {
        mView.hideProgressDialog();

        Log.d("Error Vehicle", String.valueOf(throwable.getMessage()));
        if (throwable != null) {
            if (throwable instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    @Override
    public void takePicture() {
        // Photos go in a folder named after the app name string under external storage.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getString(R.string.app_name) + File.separator);
        boolean doSave = true;
        // mkdirs returns false both when it fails and when the folder already exists, so
        // isDirectory tells the two apart; only a missing folder stops the capture.
        if (!root.mkdirs()) {
            if (!root.isDirectory()) {
                doSave = false;
                mView.showErrorAlert("Error al guardar la foto");
            }
        }

        if (doSave) {
            // The current time in milliseconds gives each shot its own file name.
            String fileName = "TMP_" + Calendar.getInstance().getTimeInMillis() + ".jpg";

            File sdImageMainDirectory = new File(root, fileName);
            mOutputFileUri = Uri.fromFile(sdImageMainDirectory);

            List<Intent> allIntents = new ArrayList<>();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // One explicit intent is built per installed camera activity, each told through
            // EXTRA_OUTPUT to write to mOutputFileUri.
            List<ResolveInfo> listCam = mContext.getPackageManager().queryIntentActivities(captureIntent, 0);

            for (ResolveInfo resolveInfo : listCam) {
                String packageName = resolveInfo.activityInfo.packageName;
                Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                allIntents.add(intent);
            }

            Intent chooser;

            Intent picPickIntent = new Intent();
            picPickIntent.setType("image/*");
            picPickIntent.setAction(Intent.ACTION_PICK);
            // The chooser's main choice is the gallery pick; the camera intents are added as extra
            // initial entries, so the user sees both sources in one dialog.
            chooser = Intent.createChooser(picPickIntent, "Elegir origen");

            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

            // The view starts the chooser with PICTURE_REQUEST_CODE and the result comes back
            // through attendOnClickPhoto.
            mView.promptUserForPhoto(chooser, PICTURE_REQUEST_CODE);

        }
    }

    @Override
    public void attendOnClickPhoto(Intent data) {
        // A result with no intent or no data URI counts as a camera shot, because the camera wrote
        // to the EXTRA_OUTPUT file instead of returning a URI; a result whose action is
        // ACTION_IMAGE_CAPTURE counts too.
        final boolean isCamera;
        if (data == null || data.getData() == null) {
            isCamera = true;
        } else {
            final String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        if (isCamera) {
            // Relies on takePicture having set mOutputFileUri earlier on this screen.
            mSelectedImageUri = mOutputFileUri;
        } else {
            if (data.getData() != null) {
                mSelectedImageUri = data.getData();
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                ClipData listClipData = data.getClipData();
                List<Uri> listUri = new ArrayList<>();
                for (int i = 0; i < listClipData.getItemCount(); i++) {
                    Uri uri = listClipData.getItemAt(i).getUri();
                    listUri.add(uri);
                    Cursor cursor = mContext.getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    String value = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    ArrayList<String> coincidences = new ArrayList<>();
                    coincidences.add(value);
                    cursor.close();
                }
            }

        }

        // The preview is shown at once; encoding follows asynchronously.
        mView.showPhoto(mSelectedImageUri);
        // getBitmap loads the image on a new thread; the map to toBase64 comes after observeOn, so
        // compression runs on the main thread, and base then appends the result to listBase64.
        getBitmap(mSelectedImageUri.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::toBase64)
                .subscribe(this::base, this::onError);
    }

    /**
     * Creates a post for the chosen dates, or from now to 30 days later when none was chosen. Uses
     * the given coordinates or, when they are missing, the current location.
     *
     * @param description   the description
     * @param dateFrom      the chosen start, "yyyy-MM-dd HH:mm:ss", or empty
     * @param dateTo        the chosen end, "yyyy-MM-dd HH:mm:ss", or empty
     * @param categoryId    the selected category
     * @param vehicleId     the selected vehicle
     * @param title         the title
     * @param latitude      the latitude, may be null
     * @param longitude     the longitude, may be null
     */
    @Override
    public void createPost(String description, String dateFrom, String dateTo, String categoryId, Integer vehicleId, String title, Double latitude, Double longitude) {
        // Validity window runs from now to the same clock time 30 days later, both in the
        // "yyyy-MM-dd HH:mm:ss" form sent to the server.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        Calendar next30Days = Calendar.getInstance();
        next30Days.add(Calendar.DATE, 30);

        mView.showProgressDialog();
        PostRequest postRequest = new PostRequest();
        // The user id falls back to the provider user when no client user is stored;
        // AppPreference.getUser is read twice for this.
        postRequest
                .setUser_id("" + (AppPreference.getUser(mContext) != null ? AppPreference.getUser(mContext).getId() : AppPreference.getUserProvider(mContext).getId()))
                .setDescription(description)
                .setFrom(dateFrom.isEmpty() ? dateFormat.format(calendar.getTime()) : dateFrom)
                .setTo(dateTo.isEmpty() ? dateFormat.format(next30Days.getTime()) : dateTo)
                .setStatus("active");

        Location location = EquineApplication.getInstance().getCurrentLocation();

        // The given coordinates are used only when both are present; with only one given, the
        // app's current location is used instead, and if that is also null no coordinates are set.
        if (latitude != null && longitude != null) {
            postRequest
                    .setLatitude(latitude)
                    .setLongitude(longitude);
        } else if (location != null) {
            postRequest
                    .setLatitude(location.getLatitude())
                    .setLongitude(location.getLongitude());
        }

        postRequest.setCategory_id(categoryId);
        postRequest.setVehicleId(vehicleId);
        postRequest.setTitle(title);
        // All photos picked so far go as media, in pick order.
        postRequest.setMedia(new PostRequest.Media(listBase64));
        compositeDisposable.add(EquineServices.getServiceClientEquine().createEditPost(postRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccessCreate, this::onError));
    }

    @Override
    public void editData(RequestService service) {
        // Rebuilds the full post from the service being edited; setPost_id makes the shared
        // createEditPost call update that post.
        mView.showProgressDialog();
        PostRequest postRequest = new PostRequest();
        postRequest.setUser_id("" + AppPreference.getUser(mContext).getId())
                .setPost_id("" + service.getId())
                .setTitle(service.getTitle())
                .setDescription(service.getDescription())
                .setFrom(service.getStartDate())
                .setTo(service.getEndDate())
                .setStatus(service.getStatus().toLowerCase())
                .setCategory_id("" + service.getCategory().getId())
                .setLatitude(service.getLatitude())
                .setLongitude(service.getLongitude())
                .setVehicleId(service.getVehicleId());

        // Only the most recently encoded photo is sent, as the single picture; without a new photo
        // the field stays unset.
        if (mImageBase64 != null && !mImageBase64.isEmpty())
            postRequest.setPicture(mImageBase64);

        compositeDisposable.add(EquineServices.getServiceClientEquine().createEditPost(postRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postResponse -> onSuccessEdit(service, postResponse), this::onError));
    }

    @Override
    public void destroyActivity() {
        // Disposes the calls added to compositeDisposable, which are getCategories, getVehicles,
        // createPost and editData; in RxJava anything added to a disposed composite is disposed at once.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }


    private void onSuccessCreate(PostResponse postRequest) {
        mView.hideProgressDialog();
        mView.onSuccessCreate(postRequest);
    }

    private void onSuccessEdit(RequestService service, PostResponse postRequest) {
        mView.hideProgressDialog();
        // Copies the picture URL returned by the server onto the caller's service object, so
        // anything holding it sees the new image.
        service.setUrl(postRequest.getPicture());
        mView.onSuccessEdit(postRequest);
    }


    /**
     * Called with each encoded image; the latest one also becomes mImageBase64 for editData.
     */
    public void base(String base) {
        this.mImageBase64 = base;
        listBase64.add(base);
    }

    private Observable<Bitmap> getBitmap(String url) {
        // Glide's future blocks until the bitmap is ready, and fromFuture waits on it on the new
        // thread chosen here.
        return Observable.fromFuture(Glide.with(mContext).load(url).asBitmap().into(-1, -1))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public String toBase64(Bitmap bitmap) {
        // The bitmap is resized by BitmapUtils first, then compressed as JPEG at quality 80.
        bitmap = BitmapUtils.getResizedBitmap(bitmap);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return HEADER_PHOTO_BASE_64 + Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    @Override
    public void removeItem(int position) {
        // Position must be valid in listBase64; removal shifts later photos down by one, so the
        // view must drop the same position from its own list.
        listBase64.remove(position);
        // A removed photo must not stay the one editData sends.
        mImageBase64 = listBase64.isEmpty() ? "" : listBase64.get(listBase64.size() - 1);
    }


}
