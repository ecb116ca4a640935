package com.dradato.places;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of place suggestions for an AutoCompleteTextView. Each row shows the suggestion's
 * description; the selected item's placeId is used to look the place up.
 */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> {

    public PlaceArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * One suggestion: the place id and the text shown for it.
     */
    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
