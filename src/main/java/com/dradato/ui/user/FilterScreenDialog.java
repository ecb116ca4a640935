/*
 * Bottom sheet that edits the product list filters kept by FilterManager: a price range and a set
 * of categories. setUpView reads the saved minimum, maximum and comma-separated category ids,
 * presets a range seek bar with linked min and max text fields, and marks saved ids as selected in
 * the category list from CategoryManager, shown as a two-column grid of checkable tiles. The
 * categories list and its isSelected flags are shared: tile taps change them and
 * getCommaSepratedCategoryId reads them. Apply writes the values back and Clear deletes them;
 * either then notifies the host, a SearchApp activity or else a parent ProductListingScreen
 * fragment, and dismisses the sheet.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.dradato.R;
import com.dradato.manager.CategoryManager;
import com.dradato.manager.FilterManager;
import com.dradato.networking.HomeCategoryResponse;
import com.dradato.utils.AppLogger;
import com.dradato.utils.StringUtils;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.List;

public class FilterScreenDialog extends BottomSheetDialogFragment {

    public static final String TAG = FilterScreenDialog.class.getSimpleName();

    /**
     * Assigned in setUpPriceRange and read by applyFilter for the chosen bounds.
     */
    private RangeSeekBar<Integer> priceSeekBar;
    /**
     * Host context captured in onAttach; every FilterManager and CategoryManager call and the
     * category grid use it.
     */
    private Context context;

    private View price_range, category_filter_view;
    private Button apply, clear;

    /**
     * Shared with CategoryAdapter as the same list object, so selection changes made in the grid
     * are visible to getCommaSepratedCategoryId.
     */
    private List<Category> categories;


    public static FilterScreenDialog getInstance() {
        return new FilterScreenDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_dialog_lay, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {
        price_range = view.findViewById(R.id.price_range);
        category_filter_view = view.findViewById(R.id.category_filter_view);

        apply = view.findViewById(R.id.apply);
        clear = view.findViewById(R.id.clear);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
            }
        });
        String min_price = FilterManager.INSTANCE.getFilterValue(context, FilterManager.TYPE_OF_FILTER.MIN_PRICE);
        String max_price = FilterManager.INSTANCE.getFilterValue(context, FilterManager.TYPE_OF_FILTER.MAX_PRICE);
        // Both saved bounds must pass StringUtils.isValid to be reused, e.g. "100" and "500"
        // preset a range of 100 to 500; otherwise the range 0 to 10001 is passed. A saved value
        // that is not an integer throws, the error is logged and setUpPriceRange is skipped.
        if (StringUtils.isValid(min_price) && StringUtils.isValid(max_price)) {
            try {
                int min = Integer.valueOf(min_price);
                int max = Integer.valueOf(max_price);
                setUpPriceRange(price_range, min, max);

            } catch (Exception e) {
                AppLogger.e(TAG, "Error", e);
            }
        } else
            setUpPriceRange(price_range, 0, 10001);


        // Saved category ids come back as one comma-separated string, the form applyFilter writes.
        String catid = FilterManager.INSTANCE.getFilterValue(context, FilterManager.TYPE_OF_FILTER.CATEGORY);
        HomeCategoryResponse response = (HomeCategoryResponse) CategoryManager.INSTANCE.getCategories(context, HomeCategoryResponse.class);
        // When CategoryManager returns null, the categories field stays unset and the grid is not
        // populated.
        if (response != null) {
            categories = response.result;
            if (StringUtils.isValid(catid)) {
                // Mark the previously saved categories as selected
                String[] cats = catid.split(",");
                if (cats != null && cats.length > 0) {
                    // Each saved id is matched against categoryId; the first matching category is
                    // flagged and the scan stops, and ids with no match are ignored. For example
                    // "3,7" flags the categories with ids 3 and 7.
                    for (int i = 0; i < cats.length; i++) {
                        String id = cats[i];
                        for (int j = 0; j < categories.size(); j++) {
                            if (id.equals(categories.get(j).categoryId)) {
                                categories.get(j).isSelected = true;
                                categories.set(j, categories.get(j));
                                break;
                            }
                        }
                    }
                } else {
                    AppLogger.i(TAG, "In-valid category found clearing");
                    FilterManager.INSTANCE.clearFilter(context, FilterManager.TYPE_OF_FILTER.CATEGORY);
                    AppLogger.i(TAG, "category found clearing");
                }
            } else {
                AppLogger.i(TAG, "No selected category found");
            }
            populateCategory(category_filter_view, response);
        }
    }

    /**
     * Removes all three stored filter values before notifying the host, so storage is already
     * empty when the host's clearFilter runs. The host is taken to be SearchApp when the activity
     * is one, otherwise the parent fragment cast to ProductListingScreen.
     */
    private void clearFilter() {
        FilterManager.INSTANCE.clearFilter(context, FilterManager.TYPE_OF_FILTER.CATEGORY);
        FilterManager.INSTANCE.clearFilter(context, FilterManager.TYPE_OF_FILTER.MIN_PRICE);
        FilterManager.INSTANCE.clearFilter(context, FilterManager.TYPE_OF_FILTER.MAX_PRICE);
        if (getActivity() instanceof SearchApp) {
            ((SearchApp) getActivity()).clearFilter();
        } else
            ((ProductListingScreen) getParentFragment()).clearFilter();
        dismiss();

    }

    /**
     * Saves the seek bar's selected bounds as decimal text, e.g. a selection of 250 to 4000 stores
     * "250" and "4000". The category value is written only when at least one tile is selected;
     * with none selected the previously stored category value is left as it was.
     */
    private void applyFilter() {
        FilterManager.INSTANCE.saveFilter(context, FilterManager.TYPE_OF_FILTER.MIN_PRICE, "" + String.valueOf(priceSeekBar.getSelectedMinValue()));
        FilterManager.INSTANCE.saveFilter(context, FilterManager.TYPE_OF_FILTER.MAX_PRICE, "" + String.valueOf(priceSeekBar.getSelectedMaxValue()));

        String catId = getCommaSepratedCategoryId();
        if (StringUtils.isValid(catId)) {
            FilterManager.INSTANCE.saveFilter(context, FilterManager.TYPE_OF_FILTER.CATEGORY, catId);
        } else {
            AppLogger.i(TAG, "No filter category selected");
        }
        // Host notification follows the saves, so the stored values are up to date when the host's
        // applyFilter runs.
        if (getActivity() instanceof SearchApp) {
            ((SearchApp) getActivity()).applyFilter();
        } else
            ((ProductListingScreen) getParentFragment()).applyFilter();
        dismiss();

    }

    /**
     * Joins the ids of the selected categories in list order with commas and no spaces, e.g.
     * selected ids 3 and 7 give "3,7", and no selection gives an empty string. If categories was
     * never assigned, the loop throws, the error is logged and null is returned.
     */
    private String getCommaSepratedCategoryId() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            for (Category category : categories) {
                if (category.isSelected) {
                    if (stringBuilder.length() == 0)
                        stringBuilder.append(category.categoryId);
                    else
                        stringBuilder.append(",").append(category.categoryId);
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
        return null;
    }


    /**
     * Shows the categories in a two-column grid backed by the shared categories list; a null
     * response or any failure while setting up the list hides the whole category section.
     */
    private void populateCategory(View view, HomeCategoryResponse response) {
        if (response == null) {
            category_filter_view.setVisibility(View.GONE);
            return;
        }
        try {
            RecyclerView categoryView = view.findViewById(R.id.category_list);
            categoryView.setLayoutManager(new GridLayoutManager(context, 2));
            CategoryAdapter adapter = new CategoryAdapter(context, categories);
            categoryView.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.e(TAG, "error", e);
            category_filter_view.setVisibility(View.GONE);

        }
    }

    /**
     * Links the seek bar to the two text fields in both directions: dragging writes the new bounds
     * into the fields, and typing in a field moves the matching thumb. The bar's scale is fixed at
     * 0 to 9999 before the preset values are applied.
     */
    private void setUpPriceRange(View view, int min_price, int max_price) {
        try {
            final EditText minValueEt, maxValueEt;

            minValueEt = view.findViewById(R.id.min_value);
            maxValueEt = view.findViewById(R.id.max_value);
            priceSeekBar = view.findViewById(R.id.range_seekbar);
            priceSeekBar.setRangeValues(0, 9999);
            priceSeekBar.setSelectedMinValue(min_price);
            priceSeekBar.setSelectedMaxValue(max_price);
            priceSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    minValueEt.setText("" + minValue);
                    maxValueEt.setText("" + maxValue);
                }
            });


            maxValueEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text that is not an integer, such as an empty field while the user deletes
                    // digits, throws NumberFormatException, which is caught so the thumb keeps its
                    // last value.
                    try {
                        priceSeekBar.setSelectedMaxValue(Integer.valueOf(s.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            minValueEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        priceSeekBar.setSelectedMinValue(Integer.valueOf(s.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The fields are filled after the watchers are attached, so these writes also pass
            // through the watchers into the seek bar.
            minValueEt.setText("" + min_price);
            maxValueEt.setText("" + max_price);
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }


    /**
     * Grid adapter over the shared category list; each tile is a CheckedTextView whose checked
     * state mirrors the category's isSelected flag.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<Category> list;

        public CategoryAdapter(Context context, List<Category> categories) {
            this.context = context;
            this.list = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(context).inflate(R.layout.user_category_tile, viewGroup, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            Holder holder = (Holder) holder1;
            final Category category = getItemAtPosition(position);
            // The previous click listener is dropped before the checked state is set. A new one is
            // then attached that captures this row's category and position, since holders are
            // reused for other rows.
            holder.cat_name.setOnClickListener(null);
            holder.cat_name.setText(category.categoryName);
            if (category.isSelected)
                holder.cat_name.setChecked(true);
            else
                holder.cat_name.setChecked(false);

            holder.cat_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category.isSelected)
                        setUnSelected(position, category);
                    else
                        setSelected(position, category);
                }
            });

        }

        Category getItemAtPosition(int position) {
            return list.get(position);
        }

        /**
         * Sets the flag in the shared list and asks for this one row to rebind, which redraws its
         * checked state.
         */
        void setSelected(int position, Category category) {
            category.isSelected = true;
            notifyItemChanged(position);
        }

        void setUnSelected(int position, Category category) {
            category.isSelected = false;
            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {

            private CheckedTextView cat_name;

            public Holder(View view) {
                super(view);
                cat_name = view.findViewById(R.id.cat_name);
            }
        }
    }
}
