/*
 * One coordinate pair read by Gson from the "lat" and "lng" keys and kept as strings; it is
 * Serializable so it can pass through Java serialization.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LatLngList implements Serializable {

	@SerializedName("lat")
	@Expose
	public String lat;
	@SerializedName("lng")
	@Expose
	public String lng;

	@Override
	public String toString() {
		return "DAddress{" +
				" lat='" + lat + '\'' +
				", lng='" + lng + '\'' +
				'}';
	}
}
