/*
 * Plain stand-in for the Places SDK's AddressComponent (Google Places can't be reached from this
 * project): one named part of an address with its Places type names (e.g. "locality").
 */
package com.google.android.libraries.places.api.model;

import java.util.Collections;
import java.util.List;

public class AddressComponent {

    private final String mName;
    private final List<String> mTypes;

    public AddressComponent(String name, List<String> types) {
        this.mName = name;
        this.mTypes = Collections.unmodifiableList(types);
    }

    public String getName() {
        return mName;
    }

    public List<String> getTypes() {
        return mTypes;
    }
}
