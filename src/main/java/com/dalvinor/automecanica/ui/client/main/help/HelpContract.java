package com.dalvinor.automecanica.ui.client.main.help;

import com.dalvinor.automecanica.contracts.LoaderView;

public interface HelpContract {
    interface View extends LoaderView{

    }

    interface Presenter{

    }
}
