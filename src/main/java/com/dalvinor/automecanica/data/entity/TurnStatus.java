/*
 * Groups string constants for turn states: five lowercase codes (pending, approved, rejected,
 * review and cancelled), each with a matching serialized name, followed by five capitalized
 * Spanish words. The class has no instances or methods.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

public class TurnStatus {

    @SerializedName("pending")
    public static final String PENDING = "pending";
    @SerializedName("approved")
    public static final String APPROVED= "approved";
    @SerializedName("rejected")
    public static final String REJECTED = "rejected";
    @SerializedName("review")
    public static final String REVIEW = "review";
    @SerializedName("cancelled")
    public static final String CANCELLED = "cancelled";

    public static final String PENDIENTE = "Pendiente";
    public static final String MODIFICADO = "Modificado";
    public static final String ACCEPTADO = "Aceptado";
    public static final String RECHAZADO = "Rechazado";
    public static final String CANCELADO = "Cancelado";
}
