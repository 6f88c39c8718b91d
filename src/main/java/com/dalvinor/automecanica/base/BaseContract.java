/*
 * Pairs a View contract extending LoaderView with a generic Presenter contract that receives its
 * view through startView and is torn down with onDestroy.
 */
package com.dalvinor.automecanica.base;

import com.dalvinor.automecanica.contracts.LoaderView;

public interface BaseContract {

    interface View extends LoaderView {

        void showLoading(Boolean show);

        void startPresenter();
    }

    interface Presenter<VIEW> {

        void startView(VIEW view);

        void onDestroy();


    }
}
