/*
 * Parses a nearby-drivers reply: "result" becomes a Result holding an Integer from the
 * "isSales_Avialable" key and a "drivers" array of DriverInfo entries. Each entry gives a name,
 * coordinates, a distance and an onJob value.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NearByDriversResponse extends BaseResponse {


	@SerializedName("result")
	@Expose
	public Result result = null;

	public Result getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "NearByDriversResponse{" +
				"result=" + result +
				"} " + super.toString();
	}

	public class Result {

		/**
		 * The JSON key must stay spelled exactly "isSales_Avialable". getSalesAvailable returns
		 * the boxed value, so a missing key yields null, and unboxing that into an int throws.
		 */
		@SerializedName("isSales_Avialable")
		@Expose
		private Integer isSalesAvailable;

		@SerializedName("drivers")
		@Expose
		private ArrayList<DriverInfo> driverList;

		public ArrayList<DriverInfo> getDriverList() {
			return driverList;
		}

		public Integer getSalesAvailable() {
			return isSalesAvailable;
		}

		@Override
		public String toString() {
			return "Result{" +
					"driverList=" + driverList +
					", isSalesAvailable=" + isSalesAvailable +
					'}';
		}

		public class DriverInfo {

			@SerializedName("driverName")
			@Expose
			public String driverName;
			@SerializedName("lat")
			@Expose
			public String lat;
			@SerializedName("lng")
			@Expose
			public String lng;

			/**
			 * Distance arrives as a string and is not parsed here, so callers must parse it before
			 * comparing or sorting drivers.
			 */
			@SerializedName("distance")
			@Expose
			public String distance;

			@SerializedName("onJob")
			@Expose
			public Integer onJob;

			public String getDriverName() {
				return driverName;
			}

			public String getLat() {
				return lat;
			}

			public String getLng() {
				return lng;
			}

			public String getDistance() {
				return distance;
			}

			public Integer getOnJob() {
				return onJob;
			}

			@Override
			public String toString() {
				return "DriverInfo{" +
						"driverName='" + driverName + '\'' +
						", lat='" + lat + '\'' +
						", lng='" + lng + '\'' +
						", distance='" + distance + '\'' +
						", onJob=" + onJob +
						'}';
			}
		}
	}
}
