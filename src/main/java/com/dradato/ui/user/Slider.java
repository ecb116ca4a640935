package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One home banner. Serializable so SliderFragment can keep it in its arguments.
 */
public class Slider implements Serializable {

    /**
     * Full URL of the banner image.
     */
    @SerializedName("image")
    @Expose
    public String image;

    @Override
    public String toString() {
        return "Slider{" +
                "image='" + image + '\'' +
                '}';
    }
}
