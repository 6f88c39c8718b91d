/*
 * Reads only the "detail" text, and @Expose keeps it when Gson filters by that mark.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavoriteResponse {

	@Expose
	@SerializedName("detail")
	private String detail;

	public String getDetail(){
		return detail;
	}
}
