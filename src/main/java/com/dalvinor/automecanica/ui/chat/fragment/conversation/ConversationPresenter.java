/*
 * Drives a chat screen with one other party, whose id is fixed at construction: it loads message
 * history page by page, polls the newest page every three seconds, sends text messages, and lets
 * the user pick or shoot a photo to send as a multipart upload. Every result is switched to the
 * main thread and handed to the attached view as adapter items. Calls need an order: startView
 * comes before any request, the first successful history load starts polling, and each send stops
 * polling and restarts it when the request ends. For photos the order is takePicture, then
 * attendOnClickPhoto, then sendMessageWithImage.
 */
package com.dalvinor.automecanica.ui.chat.fragment.conversation;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.MessageChatAdapter;
import com.dalvinor.automecanica.data.entity.Message;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.utils.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ConversationPresenter implements ConversationContract.Presenter {

    /**
     * Request code handed to the view with the chooser intent, so the returned result can be
     * matched to a photo pick.
     */
    public static int PICTURE_REQUEST_CODE = 101;

    private Context mContext;
    private ConversationContract.View mView;
    private int mReceivedId;
    /**
     * Next history page to request; starts at 1 and advances after each successful load in
     * getMessage, while polling always asks for page 1.
     */
    private int mCurrentPage;
    /**
     * True until the first history load succeeds; that load starts polling, and sendMessage reads
     * it on failure to choose between reloading and polling.
     */
    private Boolean mFirstCall;

    // Observables
    private Disposable mDisposableGetMessages;
    private Disposable mDisposableSend;
    /**
     * Handle of the three-second ticker; disposing it stops polling, while each tick's request is
     * held separately in mDisposableUpdateMessages.
     */
    private Disposable mDisposableTimer;
    private Disposable mDisposableUpdateMessages;
    private Disposable mDisposableSendImage;
    private Disposable mDisposableGetBitmap;

    // Send Image
    private Uri mSelectedImageUri;
    private String mImageBase64;
    /**
     * Content URI of the file the camera is asked to write into; set by takePicture and read back
     * by attendOnClickPhoto when the result carries no picked image.
     */
    private Uri mOutputFileUri;

    public ConversationPresenter(Context context, int receivedId) {
        mContext = context;
        mReceivedId = receivedId;
        mCurrentPage = 1;
        mFirstCall = true;
    }

    @Override
    public void startView(ConversationContract.View view) {
        mView = view;
    }

    @Override
    public void onDestroy() {
        mView = null;
        // Each handle is null-checked because any of these requests may never have been started.
        if (mDisposableGetMessages != null)
            mDisposableGetMessages.dispose();
        if (mDisposableSend != null)
            mDisposableSend.dispose();
        if (mDisposableTimer != null)
            mDisposableTimer.dispose();
        if (mDisposableUpdateMessages != null)
            mDisposableUpdateMessages.dispose();
        if (mDisposableSendImage != null)
            mDisposableSendImage.dispose();
        if (mDisposableGetBitmap != null)
            mDisposableGetBitmap.dispose();
    }

    @Override
    public void getMessage() {
        mView.showLoading(true);
        // Fetches the current page on a new thread, turns each returned message into one adapter
        // item and collects them, so the view receives a single list per page.
        mDisposableGetMessages = EquineServices.getServiceClientV2()
                .getMessage(getUserAccessToken(), mReceivedId, mCurrentPage)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(message ->  message)
                .map(message -> new MessageChatAdapter.ItemAdapter(message))
                .toList()
                .subscribe(messages -> {
                    mView.showLoading(false);
                    mView.displayConversation(messages);
                    // The page advances only on success, so a failed load retries the same page
                    // next time.
                    mCurrentPage++;
                    // A page holds 10 messages; anything else means this was the last page
                    if (messages.size()/10 != 1)
                        mView.setLastPage();
                    // Only the first successful load starts polling; later page loads leave the
                    // running timer alone.
                    if (mFirstCall) {
                        updateMessages();
                        mFirstCall = false;
                    }
                }, error -> {
                    mView.showLoading(false);
                    Toast.makeText(mContext, mContext.getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                    Log.d("Error GET messages", String.valueOf(error.getMessage()));
                });
    }

    @Override
    public void sendMessage(Message message) {
        mView.sendingMessage(true);
        // Polling is stopped for the duration of the post and restarted in either outcome below.
        if (mDisposableTimer != null)
            mDisposableTimer.dispose();
        if (mDisposableUpdateMessages != null)
            mDisposableUpdateMessages.dispose();
        mDisposableSend = EquineServices.getServiceClientV2()
                .postMessage(message)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(messageResponse -> new MessageChatAdapter.ItemAdapter(messageResponse))
                .subscribe(messageResponse -> {
                    mView.sendingMessage(false);
                    // Polling resumes, and the server's copy of the sent message is shown at once
                    // instead of waiting for the next tick.
                    updateMessages();
                    mView.clearEditText();
                    mView.displayNewMessages(Arrays.asList(messageResponse));
                }, error -> {
                    mView.sendingMessage(false);
                    // On failure, polling is restarted; if the first load had not yet succeeded,
                    // that load is retried and starts polling itself.
                    if (mFirstCall)
                        getMessage();
                    else
                        updateMessages();
                    Toast.makeText(mContext, mContext.getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    public void updateMessages() {
        // Emits at once and then every three seconds; each tick fetches page 1 and hands all its
        // items to displayNewMessages, so the same messages are passed again on every tick.
        mDisposableTimer = Observable.interval(0, 3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(number -> {
                    // A tick is skipped while the previous poll is still in flight.
                    if (mDisposableUpdateMessages != null && !mDisposableUpdateMessages.isDisposed())
                        return;
                    mDisposableUpdateMessages = EquineServices.getServiceClientV2()
                        .getMessage(Util.getAccessTokenUser(mContext), mReceivedId, 1)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapIterable(message ->  message)
                        .map(message -> new MessageChatAdapter.ItemAdapter(message))
                        .toList()
                        .subscribe(messages -> mView.displayNewMessages(messages),
                                error -> Log.d("Error Update Message ", String.valueOf(error.getMessage())));
                });
    }

    @Override
    public void takePicture() {
        // Photos are written under a folder named after the app in external storage; mkdirs
        // returns false when the folder already exists, which isDirectory then covers.
        final String dir = Environment.getExternalStorageDirectory() + File.separator + mContext.getString(R.string.app_name) + File.separator;
        File newDir = new File(dir);

        if (newDir.mkdirs() || newDir.isDirectory()) {
            // Estandarizar como nombrar las fotos.
            String file = "TMP_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            // The name is TMP_ followed by the current millisecond count and .jpg.
            File newFile = new File(newDir, file);
            // The file is exposed through the FileProvider authority built from the package name
            // plus .fileprovider, since camera apps receive a content URI rather than a file path.
            mOutputFileUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileprovider", newFile);
            List<Intent> cameraIntents = new ArrayList<>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = mContext.getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

            // One explicit intent per installed camera app, each pointing at the output URI and
            // granted read and write access to it, so the chooser lists them beside the gallery.
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                mContext.grantUriPermission(packageName, mOutputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntents.add(intent);
            }

            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent galleryIntent = new Intent()
                    .setType("image/*")
                    .setAction(Intent.ACTION_PICK);

            // The gallery pick is the chooser's main intent and the camera intents are added as
            // extra initial choices; the view starts it with PICTURE_REQUEST_CODE.
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Elegir origen");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

            mView.promptUserForPhoto(chooserIntent, PICTURE_REQUEST_CODE);
        } else {
            mView.showErrorAlert("No pudimos guardar la foto");
        }
    }

    @Override
    public void attendOnClickPhoto(int resultCode, Intent data) {
        // A result with no data URI is treated as coming from the camera, which writes to
        // mOutputFileUri instead of returning a URI; an explicit capture action also counts as
        // camera.
        final boolean isCamera;
        if (data == null || data.getData() == null) {
            isCamera = true;
        } else {
            final String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        if (isCamera) {
            mSelectedImageUri = mOutputFileUri;
        } else {
            mSelectedImageUri = data.getData();
        }

        // The view may already be detached when the result arrives.
        if (mView != null) {
            mView.setUriImage(mSelectedImageUri);
        }
    }

    /**
     * The provider account is preferred when one is stored; otherwise the regular user's token is
     * used.
     */
    private String getUserAccessToken(){
        if (AppPreference.getUserProvider(mContext) != null) {
            return AppPreference.getUserProvider(mContext).getAccessToken();
        } else {
            return AppPreference.getUser(mContext).getAccessToken();
        }
    }

    /**
     * Same choice as getUserAccessToken, but returns the account id.
     */
    private int getUserId(){
        if (AppPreference.getUserProvider(mContext) != null) {
            return AppPreference.getUserProvider(mContext).getId();
        } else {
            return AppPreference.getUser(mContext).getId();
        }
    }

    /**
     * Wraps Glide's blocking future in an Observable so the image is decoded off the main thread
     * and delivered on it.
     */
    private Observable<Bitmap> getBitmap(String url) {
        return Observable.fromFuture(Glide.with(mContext)
                .load(url)
                .asBitmap()
                .into(-1, -1))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressLint("CheckResult")
    @Override
    public void sendMessageWithImage(Context context, String message) {
        // Relies on attendOnClickPhoto having set mSelectedImageUri; the image is loaded first,
        // then scaled, compressed and uploaded.
        mView.sendingMessage(true);
        mDisposableGetBitmap = getBitmap(mSelectedImageUri.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {

                    // Each side is cut to three quarters and truncated, e.g. 4000 by 3000 becomes
                    // 3000 by 2250, before compression into a file.
                    File file = Util.compressImageAndCreateFile(mContext, Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75), (int) (bitmap.getHeight() * 0.75), false));

                    // The image travels as the form part named file, using the created file's name
                    // with any cache substring removed, while the text fields go in a separate
                    // part map.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName().replace("cache", ""),
                            RequestBody.create(MediaType.parse("image/jpeg"), file));

                    RequestBody accessTokenRequest = RequestBody.create(MediaType.parse("text/plain"), Util.getUser(context).getAccessToken());
                    RequestBody receiverId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mReceivedId));
                    RequestBody mimeType = RequestBody.create(MediaType.parse("text/plain"), "image/jpeg");
                    RequestBody content = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(message));

                    Map<String, RequestBody> map = new HashMap<>();
                    map.put("access_token", accessTokenRequest);
                    map.put("receiver_id",receiverId);
                    map.put("mime_type", mimeType);
                    map.put("content", content);

                    // Polling stops only after the image is prepared and restarts when the upload
                    // finishes.
                    if (mDisposableTimer != null)
                        mDisposableTimer.dispose();
                    if (mDisposableUpdateMessages != null)
                        mDisposableUpdateMessages.dispose();

                    mDisposableSendImage = EquineServices.getServiceClientV2().postMessage(map, body)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                // Polling restarts so new messages arrive on the next tick; the
                                // image preview is cleared only on success.
                                updateMessages();
                                mView.sendingMessage(false);
                                mView.clearDisplayImage();
                            }, throwable -> {
                                // On upload failure polling is restarted as well.
                                updateMessages();
                                mView.sendingMessage(false);
                            });
                }, throwable -> mView.sendingMessage(false));

    }
}
