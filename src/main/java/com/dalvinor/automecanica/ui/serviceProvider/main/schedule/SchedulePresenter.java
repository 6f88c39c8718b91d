/*
 * Fetches approved turns for the schedule screen on a background thread and hands the results to
 * the view on the main thread. getTurns loads one day and cancels any earlier day request still
 * running, so only the newest date reaches the list. getAllTurns loads turns with empty date
 * bounds for the calendar marks. startView must come before either call, and onDestroy disposes
 * both requests and detaches the view.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.schedule;

import android.content.Context;
import android.util.Log;

import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;

public class SchedulePresenter implements ScheduleContract.Presenter{

    private ScheduleContract.View view;

    private Boolean isFirst = false;

    private Context context;

    /**
     * Holds the current single-day request so the next getTurns or onDestroy can cancel it.
     */
    private Disposable disposableGetTurns;

    private Disposable disposableGetAllTurns;

    public SchedulePresenter(Context context) {
        this.context = context;
    }

    @Override
    public void startView(ScheduleContract.View view) {

        this.view = view;
    }

    @Override
    public void onDestroy() {

        if (disposableGetTurns != null)
            disposableGetTurns.dispose();

        if (disposableGetAllTurns != null)
            disposableGetAllTurns.dispose();

        view = null;
    }

    @Override
    public void getTurns(String dateStart) {

        // Disposing the earlier subscription means a slow answer for a previous date cannot
        // overwrite the list for the date now selected.
        if (disposableGetTurns != null)
            disposableGetTurns.dispose();

        if (!isFirst)
            view.showLoading(true);

        // The access token comes from the stored provider user and is read again on each call.
        UserProvider userProvider = AppPreference.getUserProvider(context);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Start and end dates are the same string, so the request covers one day, e.g.
        // "2024-03-05" to "2024-03-05".
        disposableGetTurns = EquineServices.getServiceClientV2()
                .getTurns(userProvider.getAccessToken(), "", "approved", dateStart, dateStart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listTurns -> {

                    if (!isFirst)
                        isFirst = false;

                    view.showLoading(false);
                    view.displayTurns(listTurns);

                }, throwable -> {
                    if (!isFirst)
                        isFirst = false;

                    Log.d("Error GetTurns: ", String.valueOf(throwable.getMessage()));
                    view.showLoading(false);
                    view.showErrorAlert("Error");
                });

    }

    @Override
    public void getAllTurns() {

        UserProvider userProvider = AppPreference.getUserProvider(context);

        disposableGetAllTurns = EquineServices.getServiceClientV2()
                .getTurns(userProvider.getAccessToken(), "", "approved", "", "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listTurns -> {

                    // Results that arrive after onDestroy are dropped, since the view has been set
                    // to null.
                    if (view == null)
                        return;

                    view.markTurnsOnCalendar(listTurns);
                }, throwable -> {

                    // Failures are only logged, so the calendar simply stays unmarked.
                    Log.d("Error GetTurns: ", String.valueOf(throwable.getMessage()));
                });
    }
}
