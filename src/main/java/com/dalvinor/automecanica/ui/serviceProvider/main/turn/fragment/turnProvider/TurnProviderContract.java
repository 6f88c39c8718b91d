/*
 * Pairs an empty presenter interface with a view that only inherits LoaderView's methods.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turnProvider;

import com.dalvinor.automecanica.contracts.LoaderView;

public interface TurnProviderContract {

    interface View extends LoaderView {

    }

    interface Presenter {

    }
}
