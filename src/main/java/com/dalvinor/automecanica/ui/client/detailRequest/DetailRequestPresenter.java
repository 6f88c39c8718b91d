/*
 * Serves the detail screen: builds its contact rows from a DetailRequestObject and runs the towing
 * fetch, turning failures into alert messages. The view it holds must handle the progress dialog
 * and the alerts.
 */
package com.dalvinor.automecanica.ui.client.detailRequest;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Crane;
import com.dalvinor.automecanica.data.entity.DetailRequestItem;
import com.dalvinor.automecanica.data.entity.DetailRequestObject;
import com.dalvinor.automecanica.data.entity.RequestTowing;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.GetCraneRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava2.HttpException;

public class DetailRequestPresenter implements DetailRequestContract.Presenter{
    private DetailRequestContract.View mView;
    private Context mContext;

    public DetailRequestPresenter(DetailRequestContract.View mView, Context mContext) {
        this.mView = mView;
        this.mContext = mContext;
    }

    @Override
    public void getData(RequestTowing requestTowing) {
        // The towing reply is a list that flatMapIterable splits into single cranes, so onSuccess
        // runs once per crane and hides the dialog each time.
        EquineServices.getServiceClientEquine()
                .getTowing(new GetCraneRequest())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(cranes -> cranes)
                .subscribe(this::onSuccess, this::onError, () -> mView.hideProgressDialog());
    }

    @Override
    public ArrayList<DetailRequestItem> getList(DetailRequestObject detailRequestObject) {
        // Rows come in a fixed order: phone, cell phone under the crane label, Nextel id, web,
        // email. Each is added only when its value is non-null and non-empty, and a null object
        // gives an empty list. The web and email titles must stay the ones DetailRequestActivity
        // compares against.
        ArrayList<DetailRequestItem> listValues = new ArrayList<>();


        if (detailRequestObject != null) {
            if (detailRequestObject.getPhone() != null && !detailRequestObject.getPhone().isEmpty())
                listValues.add(new DetailRequestItem(mContext.getString(R.string.telephone), detailRequestObject.getPhone(), R.drawable.ic_phone_red));

            if (detailRequestObject.getCell_phone() != null && !detailRequestObject.getCell_phone().isEmpty())
                listValues.add(new DetailRequestItem(mContext.getString(R.string.crane), detailRequestObject.getCell_phone(), R.drawable.ic_tow));

            if (detailRequestObject.getNextel_id() != null && !detailRequestObject.getNextel_id().isEmpty())
                listValues.add(new DetailRequestItem(mContext.getString(R.string.nextel_id), detailRequestObject.getNextel_id(), R.drawable.ic_cellphone_nextel));

            if (detailRequestObject.getWeb() != null && !detailRequestObject.getWeb().isEmpty())
                listValues.add(new DetailRequestItem(mContext.getString(R.string.web), detailRequestObject.getWeb(), R.drawable.ic_web));

            if (detailRequestObject.getEmail() != null && !detailRequestObject.getEmail().isEmpty())
                listValues.add(new DetailRequestItem(mContext.getString(R.string.email_profile), detailRequestObject.getEmail(), R.drawable.ic_email));


        }
        return listValues;
    }


    private void onSuccess(Crane crane) {
        mView.hideProgressDialog();

    }

    /**
     * HTTP errors show the server's message from EquineServices.attendError, an IOException shows
     * the connection error string, and anything else the generic one.
     */
    private void onError(Throwable throwable) {
        mView.hideProgressDialog();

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

}
