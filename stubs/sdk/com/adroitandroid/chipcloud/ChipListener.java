/*
 * Stand-in for ChipCloud's ChipListener (com.adroitandroid.chipcloud, not served by any registry
 * here). Told the index of a chip when a tap selects or deselects it.
 */
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
