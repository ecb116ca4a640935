/*
 * Holds the JSON "result" array, parsed by Gson into a list of Slider objects; the field stays
 * null when the key is missing.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.Slider;

import java.util.List;

public class HomeBannerResponse extends BaseResponse {

	@SerializedName("result")
	@Expose
	public List<Slider> result = null;

	@Override
	public String toString() {
		return "HomeBannerResponse{" +
				"result=" + result +
				"} " + super.toString();
	}

}
