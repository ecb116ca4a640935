/*
 * Builds a shopping home screen as a support Fragment. getData asks ServiceManager for one page of
 * home content, starting at the offset held in total. populateData merges each page into four
 * shared stores: the banner list for the top pager, the category list for the horizontal strip,
 * the featured shop and offer sections, and the rows of homeProducts. HomeAdapter turns
 * homeProducts into rows: row 0 holds the featured sections, and later rows are banners, single
 * shops or pairs of products. Reaching the bottom of the outer scroll view requests the next page.
 * A Timer, recreated in onResume and cancelled in onPause, posts update through handler every 2.5
 * seconds to advance the banner pager.
 */
package com.dradato.ui.user.home.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.ShopHomeResponse;
import com.dradato.networking.response.ShopHomeResponseNew;
import com.dradato.networking.response.user.Offer;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.login.LoginApp;
import com.dradato.ui.notification.NotificationApp;
import com.dradato.ui.user.CartApp;
import com.dradato.ui.user.Category;
import com.dradato.ui.user.ProductApp;
import com.dradato.ui.user.ProductDetailApp;
import com.dradato.ui.user.SearchApp;
import com.dradato.ui.user.Shop;
import com.dradato.ui.user.ShopApp;
import com.dradato.ui.user.ShopDetailApp;
import com.dradato.ui.user.Slider;
import com.dradato.ui.user.SliderFragment;
import com.dradato.ui.user.SubCategoryApp;
import com.dradato.ui.user.offer.OfferDetailsApp;
import com.dradato.ui.utils.ProductUtils;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.ui.webview.WebViewApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.DotsIndicator;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements NetworkControlView.CallBack so the error view can call retry, which asks again from
 * the current offset.
 */
public class HomeScreen extends Fragment implements NetworkControlView.CallBack {
    public static final String TAG = HomeScreen.class.getSimpleName();
    /**
     * Layout inflated once for each "shops" section in makeShopsList.
     */
    private final int category_list = R.layout.category_new_list;
    private ViewPager slider_pager;
    private NetworkControlView b_user_home_screen;
    private NestedScrollView home_screen_lay;
    private ProgressBar progress_bar;
    private RecyclerView recycler_view;
    private Handler handler;
    private Context context;
    private View signInLay;
    private SliderPagerAdapter sliderPagerAdapter;
    /**
     * onCreate replaces this list before setSliderView hands it to SliderPagerAdapter. After that,
     * populateData only clears and refills it in place, so the adapter keeps reading the same
     * list.
     */
    private ArrayList<Slider> sliderArrayList = new ArrayList<>();
    /**
     * Index of the banner page on screen. onPageSelected updates it when the user swipes, and
     * update moves it forward when the timer fires.
     */
    private int currentPage = 0;
    /**
     * Passed by reference to CategoryAdapter in makeCategoryList, so populateData can refill it
     * and then notify categoryAdapter.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Featured sections whose inner list has entries. Each bind of row 0 rebuilds its views from
     * this list.
     */
    private ArrayList<ShopHomeResponse.ShopList> featuredShops = new ArrayList<>();
    /**
     * Offset sent as the first argument of the next request. A pair row adds 2, a banner, shop or
     * single product row adds 1, and a single product pulled back for pairing subtracts 1.
     * Example: a first page of 3 products gives total 3, from a pair (+2) and a single (+1).
     */
    private int total = 0;
    /**
     * Makes populateData look back for a trailing single product at most once per call. It is
     * reset at the end of populateData.
     */
    private boolean newDataLoaded = false;
    /**
     * Rows of the main list. Index 0 is reserved for the featured sections. A "product" row
     * carries up to two products in its nested list.
     */
    private ArrayList<ShopHomeResponseNew.Result.HomeProducts> homeProducts = new ArrayList<>();
    private DotsIndicator dots_indicator;
    private LinearLayout new_cat_list;
    private HomeAdapter homeAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Runs on the main thread because handler posts it there. It posts again to the pager so the
     * page change is queued behind the pager's own work. Example with 3 banners: currentPage 2
     * becomes 3, which equals the size, so it wraps to 0 and page 0 is shown.
     */
    final Runnable update = new Runnable() {
        public void run() {
            slider_pager.post(new Runnable() {
                public void run() {
                    currentPage++;
                    if (currentPage == sliderArrayList.size()) {
                        currentPage = 0;
                    }
                    slider_pager.setCurrentItem(currentPage, true);
                }
            });
        }
    };
    /**
     * Set by the scroll listener before it requests a page. The loading callbacks clear it, so
     * scrolling starts only one page request at a time.
     */
    private boolean loading = false;
    /**
     * Scratch values for the end-of-list check in the scroll listener.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Timer tasks run on the timer's own background thread, so the scheduled tasks only post
     * update to handler and never touch views directly.
     */
    private Timer timer = new Timer();

