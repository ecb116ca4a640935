/*
 * First step of the order flow: the user picks a normal or sale package and enters a description,
 * plus a price for a sale, and the choice is handed to the host as a Bundle. setUpView binds views
 * and listeners, then updateAddressData fills in the pickup address and hides the sale option when
 * RideManager reports none. The Next button builds the Type, packagePrice and packageDesc values
 * read by the next step and passes them on through navigateToNextScreen. onActivityResult handles
 * a successful REQ_RIDE result by refreshing, notifying the home screen and clearing the inputs.
 */
package com.dradato.ui.ride;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.manager.RideManager;
import com.dradato.ui.home.HomeApp;
import com.dradato.ui.home.fragments.HomeScreen;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class RideScreen extends Fragment {

    /**
     * Request code that onActivityResult matches, together with RESULT_OK, before resetting the
     * screen.
     */
    public static final int REQ_RIDE = 10;
    private final String TAG = RideScreen.class.getSimpleName();


    private TextView src_txt;

    private TextView dest_txt;

    private RadioButton normal_btn, sales_btn;

    private EditText sales_price, sales_desc, normal_desc;

    private LinearLayout normal_layout, sale_layout;

    private ImageView n_pack_img, s_pack_img;

    /**
     * Host captured in onAttach. The click handlers and navigateToNextScreen use it instead of
     * getActivity().
     */
    private Context context;

    public RideScreen() {
    }

    public static RideScreen getInstance() {
        return new RideScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ride_screen, container, false);
        setUpView(view);
        // Runs after setUpView because it touches the sale button and image that setUpView binds.
        updateAddressData();
        return view;
    }

    private void setUpView(final View view) {
        n_pack_img = view.findViewById(R.id.n_pack_img);
        s_pack_img = view.findViewById(R.id.s_pack_img);

        sale_layout = (LinearLayout) view.findViewById(R.id.sale_layout);
        normal_layout = (LinearLayout) view.findViewById(R.id.normal_layout);

        // The screen width read here sizes the content container below. With integer math, a
        // 1080-pixel width gives 1080 - (20*1080)/100 = 864 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        normal_btn = (RadioButton) view.findViewById(R.id.normal_btn);
        sales_btn = (RadioButton) view.findViewById(R.id.sales_btn);

        sales_price = (EditText) view.findViewById(R.id.sales_price);
        sales_desc = (EditText) view.findViewById(R.id.sales_desc);

        normal_desc = (EditText) view.findViewById(R.id.normal_desc);

        // Content takes 80% of the screen width
        view.findViewById(R.id.lay).setLayoutParams(new LinearLayout.LayoutParams(
                metrics.widthPixels - ((20 * metrics.widthPixels) / 100), LinearLayout.LayoutParams.WRAP_CONTENT));

        src_txt = (TextView) view.findViewById(R.id.src_txt);
        dest_txt = (TextView) view.findViewById(R.id.dest_txt);

        final RadioGroup typ_grp = (RadioGroup) view.findViewById(R.id.typ_grp);

        // Swaps the two package icons and shows only the matching input section. The other section
        // is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        typ_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.normal_btn) {
                    n_pack_img.setImageResource(R.mipmap.normal_pack_n1);
                    s_pack_img.setImageResource(R.mipmap.sale_package);
                    normal_layout.setVisibility(View.VISIBLE);
                    sale_layout.setVisibility(View.INVISIBLE);
                } else if (checkedId == R.id.sales_btn) {
                    n_pack_img.setImageResource(R.mipmap.normal_package);
                    s_pack_img.setImageResource(R.mipmap.sale_pack_n1);
                    sale_layout.setVisibility(View.VISIBLE);
                    normal_layout.setVisibility(View.INVISIBLE);
                }
            }
        });

        view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Ride.class);
                // The checked id, read at click time, decides which inputs feed the Bundle. With
                // neither button checked, nothing is sent and only an error is logged.
                int id = typ_grp.getCheckedRadioButtonId();

                if (id == R.id.normal_btn) {
                    String nDesc = normal_desc.getText().toString().trim();

                    Bundle bundle = new Bundle();
                    // A normal package carries an empty price, so the next step always receives a
                    // non-null packagePrice.
                    bundle.putString("packagePrice", "" );
                    bundle.putString("packageDesc", nDesc);
                    bundle.putString("Type", "normal");
                    navigateToNextScreen(bundle);

                } else if (id == R.id.sales_btn) {
                    // The price check runs on the untrimmed text, while the trimmed text is what
                    // gets bundled.
                    if (salesValidation()) {
                        String sPrice = sales_price.getText().toString().trim();
                        String sDesc = sales_desc.getText().toString().trim();

                        Bundle bundle = new Bundle();
                        bundle.putString("packagePrice", sPrice);
                        bundle.putString("packageDesc", sDesc);
                        bundle.putString("Type", "sales");
                        navigateToNextScreen(bundle);
                    } else {
                        DialogUtils.showResponseAlert("Please fill the price of package to continue",
                                ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                        return;
                    }

                } else {
                    AppLogger.e(TAG, "In-valid button id selected");
                }
            }
        });

        // Posting defers the scroll until after layout, when the full content height is known, so
        // the view opens scrolled to its bottom.
        final ScrollView sv = (ScrollView) view.findViewById(R.id.scroll_lay);
        sv.post(new Runnable() {
            public void run() {
                sv.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    private boolean salesValidation() {
        String price = sales_price.getText().toString();
        if (StringUtils.isValid(price)) {
            return true;
        } else
            return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results skip straight to the superclass call, which runs in every case.
        if (requestCode == REQ_RIDE && resultCode == Activity.RESULT_OK) {
            // Refreshes the address and sale availability, tells the HomeApp host an order was
            // placed, broadcasts a reset to the home screen, then clears the inputs.
            updateAddressData();
            ((HomeApp) context).onOrderPlaced();
            Intent homeIntent = new Intent(HomeScreen.TAG);
            homeIntent.putExtra("action", "reset");
            LocalBroadcastManager.getInstance(context).sendBroadcast(homeIntent);
            resetPage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void resetPage() {
        // Any exception while clearing, such as fields still null before onCreateView, is logged
        // instead of thrown.
        try {
            normal_desc.setText("");
            sales_desc.setText("");
            sales_price.setText("");
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while resetting values", e);
        }
    }

    private void updateAddressData() {
        // A value of 0 hides and disables the sale option. Nothing here shows it again, so it
        // stays hidden for the life of this view.
        if (RideManager.INSTANCE.isSalesAvailable() == 0) {
            s_pack_img.setVisibility(View.INVISIBLE);
            sales_btn.setVisibility(View.INVISIBLE);
            sales_btn.setEnabled(false);
        }
        src_txt.setText(RideManager.INSTANCE.getSourceAddress());
    }

    private void navigateToNextScreen(Bundle data) {
        // Only a RideDialogApp host can open the next step; under any other host the click has no
        // visible effect.
        if (context instanceof RideDialogApp) {
            RideDialogApp app = ((RideDialogApp) context);
            app.openRideMobileScreen(data);
        }
    }
}
