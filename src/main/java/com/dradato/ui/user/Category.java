/*
 * Gson-mapped category node whose subcategories, read from the JSON key "sub", are Category
 * objects too, so categories can nest to any depth. toString prints every field, including the
 * nested list. isSelected, unlike the other fields, has no @Expose or @SerializedName.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
    @SerializedName("categoryId")
    @Expose
    public String categoryId;
    @SerializedName("categoryName")
    @Expose
    public String categoryName;
    @SerializedName("iconImage")
    @Expose
    public String iconImage;
    @SerializedName("sub")
    @Expose
    public List<Category> subCategoryList;
    public boolean isSelected;

    @Override
    public String toString() {
        return "Category{" +
                "categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", iconImage='" + iconImage + '\'' +
                ", subCategoryList=" + subCategoryList +
                ", isSelected=" + isSelected +
                '}';
    }
}