    /**
     * Returns a new fragment with no arguments set.
     */
    public static HomeScreen getInstance() {
        return new HomeScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for inflation, preferences, resources and starting activities. onAttach runs
        // before onCreateView, so context is set when setUpView reads it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        sliderArrayList = new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-advance while the screen is not in front. A cancelled Timer accepts no new
        // tasks, so onResume builds a new one.
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_home_new_screen, container, false);
        // The views and adapters must exist before getData, because its callbacks touch
        // progress_bar, the adapters and b_user_home_screen.
        setUpView(v);
        handler = new Handler();
        // On a first creation total is 0. That makes this the first-page request: it shows the
        // blocking progress dialog and clears homeProducts on success.
        getData(total);
        return v;
    }

    /**
     * Wires the banner pager. It records swipes in currentPage so auto-advance continues from the
     * page the user chose, and it attaches the dots indicator to the pager.
     */
    private void setSliderView(View v) {
        slider_pager = (ViewPager) v.findViewById(R.id.slider_pager);
        slider_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        dots_indicator = (DotsIndicator) v.findViewById(R.id.dots_indicator);
        // The child fragment manager is used because each banner page is a SliderFragment nested
        // inside this fragment.
        sliderPagerAdapter = new SliderPagerAdapter(getChildFragmentManager(), sliderArrayList);
        slider_pager.setAdapter(sliderPagerAdapter);
        dots_indicator.setViewPager(slider_pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any earlier schedule so two timers never advance the pager at once.
        if (timer != null) {
            timer.cancel();
        }

        // The first run comes 2500 ms after scheduling, then every 2500 ms.
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(update);
            }
        }, 2500, 2500);

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any update runnables still queued on handler, so none run against the pager after
        // detach.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_home_menu, menu);

        // The cart and notification items use custom action views. Taps on such a view do not
        // reach onOptionsItemSelected on their own, so each listener forwards the tap.
        final MenuItem menuItem = menu.findItem(R.id.nav__cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });


        final MenuItem notimenuItem = menu.findItem(R.id.nav_notification);
        View action = MenuItemCompat.getActionView(notimenuItem);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(notimenuItem);
            }
        });


        final MenuItem searchItem = menu.findItem(R.id.home_search);
        // Submitting a query starts SearchApp with the text in extra "ss". It first collapses the
        // search view, then hides the keyboard.
        final SearchView search_view = (SearchView) searchItem.getActionView();
        search_view.setIconifiedByDefault(true);
        search_view.clearFocus();


        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                AppLogger.i(TAG, "onMenuItemActionExpand : ");
                // Returning true lets the expand or collapse go ahead. Both listeners only log.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                AppLogger.i(TAG, "onMenuItemActionCollapse : ");
                return true;
            }
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent in = new Intent(context, SearchApp.class);
                in.putExtra("ss", query);
                search_view.setIconified(true);
                search_view.onActionViewCollapsed();
                context.startActivity(in);
                KeyBoardUtils.hideKeyBoard(context, search_view);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves the default handling in place. Nothing happens per
                // keystroke; only submit acts.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The cart opens only when the stored item count is above zero. Otherwise an alert with an
        // okay button is shown.
        if (itemId == R.id.nav__cart) {
            if (LocalPreferences.getCartItemCount(context) > 0) {
                startActivity(new Intent(context, CartApp.class));
            } else {
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.cart_is_empty), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
        } else if (itemId == R.id.nav_notification) {
            startActivity(new Intent(context, NotificationApp.class));
        }
        // Both branches still return the base class result.
        return super.onOptionsItemSelected(item);
    }

    private void setUpView(View v) {
        signInLay = v.findViewById(R.id.signInLay);
        new_cat_list = (LinearLayout) v.findViewById(R.id.new_cat_list);
        // Builds the category strip over the still-empty categories list. populateData fills that
        // list later and notifies categoryAdapter.
        makeCategoryList("", categories);
        b_user_home_screen = (NetworkControlView) v.findViewById(R.id.b_user_home_screen);
        home_screen_lay = (NestedScrollView) v.findViewById(R.id.home_screen_lay);
        b_user_home_screen.addCallbackNetworkControlView(this);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        recycler_view = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // With nested scrolling off, the outer NestedScrollView does all the scrolling. Paging
        // therefore listens to the outer view, not to the RecyclerView.
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setLayoutManager(linearLayoutManager);
        homeAdapter = new HomeAdapter();
        recycler_view.setAdapter(homeAdapter);

        home_screen_lay.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY is at least the content height minus the
                // viewport height. Example: content 3000 px with a 1800 px viewport triggers from
                // scrollY 1200.
                View view = v.getChildAt(v.getChildCount() - 1);
                if (view != null && scrollY >= (view.getMeasuredHeight() - v.getMeasuredHeight())) {
                    // Only scrolling down can trigger a load, so bouncing back up at the bottom
                    // does not.
                    if (scrollY > oldScrollY) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (!loading) {
                            // Requests the next page once the first visible position plus the
                            // visible count reaches the item count. The request starts at offset
                            // total.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = true;
                                Log.v("...", "Last Item Wow !");
                                getData(total);
                            }
                        }
                    }
                }
            }
        });

        setSliderView(v);

        // The sign-in strip shows only while preference "app_user_login" is false. Tapping it
        // opens LoginApp and finishes the host activity.
        if (!LocalPreferences.getBoolean(context, "app_user_login")) {
            signInLay.setVisibility(View.VISIBLE);
            signInLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, LoginApp.class);
                    startActivity(in);
                    getActivity().finish();
                }
            });
        } else {
            signInLay.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the horizontal category strip. Only a stored language of exactly "en" gives
     * left-to-right; any other value gives right-to-left. A tap on a category with a null
     * subCategoryList opens a product listing for it. A non-empty list opens SubCategoryApp. An
     * empty, non-null list does nothing.
     */
    private void makeCategoryList(final String uniqueId, final List<Category> categoryList) {

        if (LocalPreferences.getString(context, "language").equals("en")) {
            new_cat_list.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            new_cat_list.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Kept in a field so populateData can notify it after refilling categories.
        categoryAdapter = new CategoryAdapter(uniqueId, categoryList);
        RecyclerView categoryRecyclerView = (RecyclerView) new_cat_list.findViewById(R.id.listing_category);
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(categoryRecyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
        Drawable verticalDivider = context.getResources().getDrawable(R.drawable.transparent_seperator);
        verticalDecoration.setDrawable(verticalDivider);
        // Adds a transparent drawable between tiles as spacing.
        categoryRecyclerView.addItemDecoration(verticalDecoration);

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(categoryRecyclerView.getContext());
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Category category = categoryAdapter.getItemAtPosition(position);
                if (category.subCategoryList == null) {
                    Intent intent = new Intent(context, ProductApp.class);
                    intent.putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.CATEGORY);
                    intent.putExtra(ProductApp.CATEGORY_ID, category.categoryId);
                    // uniqueId is passed on as "productType". setUpView builds the strip with "".
                    intent.putExtra("productType", uniqueId);
                    intent.putExtra(ProductApp.CATEGORY_NAME, category.categoryName);
                    context.startActivity(intent);
                } else if (category.subCategoryList.size() > 0) {
                    Intent intent = new Intent(context, SubCategoryApp.class);
                    intent.putExtra("parent", category);
                    intent.putExtra("productType", uniqueId);
                    context.startActivity(intent);
                }
            }
        }));
    }

    @Override
    public void retry() {
        getData(total);
    }

    /**
     * Builds one view per section whose type is "shops" or "offers". The array is sized to the
     * input, and counter fills it in input order, moving only for those two types.
     */
    private View[] makeShopsList(final String uniqueId, List<ShopHomeResponse.ShopList> homeCategoryProducts) {
        View[] views = new View[homeCategoryProducts.size()];
        int counter = 0;
        for (ShopHomeResponse.ShopList cat : homeCategoryProducts) {
            if (cat.type.equals("shops")) {
                View v = LayoutInflater.from(context).inflate(category_list, null);
                View container = v.findViewById(R.id.container);
                Button vm_cat = (Button) v.findViewById(R.id.vm_cat);
                vm_cat.setVisibility(View.VISIBLE);

                // The same language rule as the category strip: only "en" is left-to-right.
                if (LocalPreferences.getString(context, "language").equals("en")) {
                    container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }

                TextView heading = ((TextView) v.findViewById(R.id.cat_title));
                heading.setText(cat.title);

                v.findViewById(R.id.vm_cat).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewAllShops(uniqueId);
                    }
                });

                // The section's list arrives as untyped Gson maps. Each entry is written back to a
                // JSON tree and read again as a Shop. The cast requires every entry to be a
                // LinkedTreeMap.
                List<Shop> featuredShops = new ArrayList<Shop>(cat.list.size());


                for (Object shop : cat.list) {
                    Gson gson = new Gson();
                    featuredShops.add(gson.fromJson(gson.toJsonTree((LinkedTreeMap<String, ?>) shop).getAsJsonObject(), Shop.class));
                }

                final ShopAdapter shopAdapter = new ShopAdapter(uniqueId, featuredShops);

                RecyclerView shopRecyclerView = (RecyclerView) v.findViewById(R.id.listing_category);
                DividerItemDecoration verticalDecoration = new DividerItemDecoration(shopRecyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
                Drawable verticalDivider = context.getResources().getDrawable(R.drawable.transparent_seperator);
                verticalDecoration.setDrawable(verticalDivider);
                shopRecyclerView.addItemDecoration(verticalDecoration);

                LinearLayoutManager shopLayoutManager = new LinearLayoutManager(shopRecyclerView.getContext());
                shopLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                shopRecyclerView.setLayoutManager(shopLayoutManager);

                shopRecyclerView.setAdapter(shopAdapter);


                shopRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Object shop = shopAdapter.getItemAtPosition(position);
                        // getItemAtPosition returns a Shop, so this check passes for every tapped
                        // item.
                        if (shop instanceof Shop) {
                            Shop castedShop = (Shop) shop;

                            Intent intent = new Intent(getActivity(), ShopDetailApp.class);
                            intent.putExtra("shop_id", castedShop.shopId);
                            intent.putExtra("shop_name", castedShop.shopName);
                            startActivity(intent);
                        }
                    }
                }));
                views[counter++] = v;
            }

            // An offers section shows its tiles in a two-column grid. Nested scrolling is off
            // there too, so the outer scroll view scrolls the grid.
            if (cat.type.equals("offers")) {
                View v = LayoutInflater.from(context).inflate(R.layout.offers_tile, null);
                if (LocalPreferences.getString(context, "language").equals("en")) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                List<Offer> offersList = new ArrayList<Offer>(cat.list.size());
                // The same map-to-object conversion as for shops, producing Offer objects.
                for (Object shop : cat.list) {
                    Gson gson = new Gson();
                    offersList.add(gson.fromJson(gson.toJsonTree((LinkedTreeMap<String, ?>) shop).getAsJsonObject(), Offer.class));
                }
                ((TextView) v.findViewById(R.id.txt_offer_title)).setText(cat.title);
                final OffersAdapter offersAdapter = new OffersAdapter(uniqueId, offersList);

                RecyclerView offerRecyclerView = (RecyclerView) v.findViewById(R.id.offer_rv);
                DividerItemDecoration verticalDecoration = new DividerItemDecoration(offerRecyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
                Drawable verticalDivider = context.getResources().getDrawable(R.drawable.transparent_seperator);
                verticalDecoration.setDrawable(verticalDivider);
                offerRecyclerView.addItemDecoration(verticalDecoration);

                offerRecyclerView.setLayoutManager(new GridLayoutManager(offerRecyclerView.getContext(), 2));
                offerRecyclerView.setNestedScrollingEnabled(false);
                offerRecyclerView.setAdapter(offersAdapter);


                offerRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Offer offer = offersAdapter.getItemAtPosition(position);
                        AppLogger.i(TAG, offer.toString());
                        // Opens the offer detail with the offer's id and its second title.
                        OfferDetailsApp.launch(context, offer.offerId, offer.title2);
                    }
                }));
                views[counter++] = v;
            }
        }
        return views;
    }

    private void viewAllShops(String uniqueId) {
        AppLogger.i(TAG, "View all shop");
        Intent intent = new Intent(context, ShopApp.class);
        intent.putExtra("productType", uniqueId);
        // The activity is started from the stored context with FLAG_ACTIVITY_NEW_TASK added.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Requests one page of up to "10" items starting at offset count; both are sent as strings.
     * count 0 is treated as the first page. It uses the blocking dialog, clears homeProducts on
     * success and shows the server error view on failure. Later pages use the inline progress bar.
     * The callback reads the count captured when the request was made, even if total has changed
     * since.
     */
    private void getData(int count) {
        AppLogger.i(TAG, "Count : " + count);
        ServiceManager.INSTANCE.getUserHomeScreenNew(context, count + "", "10", new CallBack2<ShopHomeResponseNew>() {

            @Override
            public void onLoadingStarted() {
                if (count == 0) {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                } else {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingEnd() {
                // Hides both progress indicators and the network control view and clears loading,
                // whatever the outcome.
                DialogUtils.hideApiProgress();
                b_user_home_screen.hideAll();
                progress_bar.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onSuccess(ShopHomeResponseNew response, String message) {
                progress_bar.setVisibility(View.GONE);
                loading = false;
                // Clearing before populateData lets the reserved index-0 entry be added again for
                // a fresh first page.
                if (count == 0) {
                    homeProducts.clear();
                }
                populateData(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                progress_bar.setVisibility(View.GONE);
                loading = false;
                // Only a failed first page shows the error view. A failed later page leaves the
                // rows already on screen. Because loading is cleared, the next scroll to the
                // bottom asks again.
                if (count == 0) {
                    b_user_home_screen.showServerError();
                }
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }
        });
    }

    /**
     * Merges one response into the shared stores. Banners and categories are replaced only when
     * the response carries a non-empty list; otherwise the earlier ones stay. Each non-empty shop
     * list replaces the featured sections. Home items are then appended as rows, and total
     * advances by the number of items placed.
     */
    private void populateData(ShopHomeResponseNew data) {

        if (data.getResult().getBanner() != null && !data.getResult().getBanner().isEmpty()) {
            sliderArrayList.clear();
            sliderArrayList.addAll(data.getResult().getBanner());
            // The list was changed in place, so notifying the adapter is enough for the pager to
            // show the new pages.
            sliderPagerAdapter.notifyDataSetChanged();
        }
        if (data.getResult().getCategories() != null && !data.getResult().getCategories().isEmpty()) {
            categories.clear();
            categories.addAll(data.getResult().getCategories());
            categoryAdapter.notifyDataSetChanged();
        }

        if (data.getResult().getShopList() != null) {
            if (data.getResult().getShopList() != null && !data.getResult().getShopList().isEmpty()) {
                featuredShops.clear();
                for (ShopHomeResponse.ShopList shop : data.getResult().getShopList()) {
                    // Sections with a null or empty inner list are skipped, so no empty strip is
                    // built in row 0.
                    if (shop.list != null && !shop.list.isEmpty()) {
                        featuredShops.add(shop);
                    }
                }

            }
        }

        // Index 0 is always bound as the featured-shops strip, whatever entry sits there.
        // This blank entry only holds that slot. It is added only while homeProducts is empty,
        // so it lands at index 0 of the first page.
        if (homeProducts.isEmpty()) {
            homeProducts.add(getFakeHomeProduct());
        }

        // Non-banner, non-shop items are paired two per row
        ArrayList<ShopHomeResponseNew.Result.HomeProducts> productList = new ArrayList<>();
        // Banner and shop items each become their own row and add 1 to total. Every other item
        // goes into productList to be paired.
        for (ShopHomeResponseNew.Result.HomeProducts homeProduct : data.getResult().getHomeProducts()) {
            if (!TextUtils.equals("banner", homeProduct.getType()) && !TextUtils.equals("shop", homeProduct.getType())) {
                // Once per call, before the first pairable item, this finds the last "product"
                // row. If it holds a single item, that item moves back into productList, the row
                // is removed, and total drops by 1. Example: total 3 ends with a single; the next
                // page's first product joins it, the pair adds 2, and total becomes 4. The scan
                // stops at the first product row found, even a full one.
                if (!newDataLoaded) {
                    for (int i = homeProducts.size() - 1; i > -1; i--) {
                        if (TextUtils.equals("product", homeProducts.get(i).getType())) {
                            ArrayList<ShopHomeResponseNew.Result.HomeProducts> hp = homeProducts.get(i).getHomeProducts();
                            if (hp.size() == 1) {
                                productList.add(hp.get(0));
                                homeProducts.remove(i);
                                total = total - 1;
                            }
                            newDataLoaded = true;
                            break;
                        }
                    }
                }

                productList.add(homeProduct);
                // Two items make a row whose type is "product" and whose other fields are empty.
                // The items are added as its nested list.
                if (productList.size() == 2) {
                    ShopHomeResponseNew.Result.HomeProducts homeProducts1 = new ShopHomeResponseNew.Result.HomeProducts("", "product", "", "", "", "", "", "", "");
                    homeProducts1.setHomeProducts(productList);
                    homeProducts.add(homeProducts1);
                    total = total + 2;
                    productList.clear();
                }

            } else {
                homeProducts.add(homeProduct);
                total = total + 1;
            }
        }
        // An odd item left over becomes a one-item row. The next page's look-back can pair it.
        if (productList.size() == 1) {
            ShopHomeResponseNew.Result.HomeProducts homeProducts1 = new ShopHomeResponseNew.Result.HomeProducts("", "product", "", "", "", "", "", "", "");
            homeProducts1.setHomeProducts(productList);
            homeProducts.add(homeProducts1);
            total = total + 1;
            productList.clear();
        }
        homeAdapter.notifyDataSetChanged();
        if (timer == null) {
            timer = new Timer(); // This will create a new Thread
            timer.schedule(new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    handler.post(update);
                }
            }, 2500, 2500);
        }

        // Cleared so the next page's populateData can look back again.
        newDataLoaded = false;
    }

    /**
     * Returns an entry with all nine fields empty, used only to fill index 0.
     */
    private ShopHomeResponseNew.Result.HomeProducts getFakeHomeProduct() {
        return new ShopHomeResponseNew.Result.HomeProducts("", "", "", "", "", "", "", "", "");
    }

    /**
     * Makes one SliderFragment for each banner. It keeps the list it is given, so getCount follows
     * the list's current size.
     */
    class SliderPagerAdapter extends FragmentPagerAdapter {

        private List<Slider> sliderList;

        public SliderPagerAdapter(FragmentManager childFragmentManager, ArrayList<Slider> sliderArrayList) {
            super(childFragmentManager);
            this.sliderList = sliderArrayList;
        }

        @Override
        public Fragment getItem(int i) {
            return SliderFragment.getInstance(sliderList.get(i));
        }

        @Override
        public int getCount() {
            return sliderList.size();
        }
    }

    /**
     * Holds the category_lay container from its layout.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {

        private LinearLayout category_lay;

        CategoryHolder(View v) {
            super(v);
            category_lay = (LinearLayout) v.findViewById(R.id.category_lay);
        }
    }

    /**
     * Row 0 holder. Its container is emptied and refilled with the section views on each bind.
     */
    class ShopListHolder extends RecyclerView.ViewHolder {

        private LinearLayout category_lay;

        ShopListHolder(View v) {
            super(v);
            category_lay = (LinearLayout) v.findViewById(R.id.category_lay);
        }
    }

    /**
     * A row for a single shop item. Its link is passed on as the shop id.
     */
    class ShopHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;

        ShopHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
        }

        private void bind(final ShopHomeResponseNew.Result.HomeProducts homeProducts) {

            GlideApp.with(context).load(homeProducts.getImage()).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(image);
            title.setText(homeProducts.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops here when the fragment is no longer attached to an activity.
                    if (getActivity() == null) return;
                    Intent intent = new Intent(getActivity(), ShopDetailApp.class);
                    intent.putExtra("shop_id", homeProducts.getLink());
                    intent.putExtra("shop_name", homeProducts.getName());
                    startActivity(intent);
                }
            });
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {

        private ImageView slider_img;

        BannerHolder(View v) {
            super(v);
            slider_img = (ImageView) v.findViewById(R.id.slider_img);
        }

        /**
         * Loads the banner image and, on tap, reads the link as a URI.
         */
        private void bind(final ShopHomeResponseNew.Result.HomeProducts homeProducts) {

            GlideApp.with(context).load(homeProducts.getImage()).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(slider_img);
            slider_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) return;
                    // An empty link does nothing. Query parameters are checked in order: category,
                    // then product, then shop; if none is present the whole link opens in
                    // WebViewApp. Example: a query with shop=12 and name=Abc but no category or
                    // product opens shop 12 titled Abc.
                    if (!TextUtils.isEmpty(homeProducts.getLink())) {
                        Uri uri = Uri.parse(homeProducts.getLink());
                        String productId = uri.getQueryParameter("product");
                        String shopId = uri.getQueryParameter("shop");
                        String shopName = uri.getQueryParameter("name");
                        String categoryID = uri.getQueryParameter("category");
                        String extra_title = uri.getQueryParameter("name");
                        if (!TextUtils.isEmpty(categoryID)) {
                            Intent intent = new Intent(context, ProductApp.class);
                            intent.putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.CATEGORY);
                            intent.putExtra(ProductApp.CATEGORY_ID, categoryID);
                            // The "name" parameter serves as both the product type and the
                            // category name.
                            intent.putExtra("productType", extra_title);
                            intent.putExtra(ProductApp.CATEGORY_NAME, extra_title);
                            context.startActivity(intent);
                        } else if (!TextUtils.isEmpty(productId)) {
                            Intent intent = new Intent(getActivity(), ProductDetailApp.class);
                            intent.putExtra("product_id", productId);
                            // categoryID is null or empty here, because the category branch did
                            // not run.
                            intent.putExtra("category_id", categoryID);
                            intent.putExtra("shop_id", shopId);
                            startActivity(intent);
                        } else if (!TextUtils.isEmpty(shopId)) {
                            Intent intent = new Intent(getActivity(), ShopDetailApp.class);
                            intent.putExtra("shop_id", shopId);
                            intent.putExtra("shop_name", shopName);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewApp.class);
                            intent.putExtra("web_title", "");
                            intent.putExtra("web_url", homeProducts.getLink());
                            startActivity(intent);
                        }

                    }
                }
            });
        }
    }

    /**
     * Shows up to two products side by side. A slot without a product whose name passes
     * StringUtils.isValid stays INVISIBLE, so it keeps its half of the row.
     */
    class ProductHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout product_1_lay;
        private LinearLayout product_2_lay;
        private ImageView image1;
        private TextView title1;
        private TextView price1;
        private ImageView image2;
        private TextView title2;
        private TextView price2;

        ProductHolder(View v) {
            super(v);
            this.itemView = v;
            product_1_lay = (LinearLayout) v.findViewById(R.id.product_1_lay);
            product_2_lay = (LinearLayout) v.findViewById(R.id.product_2_lay);
            image1 = (ImageView) v.findViewById(R.id.image1);
            title1 = (TextView) v.findViewById(R.id.title1);
            price1 = (TextView) v.findViewById(R.id.price1);
            image2 = (ImageView) v.findViewById(R.id.image2);
            title2 = (TextView) v.findViewById(R.id.title2);
            price2 = (TextView) v.findViewById(R.id.price2);
        }

        private void bind(final ShopHomeResponseNew.Result.HomeProducts firstProduct, final ShopHomeResponseNew.Result.HomeProducts secondProduct) {
            // Holders are recycled, so both slots are hidden first. Otherwise a reused row could
            // still show an earlier second product.
            product_1_lay.setVisibility(View.INVISIBLE);
            product_2_lay.setVisibility(View.INVISIBLE);
            if (firstProduct != null && StringUtils.isValid(firstProduct.getName())) {
                product_1_lay.setVisibility(View.VISIBLE);
                GlideApp.with(context).load(firstProduct.getImage()).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(image1);
                title1.setText(firstProduct.getName());
                price1.setText(ProductUtils.getPrice(firstProduct.getPrice(), firstProduct.getDiscountPrice(), firstProduct.getCurrency()));
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) return;
                        Intent intent = new Intent(getActivity(), ProductDetailApp.class);
                        // The product's link is used as the product id for the detail screen.
                        intent.putExtra("product_id", firstProduct.getLink());
                        startActivity(intent);
                    }
                });
            }

            if (secondProduct != null && StringUtils.isValid(secondProduct.getName())) {
                product_2_lay.setVisibility(View.VISIBLE);
                GlideApp.with(context).load(secondProduct.getImage()).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(image2);
                title2.setText(secondProduct.getName());
                price2.setText(ProductUtils.getPrice(secondProduct.getPrice(), secondProduct.getDiscountPrice(), secondProduct.getCurrency()));
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) return;
                        Intent intent = new Intent(getActivity(), ProductDetailApp.class);
                        intent.putExtra("product_id", secondProduct.getLink());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Adapter for the main vertical list, backed by homeProducts.
     */
    class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // getItemViewType only returns TYPE_SHOPS_LIST, TYPE_SHOP, TYPE_BANNER or TYPE_PRODUCT,
            // and each has a branch here.
            if (viewType == ShopHomeResponseNew.TYPE_SHOPS_LIST) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_home_categories, parent, false);
                return new ShopListHolder(v);
            } else if (viewType == ShopHomeResponseNew.TYPE_BANNER) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_home_banner, parent, false);
                return new BannerHolder(v);
            } else if (viewType == ShopHomeResponseNew.TYPE_SHOP) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_home_shop, parent, false);
                return new ShopHolder(v);
            } else if (viewType == ShopHomeResponseNew.TYPE_PRODUCT) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_home_product, parent, false);
                return new ProductHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Row 0 is rebuilt on every bind: makeShopsList inflates fresh views from
            // featuredShops each time.
            if (holder instanceof ShopListHolder) {
                ShopListHolder homeHolder = (ShopListHolder) holder;
                homeHolder.category_lay.removeAllViews();
                // The featured_shops string is passed as uniqueId, which reaches ShopApp as
                // "productType" through the view-more button.
                View[] shopViews = makeShopsList(ResourceManager.loadString(context, R.string.featured_shops), featuredShops);
                for (View v : shopViews) {
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int widthDp = 5;
                    // Converts 5 dp to pixels for the gap under each section. Example: at density
                    // 2.0 this gives a 10 px bottom margin.
                    int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, context.getResources().getDisplayMetrics());
                    linearLayoutParams.bottomMargin = widthPx;
                    homeHolder.category_lay.addView(v, linearLayoutParams);
                }
            } else if (holder instanceof BannerHolder) {
                ((BannerHolder) holder).bind(homeProducts.get(position));
            } else if (holder instanceof ShopHolder) {
                ((ShopHolder) holder).bind(homeProducts.get(position));
            } else if (holder instanceof ProductHolder) {
                // A missing or short nested list gives null for that slot, and ProductHolder then
                // hides it.
                ArrayList<ShopHomeResponseNew.Result.HomeProducts> homeProducts1 = homeProducts.get(position).getHomeProducts();
                ShopHomeResponseNew.Result.HomeProducts firstProduct = homeProducts1 != null && homeProducts1.size() > 0 ? homeProducts1.get(0) : null;
                ShopHomeResponseNew.Result.HomeProducts secondProduct = homeProducts1 != null && homeProducts1.size() > 1 ? homeProducts1.get(1) : null;
                ((ProductHolder) holder).bind(firstProduct, secondProduct);
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the reserved index-0 entry.
            return homeProducts.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 is the featured sections row, whatever the type of the entry stored
            // there. Later rows are chosen by type: "shop", "banner", otherwise product.
            if (position == 0) {
                return ShopHomeResponseNew.TYPE_SHOPS_LIST;
            } else if (TextUtils.equals("shop", homeProducts.get(position).getType())) {
                return ShopHomeResponseNew.TYPE_SHOP;
            } else if (TextUtils.equals("banner", homeProducts.get(position).getType())) {
                return ShopHomeResponseNew.TYPE_BANNER;
            } else {
                return ShopHomeResponseNew.TYPE_PRODUCT;
            }
        }

        /**
         * Builds a second banner pager over the shared sliderArrayList. It schedules its own
         * advancing task on the fragment's timer.
         */
        class BannerViewPagerHolder extends RecyclerView.ViewHolder {
            private DotsIndicator dots_indicator;
            private ViewPager slider_pager;

            BannerViewPagerHolder(View v) {
                super(v);
                slider_pager = (ViewPager) v.findViewById(R.id.slider_pager);
                slider_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        currentPage = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                dots_indicator = (DotsIndicator) v.findViewById(R.id.dots_indicator);
                SliderPagerAdapter sliderPagerAdapter = new SliderPagerAdapter(getChildFragmentManager(), sliderArrayList);
                slider_pager.setAdapter(sliderPagerAdapter);
                dots_indicator.setViewPager(slider_pager);

                Runnable updateRunnable = new Runnable() {
                    public void run() {
                        slider_pager.post(new Runnable() {
                            public void run() {
                                // Unlike update, this wraps before showing and increments after
                                // showing. Example with 3 banners: currentPage 3 wraps to 0, page
                                // 0 is shown, and currentPage becomes 1.
                                if (currentPage == sliderArrayList.size()) {
                                    currentPage = 0;
                                }
                                slider_pager.setCurrentItem(currentPage++, true);
                            }
                        });
                    }
                };
                timer.schedule(new TimerTask() { // task to be scheduled
                    @Override
                    public void run() {
                        handler.post(updateRunnable);
                    }
                }, 2500, 2500);
            }
        }
    }

    /**
     * Grid adapter for one offers section. Each tile shows the offer image with title1 and title2.
     */
    class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private String uniqueId;
        private List<Offer> offers;

        OffersAdapter(String uniqueId, List<Offer> offers) {
            this.uniqueId = uniqueId;
            this.offers = offers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.offer_tile, parent, false);
            return new Holder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder vholder = (Holder) holder;
            Offer offer = getItemAtPosition(position);

            // The image is loaded as a bitmap, with the loading drawable as placeholder and on
            // error.
            GlideApp.with(context).asBitmap().load(offer.imageUrl).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(vholder.c_image);
            vholder.c_title.setText(offer.title1);
            vholder.c_count.setText(offer.title2);
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        private Offer getItemAtPosition(int position) {
            return offers.get(position);
        }

        class Holder extends RecyclerView.ViewHolder {

            private ImageView c_image;
            private TextView c_title, c_count;

            public Holder(View v) {
                super(v);
                c_image = (ImageView) v.findViewById(R.id.img_offer);
                c_title = (TextView) v.findViewById(R.id.txt_offer_title_1);
                c_count = (TextView) v.findViewById(R.id.txt_offer_title_2);

            }
        }
    }

    /**
     * Horizontal adapter for one shops section. Each tile shows the shop image and name.
     */
    class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private String uniqueId;
        private List<Shop> shops;

        ShopAdapter(String uniqueId, List<Shop> shops) {
            this.uniqueId = uniqueId;
            this.shops = shops;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_home_shoplist, parent, false);
            return new Holder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder vholder = (Holder) holder;
            Shop shop = getItemAtPosition(position);

            // Shop images come from the image base URL (setting dradato.image.url) followed by imageName.
            GlideApp.with(context).asBitmap().load(System.getProperty("dradato.image.url", "https://cdn.storefront.example/shop/") + shop.imageName).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(vholder.c_image);
            vholder.c_title.setText(shop.shopName);


            // The count label is not used for shop tiles, so it is hidden.
            vholder.c_count.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return shops.size();
        }

        private Shop getItemAtPosition(int position) {
            return shops.get(position);
        }

        class Holder extends RecyclerView.ViewHolder {

            private ImageView c_image;
            private TextView c_title, c_count;

            public Holder(View v) {
                super(v);
                c_image = (ImageView) v.findViewById(R.id.c_image);
                c_title = (TextView) v.findViewById(R.id.c_title);
                c_count = (TextView) v.findViewById(R.id.c_count);

            }
        }
    }

    /**
     * Adapter for the category strip. It reads the shared categories list that populateData
     * refills and then notifies.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private String uniqueId;
        private List<Category> categoryList;

        CategoryAdapter(String uniqueId, List<Category> categoryList) {
            this.uniqueId = uniqueId;
            this.categoryList = categoryList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.home_category_tile, parent, false);
            return new Holder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder vholder = (Holder) holder;
            Category category = getItemAtPosition(position);

            GlideApp.with(context).asBitmap().load(category.iconImage).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(vholder.c_image);
            vholder.c_title.setText(category.categoryName);
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        private Category getItemAtPosition(int position) {
            return categoryList.get(position);
        }

        class Holder extends RecyclerView.ViewHolder {

            private ImageView c_image;
            private TextView c_title;

            public Holder(View v) {
                super(v);
                c_image = (ImageView) v.findViewById(R.id.c_image);
                c_title = (TextView) v.findViewById(R.id.c_title);
            }
        }
    }
}
