/*
 * Holds the edited profile fields so that an RxJava subscription can pass them to the presenter's
 * onSuccessEdit in one call, together with the request it emits. The values are the references
 * given at construction, so the presenter gets what the form held when this consumer was built,
 * not when the request completes.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.remote.requests.EditProfileRequest;

import io.reactivex.functions.Consumer;

/**
 * Forwards a finished EditProfileRequest, with the fields captured at construction, to the
 * presenter's onSuccessEdit handler.
 */
public final class EditProfileConsumer implements Consumer {


    /**
     * Target of accept; every other field is passed to it unchanged and in the declared order.
     */
    private final ProfileProviderPresenter presenter;
    private final String name;
    private final String lastName;
    private final String mobile;
    private final Category category;
    private final String description;
    private final String address;
    private final String zipcode;
    private final String city;
    private final String state;
    private final String country;
    private final Double latitude;
    private final Double longitude;

    public EditProfileConsumer(ProfileProviderPresenter presenter, String name, String lastName, String mobile, Category category, String description, String address, String zipcode, String city, String state, String country, Double latitude, Double longitude) {
        this.presenter = presenter;
        this.name = name;
        this.lastName = lastName;
        this.mobile = mobile;
        this.category = category;
        this.description = description;
        this.address = address;
        this.zipcode = zipcode;
        this.city = city;
        this.state = state;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void accept(Object request) throws Exception {
        // The raw Consumer type hands the emitted item over as Object, so this cast throws
        // ClassCastException if anything other than an EditProfileRequest arrives.
        this.presenter.onSuccessEdit((EditProfileRequest) request, this.name, this.lastName, this.mobile, this.category, this.description, this.address, this.zipcode, this.city, this.state, this.country, this.latitude, this.longitude);
    }
}
