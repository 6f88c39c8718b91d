/*
 * Pairs the chat screen's view, which is given a provider to link from its toolbar, with a
 * presenter bound to that view.
 */
package com.dalvinor.automecanica.ui.chat;

import com.dalvinor.automecanica.base.BaseContract;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

public interface ChatContract {

    interface View extends BaseContract.View {

        void loadProviderProfile(ServiceProvider provider);

    }

    interface Presenter extends BaseContract.Presenter<View> {

    }
}
