/*
 * Pairs the insurance screen's view callbacks, which include the loader and cancel hooks, with the
 * single presenter action that loads the insurance list.
 */
package com.dalvinor.automecanica.ui.client.insurance;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Insurance;
import com.dalvinor.automecanica.dialog.ConfirmPhoneDialog;

import java.util.List;

public interface InsuranceContract {


    interface View extends LoaderView, ConfirmPhoneDialog.OnClickCancel {

        void showMyInsurance(List<Insurance> insurance);

    }

    interface Presenter {

        void getMyInsurance();

        void onDestroy();

    }

}
