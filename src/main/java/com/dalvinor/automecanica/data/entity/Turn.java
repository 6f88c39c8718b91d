/*
 * Models one appointment that Gson reads from the server and that the app fills through setters
 * before sending it. It also moves between screens as a Parcelable. The readInteger and
 * writeInteger helpers give each nullable Integer a presence byte, and the Parcel constructor
 * reads the sixteen fields in exactly the order writeToParcel writes them. The nested
 * ServiceProvider is parcelled with its own CREATOR. Several values come in two forms, such as
 * user and userName or vehicle and userVehicle, and the getters return each as stored.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A booked turn (appointment). Read from turns/ and sent whole as "turn" to turns/add, where
 * null fields are left out. Date is "yyyy-MM-dd", hour "H:mm"; status is one of TurnStatus.
 */
public class Turn implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("date")
    private String date;

    @SerializedName("hour")
    private String hour;

    @SerializedName("note")
    private String note;

    @SerializedName("status")
    private String status;

    @SerializedName("cancel_reason")
    private String cancelReason;

    /**
     * Name of the client, as the server sends it.
     */
    @SerializedName("user")
    private String user;

    /**
     * Name of the client when a provider creates the turn.
     */
    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_email")
    private String userEmail;

    @SerializedName("user_phone")
    private String userPhone;

    /**
     * Vehicle text as the server sends it.
     */
    @SerializedName("vehicle")
    private String vehicle;

    @SerializedName("user_vehicle")
    private String userVehicle;

    /**
     * Only a setter exists, so the app writes this value for sending, and the parcel keeps it.
     */
    @SerializedName("vehicle_id")
    private Integer vehicleId;

    @SerializedName("service_provider_id")
    private Integer serviceProviderId;

    /**
     * Provider name.
     */
    @SerializedName("provider")
    private String provider;

    /**
     * Nested provider object; a null value is carried as null by writeParcelable and
     * readParcelable.
     */
    @SerializedName("service_provider")
    private ServiceProvider serviceProvider;

    public static final Creator<Turn> CREATOR = new Creator<Turn>() {
        @Override
        public Turn createFromParcel(Parcel in) {
            return new Turn(in);
        }

        @Override
        public Turn[] newArray(int size) {
            return new Turn[size];
        }
    };

    /**
     * Empty turn that the app fills with setters before booking; Gson also uses it.
     */
    public Turn() {
    }

    protected Turn(Parcel in) {
        id = readInteger(in);
        date = in.readString();
        hour = in.readString();
        note = in.readString();
        status = in.readString();
        cancelReason = in.readString();
        user = in.readString();
        userName = in.readString();
        userEmail = in.readString();
        userPhone = in.readString();
        vehicle = in.readString();
        userVehicle = in.readString();
        vehicleId = readInteger(in);
        serviceProviderId = readInteger(in);
        provider = in.readString();
        // Passes ServiceProvider's class loader so readParcelable can find its CREATOR.
        serviceProvider = in.readParcelable(ServiceProvider.class.getClassLoader());
    }

    /**
     * Pairs with writeInteger: flag 0 means null and no int follows, and flag 1 is followed by the
     * value. Example: null writes only the 0 flag and reads back as null; 7 writes 1, then 7, and
     * reads back 7.
     */
    private static Integer readInteger(Parcel in) {
        return in.readByte() == 0 ? null : in.readInt();
    }

    private static void writeInteger(Parcel parcel, Integer value) {
        if (value == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must mirror the Parcel constructor field for field; the three Integer fields go
        // through writeInteger at the same positions where readInteger expects them.
        writeInteger(parcel, id);
        parcel.writeString(date);
        parcel.writeString(hour);
        parcel.writeString(note);
        parcel.writeString(status);
        parcel.writeString(cancelReason);
        parcel.writeString(user);
        parcel.writeString(userName);
        parcel.writeString(userEmail);
        parcel.writeString(userPhone);
        parcel.writeString(vehicle);
        parcel.writeString(userVehicle);
        writeInteger(parcel, vehicleId);
        writeInteger(parcel, serviceProviderId);
        parcel.writeString(provider);
        // Passes the flags argument on to the nested provider.
        parcel.writeParcelable(serviceProvider, i);
    }

    public Integer getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStatus() {
        return status;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    /**
     * Returns the server's user field, not the userName the app sets.
     */
    public String getUser() {
        return user;
    }

    /**
     * No getter pairs with this setter; userName is set for the request and carried in the parcel.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getVehicle() {
        return vehicle;
    }

    /**
     * Returns only userVehicle; the server's vehicle text comes from getVehicle.
     */
    public String getUserVehicle() {
        return userVehicle;
    }

    public void setUserVehicle(String userVehicle) {
        this.userVehicle = userVehicle;
    }

    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }
}
