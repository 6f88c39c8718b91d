package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of register_with_fb. No screen builds it (there is no Facebook sign-in), so it has no members.
 */
public class RegisterFacebookRequest {
}
