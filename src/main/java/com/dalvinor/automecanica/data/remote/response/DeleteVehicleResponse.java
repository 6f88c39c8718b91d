/*
 * Keeps only the "detail" text from a response body.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class DeleteVehicleResponse{

	@SerializedName("detail")
	private String detail;

	public String getDetail(){
		return detail;
	}
}
