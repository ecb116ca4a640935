/*
 * Holds a seller's shop profile. The "result" object carries shop name and description, licence,
 * location and address parts, identity fields, bank details, and two comma-separated strings: one
 * of images and one of product categories. getImages and getCategory turn those strings into lists
 * on each call, splitting on commas and logging the outcome through AppLogger. Neither method
 * caches or writes back, so changing a returned list leaves the stored string unchanged.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SellerShopResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "SellerShopResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {
        @SerializedName("shopName")
        @Expose
        public String shopName;
        @SerializedName("licenceNum")
        @Expose
        public String licenceNum;
        @SerializedName("shopDescription")
        @Expose
        public String shopDescription;
        @SerializedName("lat")
        @Expose
        public String lat;
        @SerializedName("lng")
        @Expose
        public String lng;
        @SerializedName("address")
        @Expose
        public String address;
        @SerializedName("buildingNum")
        @Expose
        public String buildingNum;
        @SerializedName("zone")
        @Expose
        public String zone;
        @SerializedName("street")
        @Expose
        public String street;
        /**
         * The JSON key is "qId" with a capital I, while the field is qid; the key is
         * case-sensitive.
         */
        @SerializedName("qId")
        @Expose
        public String qid;
        @SerializedName("visaId")
        @Expose
        public String visaId;
        @SerializedName("beneficiaryName")
        @Expose
        public String beneficiaryName;
        @SerializedName("bankName")
        @Expose
        public String bankName;
        @SerializedName("accountNumber")
        @Expose
        public String accountNumber;
        @SerializedName("referenceNumber")
        @Expose
        public String referenceNumber;
        /**
         * Comma-separated entries held in one string; read it as a list through getImages.
         */
        @SerializedName("images")
        @Expose
        public String images;

        /**
         * Builds a fresh list on each call, so callers may modify the result freely.
         */
        public List<String> getImages() {
            List<String> images = new ArrayList<>();
            try {
                // StringTokenizer drops empty tokens but does not trim. For example,
                // "a.jpg,,b.jpg" gives [a.jpg, b.jpg], while "a.jpg, b.jpg" gives "a.jpg" and "
                // b.jpg" with the leading space kept.
                final StringTokenizer tokenizer = new StringTokenizer(this.images, ",");
                while (tokenizer.hasMoreTokens()) {
                    images.add(tokenizer.nextToken());
                }
                AppLogger.i("Images", images.toString());
            } catch (Exception e) {
                // A null images string makes the StringTokenizer constructor throw
                // NullPointerException. The exception lands here and is logged, and the empty list
                // is returned instead.
                AppLogger.e("Images", "Error", e);
            }
            return images;
        }

        @SerializedName("productCategories")
        @Expose
        public String productCategories;

        /**
         * Same splitting as getImages, applied to productCategories; a null value likewise yields
         * an empty list after the exception is logged.
         */
        public List<String> getCategory() {
            List<String> category = new ArrayList<>();
            try {
                final StringTokenizer tokenizer = new StringTokenizer(productCategories, ",");
                while (tokenizer.hasMoreTokens()) {
                    category.add(tokenizer.nextToken());
                }
                // Logs under the same "Images" tag as getImages, so filtering on that tag shows
                // both.
                AppLogger.i("Images", category.toString());
            } catch (Exception e) {
                AppLogger.e("Images", "Error", e);
            }
            return category;
        }

        /**
         * Prints the raw comma-separated strings rather than the split lists, and labels qid as
         * qId to match the JSON key.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "shopName='" + shopName + '\'' +
                    ", licenceNum='" + licenceNum + '\'' +
                    ", shopDescription='" + shopDescription + '\'' +
                    ", lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    ", address='" + address + '\'' +
                    ", buildingNum='" + buildingNum + '\'' +
                    ", zone='" + zone + '\'' +
                    ", street='" + street + '\'' +
                    ", qId='" + qid + '\'' +
                    ", visaId='" + visaId + '\'' +
                    ", beneficiaryName='" + beneficiaryName + '\'' +
                    ", bankName='" + bankName + '\'' +
                    ", accountNumber='" + accountNumber + '\'' +
                    ", referenceNumber='" + referenceNumber + '\'' +
                    ", images='" + images + '\'' +
                    ", productCategories='" + productCategories + '\'' +
                    '}';
        }
    }
}
