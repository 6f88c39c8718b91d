/*
 * Gson fills this object from the server's JSON, and the Parcelable code carries it between
 * Android components. The nested CategoryResponse and UserPostResponse do not implement
 * Parcelable. writeToParcel therefore writes their fields one by one, each group behind a presence
 * byte, and the Parcel constructor rebuilds them. Images go as a typed list through Image.CREATOR
 * and the vehicle goes through writeParcelable. The reader must consume the fields in the writer's
 * exact order.
 */
package com.dalvinor.automecanica.data.remote.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.remote.requests.Image;

import java.util.List;

/**
 * A client's repair request ("post") as the server returns it. Ids and coordinates come as text;
 * dates are "yyyy-MM-dd HH:mm:ss".
 */
public class PostResponse implements Parcelable {

    /**
     * The id is a String here, unlike the Integer ids of the user classes.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("category_id")
    private String categoryId;

    /**
     * Holds the full category object next to the bare categoryId. Either one may be absent in the
     * JSON.
     */
    @SerializedName("category")
    private CategoryResponse categoryResponse;

    @SerializedName("created_datetime")
    private String createdDateTime;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("status")
    private String status;

    @SerializedName("picture")
    private String picture;

    /**
     * The coordinates stay as text, while UserClient keeps them as Double. Callers must parse them
     * themselves.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    /**
     * This is null when the JSON has no "images" key. writeTypedList and createTypedArrayList
     * carry that null through a Parcel.
     */
    @SerializedName("images")
    private List<Image> listImages;

    @SerializedName("vehicle")
    private Vehicle vehicle;

    @SerializedName("user")
    private UserPostResponse userPostResponse;

    /**
     * Both flags are primitives and read as false when the server leaves them out.
     */
    @SerializedName("is_saved")
    private boolean saved;

    @SerializedName("is_discovered")
    private boolean discovered;

    /**
     * The client who posted: {id, first_name, last_name, email, phone_number, picture}.
     */
    public static class UserPostResponse {
        /**
         * Boxed, so a missing author id stays null. The Parcel code gives it its own presence
         * byte.
         */
        @SerializedName("id")
        private Integer id;

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        @SerializedName("email")
        private String email;

        @SerializedName("phone_number")
        private String phoneNumber;

        @SerializedName("picture")
        private String picture;

        public Integer getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getPicture() {
            return picture;
        }
    }

    /**
     * Android calls createFromParcel to rebuild a post from a Parcel. newArray only allocates an
     * empty typed array.
     */
    public static final Creator<PostResponse> CREATOR = new Creator<PostResponse>() {
        @Override
        public PostResponse createFromParcel(Parcel in) {
            return new PostResponse(in);
        }

        @Override
        public PostResponse[] newArray(int size) {
            return new PostResponse[size];
        }
    };

    /**
     * The nested category and user are written field by field, each after a 0/1 presence byte.
     */
    protected PostResponse(Parcel in) {
        id = in.readString();
        categoryId = in.readString();
        // Java evaluates constructor arguments left to right. The three reads therefore take id,
        // name and icon in the order writeToParcel wrote them.
        if (in.readByte() != 0) {
            categoryResponse = new CategoryResponse(in.readString(), in.readString(), in.readString());
        }
        createdDateTime = in.readString();
        from = in.readString();
        to = in.readString();
        title = in.readString();
        description = in.readString();
        status = in.readString();
        picture = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        // Uses Image.CREATOR to rebuild each element written by writeTypedList.
        listImages = in.createTypedArrayList(Image.CREATOR);
        vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        if (in.readByte() != 0) {
            // The outer class can assign the private fields of its nested class directly. This is
            // the only way to fill them, since UserPostResponse has no setters.
            userPostResponse = new UserPostResponse();
            // A 0 byte means the author id was null. Otherwise an int follows.
            userPostResponse.id = in.readByte() == 0 ? null : in.readInt();
            userPostResponse.firstName = in.readString();
            userPostResponse.lastName = in.readString();
            userPostResponse.email = in.readString();
            userPostResponse.phoneNumber = in.readString();
            userPostResponse.picture = in.readString();
        }
        saved = in.readByte() != 0;
        discovered = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(categoryId);
        // With no category, only a 0 byte is written, and the reader skips the three strings.
        parcel.writeByte((byte) (categoryResponse != null ? 1 : 0));
        if (categoryResponse != null) {
            parcel.writeString(categoryResponse.getId());
            parcel.writeString(categoryResponse.getName());
            parcel.writeString(categoryResponse.getIcon());
        }
        parcel.writeString(createdDateTime);
        parcel.writeString(from);
        parcel.writeString(to);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(status);
        parcel.writeString(picture);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeTypedList(listImages);
        parcel.writeParcelable(vehicle, i);
        parcel.writeByte((byte) (userPostResponse != null ? 1 : 0));
        if (userPostResponse != null) {
            // For example, author id 7 is written as byte 1 followed by int 7. A null author id is
            // written as byte 0 alone.
            if (userPostResponse.id == null) {
                parcel.writeByte((byte) 0);
            } else {
                parcel.writeByte((byte) 1);
                parcel.writeInt(userPostResponse.id);
            }
            parcel.writeString(userPostResponse.firstName);
            parcel.writeString(userPostResponse.lastName);
            parcel.writeString(userPostResponse.email);
            parcel.writeString(userPostResponse.phoneNumber);
            parcel.writeString(userPostResponse.picture);
        }
        // The two flags are written as 1 or 0 bytes and read back as nonzero equals true.
        parcel.writeByte((byte) (saved ? 1 : 0));
        parcel.writeByte((byte) (discovered ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public CategoryResponse getCategoryResponse() {
        return categoryResponse;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getPicture() {
        return picture;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * The result may be null when the post came without images.
     */
    public List<Image> getListImages() {
        return listImages;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * The result may be null. The UserClient constructor that takes this value returns an empty
     * user in that case.
     */
    public UserPostResponse getUserPostResponse() {
        return userPostResponse;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isDiscovered() {
        return discovered;
    }
}
