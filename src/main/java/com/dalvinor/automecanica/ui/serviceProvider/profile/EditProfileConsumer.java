package com.dalvinor.automecanica.ui.serviceProvider.profile;

import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.remote.requests.EditProfileRequest;

import io.reactivex.functions.Consumer;

/**
 * Forwards a finished EditProfileRequest, with the fields captured at construction, to the
 * presenter's onSuccessEdit handler.
 */
public final class EditProfileConsumer implements Consumer {


    private final ProfileProviderPresenter presenter;
    private final String arg1;
    private final String arg2;
    private final String arg3;
    private final Category category;
    private final String arg4;
    private final String arg5;
    private final String arg6;
    private final String arg7;
    private final String arg8;
    private final String arg9;
    private final Double number1;
    private final Double number2;

    /**
     * The arguments are passed on in the same order they are received, so they must match the
     * order of the handler's parameters.
     */
    public EditProfileConsumer(ProfileProviderPresenter presenter, String arg1, String arg2, String arg3, Category category, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, Double number1, Double number2) {
        this.presenter = presenter;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.category = category;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
        this.arg9 = arg9;
        this.number1 = number1;
        this.number2 = number2;
    }

    @Override
    public final void accept(Object request) throws Exception {
        this.presenter.onSuccessEdit((EditProfileRequest) request, this.arg1, this.arg2, this.arg3, this.category, this.arg4, this.arg5, this.arg6, this.arg7, this.arg8, this.arg9, this.number1, this.number2);
    }
}
