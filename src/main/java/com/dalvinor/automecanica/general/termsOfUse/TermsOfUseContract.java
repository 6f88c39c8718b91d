/*
 * Links the terms of use screen, which shows text and a loader, to the presenter that loads that
 * text.
 */
package com.dalvinor.automecanica.general.termsOfUse;

import com.dalvinor.automecanica.contracts.LoaderView;

public interface TermsOfUseContract {

    interface View extends LoaderView {

        void showData(String data);

    }

    interface Presenter {

        void getTermsOfUse();

    }

}
