/*
 * Loads turns for the signed-in provider through the remote service and reports them to a
 * TurnsContract.View. Requests run on a new thread and deliver on the main thread; each
 * subscription is kept in a shared CompositeDisposable, and onDestroy drops the view and disposes
 * all of them. getTurns fetches by status and date range and sorts newest first, while getTurn
 * fetches by id and opens the first match.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class TurnsPresenter implements TurnsContract.Presenter {

    @Nullable
    private TurnsContract.View mView;
    /**
     * Once this is disposed in onDestroy, RxJava disposes any later addition at once, so a
     * presenter is not reused after its view is destroyed; the fragment creates a new one for each
     * view.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Context mContext;

    public TurnsPresenter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void startView(TurnsContract.View view) {
        this.mView = view;
    }

    @Override
    public void onDestroy() {
        mView = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void getTurns(String status, String from, String to) {
        // Returns without sending a request when no view is attached or the stored provider has no
        // access token.
        if (mView == null) {
            return;
        }
        UserProvider userProvider = AppPreference.getUserProvider(mContext);
        if (userProvider.getAccessToken() == null) {
            return;
        }
        mView.showLoading(true);
        // An empty string fills the id slot, and status, from and to go in the remaining slots.
        mCompositeDisposable.add(
                EquineServices.getServiceClientV2()
                        .getTurns(userProvider.getAccessToken(), "", status, from, to)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(turns -> {
                            mView.showLoading(false);
                            // Sorts by date and hour, parsed as yyyy-MM-dd HH:mm, in descending
                            // order: a turn at 14:30 comes before one at 09:00 on the same day. A
                            // pair where either value fails to parse compares as equal.
                            Collections.sort(turns, new Comparator<Turn>() {
                                public int compare(Turn c1, Turn c2) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                                    try {
                                        Date dt1 = format.parse(c1.getDate() + " " + c1.getHour());
                                        Date dt2 = format.parse(c2.getDate() + " " + c2.getHour());
                                        return dt2.compareTo(dt1);
                                    } catch (ParseException e) {
                                        return 0;
                                    }
                                }
                            });
                            mView.displayTurns(turns);
                        }, throwable -> {
                            mView.showLoading(false);
                            Toast.makeText(mContext, mContext.getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                        }));

    }

    @Override
    public void getTurn(Integer id) {
        UserProvider userProvider = AppPreference.getUserProvider(mContext);
        // Uses the progress dialog rather than the list's loading bar; the id goes in the id slot
        // and the other filters are empty.
        mView.showProgressDialog();
        mCompositeDisposable.add(
                EquineServices.getServiceClientV2()
                        .getTurns(userProvider.getAccessToken(), id + "", "", "", "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(turns -> {
                            mView.hideProgressDialog();
                            // Only the first turn of a non-empty result is opened; an empty result
                            // just closes the dialog.
                            if (!turns.isEmpty())
                                mView.openTurn(turns.get(0));
                        }, throwable -> {
                            mView.hideProgressDialog();
                            Toast.makeText(mContext, mContext.getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                        }));
    }
}
