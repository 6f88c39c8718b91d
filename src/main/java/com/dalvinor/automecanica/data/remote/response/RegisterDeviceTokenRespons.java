/*
 * Reads the "code" and "detail" strings from a response, and both carry @Expose, so Gson keeps
 * them even when it is limited to exposed fields.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterDeviceTokenRespons{

	@SerializedName("code")
	@Expose
	private String code;

	@SerializedName("detail")
	@Expose
	private String detail;

	public String getCode(){
		return code;
	}

	public String getDetail(){
		return detail;
	}
}
