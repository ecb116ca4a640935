/*
 * Immutable value for one product review: the constructor fixes all five text fields and each
 * getter returns one of them unchanged, with no parsing or null checks. CommentActivity's list
 * rows read the full name, message and rating.
 */
package com.dradato.ui.user;

public class CommentModel {
    private final String userid;
    private final String full_name;
    private final String postedOn;
    private final String rating;
    private final String review_message;

    public CommentModel(String userid, String fullName, String postedOn, String rating, String reviewMessage) {
        this.userid = userid;
        this.full_name = fullName;
        this.postedOn = postedOn;
        this.rating = rating;
        this.review_message = reviewMessage;
    }

    public String getUserid() {
        return userid;
    }

    public String getFullName() {
        return full_name;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public String getRating() {
        return rating;
    }

    public String getReviewMessage() {
        return review_message;
    }
}
