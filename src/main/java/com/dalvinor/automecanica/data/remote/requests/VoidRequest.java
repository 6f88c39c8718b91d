/*
 * Has no fields, so it serializes to an empty JSON object {}.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class VoidRequest {
}
