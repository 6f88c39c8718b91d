/*
 * Feed screen roles: view and presenter extend the base contract with no added methods.
 */
package com.dalvinor.automecanica.ui.client.main.feed;

import com.dalvinor.automecanica.base.BaseContract;

public interface FeedContract extends BaseContract{
    interface View extends BaseContract.View{

    }
    interface Presenter extends BaseContract.Presenter<View>{

    }
}
