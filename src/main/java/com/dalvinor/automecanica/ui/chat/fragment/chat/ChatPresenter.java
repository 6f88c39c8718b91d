/*
 * Loads the user's conversations with the stored access token, drops those without another user,
 * and sorts the rest newest first. It then hands them to the view. A first load uses the progress
 * dialog, and a refresh uses the view's swipe indicator. startView must run before
 * getConversation, because both result paths and the first-load dialog call the view. onDestroy
 * clears the view and disposes the latest request.
 */
package com.dalvinor.automecanica.ui.chat.fragment.chat;

import android.content.Context;
import android.util.Log;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Conversation;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ChatPresenter implements ChatContract.Presenter {

    private Context mContext;
    private ChatContract.View mView;
    private Disposable mDisposable;

    public ChatPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void startView(ChatContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void onDestroy() {
        if (mView != null) {
            mView = null;
        }

        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public void getConversation(Boolean refreshing) {
        // Only the first load shows a dialog; a refresh already shows the swipe indicator.
        if (!refreshing) {
            mView.showProgressDialog();
        }

        // Every call disposes the previous request before replacing mDisposable, so the
        // latest is cancelled in onDestroy.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = EquineServices.getServiceClientV2().getConversations(Util.getAccessToken(mContext))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(list -> list)
                .filter(conversation -> conversation.getConversation_with_user() != null)
                .toList()
                .subscribe(list -> {
                    // The indicator hidden matches the one shown when the load started.
                    if (refreshing) {
                        mView.hideLoading();
                    } else {
                        mView.hideProgressDialog();
                    }
                    // Newest last message first
                    Collections.sort(list, new Comparator<Conversation>() {
                        @Override
                        public int compare(Conversation conversation, Conversation t1) {
                            // A conversation without a last message sorts after those with one.
                            if (conversation.getLast_message() == null || t1.getLast_message() == null) {
                                // For example, when only the first conversation has a message,
                                // Boolean.compare(false, true) returns -1, so that conversation
                                // comes first. When both lack a message the result is 0.
                                return Boolean.compare(conversation.getLast_message() == null, t1.getLast_message() == null);
                            }
                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date = s.parse(conversation.getLast_message().getCreated_at());
                                Date date1 = s.parse(t1.getLast_message().getCreated_at());
                                // Arguments are reversed to sort descending. With the first
                                // conversation at 09:00 and the other at 10:00,
                                // date1.compareTo(date) is 1, so the 10:00 one comes first.
                                return date1.compareTo(date);
                            } catch (ParseException e) {
                                // A timestamp that fails to parse makes the pair compare as equal.
                                return 0;
                            }
                        }
                    });
                    mView.displayConversation(list);
                }, e -> {
                    // Failure paths also hide the matching indicator before showing the generic
                    // error, so no spinner is left running.
                    if (refreshing) {
                        mView.hideLoading();
                    } else {
                        mView.hideProgressDialog();
                    }
                    mView.showErrorAlert(mContext.getString(R.string.error_generic));
                    Log.d("GET conversations: ", String.valueOf(e.getMessage()));
                });
    }
}
