/*
 * Shows the user's orders as a paged, searchable list. getData asks ServiceManager for LIMIT
 * orders starting at an offset with the current keyword. populateData then either replaces the
 * shared list (offset 0) or appends to it, and switches between the list and the empty view.
 * Pull-to-refresh, collapsing the search field and submitting a search each reset the offset to 0
 * and clear the list before loading, while the EndlessScroller loads further pages using the item
 * count as the next offset. When the host activity's intent carries a "message" extra, a success
 * dialog is shown as the view is created.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.MyOrderResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.seller.OrderSortDialog;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrderScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = MyOrderScreen.class.getSimpleName();

	private Context context;
	private RecyclerView my_order_list;
	private View no_content_view;
	private SwipeRefreshLayout ptr_order_listing;
	private ArrayList<MyOrder> myOrderArrayList;
	private MyOrderAdapter adapter;
	/**
	 * Start index of the page last requested. Refresh and search reset it to 0.
	 */
	private int offset = 0;
	/**
	 * Page size sent with every request.
	 */
	private final int LIMIT = 10;
	/** The search the list shows ("" for all), kept for the pages loaded while scrolling. */
	private String keyword = "";
	private MenuItem searchItem;
	private MenuItem filterItem;
	private SearchView searchView;

	public static MyOrderScreen getInstance() {
		MyOrderScreen fragment = new MyOrderScreen();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the search and filter items appear.
		setHasOptionsMenu(true);
		myOrderArrayList = new ArrayList<>();
		// The adapter and the list live as long as the fragment, and the adapter holds this same
		// ArrayList, so populateData's changes appear once the adapter is notified.
		adapter = new MyOrderAdapter(context, myOrderArrayList);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.my_order_screen, container, false);
		setUpView(view);
		// On first creation offset is 0 and the keyword is empty, so this loads an unfiltered
		// first page. Without the refresh flag it uses the blocking progress dialog instead of the
		// swipe spinner.
		getData(offset, false, "");
		showOrderSuccessDialog();
		return view;
	}

	private void setUpView(View view) {

		ptr_order_listing = view.findViewById(R.id.ptr_order_listing);
		ptr_order_listing.setRefreshing(false);
		ptr_order_listing.setOnRefreshListener(this);

		my_order_list = view.findViewById(R.id.my_order_list);
		no_content_view = view.findViewById(R.id.no_content_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(my_order_list.getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		my_order_list.setLayoutManager(linearLayoutManager);
		my_order_list.addOnScrollListener(new EndlessScroller(linearLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// The scroller's item count becomes the next start index. With 10 orders shown it
				// requests offset 10 and limit 10, and keyword is passed so a search keeps paging
				// within its own results.
				offset = totalItemsCount;
				getData(totalItemsCount, false, keyword);
			}

			@Override
			public void moveToTop(int dirY) {

			}
		});
		my_order_list.setAdapter(adapter);
	}

	/**
	 * The offset and keyword parameters shadow the fields. The callbacks use the final offset
	 * parameter, so each response is placed according to the page it was requested for.
	 */
	private void getData(final int offset, final boolean isRefreshing, String keyword) {
		ServiceManager.INSTANCE.userOrderListing(context, offset + "", LIMIT + "", keyword, new CallBack2<MyOrderResponse>() {
			@Override
			public void onLoadingStarted() {
				// Only a first page that was not started by a refresh or a search shows the
				// progress dialog. Later pages load without one, and refreshes rely on the swipe
				// spinner.
				if (offset == 0) {
					if (!isRefreshing) {
						DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
					}
				}
			}

			@Override
			public void onLoadingEnd() {
				DialogUtils.hideApiProgress();
				// The spinner is cleared only for refresh-style loads. Every failure path below
				// does the same, so a failed refresh does not leave it spinning.
				if (isRefreshing) {
					ptr_order_listing.setRefreshing(false);
				}
			}

			@Override
			public void networkConnectivityNotFound() {
				if (isRefreshing) {
					ptr_order_listing.setRefreshing(false);
				}
			}

			@Override
			public void fallingInUnknownException() {
				if (isRefreshing) {
					ptr_order_listing.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(MyOrderResponse response, String message) {
				if (isRefreshing) {
					ptr_order_listing.setRefreshing(false);
				}
				populateData(offset, response.result);
			}

			@Override
			public void onError(int errorCode, String message) {
				if (isRefreshing) {
					ptr_order_listing.setRefreshing(false);
				}
			}
		});
	}

	private void showOrderSuccessDialog() {
		// Shows nothing unless the host intent has a non-null "message" string, and each link of
		// that chain is null-checked first.
		if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getString("message") != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogStyleSuccess);
			View dialogView = LayoutInflater.from(context).inflate(R.layout.success_dialog_view, null);
			TextView msg = dialogView.findViewById(R.id._msg);
			msg.setText(getActivity().getIntent().getExtras().getString("message"));
			alert.setView(dialogView);
			alert.setCancelable(true);
			final AlertDialog dialog = alert.create();
			dialogView.findViewById(R.id._continue).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			dialog.show();
		}
	}

	/**
	 * Offset 0 means a fresh first page, so the old rows are dropped first. New rows are appended
	 * and announced as a range: with 10 rows and 4 new ones, positionStart is 10 and itemCount is
	 * 4. An empty later page changes nothing, and the empty view is shown only when no rows remain
	 * at all.
	 */
	private void populateData(int offset, List<MyOrder> data) {
		if (offset == 0) {
			myOrderArrayList.clear();
			adapter.notifyDataSetChanged();
		}
		if (!data.isEmpty()) {
			int positionStart = myOrderArrayList.size();
			myOrderArrayList.addAll(data);
			int itemCount = data.size();
			adapter.notifyItemRangeInserted(positionStart, itemCount);
		}
		if (myOrderArrayList.size() == 0) {
			showNoContent();
		} else {
			showList();
		}
	}

	private void showList() {
		my_order_list.setVisibility(View.VISIBLE);
		no_content_view.setVisibility(View.GONE);
	}

	private void showNoContent() {
		my_order_list.setVisibility(View.GONE);
		no_content_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the fragment's myOrderArrayList, which it shares by reference, with a single row type
	 * inflated from my_order_tile.
	 */
	class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private Context context;

		private ArrayList<MyOrder> list;

		public MyOrderAdapter(Context context, ArrayList<MyOrder> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View newView = LayoutInflater.from(context).inflate(R.layout.my_order_tile, parent, false);
			Holder holder = new Holder(newView);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((Holder) holder).bind(position, getItemAtPosition(position));

		}

		private MyOrder getItemAtPosition(int position) {
			return list.get(position);
		}

		@Override
		public int getItemCount() {
			return list.size();
		}


		class Holder extends RecyclerView.ViewHolder {
			private TextView order_date;
			private TextView product_title;
			private TextView total_price;
			private TextView order_no;
			private ImageView order_img;
			private TextView del_price;
			private View order_tile;
			private View product_container, date_container;
			private TextView status;

			public Holder(View itemView) {
				super(itemView);
				order_date = itemView.findViewById(R.id.order_date);
				product_title = itemView.findViewById(R.id.product_title);
				total_price = itemView.findViewById(R.id.total_price);
				order_no = itemView.findViewById(R.id.order_no);
				order_img = itemView.findViewById(R.id.order_img);
				del_price = itemView.findViewById(R.id.del_price);
				order_tile = itemView.findViewById(R.id.order_tile);
				product_container = itemView.findViewById(R.id.product_container);
				date_container = itemView.findViewById(R.id.date_container);
				status = itemView.findViewById(R.id.status);
			}

			void bind(int pos, final MyOrder data) {
				// orderTime is formatted by DateTimeUtils for display. When visibleOrderId or
				// currency fails StringUtils.isValid, an empty string takes its place.
				String date = DateTimeUtils.getReadableDate(data.orderTime);
				order_date.setText(date);
				order_no.setText(ResourceManager.loadString(context, R.string.user_order_id) + " " + (StringUtils.isValid(data.visibleOrderId) ? data.visibleOrderId : ""));
				product_title.setText(data.name);
				del_price.setText(ResourceManager.loadString(context, R.string.delivery_price) + " : " + data.totalDeliveryPrice + " " + (StringUtils.isValid(data.currency) ? data.currency : ""));
				total_price.setText(ResourceManager.loadString(context, R.string.total_price) + " : " + data.totalPrice + " " + (StringUtils.isValid(data.currency) ? data.currency : ""));
				// The image is loaded as a bitmap from a fixed CDN path followed by image_name.
				// The loading image serves both as the placeholder and as the error image.
				GlideApp.with(context)
						.asBitmap()
						.load("https://cdn.example/products/" + data.image_name)
						.placeholder(R.mipmap.image_loading)
						.error(R.mipmap.image_loading)
						.into(order_img);

				// Only the stored language "en" gets left-to-right product and date rows. Any
				// other value gets right-to-left.
				if (LocalPreferences.getString(context, "language").equals("en")) {
					product_container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
					date_container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				} else {
					product_container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
					date_container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
				}


				// The three checks are independent. A code other than 1, 2 or 3 leaves the status
				// text empty.
				status.setText("");
				if (data.statusCode == MyOrder.ORDER_PLACED) {
					status.setText(status.getContext().getString(R.string.order_placed));
					status.setTextColor(status.getContext().getResources().getColor(R.color.green_status));
				}

				if (data.statusCode == MyOrder.ORDER_FAILED) {
					status.setText(status.getContext().getString(R.string.payment_failed));
					status.setTextColor(status.getContext().getResources().getColor(R.color.red));
				}

				if (data.statusCode == MyOrder.ORDER_REFUND) {
					status.setText(status.getContext().getString(R.string.refund));
					status.setTextColor(status.getContext().getResources().getColor(R.color.yellow_new));
				}
				// Tapping the tile opens OrderDetailApp with this order's orderId as the "orderId"
				// extra. The listener is reset on each bind, so a recycled tile opens the right
				// order.
				order_tile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, OrderDetailApp.class);
						intent.putExtra("orderId", data.orderId);
						startActivity(intent);
					}
				});

			}
		}
	}

	@Override
	public void onRefresh() {
		// Clearing before the request empties the list at once. Both offset and keyword go back to
		// their defaults, so later pages are unfiltered too.
		myOrderArrayList.clear();
		adapter.notifyDataSetChanged();
		offset = 0;
		keyword = "";
		getData(offset, true, keyword);
	}

	/**
	 * Inflates the options menu with the search and filter actions.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.option_menu, menu);
		searchItem = menu.findItem(R.id.action_search);
		filterItem = menu.findItem(R.id.action_filter);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setIconifiedByDefault(true);
		// setIconified(false) opens the search field, and clearFocus then takes focus away from
		// it.
		searchView.setIconified(false);
		searchView.clearFocus();
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				AppLogger.i(TAG, "onMenuItemActionExpand : ");
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				AppLogger.i(TAG, "onMenuItemActionCollapse : ");
				// Closing the search field reloads the unfiltered first page through the same path
				// as pull-to-refresh.
				onRefresh();
				return true;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				performSearch(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the default handling, so a search runs only on
				// submit.
				return false;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void showFilterAndSearch(boolean show) {
		if (show) {
			searchItem.setVisible(true);
			filterItem.setVisible(true);
		} else {
			searchItem.setVisible(false);
			filterItem.setVisible(false);
		}
	}

	private void openFilter() {
		// Passes this fragment to the sort dialog and shows the dialog in the child fragment
		// manager under its TAG.
		OrderSortDialog.getInstance(this).show(getChildFragmentManager(), OrderSortDialog.TAG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			openFilter();
		}
		// The filter action is not consumed here, so the superclass result is returned for every
		// item.
		return super.onOptionsItemSelected(item);
	}

	private void performSearch(String query) {
		AppLogger.i(TAG, "Search : " + query);
		// A query that fails StringUtils.isValid is ignored and the current list stays. A valid
		// one resets paging, clears the list and loads with the trimmed query as the new keyword.
		// It uses the refresh flag, so no progress dialog appears.
		if (StringUtils.isValid(query)) {
			offset = 0;
			myOrderArrayList.clear();
			adapter.notifyDataSetChanged();
			keyword = query.trim();
			getData(offset, true, keyword);
		}
	}


}
