/*
 * Fetches the client's turns through EquineServices using the access token of the user stored in
 * AppPreference, and hands the results to MyTurnsContract.View. Requests run on a new thread and
 * deliver on the main thread. Each subscription is kept in one CompositeDisposable, which
 * onCleared disposes. getTurns sorts a month's turns before displayTurn. getTurn opens the first
 * match of a single-id query, and deleteTurn reports the removed position. view and context are
 * nulled by onCleared, so most callbacks first check view.
 */
package com.dalvinor.automecanica.ui.client.main.myTurns;

import android.content.Context;

import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Clase que hace de presentador el cual hace un request y presenta los datos
 * en la vista
 */
public class MyTurnsPresenter implements MyTurnsContract.Presenter {
    private MyTurnsContract.View view;
    private Context context;
    private CompositeDisposable disposable;


    public MyTurnsPresenter(Context context, MyTurnsContract.View view) {
        this.disposable = new CompositeDisposable();
        this.context = context;
        this.view = view;
    }

    public void setView(MyTurnsContract.View view) {
        this.view = view;
    }

    @Override
    public void onCleared() {
        // Nulling view makes any callback that checks it do nothing. dispose then cancels requests
        // still in flight.
        view = null;
        context = null;
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void getTurns(String startTime, String endTime) {
        // Each missing piece ends the call silently, before the loading indicator is turned on.
        if (context == null) return;
        UserClient user = AppPreference.getUser(context);
        if (user == null) return;
        if (view == null) return;
        view.showLoading(true);
        // The two empty strings leave the id and the other filter unset; only the start and end
        // times narrow the query.
        disposable.add(EquineServices.getServiceClientV2().getTurns(
                user.getAccessToken(),"", "",startTime, endTime)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onSuccess(list),
                        (error) -> onError(error))
        );
    }

    private void onSuccess(List<Turn> list) {
        if (view == null) return;
        view.showLoading(false);
        // Sorts turns newest first by date plus hour in the form yyyy-MM-dd HH:mm. Turns that
        // cannot be parsed go after the others and keep their relative order as received.
        Collections.sort(list, new Comparator<Turn>() {
            @Override
            public int compare(Turn turn, Turn turn2) {
                // A new formatter is built on each comparison, so the comparator shares no
                // formatter state between calls.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date firstDate = dateFormat.parse(turn.getDate() + " " + turn.getHour());
                    Date secondDate = dateFormat.parse(turn2.getDate() + " " + turn2.getHour());
                    // The arguments are swapped to get descending order. For example, a turn at
                    // 10:30 sorts before one at 09:00 on the same day.
                    return secondDate.compareTo(firstDate);
                } catch (ParseException e) {
                    // If turn parses and turn2 does not, Boolean.compare(false, true) returns -1
                    // and turn goes first. If neither parses, it returns 0.
                    return Boolean.compare(parses(dateFormat, turn2), parses(dateFormat, turn));
                }
            }
        });
        view.displayTurn(list);
    }

    private static boolean parses(SimpleDateFormat dateFormat, Turn turn) {
        try {
            dateFormat.parse(turn.getDate() + " " + turn.getHour());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Shared by the list, delete and single-turn requests; the user sees the throwable's message
     * in an alert.
     */
    private void onError(Throwable error) {
        if (view == null) return;
        view.showLoading(false);
        view.showErrorAlert(error.getMessage());
    }

    @Override
    public void deleteTurn(Integer id,Integer pos) {
        // Unlike the other requests there is no null check on view or context.
        this.disposable.add(EquineServices.getServiceClientV2().turnDelete(Util.getAccessTokenUser(context), id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    // pos is the adapter index the caller supplied, not derived from the response.
                    view.onSuccessDeleteTurn(pos);
                }, this::onError));
    }

    @Override
    public void getTurn(Integer idTurn) {
        if (context == null) return;
        UserClient user = AppPreference.getUser(context);
        if (user == null) return;
        if (view == null) return;
        view.showProgressDialog();
        this.disposable.add(EquineServices.getServiceClientV2()
                .getTurns(user.getAccessToken(),idTurn+"",null,null,null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    view.hideProgressDialog();
                    // An empty result only closes the progress dialog; nothing opens and no error
                    // is shown.
                    if(!list.isEmpty()){
                        view.openDetailTurn(list.get(0));
                    }
                }, error -> {
                    // The progress dialog is closed before onError, which ends the loading state
                    // and shows the alert.
                    if (view != null) view.hideProgressDialog();
                    onError(error);
                }));
    }
}
