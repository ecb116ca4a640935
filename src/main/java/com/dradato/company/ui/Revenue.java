/*
 * Holds one revenue entry, a date string and an amount string, which Gson fills from the JSON keys
 * rdate and revenue.
 */
package com.dradato.company.ui;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Revenue {
  @SerializedName("rdate")
  @Expose
  public String rdate;
  @SerializedName("revenue")
  @Expose
  public String revenue;

  @Override
  public String toString() {
    return "Revenue{" +
        "rdate='" + rdate + '\'' +
        ", revenue='" + revenue + '\'' +
        '}';
  }

}
