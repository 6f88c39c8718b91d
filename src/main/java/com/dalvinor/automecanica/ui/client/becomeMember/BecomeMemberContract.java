/*
 * Declares the empty view and presenter contracts for the become-member screen.
 */
package com.dalvinor.automecanica.ui.client.becomeMember;

import com.dalvinor.automecanica.contracts.LoaderView;

public interface BecomeMemberContract {
    interface View extends LoaderView {

    }

    interface Presenter {

    }
}
