/*
 * Parcelable, Gson-mapped vehicle record holding brand and model objects, mileage figures,
 * insurance and policy data, and images. Nullable Integer, Long and Boolean fields travel through
 * the parcel behind a flag byte, and the Parcel constructor must mirror writeToParcel field for
 * field. Identity rests on id alone, so a lightweight instance built from an id compares equal to
 * a full one with that id.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Vehicle implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("brand")
    private Brand brand;

    @SerializedName("model")
    private Model model;

    @SerializedName("is_current")
    private Boolean isCurrent;

    @SerializedName("type")
    private String type;

    @SerializedName("kilometers")
    private Long kilometers;

    @SerializedName("avg_kms_per_year")
    private Long avgKmsPerYear;

    @SerializedName("image")
    private String image;

    @SerializedName("domain")
    private String domain;

    @SerializedName("insurance")
    private DetailRequestObject insurance;

    @SerializedName("policy_duedate")
    private String policyDueDate;

    @SerializedName("policy")
    private String policy;

    @SerializedName("policy_number")
    private String policyNumber;

    @SerializedName("model_name")
    private String model_name;

    @SerializedName("cedula_image")
    private String identificationCard;

    private boolean isDeleted = false;

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    public String getIdentificationCard() {
        return identificationCard;
    }

    public void setIdentificationCard(String identificationCard) {
        this.identificationCard = identificationCard;
    }

    protected Vehicle(Parcel in) {
        // A 0 byte means the id was null and no int follows; any other value means an int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        brand = in.readParcelable(Brand.class.getClassLoader());
        model = in.readParcelable(Model.class.getClassLoader());
        // Decodes the three-state flag written by writeToParcel: 0 gives null, 1 gives true, and 2
        // (or any other byte) gives false.
        byte tmpIsCurrent = in.readByte();
        isCurrent = tmpIsCurrent == 0 ? null : tmpIsCurrent == 1;
        type = in.readString();
        if (in.readByte() == 0) {
            kilometers = null;
        } else {
            kilometers = in.readLong();
        }
        if (in.readByte() == 0) {
            avgKmsPerYear = null;
        } else {
            avgKmsPerYear = in.readLong();
        }
        image = in.readString();
        domain = in.readString();
        insurance = in.readParcelable(DetailRequestObject.class.getClassLoader());
        policyDueDate = in.readString();
        policy = in.readString();
        // These three reads follow writeToParcel's order (model_name, identificationCard,
        // policyNumber), not the order in which the fields are declared.
        model_name = in.readString();
        identificationCard = in.readString();
        policyNumber = in.readString();
        isDeleted = in.readByte() != 0;
    }

    /**
     * Builds a vehicle holding only its id, with every other field null or false; because equals
     * compares ids, it equals a full Vehicle with the same id.
     */
    public Vehicle(Integer idVehicle) {
        id = idVehicle;
    }

    public Integer getId() {
        return id;
    }

    public Brand getBrand() {
        return brand;
    }

    public Model getModel() {
        return model;
    }

    public Boolean getCurrent() {
        return isCurrent;
    }

    public String getType() {
        return type;
    }

    public Long getKilometers() {
        return kilometers;
    }

    public Long getAvgKmsPerYear() {
        return avgKmsPerYear;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getImage() {
        return image;
    }

    public String getDomain() {
        return domain;
    }

    public DetailRequestObject getInsurance() {
        return insurance;
    }

    public String getPolicyDueDate() {
        return policyDueDate;
    }

    public String getPolicy() {
        return policy;
    }

    public boolean getDeleted(){
        return isDeleted;
    }

    public void setDeleted(boolean deleted){
        isDeleted = deleted;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    /**
     * Returns "" unless both brand and model_name are set; with brand name Ford and model_name Ka
     * it gives "Ford, Ka". It uses model_name, not the model object.
     */
    public String getInfoVehicle (){
        if (brand!=null && model_name !=null){
            return brand.getName() + ", " + model_name;
        }else {
            return "";
        }
    }

    /**
     * Same rule as getInfoVehicle but with " - " as the separator, giving "Ford - Ka".
     */
    public String getBrandAndModel(){
        if (brand != null && model_name != null){
            return brand.getName() + " - " + model_name;
        }else
            return "";
    }

    /**
     * Requires a non-null type; the comparison is case-sensitive, so "Car" yields false.
     */
    public boolean isCar(){
        return this.type.equals("car");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal only by id. Returns false for null or a non-Vehicle; a vehicle with a null id equals
     * only itself. hashCode is based on id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Vehicle)) return false;
        Vehicle vehicle = (Vehicle) obj;
        return id != null && id.equals(vehicle.id);
    }

    /**
     * A null id hashes to 0, so equal vehicles, which always share the same non-null id, also
     * share a hash.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        parcel.writeParcelable(brand, i);
        parcel.writeParcelable(model, i);
        // Packs the nullable Boolean into one byte (null as 0, true as 1, false as 2) so the
        // reader can tell null from false.
        parcel.writeByte((byte) (isCurrent == null ? 0 : isCurrent ? 1 : 2));
        parcel.writeString(type);
        // Uses the same flag-then-value layout as id, but with a long: 12000 kilometers writes
        // byte 1 then long 12000, and null writes byte 0 only.
        if (kilometers == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(kilometers);
        }
        if (avgKmsPerYear == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(avgKmsPerYear);
        }
        parcel.writeString(image);
        parcel.writeString(domain);
        parcel.writeParcelable(insurance, i);
        parcel.writeString(policyDueDate);
        parcel.writeString(policy);
        parcel.writeString(model_name);
        parcel.writeString(identificationCard);
        parcel.writeString(policyNumber);
        parcel.writeByte((byte) (isDeleted ? 1 : 0));
    }
}
