/*
 * Plain stand-in for the Places SDK's AddressComponents (Google Places can't be reached from this
 * project): the list of a place's address parts.
 */
package com.google.android.libraries.places.api.model;

import java.util.Collections;
import java.util.List;

public class AddressComponents {

    private final List<AddressComponent> mComponents;

    public AddressComponents(List<AddressComponent> components) {
        this.mComponents = Collections.unmodifiableList(components);
    }

    public List<AddressComponent> asList() {
        return mComponents;
    }
}
