/*
 * Help presenter that only stores the fragment and its view role; it defines no behavior.
 */
package com.dalvinor.automecanica.ui.client.main.help;

public class HelpPresenter implements HelpContract.Presenter {
    private HelpFragment mContext;
    private HelpContract.View mView;

    public HelpPresenter(HelpFragment mContext, HelpContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
    }
}
