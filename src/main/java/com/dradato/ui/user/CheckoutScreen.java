/*
 * Builds the payment step. setUpView fills the totals and wires the radio group, card list and add
 * button; onCreateView then loads the payment types as radio buttons, each tagged with its mode
 * string. Checking a button sets paymentMode and runs onPaymentModeChanged, which shows the card
 * list for card payment, loads the saved cards once, and reports the chosen card, or null, to the
 * host. The adapter, the select dialog and the host callbacks all work from one shared cardList,
 * the selectedCard index into it and the cardsLoaded flag. getInstance must supply the totals, and
 * onCreate must build the list and adapter before onCreateView attaches them.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.ValidateProductsResponse;
import com.dradato.networking.response.user.CardListingResponse;
import com.dradato.networking.response.user.PaymentTypeResponse;
import com.dradato.ui.user.cartscreen.ICartApp;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment step of CartApp. Shows the validated totals, lists the payment types the server offers
 * and, for card payment ("cybersource"), the saved cards plus the cards added in this checkout.
 * The chosen mode is read back through getPaymentMode(); the chosen card, a new card form and a
 * resumed checkout go to the host through ICartApp.
 */
public class CheckoutScreen extends Fragment {
    public static final String TAG = CheckoutScreen.class.getSimpleName();
    /**
     * The only mode CartApp refuses to check out without a card.
     */
    private static final String CARD_MODE = "cybersource";
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window; selectCard
     * checks for null before calling it.
     */
    private ICartApp mCallback;
    private Context context;
    /**
     * Kept only in this field, not in the fragment arguments; when it is null, setUpView leaves
     * the total views as the layout has them.
     */
    private ValidateProductsResponse validateProductsResponse;
    /**
     * Stays empty until a payment radio button is checked.
     */
    private String paymentMode = "";
    private RadioGroup payment_type_group;
    private View checkout_card_lay;
    private List<CardDetails> cardList;
    private CardAdapter adapter;
    /**
     * Index into cardList, with -1 meaning no card is chosen. Indices stay valid because cards are
     * only ever appended to the list.
     */
    private int selectedCard = -1;
    /**
     * Becomes true only when a card listing succeeds; after an error it stays false, so the list
     * is requested again later.
     */
    private boolean cardsLoaded = false;

    public CheckoutScreen() {
    }

