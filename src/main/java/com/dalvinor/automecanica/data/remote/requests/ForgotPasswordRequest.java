/*
 * Carries only the email the reset is for, fixed at construction.
 */
package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of forgot_password.
 */
public class ForgotPasswordRequest {

    private String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }
}
