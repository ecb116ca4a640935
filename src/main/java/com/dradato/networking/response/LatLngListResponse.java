/*
 * Reads a reply shaped like {"result": {"location": [{"lat": "...", "lng": "..."}]}}: the result
 * object becomes the inner location class, whose location list holds one LatLngList per point.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LatLngListResponse extends BaseResponse {

	@SerializedName("result")
	@Expose
	public location result;

	@Override
	public String toString() {
		return "DeliveryAddressResponse{" +
				"result=" + result +
				"} " + super.toString();
	}

	public class location {
		@SerializedName("location")
		@Expose
		public ArrayList<LatLngList> location;
	}
}
