/*
 * Has no fields, so any JSON body maps to it and nothing is kept.
 */
package com.dalvinor.automecanica.data.remote.response;

public class DeleteCouponUserResponse {

}
