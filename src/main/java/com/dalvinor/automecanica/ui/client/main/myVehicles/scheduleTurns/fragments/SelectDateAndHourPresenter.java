/*
 * Holds the date-and-hour screen's state across view recreations: a weak context, the current view
 * and at most one subscription. The fragment swaps the view in through setView and calls onCleared
 * on teardown. onCleared disposes the subscription if it is still live and then drops the view.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.scheduleTurns.fragments;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class SelectDateAndHourPresenter implements SelectDateAndHourContract.Presenter {

    private WeakReference<Context> context;
    private SelectDateAndHourContract.View view;
    private Disposable disposable = null;

    SelectDateAndHourPresenter(WeakReference<Context> context, SelectDateAndHourContract.View view) {
        this.context = context;
        this.view = view;
    }

    public void setView(SelectDateAndHourContract.View view) {
        this.view = view;
    }

    @Override
    public void onCleared() {
        // The null check covers the case where no request was ever started.
        if (disposable != null)
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        setView(null);
    }

    @Override
    public void postTurn(String hour, CalendarDay calendar, String note) {
    }
}
