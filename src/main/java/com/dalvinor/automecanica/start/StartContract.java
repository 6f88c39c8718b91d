package com.dalvinor.automecanica.start;

import com.dalvinor.automecanica.contracts.LoaderView;

/**
 * Contract between the start screen (log in, registration) and its presenter.
 */
public interface StartContract {
    interface Presenter {
        void login(String email, String password, int userType);
        void register(String name, String surname, String email, String password, String phone);
        void onDestroy();
    }

    interface View extends LoaderView {
        void openClientMain();
        void openProviderMain();
    }
}
