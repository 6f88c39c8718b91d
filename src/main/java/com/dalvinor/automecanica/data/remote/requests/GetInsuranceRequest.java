/*
 * Declares no fields, so Gson writes an instance as an empty JSON object.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class GetInsuranceRequest {
}
