/*
 * Shows a company's managers in a list, loaded through ServiceManager, with pull-to-refresh, a
 * button that opens AddManagerApp to add a manager, a per-row popup menu to edit or delete, and a
 * per-row toggle that changes a manager's status. The fragment and its inner Adapter share one
 * ArrayList by reference, so clearing it in onRefresh and the indexOf lookups in network callbacks
 * act directly on the rows the adapter shows. A local broadcast whose action equals TAG can carry
 * a manager under "DAO", which is merged into the list by managerId. The context saved in onAttach
 * is needed by onCreate, which builds the adapter and registers the receiver; onDestroy
 * unregisters it.
 */
package com.dradato.company.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.company.ManagerListingResponse;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;

public class ManagerListingScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  public static final String TAG = ManagerListingScreen.class.getSimpleName();
  /**
   * Saved in onAttach; used for the adapter, the broadcast registration, dialogs, toasts and every
   * service call.
   */
  private Context context;
  private Adapter adapter;
  /**
   * The same list object is handed to the Adapter, so both sides always see the same rows.
   */
  private ArrayList<ManagerListingResponse.Result> managerListData;
  private SwipeRefreshLayout ptr_driver_listing;
  private View no_data_view;
  private RecyclerView m_list;

  public static ManagerListingScreen getInstance() {
    ManagerListingScreen managerListingScreen = new ManagerListingScreen();
    return managerListingScreen;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created once per fragment instance rather than per view, so rows survive when the view is
    // rebuilt and the check in onCreateView can skip a reload.
    managerListData = new ArrayList<>();
    adapter = new Adapter(context, managerListData);
    // The registration lasts from onCreate to onDestroy, so broadcasts are received for the whole
    // life of the fragment, not only while its view exists.
    LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(TAG));
  }

  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();

      // Intents with no extras or without a "DAO" entry are ignored.
      if (null != bundle && bundle.containsKey("DAO")) {
        ManagerListingResponse.Result addRes = (ManagerListingResponse.Result) bundle.getSerializable("DAO");
        dataChanged(addRes);
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.company_m_listing, container, false);

    setUpView(view);
    // Fetches only while the list is empty, on first creation or after an empty result; a rebuilt
    // view over existing rows shows them without a network call.
    if (managerListData.size() == 0) {
      getData(false);
    }
    return view;
  }

  private void setUpView(View view) {

    ptr_driver_listing = (SwipeRefreshLayout) view.findViewById(R.id.ptr_driver_listing);
    ptr_driver_listing.setRefreshing(false);
    ptr_driver_listing.setOnRefreshListener(this);
    m_list = (RecyclerView) view.findViewById(R.id.m_list);
    no_data_view = view.findViewById(R.id.no_data_view);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_list.getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    m_list.setLayoutManager(linearLayoutManager);

    // Opens AddManagerApp in create mode: is_updating false and a null "data" extra.
    view.findViewById(R.id.next_btn).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(context, AddManagerApp.class);
            intent.putExtra("is_updating", false);
            intent.putExtra("data", (ManagerListingResponse.Result) null);
            startActivity(intent);
          }
        });

    m_list.setAdapter(adapter);
  }

  private void showList() {
    no_data_view.setVisibility(View.GONE);
    m_list.setVisibility(View.VISIBLE);
  }

  private void showNoContent() {
    no_data_view.setVisibility(View.VISIBLE);
    m_list.setVisibility(View.GONE);
  }

  /**
   * isRefreshing is true only when called from the swipe gesture, which shows its own spinner, so
   * the blocking progress dialog is skipped; every outcome stops that spinner, while the dialog is
   * hidden in onLoadingEnd either way.
   */
  private void getData(final boolean isRefreshing) {
    ServiceManager.INSTANCE.companyManagerList(context, new CallBack2<ManagerListingResponse>() {
      @Override
      public void onLoadingStarted() {
        if (!isRefreshing)
          DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
      }

      @Override
      public void onLoadingEnd() {
        if (isRefreshing) {
          ptr_driver_listing.setRefreshing(false);
        }
        DialogUtils.hideApiProgress();
      }

      @Override
      public void networkConnectivityNotFound() {
        if (isRefreshing) {
          ptr_driver_listing.setRefreshing(false);
        }
      }

      @Override
      public void fallingInUnknownException() {
        if (isRefreshing) {
          ptr_driver_listing.setRefreshing(false);
        }
      }

      @Override
      public void onSuccess(ManagerListingResponse object, String message) {
        if (isRefreshing) {
          ptr_driver_listing.setRefreshing(false);
        }
        populateData(object);
      }

      @Override
      public void onError(int status, String msg) {
        if (isRefreshing) {
          ptr_driver_listing.setRefreshing(false);
        }
      }
    });
  }

  /**
   * Appends every result to whatever is already in the list, so callers must clear it first or
   * call it only when it is empty. For three results, rows are inserted at 0, 1 and 2 and the list
   * is shown; for none, the no-data view is shown. Any exception, such as a missing result list,
   * is only logged.
   */
  private void populateData(ManagerListingResponse managerListingResponse) {
    try {
      ArrayList<ManagerListingResponse.Result> data = (ArrayList<ManagerListingResponse.Result>) managerListingResponse.result;
      for (int i = 0; i < data.size(); i++) {
        adapter.add(data.get(i));
      }
      if (data.size() > 0) {
        showList();
      } else {
        showNoContent();
      }
      AppLogger.i(TAG, "Data added successfully");
    } catch (Exception e) {
      AppLogger.e(TAG, "Error", e);
    }
  }

  /**
   * Finds the first stored row with the same managerId. On a match, only name and about are copied
   * onto the stored object, so its status and phone stay as they were, and that row is rebound;
   * with no match the manager is appended. For stored ids [a, b] and incoming b, index is 1 and
   * row 1 is updated. A null argument is ignored.
   */
  private void dataChanged(ManagerListingResponse.Result res) {
    if (null != res) {
      int index = -1;
      for (int i = 0; i < managerListData.size(); i++) {
        if (managerListData.get(i).managerId.equals(res.managerId)) {
          index = i;
          break;
        }
      }

      if (index > -1) {
        ManagerListingResponse.Result data = managerListData.get(index);
        data.name = res.name;
        data.about = res.about;
        adapter.update(data, index);
      } else {
        adapter.add(res);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
  }

  @Override
  public void onRefresh() {
    // The list is emptied and the adapter told before fetching, so populateData appends into an
    // empty list instead of duplicating rows.
    managerListData.clear();
    adapter.notifyDataSetChanged();
    getData(true);
  }

  /**
   * Reads and changes the fragment's managerListData directly through data, and calls the
   * fragment's showList and showNoContent to switch views.
   */
  class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ManagerListingResponse.Result> data;

    public Adapter(Context context, ArrayList<ManagerListingResponse.Result> arrayList) {
      this.context = context;
      this.data = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(context).inflate(R.layout.company_manager_tile, parent, false);
      return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Holder holder1 = (Holder) holder;
      holder1.onBind(position);
    }

    @Override
    public int getItemCount() {
      return data.size();
    }

    /**
     * pos is the position at bind time; the delete and status handlers look the row up again, as
     * rows move up after a delete.
     */
    private void showPopUp(View anchorView, final ManagerListingResponse.Result viewData, final int pos) { //show popup menu for a manager tile
      PopupMenu menuPopup = new PopupMenu(context, anchorView);
      menuPopup.inflate(R.menu.manager_tile_menu);
      menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // Edit opens AddManagerApp with is_updating true and this row's Result; delete goes
          // through a confirmation dialog first.
          switch (item.getItemId()) {
            case R.id.del_address:
              deleteManager(pos, viewData);
              break;
            case R.id.edit_address:
              Intent intent = new Intent(context, AddManagerApp.class);
              intent.putExtra("is_updating", true);
              intent.putExtra("data", viewData);
              startActivity(intent);
              break;
          }
          return false;
        }
      });
      menuPopup.show();
    }

    void add(ManagerListingResponse.Result res) {
      // The size is read before the add so it equals the new row's index: with two rows, the new
      // one is reported at position 2.
      int insertedPos = data.size();
      data.add(res);
      notifyItemInserted(insertedPos);
      if (data.size() > 0) {
        showList();
      }
    }

    /**
     * pos must index an existing row, since data.set throws for -1 or any position past the end.
     */
    void update(ManagerListingResponse.Result res, int pos) {
      data.set(pos, res);
      notifyItemChanged(pos);

      if (data.size() > 0) {
        showList();
      }
    }

    /**
     * An out-of-range pos throws inside the try and is swallowed, leaving the list unchanged; the
     * no-content view appears once the last row is gone.
     */
    void remove(int pos) {
      try {
        data.remove(pos);
        notifyItemRemoved(pos);
      } catch (Exception ignored) {
      }

      if (data.size() == 0) {
        showNoContent();
      }
    }

    /**
     * Views are looked up once per inflated tile and reused each time RecyclerView recycles it for
     * another position.
     */
    class Holder extends RecyclerView.ViewHolder {
      private TextView name_mgr, phone_mgr, option_menu;
      private View lay_enable;
      private ToggleButton enable_btn;

      public Holder(View itemView) {
        super(itemView);
        name_mgr = (TextView) itemView.findViewById(R.id.name_mgr);
        phone_mgr = (TextView) itemView.findViewById(R.id.phone_mgr);
        option_menu = (TextView) itemView.findViewById(R.id.option_menu);
        enable_btn = (ToggleButton) itemView.findViewById(R.id.enable_btn);
        lay_enable = itemView.findViewById(R.id.lay_enable);
      }

      void onBind(final int pos) {
        // The previous listener is removed before setChecked runs, so binding a recycled view does
        // not fire the old row's listener and send a status change to the server.
        enable_btn.setOnCheckedChangeListener(null);
        final ManagerListingResponse.Result data1 = data.get(pos);
        name_mgr.setText(data1.name);
        phone_mgr.setText(data1.mobileNumber);
        option_menu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showPopUp(option_menu, data1, pos);
          }
        });

        enable_btn.setOnCheckedChangeListener(null);
        // Only the string "1" counts as enabled; any other value, including null, shows the toggle
        // off.
        if ("1".equals(data1.status)) {
          enable_btn.setChecked(true);
        } else {
          enable_btn.setChecked(false);
        }
        enable_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The requested state comes from the stored status, not from isChecked: stored "1"
            // requests "0", anything else requests "1". The toggle stays flipped on screen until a
            // callback rebinds the row.
            if ("1".equals(data1.status)) {
              changeStatus(enable_btn, false, pos, data1);
            } else {
              changeStatus(enable_btn, true, pos, data1);
            }
          }
        });
      }

    }
  }

  /**
   * Maps the requested boolean to "1" or "0" and sends it for data1's managerId. Only a successful
   * response with a true status changes data1.status; every other outcome rebinds the row from its
   * stored status, which moves the toggle back. The row is found again with indexOf at response
   * time because positions can shift after deletes.
   */
  private void changeStatus(final View toggle, final boolean status, final int pos, final ManagerListingResponse.Result data1) {
    String statusVal = "";
    if (status) {
      statusVal = "1";
    } else {
      statusVal = "0";
    }
    ServiceManager.INSTANCE.companyManagerChangeStatus(context, data1.managerId, statusVal, new CallBack2<BaseResponse>() {
      @Override
      public void onLoadingStarted() {
        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
      }

      @Override
      public void onLoadingEnd() {
        DialogUtils.hideApiProgress();
      }

      @Override
      public void onSuccess(BaseResponse object, String message) {
        if (object.getStatus()) {
          if (status) {
            data1.status = "1";
          } else {
            data1.status = "0";
          }
          adapter.update(data1, managerListData.indexOf(data1));
        } else {
          // When the server rejects the change, the row is rebound so the toggle matches the
          // unchanged stored status.
          adapter.update(data1, managerListData.indexOf(data1));
        }
        // Shown for both accepted and rejected changes, so the user sees the server's message
        // either way.
        Toast.makeText(context, object.getMessage(), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void networkConnectivityNotFound() {
        adapter.update(data1, managerListData.indexOf(data1));
      }

      @Override
      public void onError(int status, String msg) {
        adapter.update(data1, managerListData.indexOf(data1));
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void fallingInUnknownException() {
        adapter.update(data1, managerListData.indexOf(data1));
      }
    });
  }

  /**
   * Asks for confirmation first; only the positive answer calls the delete service, and negative
   * or neutral answers do nothing.
   */
  private void deleteManager(final int pos, final ManagerListingResponse.Result viewData) {
    DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.delete_mgr_msg), ResourceManager.loadString(context, R.string.yes), ResourceManager.loadString(context, R.string.no), null, new DialogUtils
        .AlertCallback() {
      @Override
      public void onPositive() {
        // No progress dialog is shown for this call, and no-network and unknown-exception outcomes
        // leave the list and screen unchanged.
        ServiceManager.INSTANCE.companyManagerDelete(context, viewData.managerId, new CallBack2<BaseResponse>() {

          @Override
          public void onLoadingStarted() {

          }

          @Override
          public void onLoadingEnd() {

          }

          @Override
          public void onSuccess(BaseResponse object, String msg) {
            if (object.getStatus()) {
              // The row is looked up again by object rather than using the bound pos, since
              // earlier deletes may have moved it up.
              adapter.remove(managerListData.indexOf(viewData));
            }
            // A toast appears only when StringUtils.isValid accepts the message, for success and
            // failure responses alike.
            if (StringUtils.isValid(object.getMessage())) {
              Toast.makeText(context, object.getMessage(), Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onError(int status, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
          }

          @Override
          public void networkConnectivityNotFound() {

          }

          @Override
          public void fallingInUnknownException() {

          }
        });

      }

      @Override
      public void onNegative() {

      }

      @Override
      public void onNeutral() {

      }
    });
  }

}
