/*
 * Runs the start screen's two remote calls, login and client registration, on the io scheduler and
 * delivers each result on the main thread. Both paths show the progress dialog first and end in
 * onSuccess or onError, which hide it. onSuccess replaces the stored session and opens the client
 * or provider main screen. Each subscription stays in mCompositeDisposable until onDestroy clears
 * it.
 */
package com.dalvinor.automecanica.start;

import android.content.Context;
import android.util.Patterns;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.LoginRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterRequest;
import com.dalvinor.automecanica.data.remote.response.RegisterResponse;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.adapter.rxjava2.HttpException;

/**
 * Logs a user in or registers a client, stores the session and opens the matching main screen.
 */
public class StartPresenter implements StartContract.Presenter {

    private StartContract.View mView;
    private Context mContext;
    /**
     * Holds every in-flight request so onDestroy can drop them together; after clear() it still
     * accepts new ones.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public StartPresenter(StartContract.View view, Context context) {
        this.mView = view;
        this.mContext = context;
    }

    @Override
    public void login(String email, String password, int userType) {
        // Login sends the fields as typed, with no local checks; a rejection comes back as an
        // HttpException handled in onError.
        mView.showProgressDialog();
        LoginRequest request = new LoginRequest().setEmail(email).setPassword(password).setUserType(userType);
        // userType is captured here and passed to onSuccess, so the stored account type is the one
        // the caller chose, not one read from the response.
        mCompositeDisposable.add(EquineServices.getServiceClientEquine().login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSuccess(response, userType), this::onError));
    }

    @Override
    public void register(String name, String surname, String email, String password, String phone) {
        // Checks run in this order and stop at the first failure, so an empty phone with a bad
        // email reports only the empty fields; the progress dialog is not shown yet, so these
        // returns need no hide.
        if (name.isEmpty() || surname.isEmpty() || email.isEmpty() || password.isEmpty() || phone.isEmpty()) {
            mView.showErrorAlert(mContext.getString(R.string.error_empty_fields));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mView.showErrorAlert(mContext.getString(R.string.error_invalid_email));
            return;
        }
        // A 4-character password is rejected, a 5-character one passes.
        if (password.length() < 5) {
            mView.showErrorAlert(mContext.getString(R.string.error_password_length));
            return;
        }
        mView.showProgressDialog();
        RegisterRequest request = new RegisterRequest().setFirst_name(name).setLast_name(surname).setEmail(email)
                .setPassword(password).setMobile_phone(phone);
        // Registration passes UserType.USER to onSuccess's PROVIDER check; any value other than
        // PROVIDER stores a UserClient and opens the client main screen.
        mCompositeDisposable.add(EquineServices.getServiceClientEquine().register(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSuccess(response, EquineServices.UserType.USER), this::onError));
    }

    /**
     * Both login and register responses arrive as RegisterResponse; the entity built from it is
     * what AppPreference keeps as the session.
     */
    private void onSuccess(RegisterResponse response, int userType) {
        mView.hideProgressDialog();
        // A session left from another account type would win in Splash, so it goes first.
        AppPreference.deleteUserData(mContext);
        if (userType == EquineServices.UserType.PROVIDER) {
            UserProvider provider = new UserProvider(response);
            AppPreference.setUser(mContext, provider);
            mView.openProviderMain();
        } else {
            UserClient client = new UserClient(response);
            AppPreference.setUser(mContext, client);
            mView.openClientMain();
        }
    }

    private void onError(Throwable throwable) {
        mView.hideProgressDialog();
        // An HTTP error shows the server's own message read through attendError; an IOException
        // shows the no-connection text; anything else gets the generic text.
        if (throwable instanceof HttpException) {
            mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
        } else if (throwable instanceof IOException) {
            mView.showErrorAlert(mContext.getString(R.string.error_internet));
        } else {
            mView.showErrorAlert(mContext.getString(R.string.error_generic));
        }
    }

    @Override
    public void onDestroy() {
        // Disposing the pending calls keeps onSuccess and onError from reaching a destroyed view.
        mCompositeDisposable.clear();
    }
}
