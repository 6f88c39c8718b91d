/*
 * A plain Gson object that works both ways. Screens call setters for the fields they change before
 * sending, and the server's answer is read back through the getters. Only some fields have
 * getters. picture has no setter, so it can only come from the response, while profile_picture
 * carries the upload. setMobile writes into phone_number, so its getter returns what was set.
 * Coordinates are boxed Doubles and every other field is a String. All fields start as null.
 */
package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body and response of edit_profile. Fields carry no annotations, so their names are the JSON
 * keys; unset (null) fields are left out, so an edit sends only what changed. The server answers
 * with the stored profile, whose picture URLs are read back (picture, banner_picture, ...).
 */
public class EditProfileRequest {

    /**
     * These field names are also the wire keys, so renaming any field changes the request the
     * server receives.
     */
    private String user_id;
    private String first_name;
    private String last_name;
    private String phone_number;
    private String password;
    private String profile_picture;
    /**
     * Filled only by Gson from the response. No setter writes it.
     */
    private String picture;
    private String dni_image;
    private String registro_image;
    private String banner_picture;
    private String category_id;
    private String description;
    private String address;
    private String zipcode;
    private String city;
    private String state;
    private String country;
    /**
     * Kept as Double rather than double so that unset coordinates stay null. A primitive would
     * send 0.0.
     */
    private Double latitude;
    private Double longitude;

    /**
     * Starts with every field null. Each setter fills one field.
     */
    public EditProfileRequest() {
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * Sent as "phone_number".
     */
    public void setMobile(String mobile) {
        // Only this method writes phone_number, and getPhone_number reads it back.
        this.phone_number = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * New profile picture, as base64.
     */
    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public void setDni_image(String dni_image) {
        this.dni_image = dni_image;
    }

    public void setRegistro_image(String registro_image) {
        this.registro_image = registro_image;
    }

    public void setBanner_picture(String banner_picture) {
        this.banner_picture = banner_picture;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * URL of the stored profile picture (response side).
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Returns the value stored by setMobile, or the server's phone_number when this object is a
     * response.
     */
    public String getPhone_number() {
        return phone_number;
    }

    public String getDni_image() {
        return dni_image;
    }

    public String getRegistro_image() {
        return registro_image;
    }

    public String getBanner_picture() {
        return banner_picture;
    }
}