    public static CheckoutScreen getInstance(ValidateProductsResponse validateProductsResponse) {
        CheckoutScreen screen = new CheckoutScreen();
        screen.validateProductsResponse = validateProductsResponse;
        return screen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ICartApp; the cast is rethrown with a message that names the
            // host.
            mCallback = (ICartApp) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICartApp");
        }
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so added cards and the selection survive when
        // the view is recreated.
        cardList = new ArrayList<>();
        adapter = new CardAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkout_screen, container, false);
        setUpView(view);
        // Requested each time the view is built; onSuccess clears the group before adding buttons,
        // so no button is added twice.
        getPaymentTypes();
        return view;
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    private void setUpView(View view) {
        if (validateProductsResponse != null && validateProductsResponse.result != null) {
            ValidateProductsResponse.Result result = validateProductsResponse.result;
            // Each total takes a space and the currency when one is valid: totalPrice "120" with
            // currency "USD" shows "120 USD", and with no valid currency just "120".
            String currency = StringUtils.isValid(result.currency) ? " " + result.currency : "";
            ((TextView) view.findViewById(R.id.checkout_items_total)).setText(result.totalPrice + currency);
            ((TextView) view.findViewById(R.id.checkout_delivery_total)).setText(result.totalDeliveryPrice + currency);
            ((TextView) view.findViewById(R.id.checkout_total)).setText(result.total + currency);
        }
        checkout_card_lay = view.findViewById(R.id.checkout_card_lay);
        payment_type_group = (RadioGroup) view.findViewById(R.id.payment_type_group);
        payment_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id can name no child, for example -1 after the check is cleared; the
                // previous mode is then kept.
                View checked = group.findViewById(checkedId);
                if (checked != null) {
                    // The tag is the server's payment type string, set when the button was built.
                    paymentMode = (String) checked.getTag();
                    onPaymentModeChanged();
                }
            }
        });
        RecyclerView card_list = (RecyclerView) view.findViewById(R.id.checkout_card_list);
        card_list.setLayoutManager(new LinearLayoutManager(card_list.getContext()));
        card_list.setAdapter(adapter);
        view.findViewById(R.id.checkout_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null asks the host for an empty form for a new card.
                mCallback.addUpdateCard(null);
            }
        });
    }

    /**
     * Cards show only for card payment. Any other mode drops the chosen card in CartApp, so that
     * CartApp checks out with the mode alone.
     */
    private void onPaymentModeChanged() {
        boolean byCard = CARD_MODE.equals(paymentMode);
        checkout_card_lay.setVisibility(byCard ? View.VISIBLE : View.GONE);
        if (byCard) {
            // Saved cards are fetched the first time card payment is chosen, and fetched again
            // after a failed attempt.
            if (!cardsLoaded) {
                getCards();
            }
            // Switching away sent null to the host, so coming back to card payment sends the
            // remembered card again.
            if (selectedCard > -1) {
                mCallback.cardSelected(cardList.get(selectedCard));
            }
        } else {
            mCallback.cardSelected(null);
        }
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    /**
     * CartApp calls this when checkout was pressed with no mode chosen, or with card payment and
     * no card. While the saved cards are not loaded they are loaded again; with no card at all the
     * card form opens; otherwise the user picks one and the checkout goes on.
     */
    public void onCardNotSelected() {
        if (!StringUtils.isValid(paymentMode)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.select_payment_method), Toast.LENGTH_SHORT).show();
        } else if (cardList.isEmpty() && !cardsLoaded) {
            // The saved cards could not be loaded; they are asked for again rather than taken as none.
            getCards();
        } else if (cardList.isEmpty()) {
            // The list loaded and held no card, so the user is sent straight to the card form.
            mCallback.addUpdateCard(null);
        } else {
            // Labels are built in cardList order, so the dialog's which index is also the cardList
            // index.
            String[] cards = new String[cardList.size()];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = maskedNumber(cardList.get(i).cardNumber);
            }
            new AlertDialog.Builder(context)
                    .setTitle(R.string.select_card)
                    .setItems(cards, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The card is chosen first so the host holds it before doCheckout runs
                            // with the current mode.
                            selectCard(which);
                            mCallback.doCheckout(paymentMode);
                        }
                    })
                    .show();
        }
    }

    /**
     * A card entered on the card form (CartApp.saveCard) or in AddCardDialog. It is chosen at once,
     * together with card payment.
     */
    public void addItem(CardDetails cardDetails) {
        cardList.add(cardDetails);
        // The new card sits at the end, at index size - 1, and replaces any earlier choice,
        // including a saved default.
        selectCard(cardList.size() - 1);
        // There is no button until the view exists and the types have loaded, or when card payment
        // is not offered; then the mode is left unchanged. Checking the button fires the group
        // listener, which reports the card to the host.
        View cardMode = payment_type_group == null ? null : payment_type_group.findViewWithTag(CARD_MODE);
        if (cardMode != null) {
            ((RadioButton) cardMode).setChecked(true);
        }
    }

    private void selectCard(int position) {
        selectedCard = position;
        adapter.notifyDataSetChanged();
        // Outside card payment the index is only stored; onPaymentModeChanged reports it once card
        // payment is chosen.
        if (CARD_MODE.equals(paymentMode) && mCallback != null) {
            mCallback.cardSelected(cardList.get(position));
        }
    }

    private void getPaymentTypes() {
        ServiceManager.INSTANCE.getPaymentType(context, new CallBack2<PaymentTypeResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(PaymentTypeResponse response, String message) {
                // A response that arrives after the view is gone, or that has no list, changes
                // nothing.
                if (getView() == null || response.paymentTypeList == null) {
                    return;
                }
                payment_type_group.removeAllViews();
                for (int i = 0; i < response.paymentTypeList.size(); i++) {
                    String type = response.paymentTypeList.get(i);
                    RadioButton button = new RadioButton(context);
                    // Ids run from 1 to n in list order, which lets check(1) below pick the first
                    // and only button.
                    button.setId(i + 1);
                    button.setTag(type);
                    button.setText(paymentLabel(type));
                    payment_type_group.addView(button);
                }
                // A single way to pay needs no choice.
                if (response.paymentTypeList.size() == 1) {
                    // check fires the group listener, so paymentMode is set and
                    // onPaymentModeChanged runs just as for a tap.
                    payment_type_group.check(1);
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fallingInUnknownException() {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.try_again_txt), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void networkConnectivityNotFound() {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCards() {
        ServiceManager.INSTANCE.paymentCardListing(context, new CallBack2<CardListingResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(CardListingResponse response, String message) {
                // Set before the null check, so a response without a list counts as loaded and
                // empty, and onCardNotSelected then opens the card form.
                cardsLoaded = true;
                if (response.cardList == null) {
                    return;
                }
                int defaultCard = -1;
                for (CardDetails card : response.cardList) {
                    if (defaultCard == -1 && "1".equals(card.isDefault)) {
                        // The index is taken before the add, so it is the card's position in the
                        // combined list. With one card already added here and a server list of [A,
                        // B], where B is the default, defaultCard is 2. Only the first default
                        // counts.
                        defaultCard = cardList.size();
                    }
                    cardList.add(card);
                }
                adapter.notifyDataSetChanged();
                // The saved default is taken only while nothing was chosen here.
                if (selectedCard == -1 && defaultCard > -1) {
                    selectCard(defaultCard);
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fallingInUnknownException() {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.try_again_txt), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void networkConnectivityNotFound() {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String paymentLabel(String type) {
        if (CARD_MODE.equals(type)) {
            return ResourceManager.loadString(context, R.string.checkout_pay_card);
        } else if ("qnb".equals(type)) {
            // The bank's own page takes the card for this gateway.
            return ResourceManager.loadString(context, R.string.debit_card);
        }
        // Any other type is shown as its raw server string.
        return type;
    }

    private static String maskedNumber(String number) {
        if (!StringUtils.isValid(number)) {
            return "";
        }
        // Only the last four digits show: "123456789012" becomes "•••• 9012"; a number of four or
        // fewer characters is shown whole.
        return number.length() > 4 ? "\u2022\u2022\u2022\u2022 " + number.substring(number.length() - 4) : number;
    }

    class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.checkout_card_tile, viewGroup, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Holder) holder).onBind(cardList.get(position), position);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from cardList, so each change to the list must be followed
            // by notifyDataSetChanged, as onSuccess and selectCard do.
            return cardList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private RadioButton card_radio;
            private TextView card_num, card_exp;
            private ImageView card_type_img;

            Holder(View itemView) {
                super(itemView);
                card_radio = (RadioButton) itemView.findViewById(R.id.checkout_card_radio);
                card_num = (TextView) itemView.findViewById(R.id.checkout_card_num);
                card_exp = (TextView) itemView.findViewById(R.id.checkout_card_exp);
                card_type_img = (ImageView) itemView.findViewById(R.id.checkout_card_type_img);
            }

            void onBind(CardDetails card, final int position) {
                // The radio state comes from selectedCard, so one notifyDataSetChanged after a
                // selection moves the check to the new row.
                card_radio.setChecked(position == selectedCard);
                card_num.setText(maskedNumber(card.cardNumber));
                // Shown as "month / year" only when both parts are valid, and left blank
                // otherwise.
                card_exp.setText(StringUtils.isValid(card.expiryMonth) && StringUtils.isValid(card.expiryYear)
                        ? card.expiryMonth + " / " + card.expiryYear : "");
                // The codes "001" and "002" pick the two brand images the code ties to them; any
                // other code hides the image.
                if ("001".equals(card.cardType)) {
                    card_type_img.setImageResource(R.mipmap.visa_dark);
                    card_type_img.setVisibility(View.VISIBLE);
                } else if ("002".equals(card.cardType)) {
                    card_type_img.setImageResource(R.mipmap.master_card);
                    card_type_img.setVisibility(View.VISIBLE);
                } else {
                    card_type_img.setVisibility(View.GONE);
                }
                // The listener is set again on each bind with the row's current position. Cards
                // only show during card payment, so a tap also reports the card to the host.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCard(position);
                    }
                });
            }
        }
    }
}
