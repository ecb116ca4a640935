/*
 * Holds a list of CommentModel given at construction; the field is final, and getResult returns
 * that same list reference.
 */
package com.dradato.networking.response;

import com.dradato.ui.user.CommentModel;

import java.util.List;

public class ProductCommentResponse extends BaseResponse {

	private final List<CommentModel> result;

	public ProductCommentResponse(List<CommentModel> result) {
		this.result = result;
	}

	public List<CommentModel> getResult() {
		return result;
	}
}
