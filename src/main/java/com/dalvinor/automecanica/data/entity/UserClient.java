/*
 * Holds a user's profile under the server's JSON keys and carries it between Android components as
 * a Parcel. An instance is filled in one of four ways: by Gson through the no-argument
 * constructor, by copying a RegisterResponse, by copying the smaller author block of a post, or by
 * reading a Parcel. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order. The boxed id, latitude and longitude each go behind a presence byte so that null
 * survives the round trip. Setters let screens change profile fields after the object is built.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.data.remote.response.RegisterResponse;

/**
 * The logged-in client (and the common part of a provider), built from the login/register
 * response and stored as JSON by AppPreference; also the author of a post.
 */
public class UserClient implements Parcelable {

    /**
     * Boxed so that "no id" stays null. This holds for a post author whose block had no id and for
     * a user built with the no-argument constructor.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    /**
     * The JSON key is "phone_number" but the field is named mobile. Both copying constructors fill
     * it from a getPhoneNumber() getter.
     */
    @SerializedName("phone_number")
    private String mobile;

    /**
     * Neither copying constructor sets this. It gets a value only from Gson, from a Parcel, or
     * from setPassword.
     */
    @SerializedName("password")
    private String password;

    /**
     * Holds the value of the "picture" key. Both copying constructors fill it from getPicture().
     */
    @SerializedName("picture")
    private String url;

    @SerializedName("dni_image")
    private String dniImage;

    @SerializedName("registro_image")
    private String registroImage;

    /**
     * A nested Parcelable. A null value is written and read back as null by writeParcelable and
     * readParcelable.
     */
    @SerializedName("current_vehicle")
    private Vehicle currentVehicle;

    /**
     * A primitive, so it stays false when Gson finds no such key.
     */
    @SerializedName("is_facebook_user")
    private boolean facebookUser;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("country")
    private String country;

    /**
     * Boxed so that a missing coordinate stays null instead of reading as 0.0, which is a real
     * position.
     */
    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * Android calls createFromParcel to rebuild a UserClient from a Parcel. newArray only
     * allocates an empty typed array.
     */
    public static final Creator<UserClient> CREATOR = new Creator<UserClient>() {
        @Override
        public UserClient createFromParcel(Parcel in) {
            return new UserClient(in);
        }

        @Override
        public UserClient[] newArray(int size) {
            return new UserClient[size];
        }
    };

    /**
     * Leaves every field null, or false for facebookUser. Gson or the setters fill it in later.
     */
    public UserClient() {
    }

    /**
     * Copies every profile field from the response except password. registerResponse must not be
     * null, because this constructor has no guard like the post-author constructor.
     */
    public UserClient(RegisterResponse registerResponse) {
        id = registerResponse.getId();
        accessToken = registerResponse.getAccessToken();
        firstName = registerResponse.getFirstName();
        lastName = registerResponse.getLastName();
        email = registerResponse.getEmail();
        mobile = registerResponse.getPhoneNumber();
        url = registerResponse.getPicture();
        dniImage = registerResponse.getDniImage();
        registroImage = registerResponse.getRegistroImage();
        currentVehicle = registerResponse.getCurrentVehicle();
        facebookUser = registerResponse.isFacebookUser();
        address = registerResponse.getAddress();
        city = registerResponse.getCity();
        state = registerResponse.getState();
        country = registerResponse.getCountry();
        latitude = registerResponse.getLatitude();
        longitude = registerResponse.getLongitude();
    }

    /**
     * The author of a post; only what the post carries about its user is set.
     */
    public UserClient(PostResponse.UserPostResponse user) {
        // A null author yields an empty UserClient instead of throwing, so a post without a "user"
        // block can still be shown.
        if (user == null) return;
        id = user.getId();
        firstName = user.getFirstName();
        lastName = user.getLastName();
        email = user.getEmail();
        mobile = user.getPhoneNumber();
        url = user.getPicture();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added in one place
     * must be added at the same position in the other, or every later field is read from the wrong
     * bytes.
     */
    protected UserClient(Parcel in) {
        // A 0 byte means id was null. Any other value means an int follows.
        id = in.readByte() == 0 ? null : in.readInt();
        accessToken = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        mobile = in.readString();
        password = in.readString();
        url = in.readString();
        dniImage = in.readString();
        registroImage = in.readString();
        // Vehicle's class loader lets the Parcel create the nested Vehicle object.
        currentVehicle = in.readParcelable(Vehicle.class.getClassLoader());
        // Any nonzero byte counts as true, and writeToParcel writes 1 or 0.
        facebookUser = in.readByte() != 0;
        address = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        // Latitude and longitude use the same presence-byte scheme as id.
        latitude = in.readByte() == 0 ? null : in.readDouble();
        longitude = in.readByte() == 0 ? null : in.readDouble();
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are inside, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // For example, id 42 is written as byte 1 followed by int 42. A null id is written as a
        // single byte 0.
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        parcel.writeString(accessToken);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(email);
        parcel.writeString(mobile);
        parcel.writeString(password);
        parcel.writeString(url);
        parcel.writeString(dniImage);
        parcel.writeString(registroImage);
        // The flags received by writeToParcel are passed on to the nested Vehicle.
        parcel.writeParcelable(currentVehicle, i);
        parcel.writeByte((byte) (facebookUser ? 1 : 0));
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(country);
        // For example, latitude -34.6 becomes byte 1 followed by the double. A null latitude
        // becomes byte 0 alone.
        if (latitude == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(latitude);
        }
        if (longitude == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(longitude);
        }
    }

    public Integer getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * "First Last", leaving out a missing part.
     */
    public String getCompleteName() {
        // For example, "Ana" with a null last name gives "Ana " and, after trimming, "Ana". Two
        // nulls give "".
        String first = firstName != null ? firstName : "";
        String last = lastName != null ? lastName : "";
        // trim also removes spaces at the outer ends of the names themselves. An inner space
        // between the two parts is kept.
        return (first + " " + last).trim();
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDniImage() {
        return dniImage;
    }

    public void setDniImage(String dniImage) {
        this.dniImage = dniImage;
    }

    public String getRegistroImage() {
        return registroImage;
    }

    public void setRegistroImage(String registroImage) {
        this.registroImage = registroImage;
    }

    public Vehicle getCurrentVehicle() {
        return currentVehicle;
    }

    public void setCurrentVehicle(Vehicle currentVehicle) {
        this.currentVehicle = currentVehicle;
    }

    /**
     * Returns the is_facebook_user flag, which is false when that key was absent.
     */
    public boolean isFacebookUer() {
        return facebookUser;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
