/*
 * Holds the vehicle data sent when adding or editing a vehicle, keyed by the JSON names in the
 * annotations. It can be built from a Vehicle, which copies scalar fields and reduces the brand,
 * model and insurance objects to their ids. It can also be built empty and filled through setters,
 * with getters reading each field back. userId has no source in Vehicle, so only setUserId fills
 * it.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.Vehicle;

public class AddEditVehicleRequest {

    /**
     * Boxed Integer, so an unset id stays null. Under Gson's default settings null fields are left
     * out of the JSON rather than sent as 0.
     */
    @SerializedName("vehicle_id")
    private Integer vehicleId;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("brand_id")
    private Integer brandId;

    @SerializedName("model_id")
    private Integer modelId;

    @SerializedName("type")
    private String type;

    /**
     * Kilometers and yearly average are boxed Longs, so either can be absent instead of defaulting
     * to 0.
     */
    @SerializedName("kilometers")
    private Long kilometers;

    @SerializedName("avg_kms_per_year")
    private Long avgKmsPerYear;

    @SerializedName("image")
    private String image;

    @SerializedName("domain")
    private String domain;

    @SerializedName("policy_duedate")
    private String policyDuedate;

    @SerializedName("policy")
    private String policy;

    /**
     * Keeps the underscore in the Java name and in its accessors; the JSON key is "model_name" as
     * well.
     */
    @SerializedName("model_name")
    private String model_name;

    /**
     * The Java name differs from the wire key: identificationCard goes out as "cedula_image".
     */
    @SerializedName("cedula_image")
    private String identificationCard;


    /**
     * Null when the source vehicle has no insurance, and then omitted under Gson defaults.
     */
    @SerializedName("insurance_id")
    private Integer insuranceId;

    @SerializedName("policy_number")
    private String policyNumber;


    /**
     * Copies a Vehicle into wire form. userId is not taken from the vehicle and stays null unless
     * set afterwards.
     */
    public AddEditVehicleRequest(Vehicle vehicle) {
        // The vehicle argument must be non-null, or this first getter call throws
        // NullPointerException.
        vehicleId = vehicle.getId();
        // A vehicle with no brand gives a null brandId instead of throwing; the model on the next
        // line is handled the same way.
        brandId = vehicle.getBrand()!= null? vehicle.getBrand().getId(): null;
        modelId = vehicle.getModel()!= null? vehicle.getModel().getId(): null;
        type = vehicle.getType();
        kilometers = vehicle.getKilometers();
        avgKmsPerYear = vehicle.getAvgKmsPerYear();
        image = vehicle.getImage();
        domain = vehicle.getDomain();
        policyDuedate = vehicle.getPolicyDueDate();
        policy = vehicle.getPolicy();
        model_name = vehicle.getModel_name();
        identificationCard = vehicle.getIdentificationCard();
        policyNumber = vehicle.getPolicyNumber();
        // Same null guard as brand and model: no insurance object means insuranceId stays null.
        insuranceId = vehicle.getInsurance() != null ? vehicle.getInsurance().getId() : null;
    }

    /**
     * Leaves every field null, including userId, for building a body field by field with the
     * setters.
     */
    public AddEditVehicleRequest() {

    }

    public void setAvgKmsPerYear(Long avgKmsPerYear) {
        this.avgKmsPerYear = avgKmsPerYear;
    }

    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * The only way userId gets a value, since the Vehicle constructor never sets it.
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKilometers(Long kilometers) {
        this.kilometers = kilometers;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setInsuranceId(Integer insuranceId) {
        this.insuranceId = insuranceId;
    }

    public void setPolicyDuedate(String policyDuedate) {
        this.policyDuedate = policyDuedate;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setIdentificationCard(String identificationCard) {
        this.identificationCard = identificationCard;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }


    public Integer getVehicleId() {
        return vehicleId;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public Integer getModelId() {
        return modelId;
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

    public String getImage() {
        return image;
    }

    public String getDomain() {
        return domain;
    }

    public Integer getInsuranceId() {
        return insuranceId;
    }

    public String getPolicyDuedate() {
        return policyDuedate;
    }

    public String getPolicy() {
        return policy;
    }

    public String getModel_name() {
        return model_name;
    }

    /**
     * The only setter for model_name; it keeps the same underscore naming as the field.
     */
    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getIdentificationCard() {
        return identificationCard;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }
}
