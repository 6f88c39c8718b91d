/*
 * Defines the view, which shows fetched text, and the presenter, which loads it and cleans up.
 */
package com.dalvinor.automecanica.general.privacyPolicy;

import com.dalvinor.automecanica.contracts.LoaderView;

public interface PrivacyPolicyContract {

    interface View extends LoaderView{

        void showData(String data);

    }

    interface Presenter {

        void getPrivacyPolicy();

        void onDestroy();

    }

}
