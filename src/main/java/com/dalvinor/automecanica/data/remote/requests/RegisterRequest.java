/*
 * Gathers sign-up data through chained setters that each return this, plus three void setters for
 * the two images and the access token. Unannotated fields use their own names as JSON keys. So
 * setFirst_name fills "name", setLast_name fills "surname" and setMobile_phone fills
 * "phone_number".
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterRequest {

    String email;
    String password;
    String name;
    String surname;
    String phone_number;
    String profile_picture;

    @Expose
    @SerializedName("access_token")
    String accessToken;

    @SerializedName("dni_image")
    private String dniImage;

    /**
     * Goes out as "registro_image"; the dni image two lines up goes out as "dni_image".
     */
    @SerializedName("registro_image")
    private String registerImage;

    public RegisterRequest setLast_name(String surname) {
        this.surname = surname;
        return this;
    }

    public RegisterRequest setFirst_name(String name) {
        this.name = name;
        return this;
    }

    public RegisterRequest setEmail(String email){
        this.email = email;
        return this;
    }

    public RegisterRequest setPassword(String password){
        this.password = password;
        return this;
    }

    public RegisterRequest setMobile_phone(String phone){
        this.phone_number = phone;
        return this;
    }

    public RegisterRequest setProfile_picture(String profile_picture){
        this.profile_picture = profile_picture;
        return this;
    }


    /**
     * Returns void, so this call, setRegisterImage and setAccessToken all end a setter chain.
     */
    public void setDniImage(String dniImage) {
        this.dniImage = dniImage;
    }

    public void setRegisterImage(String registerImage) {
        this.registerImage = registerImage;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
