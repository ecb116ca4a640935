/*
 * Parses the JSON "result" array into a list of MyOrder objects through Gson; a reply without that
 * key leaves the list null.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.MyOrder;

import java.util.List;

public class MyOrderResponse extends BaseResponse {


	@SerializedName("result")
	@Expose
	public List<MyOrder> result = null;

	@Override
	public String toString() {
		return "MyOrderResponse{" +
				"result=" + result +
				"} " + super.toString();
	}

}
