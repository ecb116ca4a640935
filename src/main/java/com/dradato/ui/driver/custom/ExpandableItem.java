/*
 * Generic holder that pairs a data value with a changeable expanded flag. With the no-argument
 * constructor, the data is null and the flag false until they are set. toString prints both
 * fields.
 */
package com.dradato.ui.driver.custom;

public class ExpandableItem<T> {

    private T data;

    private boolean isExpanded = false;

    public ExpandableItem() {
    }

    public ExpandableItem(T data, boolean isExpanded) {
        this.data = data;
        this.isExpanded = isExpanded;
    }


    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public String toString() {
        return "ExpandableItem{" +
                "data=" + data +
                ", isExpanded=" + isExpanded +
                '}';
    }
}
