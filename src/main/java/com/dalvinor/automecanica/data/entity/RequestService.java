/*
 * Models a service request that can be built from a PostResponse or rebuilt from a Parcel. The
 * PostResponse constructor turns the response's string id and coordinates into numbers and wraps
 * its user and category data. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order. Most setters return this for chaining, while setUrl, setLatitude,
 * setLongitude, setVehicleId and setDiscovered return void.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.remote.requests.Image;
import com.dalvinor.automecanica.data.remote.response.PostResponse;

import java.util.List;

public class RequestService implements Parcelable {

    private int id;
    private String status;
    private String createdDateTime;
    private String startDate;
    private String endDate;
    /**
     * Set only through setUserProvider or a parcel; the PostResponse constructor leaves it null,
     * as it does city and vehicleId.
     */
    private UserProvider userProvider;
    private UserClient userClient;
    private String title;
    private String description;
    private   String url;
    private boolean isSaved;
    private boolean isDiscovered;
    private String city;
    /**
     * Stored as doubles; a coordinate missing from a PostResponse becomes 0.0.
     */
    private double latitude;
    private double longitude;
    private Category category;

    @SerializedName("vehicle_id")
    private Integer vehicleId;

    @SerializedName("vehicle")
    private Vehicle vehicle;

    @SerializedName("images")
    private List<Image> listImages;

    /**
     * Public string keys such as "latitude" and "category_name", exposed for other code; none of
     * them is written to the parcel.
     */
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String ADRESS = "address";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String EMAIL = "email";
    public static final String RATING = "rating";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * Rebuilds instances through the Parcel constructor; the Android framework looks up this
     * static field by the name CREATOR.
     */
    public static final Creator<RequestService> CREATOR = new Creator<RequestService>() {
        @Override
        public RequestService createFromParcel(Parcel in) {
            return new RequestService(in);
        }

        @Override
        public RequestService[] newArray(int size) {
            return new RequestService[size];
        }
    };

    public RequestService(){

    }


    /**
     * The id must parse as an int, because Integer.parseInt throws NumberFormatException for text
     * like "12a" or a null id. Null coordinates fall back to "0", so a response without latitude
     * gives 0.0 instead of failing.
     */
    public RequestService(PostResponse postResponse){

        id = Integer.parseInt(postResponse.getId());
        status = postResponse.getStatus();
        createdDateTime = postResponse.getCreatedDateTime();
        startDate = postResponse.getFrom();
        endDate = postResponse.getTo();
        title = postResponse.getTitle();
        description = postResponse.getDescription();
        latitude = Double.parseDouble(postResponse.getLatitude()!=null?postResponse.getLatitude():"0");
        longitude = Double.parseDouble(postResponse.getLongitude()!=null?postResponse.getLongitude():"0");
        url = postResponse.getPicture();
        userClient = new UserClient(postResponse.getUserPostResponse());
        // Prefers the full category response, and builds the category from the bare category id
        // only when that response is null.
        category = postResponse.getCategoryResponse() != null ? new Category(postResponse.getCategoryResponse()) : new Category(postResponse.getCategoryId());
        isSaved = postResponse.isSaved();
        isDiscovered = postResponse.isDiscovered();
        vehicle = postResponse.getVehicle();
        listImages = postResponse.getListImages();

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping two reads of the same
     * type would silently assign values to the wrong fields, and a type mismatch shifts every
     * later read.
     */
    protected RequestService(Parcel in) {
        id = in.readInt();
        status = in.readString();
        createdDateTime = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        userProvider = in.readParcelable(UserProvider.class.getClassLoader());
        userClient = in.readParcelable(UserClient.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        url = in.readString();
        // Booleans travel as bytes, and any non-zero byte reads as true, matching the 1 or 0
        // written by writeToParcel.
        isSaved = in.readByte() != 0;
        isDiscovered = in.readByte() != 0;
        city = in.readString();
        category = in.readParcelable(Category.class.getClassLoader());
        // A leading flag byte carries nullability: 0 means vehicleId was null and no int follows,
        // otherwise the int comes next.
        if (in.readByte() == 0) {
            vehicleId = null;
        } else {
            vehicleId = in.readInt();
        }
        vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        // Uses Image.CREATOR to rebuild the list written by writeTypedList.
        listImages = in.createTypedArrayList(Image.CREATOR);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(status);
        parcel.writeString(createdDateTime);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        // writeParcelable records the object's class, so a provider or client subclass is restored
        // as that class by readParcelable.
        parcel.writeParcelable(userProvider, i);
        parcel.writeParcelable(userClient, i);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(url);
        parcel.writeByte((byte)(isSaved ? 1 : 0));
        parcel.writeByte((byte)(isDiscovered ? 1 : 0));
        parcel.writeString(city);
        parcel.writeParcelable(category, i);
        // For vehicleId 42 this writes byte 1 then int 42, and for null only byte 0, matching the
        // reader's flag check.
        if (vehicleId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(vehicleId);
        }
        parcel.writeParcelable(vehicle, i);
        parcel.writeTypedList(listImages);
    }

    // Get and set
    public String getStatus() {
        return status;
    }

    /**
     * Returns this so setters can be chained, as in new
     * RequestService().setId(5).setStatus(s).setTitle(t).
     */
    public RequestService setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getStartDate() {
        return startDate;
    }

    public RequestService setStartDate(String starDate) {
        this.startDate = starDate;
        return this;
    }

    public UserProvider getUserProvider() {
        return userProvider;
    }

    public RequestService setUserProvider(UserProvider userProvider) {
        this.userProvider = userProvider;
        return this;
    }

    public int getId() {
        return id;
    }

    public RequestService setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RequestService setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public RequestService setDescription(String description) {
        this.description = description;
        return this;
    }

    public UserClient getUserClient() {
        return userClient;
    }

    public RequestService setUserClient(UserClient userClient) {
        this.userClient = userClient;
        return this;
    }

    public String getEndDate() {
        return endDate;
    }

    public RequestService setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Unlike most setters here, returns void and so ends a chain.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public RequestService setSaved(boolean saved) {
        isSaved = saved;
        return this;
    }

    public String getCity() {
        return city;
    }

    public RequestService setCity(String city) {
        this.city = city;
        return this;
    }

    /**
     * Sets only the id; the vehicle object is a separate field with no setter here.
     */
    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Category getCategory() {
        return category;
    }

    public RequestService setCategory(Category category) {
        this.category = category;
        return this;
    }

    public boolean isDiscovered() {
        return isDiscovered;
    }

    public void setDiscovered(boolean discovered) {
        isDiscovered = discovered;
    }

    public Integer getVehicleId() {
        return vehicleId;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public List<Image> getListImages() {
        return listImages;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }
}
