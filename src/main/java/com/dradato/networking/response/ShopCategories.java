/*
 * Holds the shop category reply, where "result" wraps a list of id and name pairs.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopCategories extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "ShopCategories{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Category {

        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("name")
        @Expose
        public String name;

        /**
         * Category is a non-static inner class, so code outside ShopCategories creates one with an
         * enclosing instance, as in response.new Category(id, name).
         */
        public Category(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Returns only the name, so any place that turns a Category into text, including
         * Result.toString, shows just the name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public class Result {
        @SerializedName("categories")
        @Expose
        public List<Category> categories = null;

        @Override
        public String toString() {
            return "Result{" +
                    "categories=" + categories +
                    '}';
        }
    }

}
