/*
 * Feed presenter that keeps a view reference and a Context, both set in the constructor. startView
 * can swap the view, and onDestroy drops it.
 */
package com.dalvinor.automecanica.ui.client.main.feed;

import android.content.Context;

public class FeedPresenter implements FeedContract.Presenter {

    private FeedContract.View mView;
    private Context mContex;

    public FeedPresenter(FeedContract.View mView, Context mContex) {
        this.mView = mView;
        this.mContex = mContex;
    }

    @Override
    public void startView(FeedContract.View view) {
        mView = view;
    }

    @Override
    public void onDestroy() {
        if(mView != null){
            // Clearing the reference lets the destroyed view be collected.
            mView = null;
        }
    }
}
