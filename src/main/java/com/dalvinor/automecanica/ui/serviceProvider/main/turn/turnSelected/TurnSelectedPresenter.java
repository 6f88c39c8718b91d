/*
 * Sends requests to create a turn or change its status for whichever user is stored locally, and
 * reports the outcome through an attached view. Each action first reads an access token,
 * preferring the stored provider over the stored client. If there is no token, the action returns
 * without doing anything. Otherwise it shows progress, builds a request and runs the call on a new
 * thread. Results come back on the main thread, and every subscription is kept in one shared
 * CompositeDisposable. startView must come before the actions because most of them call the view
 * without a null check, and onDestroy detaches the view and cancels pending calls.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected;

import android.content.Context;
import android.widget.Toast;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.TurnAddRequest;
import com.dalvinor.automecanica.data.remote.requests.TurnEditRequest;
import com.dalvinor.automecanica.data.remote.response.MessageResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.adapter.rxjava2.HttpException;

public class TurnSelectedPresenter implements TurnSelectedContract.Presenter {
    private Context mContext;
    /**
     * Null until startView and again after onDestroy; only some callbacks check it before touching
     * the UI.
     */
    private TurnSelectedContract.View mView;
    /**
     * Collects every request subscription so onDestroy can cancel them together; created once in
     * the constructor and never replaced.
     */
    private CompositeDisposable mCompositeDisposable;

    public TurnSelectedPresenter(Context mContext) {
        this.mContext = mContext;
        this.mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void startView(TurnSelectedContract.View view) {
        this.mView = view;
    }

    @Override
    public void onDestroy() {
        // Dropping the view lets the null-checking callbacks skip UI work, and disposing cancels
        // in-flight requests so their callbacks do not run.
        mView = null;

        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void acceptTurn(Integer id) {
        // Shares the editTurn path with rejectTurn; only the status string sent differs
        // ("approved" here, "rejected" there).
        editTurn(id, "approved");
    }

    @Override
    public void rejectTurn(Integer id) {
        editTurn(id, "rejected");
    }

    @Override
    public void addTurn(Turn turn) {
        String accessToken = getAccessToken();
        // With no stored user there is no token, so nothing is sent and no progress or error is
        // shown.
        if (accessToken == null) return;
        // Checked after the token so a detached view never gets a progress dialog.
        if (mView == null) return;
        mView.showProgressDialog();

        TurnAddRequest mTurnAddRequest = new TurnAddRequest();
        mTurnAddRequest.setAccessToken(accessToken);
        mTurnAddRequest.setTurn(turn);

        // The network call runs on a fresh background thread, and results are delivered on the
        // main thread so the Toast and view calls are made on the UI thread.
        Disposable disposable = EquineServices.getServiceClientV2().turnsAdd(mTurnAddRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((messageResponse) -> {
                    if (mView != null) {
                        mView.hideProgressDialog();
                        Toast.makeText(mContext, mContext.getString(R.string.success_add_turn), Toast.LENGTH_SHORT).show();
                        mView.redirectToScheduler();
                    }
                }, (throwable) -> {
                    // Progress is hidden first, then the error is mapped. An HttpException shows
                    // the server's error text parsed by attendError, an IOException shows the
                    // no-internet string, and anything else shows the generic error.
                    if (mView != null) mView.hideProgressDialog();
                    if (throwable == null) return;
                    if (throwable instanceof HttpException) {
                        EquineServices.ApiError messageResponse = EquineServices.attendError((HttpException) throwable);
                        mView.showErrorAlert(messageResponse.getError());
                        return;
                    }

                    if (throwable instanceof IOException) {
                        mView.showErrorAlert(mContext.getString(R.string.error_internet));
                        return;
                    }
                    mView.showErrorAlert(mContext.getString(R.string.error_generic));

                });
        // Registering the subscription lets onDestroy cancel it if the screen goes away
        // mid-request.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void editTimeTurn(Integer idTurn, String time, String date) {
        String accessToken = getAccessToken();
        if (accessToken == null) return;
        mView.showProgressDialog();
        // Sends status "review" together with the new time through the four-argument constructor.
        // The date has no constructor slot, so it is set separately before sending.
        TurnEditRequest request = new TurnEditRequest(idTurn, accessToken, "review", time);
        request.setDate(date);
        mCompositeDisposable.add(
                EquineServices.getServiceClientV2().turnsEdit(request)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(turnResponse -> {
                            // Unlike addTurn, both callbacks here use the view without a null
                            // check, and failures show the literal text "Error" instead of a
                            // parsed message.
                            Toast.makeText(mContext, mContext.getString(R.string.msg_edit_turn_success), Toast.LENGTH_SHORT).show();
                            mView.hideProgressDialog();
                            mView.redirectToScheduler();
                        }, throwable -> {
                            mView.hideProgressDialog();
                            mView.showErrorAlert("Error");
                        }));
    }

    /**
     * Shared by acceptTurn and rejectTurn. It sends only the id, token and status, and on success
     * redirects to the scheduler without a Toast.
     */
    private void editTurn(Integer id, String enumTurnStatus) {
        String accessToken = getAccessToken();
        if (accessToken == null) return;
        mView.showProgressDialog();
        TurnEditRequest request = new TurnEditRequest(id, accessToken, enumTurnStatus);
        mCompositeDisposable.add(
                EquineServices.getServiceClientV2().turnsEdit(request)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(turnResponse -> {
                            if (mView != null) {
                                mView.hideProgressDialog();
                                mView.redirectToScheduler();
                            }
                        }, throwable -> {
                            mView.hideProgressDialog();
                            mView.showErrorAlert("Error");
                        }));
    }

    @Override
    public void cancelTurn(Integer id, String motiveReject) {
        String accessToken = getAccessToken();
        if (accessToken == null) return;
        mView.showProgressDialog();
        TurnEditRequest request = new TurnEditRequest(id, accessToken, "cancelled");
        // Cancellation uses the same edit endpoint with status "cancelled" and attaches the reason
        // given by the caller.
        request.setCancelReason(motiveReject);
        mCompositeDisposable.add(
                EquineServices.getServiceClientV2().turnsEdit(request)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(turnResponse -> {
                            if (mView != null) {
                                mView.hideProgressDialog();
                                mView.redirectToScheduler();
                            }
                        }, throwable -> {
                            mView.hideProgressDialog();
                            mView.showErrorAlert("Error");
                        }));
    }

    /**
     * Returns the provider's token if a provider is stored, otherwise the client's token,
     * otherwise null. If both are stored, the provider's token wins. Callers treat null as "do
     * nothing".
     */
    private String getAccessToken() {
        UserProvider userProvider = AppPreference.getUserProvider(mContext);
        if (userProvider != null) return userProvider.getAccessToken();
        UserClient userClient = AppPreference.getUser(mContext);
        if (userClient != null) return userClient.getAccessToken();

        return null;
    }
}
