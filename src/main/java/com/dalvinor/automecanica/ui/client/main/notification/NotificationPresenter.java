/*
 * Holds one view, one context and the user resolved at construction, and runs its two requests on
 * a new thread with results delivered on the main thread. Every subscription goes into one
 * CompositeDisposable, which onDestroy clears. Each request shows the view's progress dialog first
 * and hides it in its success or error handler. Errors are mapped to an alert message by their
 * type.
 */
package com.dalvinor.automecanica.ui.client.main.notification;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Notification;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.SetNotificationAsReadRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * Loads notifications, sorts them newest first and marks the unread ones as read.
 */
class NotificationPresenter implements NotificationContract.Presenter {

    private Context mContext;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private UserClient user;
    private NotificationContract.View mView;

    NotificationPresenter(NotificationContract.View view, Context context) {
        this.mView = view;
        this.mContext = context;

        // Falls back to the provider account when no client user is stored; the id of whichever
        // one is found is used for the fetch.
        user = AppPreference.getUser(mContext) != null ? AppPreference.getUser(mContext) : AppPreference.getUserProvider(mContext);
    }

    @Override
    public void getNotification() {
        mView.showProgressDialog();

        compositeDisposable.add(
                EquineServices.getServiceClientEquine().getNotifications(user.getId())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onSuccessGetNotification, this::onError
                        )
        );
    }

    @Override
    public void setNotificationAsRead(ArrayList<Notification> list) {
        // Only unread ids are sent: for notifications with read flags false, true, false, the
        // request carries the first and third ids. If all are read, the array is empty and the
        // request is still made.
        ArrayList<Integer> listIds = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if(!list.get(i).getRead()) {
                listIds.add(list.get(i).getNotificationId());
            }
        }

        int[] finalListIds = new int[listIds.size()];
        for (int i = 0; i < listIds.size(); i++) {
            finalListIds[i] = listIds.get(i);
        }

        // This reopens the dialog that onSuccessGetNotification just hid, since the view calls
        // this method from showNotifications.
        mView.showProgressDialog();

        compositeDisposable.add(
                EquineServices.getServiceClientEquine().setNotificationAsRead(new SetNotificationAsReadRequest(finalListIds))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                object -> onSuccessSetNotificationAsRead(), throwable -> onError(throwable, false)
                        )
        );
    }

    @Override
    public void onDestroy() {
        // clear() disposes pending requests but leaves the container usable, so later add calls
        // still subscribe.
        compositeDisposable.clear();
    }

    private void onSuccessSetNotificationAsRead() {
        mView.hideProgressDialog();
    }

    private void onError(Throwable throwable) {
        onError(throwable, true);
    }

    private void onError(Throwable throwable, boolean clearList) {
        mView.hideProgressDialog();

        if(throwable != null) {
            // getMessage() can be null for some throwables. A 404 is
            // checked by message text before the generic HttpException branch.
            if ("HTTP 404 Not Found".equalsIgnoreCase(throwable.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else if (throwable instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }

        // A failed load replaces the list with the empty state; a failed mark-as-read keeps it.
        if (clearList) {
            mView.showNotifications(null);
        }
    }

    private void onSuccessGetNotification(ArrayList<Notification> list) {
        // Sorts in place with the latest first: d2.compareTo(d1) puts a later timestamp ahead. A
        // timestamp that fails to parse makes that comparison report equal.
        Collections.sort(list, (o1, o2) -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d1 = format.parse(o1.getCreatedDatetime());
                Date d2 = format.parse(o2.getCreatedDatetime());
                return d2.compareTo(d1);
            } catch (ParseException e) {
                return 0;
            }
        });

        // Hiding comes before showNotifications because that call, on a non-empty list, triggers
        // setNotificationAsRead, which shows the dialog again.
        mView.hideProgressDialog();
        mView.showNotifications(list);
    }
}
