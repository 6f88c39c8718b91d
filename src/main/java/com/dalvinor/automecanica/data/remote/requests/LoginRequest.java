/*
 * A fluent body in which each setter returns this for chaining. user_type is a primitive int, so
 * it is always sent and is 0 if setUserType is never called.
 */
package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of login. user_type is EquineServices.UserType: 1 client, 2 provider.
 */
public class LoginRequest {

    private String email;
    private String password;
    private int user_type;

    public LoginRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public LoginRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public LoginRequest setUserType(int userType) {
        this.user_type = userType;
        return this;
    }
}
