/*
 * Extends UserClient with provider data (a category, zip code, description and banner picture) and
 * can be built from a RegisterResponse or a Parcel. Both construction paths fill the UserClient
 * part first through super and then the subclass fields, and writeToParcel keeps that same
 * layering.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.remote.response.RegisterResponse;

public class UserProvider extends UserClient implements Parcelable {

    private Category category;
    private String zipcode;
    private String description;
    /**
     * Maps the JSON key "banner_picture", while the other three fields rely on Gson matching their
     * Java names.
     */
    @SerializedName("banner_picture")
    private String bannerPicture;

    /**
     * Its own CREATOR makes readParcelable on a UserProvider return the subclass with all provider
     * fields, not just the UserClient part.
     */
    public static final Creator<UserProvider> CREATOR = new Creator<UserProvider>() {
        @Override
        public UserProvider createFromParcel(Parcel in) {
            return new UserProvider(in);
        }

        @Override
        public UserProvider[] newArray(int size) {
            return new UserProvider[size];
        }
    };

    /**
     * Leaves every provider field null and relies on UserClient's no-arg constructor for the rest.
     */
    public UserProvider(){
        super();
    }

    /**
     * The super call fills the UserClient fields from registerResponse before the four provider
     * fields are copied from the same response.
     */
    public UserProvider(RegisterResponse registerResponse){
        super(registerResponse);
        this.zipcode = registerResponse.getZipcode();
        this.category = registerResponse.getCategory();
        this.description = registerResponse.getDescription();
        this.bannerPicture = registerResponse.getBannerPicture();
    }

    /**
     * Reads the UserClient fields first, in the order writeToParcel writes them.
     */
    protected UserProvider(Parcel in) {
        super(in);
        category = in.readParcelable(Category.class.getClassLoader());
        zipcode = in.readString();
        description = in.readString();
        bannerPicture = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the UserClient fields and then this class's, matching the Parcel constructor; both
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(category, i);
        parcel.writeString(zipcode);
        parcel.writeString(description);
        parcel.writeString(bannerPicture);
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBannerPicture() {
        return bannerPicture;
    }

    public void setBannerPicture(String bannerPicture) {
        this.bannerPicture = bannerPicture;
    }
}
