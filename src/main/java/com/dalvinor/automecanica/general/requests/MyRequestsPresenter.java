/*
 * Fetches the current user's requests and hands them to the view sorted newest first. Clients get
 * their own posts and service providers get their saved posts, both looked up by the stored user's
 * id. Each response becomes a RequestService marked as saved, and the whole list is delivered at
 * once. Errors hide the progress dialog and show an alert.
 */
package com.dalvinor.automecanica.general.requests;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderIdRequest;
import com.dalvinor.automecanica.data.remote.response.PostResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

public class MyRequestsPresenter implements MyRequestsContract.Presenter {

    private MyRequestsContract.View mView;
    private Context mContext;

    public MyRequestsPresenter(MyRequestsContract.View view, Context context){
        mView = view;
        mContext = context;
    }

    /**
     * Branches on AppPreference.isUserClient; each branch needs the matching user to be stored,
     * because its id is read without a null check.
     */
    public void getMyRequests() {
        mView.showProgressDialog();
        if (AppPreference.isUserClient(mContext)) {
            int id = AppPreference.getUser(mContext).getId();
            // flatMapIterable splits the response so each item can be converted, and toList
            // gathers the items back; an empty response reaches onSuccess as an empty list.
            EquineServices.getServiceClientEquine().getPosts(new MyRequestServiceRequest("" + id))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapIterable(requestServiceResponses -> requestServiceResponses)
                    .map(requestServiceResponse -> newRequest(requestServiceResponse))
                    .toList()
                    .subscribe(requestServiceResponses -> onSuccess(requestServiceResponses),
                            throwable -> onError(throwable));
        } else {
            int id = AppPreference.getUserProvider(mContext).getId();
            EquineServices.getServiceClientEquine().getSavePost(new ServiceProviderIdRequest("" + id))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapIterable(requestServiceResponses -> requestServiceResponses)
                    .map(requestServiceResponse -> newRequest(requestServiceResponse))
                    .toList()
                    .subscribe(requestServiceResponses -> onSuccess(requestServiceResponses),
                            throwable -> onError(throwable));
        }
    }

    /**
     * Every converted request is flagged as saved, for clients and providers alike.
     */
    private RequestService newRequest(PostResponse postResponse) {
        return new RequestService(postResponse).setSaved(true);
    }

    private void onSuccess(List<RequestService> requestServices) {
        // Newest start date first
        Collections.sort(requestServices, (o1, o2) -> {
            // Comparing o2 to o1 gives descending order. parse reads only the leading "yyyy-MM-dd
            // HH:mm" part, so any trailing seconds are ignored. Requests whose date fails to parse
            // go after the others.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date date = formatter.parse(o1.getStartDate());
                return formatter.parse(o2.getStartDate()).compareTo(date);
            } catch (ParseException e1) {
                return Boolean.compare(parses(formatter, o2), parses(formatter, o1));
            }
        });
        mView.hideProgressDialog();
        mView.showMyRequests(requestServices);
    }

    private static boolean parses(SimpleDateFormat formatter, RequestService request) {
        try {
            formatter.parse(request.getStartDate());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private void onError(Throwable throwable) {
        mView.hideProgressDialog();
        if (throwable != null) {
            // A 404 is matched by its message first, so it shows the generic error instead of the
            // server's text.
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
    }
}
