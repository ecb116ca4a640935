/*
 * Shows a dialog of selectable tag chips for one category, loaded twenty at a time and appended as
 * the user scrolls to the bottom. Chip indexes map back to names through allTagsList, picked names
 * gather in selectedList, and the search button sends them comma-joined to the target fragment
 * before dismissing. tagsOffset and isLoadingTags keep one request in flight at a time and start
 * each request where the last returned page ended.
 */
package com.dradato.ui.user.cartscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.user.Tag;
import com.dradato.networking.response.user.TagsResponse;
import com.dradato.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class TagsListFragment extends DialogFragment {
    public static final String TAG = TagsListFragment.class.getSimpleName();
    /**
     * Number of tags received so far; sent as the offset of the next request.
     */
    private int tagsOffset = 0;
    private String categoryId;
    /**
     * Set while a request is pending; the success, error and failure callbacks clear it.
     */
    private boolean isLoadingTags = false;

    private ChipCloud tags_cloud_list;
    private final List<String> selectedList = new ArrayList<>();
    /**
     * Every tag name in the order its chip was added, so a chip index from ChipListener is an
     * index here.
     */
    private final List<String> allTagsList = new ArrayList<>();

    private Context context;

    public static TagsListFragment getInstance(String categoryId) {
        TagsListFragment tagsListFragment = new TagsListFragment();
        // The id is both set on the field and saved in the arguments, so onAttach can restore it
        // if the system recreates the fragment without calling getInstance.
        tagsListFragment.setCategoryId(categoryId);
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        tagsListFragment.setArguments(args);
        return tagsListFragment;
    }

    private void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (getArguments() != null) categoryId = getArguments().getString("categoryId");
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Widens the dialog to full width while its height follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tags_list_view, container, false);
        setUpView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadTags(tagsOffset);

    }

    /**
     * Appends the names to allTagsList in the same order as the chips, keeping both in step; after
     * a first page of 20, the first chip of the next page has index 20 in both.
     */
    public void updateTags(List<Tag> tags) {
        List<String> list = new ArrayList<>();
        for (Tag tag : tags) {
            list.add(tag.tagName);
        }

        allTagsList.addAll(list);

        String[] listArray = list.toArray(new String[list.size()]);

        tags_cloud_list.addChips(listArray);

    }


    private void setUpView(final View view) {
        final ScrollView chips_scroll_view = (ScrollView) view.findViewById(R.id.chips_scroll_view);
        tags_cloud_list = (ChipCloud) view.findViewById(R.id.tags_cloud_list);
        tags_cloud_list.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int i) {
                selectedList.add(allTagsList.get(i));
            }

            @Override
            public void chipDeselected(int i) {
                // Removes by value, deleting the first matching name in selectedList.
                selectedList.remove(allTagsList.get(i));
            }
        });

        Button search_tags = (Button) view.findViewById(R.id.search_tags);

        chips_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View view = chips_scroll_view.getChildAt(0);

                // Distance from the content's bottom edge to the bottom of the visible area; e.g.
                // content bottom 1500, height 900 and scrollY 600 give 0, which counts as the end.
                int diff = (view.getBottom() - (chips_scroll_view.getHeight() + chips_scroll_view
                        .getScrollY()));

                // reached the end of the list: load the next page of tags
                if (diff <= 0) {
                    com.dradato.utils.AppLogger.d(TAG, "at bottom");

                    // A scroll event at the bottom sends the current offset unless a page is
                    // still pending. It only moves on once a page has come back.
                    loadTags(tagsOffset);

                }
            }
        });

        search_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLogger.d(TAG, selectedList.toString());
                StringBuilder stringBuilder = new StringBuilder();
                // Names are joined with commas. For example, "red" and "blue" give "red,blue".
                for (String str : selectedList) {
                    if (stringBuilder.length() > 0) stringBuilder.append(",");
                    stringBuilder.append(str);
                }
                Intent intent = new Intent();
                intent.putExtra("search", stringBuilder.toString());
                // The result goes straight to the target fragment with its target request code,
                // RESULT_OK and the joined names under the extra "search".
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                getDialog().dismiss();
            }
        });
    }

    private void loadTags(int initialOffset) {
        // Drops the call while a page is pending, so repeated scroll events at the bottom cause no
        // duplicate requests.
        if (isLoadingTags) return;
        isLoadingTags = true;
        // Asks for a page of 20 tags in this category from the given offset, both numbers passed
        // as strings.
        ServiceManager.INSTANCE.getSearchTags(context,
                "",
                categoryId,
                "" + 20,
                "" + initialOffset,
                new CallBack2<TagsResponse>() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingEnd() {

                    }

                    @Override
                    public void networkConnectivityNotFound() {
                        // Clearing the flag on failure lets the next bottom scroll retry the same
                        // offset.
                        isLoadingTags = false;
                    }

                    @Override
                    public void fallingInUnknownException() {
                        isLoadingTags = false;
                    }

                    @Override
                    public void onSuccess(TagsResponse response, String message) {
                        isLoadingTags = false;
                        try {
                            // Advances by the number actually returned, e.g. 0 to 20 after a full
                            // page; an empty page leaves it unchanged.
                            tagsOffset = tagsOffset + response.tags.size();

                            updateTags(response.tags);
                        } catch (Exception e) {
                            // If the response has no tag list, size() throws before the offset
                            // moves, so neither the offset nor the chips change.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        isLoadingTags = false;
                    }
                });
    }


}
