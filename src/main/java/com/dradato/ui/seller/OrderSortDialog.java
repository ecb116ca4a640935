/*
 * Bottom sheet that lets the user pick one of four sorts (date or price, ascending or descending)
 * for the list screen that opened it. The choice is stored in LocalPreferences under a key chosen
 * from that screen's type. getInstance records the host fragment in a static field, and onCreate
 * reads the saved sort twice: once as the value at opening and once as the live selection.
 * setUpView checks the saved option, and each change is written at once. When the sheet is
 * cancelled with a different sort than it opened with, the host's onRefresh reloads its list.
 */
package com.dradato.ui.seller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dradato.R;
import com.dradato.ui.user.MyOrderScreen;
import com.dradato.ui.user.ProductListingScreen;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.StringUtils;

public class OrderSortDialog extends BottomSheetDialogFragment {

    //region Local variables
    public static final String TAG = OrderSortDialog.class.getSimpleName();
    /**
     * Static, so it holds the fragment from the most recent getInstance call and is shared by
     * every instance of this dialog.
     */
    private static Fragment managerOrderScreen;
    private Context context;
    /**
     * The sort string selected now; changeSorting updates it and onCancel compares it with temp.
     */
    private String sortArray;
    /**
     * The sort stored when the sheet was created, kept so onCancel can tell whether anything
     * changed.
     */
    private String temp;
    //endregion

    //region Instances
    public static OrderSortDialog getInstance(Fragment fragment) {
        managerOrderScreen = fragment;
        return new OrderSortDialog();
    }
    //endregion

    //region to attach context to dialogFrag
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    //endregion
    //region init - Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps the host's type to its preference key. The same four branches appear in
        // changeSorting and onCancel and must stay in step with these.
        String key="";
        if(managerOrderScreen instanceof ManagerOrderScreen){
            key = "SELLER_MANAGE_ORDER_SORT";
        }else if(managerOrderScreen instanceof SellerProductsScreen){
            key = "SELLER_PRODUCTS_SORT";
        }else if(managerOrderScreen instanceof ProductListingScreen){
            key = "USER_PRODUCTS_LIST_SORT";
        }else if(managerOrderScreen instanceof MyOrderScreen){
            key = "USER_ORDER_SORT";
        }
        temp = LocalPreferences.getString(context, key);
        sortArray = LocalPreferences.getString(context,key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seller_orders_dialog, container, false);
        setUpView(view);
        return view;
    }
    //endregion
    //region SetUp View

    private void setUpView(View s) {
        RadioGroup sort_grp = s.findViewById(R.id.sort_grp);
        // The saved option is checked before the listener is attached, so restoring it neither
        // writes it back nor counts as a change.
        if(StringUtils.isValid(sortArray)) {
            if (sortArray.equals(SORT_TYPE.BY_DATE_DESC.toString())) {
                sort_grp.check(R.id.sort_by_date_desc);
            } else if (sortArray.equals(SORT_TYPE.BY_DATE_ASC.toString())) {
                sort_grp.check(R.id.sort_by_date_asc);
            } else if (sortArray.equals(SORT_TYPE.BY_PRICE_DESC.toString())) {
                sort_grp.check(R.id.sort_by_price_desc);
            } else if (sortArray.equals(SORT_TYPE.BY_PRICE_ASC.toString())) {
                sort_grp.check(R.id.sort_by_price_asc);
            }
        }
        sort_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sort_by_date_desc) {
                    changeSorting(SORT_TYPE.BY_DATE_DESC);
                } else if (checkedId == R.id.sort_by_price_desc) {
                    changeSorting(SORT_TYPE.BY_PRICE_DESC);
                } else if (checkedId == R.id.sort_by_date_asc) {
                    changeSorting(SORT_TYPE.BY_DATE_ASC);
                } else if (checkedId == R.id.sort_by_price_asc) {
                    changeSorting(SORT_TYPE.BY_PRICE_ASC);
                } else {
                    AppLogger.i(TAG, "Option not implemented yet");
                }
            }
        });
    }

    private void changeSorting(SORT_TYPE type) {
        String key="";
        if(managerOrderScreen instanceof ManagerOrderScreen){
            key = "SELLER_MANAGE_ORDER_SORT";
        }else if(managerOrderScreen instanceof SellerProductsScreen){
            key = "SELLER_PRODUCTS_SORT";
        }else if(managerOrderScreen instanceof ProductListingScreen){
            key = "USER_PRODUCTS_LIST_SORT";
        }else if(managerOrderScreen instanceof MyOrderScreen){
            key = "USER_ORDER_SORT";
        }
        // When the host is none of the four types, the key stays empty and nothing is saved.
        if(StringUtils.isValid(key)) {
            if (type == SORT_TYPE.BY_DATE_DESC) {
                // Both the preference and sortArray receive the string form of the choice, so
                // BY_DATE_DESC stores "time_desc".
                LocalPreferences.setString(context, key, SORT_TYPE.BY_DATE_DESC.toString());
                sortArray = SORT_TYPE.BY_DATE_DESC.toString();
            } else if (type == SORT_TYPE.BY_PRICE_DESC) {
                LocalPreferences.setString(context, key, SORT_TYPE.BY_PRICE_DESC.toString());
                sortArray = SORT_TYPE.BY_PRICE_DESC.toString();
            } else if (type == SORT_TYPE.BY_DATE_ASC) {
                LocalPreferences.setString(context, key, SORT_TYPE.BY_DATE_ASC.toString());
                sortArray = SORT_TYPE.BY_DATE_ASC.toString();
            } else if (type == SORT_TYPE.BY_PRICE_ASC) {
                LocalPreferences.setString(context, key, SORT_TYPE.BY_PRICE_ASC.toString());
                sortArray = SORT_TYPE.BY_PRICE_ASC.toString();
            }else{
                AppLogger.i(TAG,"Not yet implemented");
            }
        }
    }

    //endregion
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Compares the stored strings. Opening with "time_desc", picking price ascending, then
        // going back to date descending leaves them equal, so no reload happens.
        if (!temp.equals(sortArray)) {
            AppLogger.i(TAG,"Reload the list");
            if(managerOrderScreen instanceof ManagerOrderScreen){
                ((ManagerOrderScreen)managerOrderScreen).onRefresh();
            }else if(managerOrderScreen instanceof SellerProductsScreen){
                ((SellerProductsScreen) managerOrderScreen).onRefresh();
            }else if(managerOrderScreen instanceof ProductListingScreen){
                ((ProductListingScreen) managerOrderScreen).onRefresh();
            }else if(managerOrderScreen instanceof MyOrderScreen){
                ((MyOrderScreen) managerOrderScreen).onRefresh();
            }
        }
    }

    /**
     * Each constant's toString returns its stored value, which is the string saved in preferences
     * and matched in setUpView.
     */
    enum SORT_TYPE {
        BY_PRICE_ASC("price_asc"),
        BY_PRICE_DESC("price_desc"),
        BY_DATE_ASC("time_asc"),
        BY_DATE_DESC("time_desc");

        private String val;

        SORT_TYPE(String val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return val;
        }
    }
}
