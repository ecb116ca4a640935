/*
 * Dialog for entering a payment card: it builds the form, formats the number as it is typed,
 * validates the fields on store and passes the result on. Two watchers on the number field run on
 * every change, one picking the card type code and logo from the first digit, the other regrouping
 * the digits with spaces and capping the length. On store, the type code, the selected
 * credit/debit tab and the field values go through validate, then into a CardDetails that
 * cardDetails1 hands to the checkout screen or returns as the hosting CardEntryApp's result. A
 * grid of card types is filled from the network into a list the adapter shares, and keeps one
 * option checked.
 */
package com.dradato.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.user.PaymentsCardsResponse;
import com.dradato.ui.user.CardDetails;
import com.dradato.ui.user.CheckoutScreen;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddCardDialog extends DialogFragment {
    public static final String TAG = AddCardDialog.class.getSimpleName ();
    /**
     * Sixteen digits plus three group spaces, as formatTextVisaMasterCard produces them.
     */
    public static final int MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD = 19;
    /**
     * Fifteen digits plus two spaces in the 4-6-5 layout that formatTextAmEx produces.
     */
    public static final int MAX_LENGTH_CARD_NUMBER_AMEX = 17;
    private static CardScreen cardScreen;
    /**
     * This field is static and is not reset here, so after any getInstance(CheckoutScreen) call,
     * cardDetails1 sends every later card to that screen instead of finishing the activity.
     */
    private static CheckoutScreen checkoutScreen;
    private CardTypeAdapter adapter;
    /**
     * This is the same list object the adapter holds, so what adapter.addAll appends is what the
     * grid shows.
     */
    private List<PaymentsCardsResponse.CardType> cardTypes;
    /**
     * Set in onAttach, which runs before onCreate, so the adapter and the toasts receive it.
     */
    private Context context;
    /**
     * Empty unless the number starts with 4 or 5; store_card rejects the card while it is empty.
     */
    private String cardTypeCode1 = "";

    /**
     * Records the screen in the static field and returns a fresh dialog; the new instance keeps no
     * reference of its own.
     */
    public static AddCardDialog getInstance(CardScreen cardScreen1) {
        cardScreen = cardScreen1;
        return new AddCardDialog ();
    }

    public static AddCardDialog getInstance(CheckoutScreen checkoutScreen1) {
        checkoutScreen = checkoutScreen1;
        return new AddCardDialog ();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach (context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The style is set in onCreate, before the dialog and its view are created, which setStyle
        // needs in order to take effect.
        setStyle (STYLE_NORMAL, R.style.DialogStyle);
        cardTypes = new ArrayList<> ();
        adapter = new CardTypeAdapter (context, cardTypes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.add_card_tile, container, false);
        setUpView (view);
        // Card types are requested only after the views exist; results are appended to the adapter
        // already attached to the grid.
        getCardTypes ();
        return view;
    }

    private void setUpView(View view) {


        TabLayout tabs = view.findViewById (R.id.card_tabs);
        LinearLayout cvv_container = view.findViewById (R.id.cvv_container);
        // The tags, not the localized labels, become typeCard in the store handler, so they must
        // stay "credit" and "debit".
        tabs.addTab (tabs.newTab ().setText (ResourceManager.loadString (context, R.string.credit)).setTag ("credit"));
        tabs.addTab (tabs.newTab ().setText (ResourceManager.loadString (context, R.string.debit)).setTag ("debit"));
        CheckBox save_card = view.findViewById (R.id.save_card);
        EditText card_num = view.findViewById (R.id.card_num);

        // The CVV row and number field are aligned to the start for English and to the end for any
        // other saved language.
        if (LocalPreferences.getString (context, "language").equals ("en")) {
            cvv_container.setGravity (Gravity.CENTER_VERTICAL);
            card_num.setGravity (Gravity.START);
        } else {
            cvv_container.setGravity (Gravity.END | Gravity.CENTER_VERTICAL);
            card_num.setGravity (Gravity.END);
        }
        // The first tab added is selected before this listener exists, so the save checkbox's
        // starting visibility comes from the layout. Only later switches hide it for debit or show
        // it for credit.
        tabs.addOnTabSelectedListener (new TabLayout.OnTabSelectedListener () {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String tag = (String) tab.getTag ();
                if (("" + tab.getTag ()).equals ("debit"))
                    save_card.setVisibility (View.GONE);
                else
                    save_card.setVisibility (View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Uses three columns; the grid starts hidden even though getCardTypes fills it.
        RecyclerView card_type_grid = view.findViewById (R.id.card_type_grid);
        card_type_grid.setLayoutManager (new GridLayoutManager (card_type_grid.getContext (), 3));
        card_type_grid.setAdapter (adapter);
        card_type_grid.setVisibility (View.GONE);
        ImageView card_type_img = view.findViewById (R.id.card_type_img);
        EditText card_exp_on_month = view.findViewById (R.id.card_exp_on_month);
        EditText card_exp_on_year = view.findViewById (R.id.card_exp_on_year);
        // Picks the type code and logo from the first character on every change: "4" gives "001"
        // with the visa_dark image, "5" gives "002" with the master_card image. Anything else,
        // including "3" or an empty field, clears the code, so store_card refuses the card.
        card_num.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (("" + charSequence).startsWith ("4")) {
                    cardTypeCode1 = "001";
                    card_type_img.setImageResource (R.mipmap.visa_dark);
                    card_type_img.setVisibility (View.VISIBLE);
                } else if (("" + charSequence).startsWith ("5")) {
                    cardTypeCode1 = "002";
                    card_type_img.setImageResource (R.mipmap.master_card);
                    card_type_img.setVisibility (View.VISIBLE);
                } else {
                    cardTypeCode1 = "";
                    card_type_img.setVisibility (View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Moves focus to the year as soon as the month holds two characters, for example after
        // typing "0" then "7".
        card_exp_on_month.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length () == 2)
                    card_exp_on_year.requestFocus ();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirrors the tab listener for the save checkbox; typeCard is still read from the tabs,
        // not from this group.
        RadioGroup radioGroup = (RadioGroup) view.findViewById (R.id.type_card_rg);
        CheckBox default_radio = view.findViewById (R.id.default_radio);
        EditText card_cvv = view.findViewById (R.id.card_cvv);
        radioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.t_debit)
                    save_card.setVisibility (View.GONE);
                else
                    save_card.setVisibility (View.VISIBLE);
            }
        });
        view.findViewById (R.id.store_card).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // The type code is checked before anything else, so an unknown first digit shows
                // the card type message even when other fields are also wrong.
                String cardType = cardTypeCode1;
                if (!StringUtils.isValid (cardType)) {
                    Toast.makeText (context, ResourceManager.loadString (context, R.string.invalid_card_type_msg), Toast.LENGTH_SHORT).show ();
                    return;
                }
                String cardNumber = card_num.getText ().toString ().trim ();
                String cardExpiryMonth = card_exp_on_month.getText ().toString ().trim ();
                String cardExpiryYear = card_exp_on_year.getText ().toString ().trim ();
                String cardCvv = card_cvv.getText ().toString ().trim ();
                String forFuture = save_card.isChecked () ? "1" : "0";
                String defaultCard = default_radio.isChecked () ? "1" : "0";
                // Removes the spaces added by the formatting watcher, so "4111 2222 3333 4444"
                // reaches validate as 16 digits.
                cardNumber = cardNumber.replace (" ", "").trim ();
                // The selected tab's tag, "credit" or "debit", becomes typeCard through string
                // concatenation.
                String typeCard = "" + tabs.getTabAt (tabs.getSelectedTabPosition ()).getTag ();
                if (validate (cardType, cardNumber, cardExpiryMonth, cardExpiryYear, forFuture, defaultCard, typeCard, cardCvv)) {
                    CardDetails details = new CardDetails ();
                    details.isDefault = defaultCard;
                    details.expiryYear = "" + cardExpiryYear;
                    details.expiryMonth = "" + cardExpiryMonth;
                    details.cardId = "";
                    details.cardNumber = cardNumber;
                    details.cardType = cardType;
                    details.typeCard = typeCard;
                    details.cardCvv = cardCvv;
                    // Only credit cards keep the save choice; debit always stores "0", even if the
                    // checkbox was ticked before the tab was switched.
                    if (typeCard.equals ("credit"))
                        details.forFuture = forFuture;
                    else
                        details.forFuture = "0";
                    // The dialog is not dismissed here; cardDetails1 either hands the card to the
                    // checkout screen or finishes the activity.
                    cardDetails1 (details);
                }
            }
        });
        view.findViewById (R.id.cancel).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                dismiss ();
            }
        });
        // Second watcher on the same field. It rewrites the text with group spaces, so it detaches
        // itself around setText to avoid firing on its own change. The type watcher above stays
        // attached and sees the formatted text.
        card_num.addTextChangedListener (new TextWatcher () {
            private boolean spaceDeleted;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // True when the removed or replaced range is exactly one space, as when backspace
                // lands on a group separator.
                spaceDeleted = " ".equals (s.subSequence (start, start + count)
                        .toString ());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // A leading "3" switches to the 4-6-5 grouping with a 17-character cap; setFilters
                // replaces any other filters on the field.
                if (card_num.getText ().length () > 0 && card_num.getText ().charAt (0) == '3') {
                    card_num.setFilters (new InputFilter[]{new InputFilter.LengthFilter (MAX_LENGTH_CARD_NUMBER_AMEX)});

                    card_num.removeTextChangedListener (this);
                    int cursorPosition = card_num.getSelectionStart ();
                    String withSpaces = formatTextAmEx (s);
                    card_num.setText (withSpaces);
                    // Shifts the cursor by the number of spaces the regrouping added or removed.
                    // Typing a fifth digit after "1234" at position 5 gives "1234 5", and the
                    // cursor moves to 6.
                    card_num.setSelection (cursorPosition + (withSpaces.length () - s.length ()));
                    // Backspacing over a space puts the space back when the text is regrouped, so
                    // the cursor steps back once more. Deleting the space in "1234 5" leaves
                    // "12345" with the cursor at 4; regrouping gives "1234 5", the cursor is set
                    // to 5, then to 4, just before the space.
                    if (spaceDeleted) {
                        card_num.setSelection (card_num.getSelectionStart () - 1);
                        spaceDeleted = false;
                    }
                    card_num.addTextChangedListener (this);

                } else if (card_num.getText ().length () > 0 && (card_num.getText ().charAt (0) == '4' || card_num.getText ().charAt (0) == '5')) {
                    card_num.setFilters (new InputFilter[]{new InputFilter.LengthFilter (MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD)});
                    card_num.removeTextChangedListener (this);
                    int cursorPosition = card_num.getSelectionStart ();
                    String withSpaces = formatTextVisaMasterCard (s);
                    card_num.setText (withSpaces);
                    card_num.setSelection (cursorPosition + (withSpaces.length () - s.length ()));
                    if (spaceDeleted) {
                        card_num.setSelection (card_num.getSelectionStart () - 1);
                        spaceDeleted = false;
                    }
                    card_num.addTextChangedListener (this);
                } else {
                    card_num.setFilters (new InputFilter[]{new InputFilter.LengthFilter (MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD)});
                    card_num.removeTextChangedListener (this);
                    int cursorPosition = card_num.getSelectionStart ();
                    String withSpaces = formatTextVisaMasterCard (s);
                    card_num.setText (withSpaces);
                    card_num.setSelection (cursorPosition + (withSpaces.length () - s.length ()));
                    if (spaceDeleted) {
                        card_num.setSelection (card_num.getSelectionStart () - 1);
                        spaceDeleted = false;
                    }
                    card_num.addTextChangedListener (this);

                }
            }
        });
    }


    // Keeps only digits and groups them in blocks of four
    private String formatTextVisaMasterCard(CharSequence text) {
        // Non-digits are dropped and a space goes before each new group of four:
        // "1234567890123456" becomes "1234 5678 9012 3456", and "12ab34" becomes "1234".
        StringBuilder formatted = new StringBuilder ();
        int links = 0;
        for (int j = 0; j < text.length (); j++) {
            if (Character.isDigit (text.charAt (j))) {
                if (links % 4 == 0 && links > 0) {
                    formatted.append (" ");
                }
                formatted.append (text.charAt (j));
                links++;
            }
        }
        return formatted.toString ();
    }

    // Keeps only digits and groups them as 4-6-rest
    private String formatTextAmEx(CharSequence text) {
        StringBuilder formatted = new StringBuilder ();
        int links = 0;
        for (int j = 0; j < text.length (); j++) {
            if (Character.isDigit (text.charAt (j))) {
                // Spaces go before the 5th and 11th digits, so "123456789012345" becomes "1234
                // 567890 12345".
                if (links > 0 && (links == 4 || links == 10)) {
                    formatted.append (" ");
                }
                formatted.append (text.charAt (j));
                links++;
            }
        }
        return formatted.toString ();
    }


    /**
     * Stops at the first failing check, shows its toast and returns false. The number must be
     * exactly 16 characters once the spaces are stripped, and month and year exactly two
     * digits each, with the month from 01 to 12.
     */
    private boolean validate(String cardName, String cardNumber, String cardExpiryMonth, String cardExpiryYear, String forFuture, String defaultCard, String typeCard, String cardCvv) {

        // The tab tag is checked first, then the type code; both failures show the same card type
        // message.
        if (!StringUtils.isValid (typeCard)) {
            Toast.makeText (context, ResourceManager.loadString (context, R.string.invalid_card_type_msg), Toast.LENGTH_SHORT).show ();
            return false;
        }

        if (!StringUtils.isValid (cardName)) {
            Toast.makeText (context, ResourceManager.loadString (context, R.string.invalid_card_type_msg), Toast.LENGTH_SHORT).show ();
            return false;
        }
        // A 15-digit number typed with a leading "3" fails here, because only an exact length of
        // 16 passes.
        if (cardNumber.isEmpty () || cardNumber.length () != 16) {
            Toast.makeText (context, ResourceManager.loadString (context, R.string.invalid_card_number), Toast.LENGTH_SHORT).show ();
            return false;
        }
        // "9" fails the length test, "13" and "00" fail the pattern, and "09" passes.
        if (cardExpiryMonth.isEmpty () || cardExpiryMonth.length () != 2 || !cardExpiryMonth.matches ("0[1-9]|1[0-2]")) {
            Toast.makeText (context, ResourceManager.loadString (context, R.string.invalid_month), Toast.LENGTH_SHORT).show ();
            return false;
        }
        // Any two digits pass, "00" included; no comparison with the current date is made.
        if (cardExpiryYear.isEmpty () || cardExpiryYear.length () != 2 || !cardExpiryYear.matches ("\\d{2}")) {
            Toast.makeText (context, ResourceManager.loadString (context, R.string.invalid_year), Toast.LENGTH_SHORT).show ();
            return false;
        }
        // The CVV only goes through StringUtils.isValid; its length is not checked here.
        if (!StringUtils.isValid (cardCvv)) {
            Toast.makeText (context, ResourceManager.loadString (context, R.string.cvv_text), Toast.LENGTH_SHORT).show ();
            return false;
        }
        return true;
    }

    private void cardDetails(CardDetails details) {
        if ("1".equals (details.forFuture)) {
            cardScreen.adapter.add (details);
            if ("1".equals (details.isDefault)) {
                // Select this card

                Intent i = new Intent ();
                Bundle bundle = new Bundle ();/* We can set selected DAO in Bundle */
                bundle.putSerializable ("DAO", details);
                i.putExtras (bundle);
                ((CardEntryApp) context).setResult (Activity.RESULT_OK, i);
                ((CardEntryApp) context).finish ();

            }
        } else {
            Intent i = new Intent ();
            Bundle bundle = new Bundle ();/* We can set selected DAO in Bundle */
            bundle.putSerializable ("DAO", details);
            i.putExtras (bundle);
            ((CardEntryApp) context).setResult (Activity.RESULT_OK, i);
            ((CardEntryApp) context).finish ();
        }
    }

    private void cardDetails1(CardDetails details) {
        // When a checkout screen is set, it receives the card directly and the dialog stays open.
        // Otherwise the card is stored under "DAO" in the result intent and the host activity is
        // finished.
        if (checkoutScreen != null)
            checkoutScreen.addItem (details);
        else {
            // This branch casts the context to CardEntryApp, so the dialog must then be hosted by
            // that activity, or the cast throws ClassCastException.
            Intent i = new Intent ();
            Bundle bundle = new Bundle ();/* We can set selected DAO in Bundle */
            bundle.putSerializable ("DAO", details);
            i.putExtras (bundle);
            ((CardEntryApp) context).setResult (Activity.RESULT_OK, i);
            ((CardEntryApp) context).finish ();
        }
    }

    private void getCardTypes() {
        // Progress is shown on start and hidden on end. The connectivity, error and
        // unknown-exception callbacks do nothing, which leaves the grid empty.
        ServiceManager.INSTANCE.getPaymentCardTypes (context, new CallBack2<PaymentsCardsResponse> () {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress (ResourceManager.loadString (context, R.string.loading_message));
            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress ();
            }

            @Override
            public void onSuccess(PaymentsCardsResponse paymentsBankResponse, String responseString) {
                try {
                    // Appends to the shared list; a null list makes addAll throw, and that
                    // exception is caught and ignored.
                    adapter.addAll (paymentsBankResponse.cardTypeList);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(int typeId, String message) {

            }

            @Override
            public void fallingInUnknownException() {

            }
        });
    }

    /**
     * Single-choice list of card-type radio buttons. lastSelectPosition is its only selection
     * state, and every row is bound from it.
     */
    class CardTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * -1 means nothing has been chosen yet; the first bind of row 0 then selects it.
         */
        private int lastSelectPosition = -1;
        private Context context;
        private List<PaymentsCardsResponse.CardType> cardTypes;

        public CardTypeAdapter(Context context1, List<PaymentsCardsResponse.CardType> cardTypes1) {
            context = context1;
            cardTypes = cardTypes1;
        }

        public int getLastSelectPosition() {
            return lastSelectPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from (context).inflate (R.layout.card_type, viewGroup, false);
            return new Holder (view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((Holder) viewHolder).onBind (cardTypes.get (i), i);
        }

        @Override
        public int getItemCount() {
            return cardTypes.size ();
        }

        void addAll(List<PaymentsCardsResponse.CardType> list) {
            // Notifies only the new range: 3 existing items plus 5 new ones report an insert at
            // positions 3 to 7.
            int size = cardTypes.size ();
            cardTypes.addAll (list);
            notifyItemRangeInserted (size, list.size ());
        }

        class Holder extends RecyclerView.ViewHolder {
            private RadioButton card_type_rad;

            public Holder(View itemView) {
                super (itemView);
                card_type_rad = itemView.findViewById (R.id.card_type_rad);
            }

            void onBind(PaymentsCardsResponse.CardType cardType, int pos) {
                // The listener is cleared before setChecked, so a recycled row's old listener
                // cannot fire and move the selection while the row is being bound.
                card_type_rad.setOnCheckedChangeListener (null);
                card_type_rad.setText (cardType.cardName);
                // With no selection yet, row 0 becomes checked and is recorded as the choice.
                if (lastSelectPosition == -1 && pos == 0) {
                    card_type_rad.setChecked (true);
                    lastSelectPosition = pos;
                } else if (lastSelectPosition == pos) {
                    card_type_rad.setChecked (true);
                } else {
                    card_type_rad.setChecked (false);
                }

                card_type_rad.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only a check is acted on. The rebind from notifyDataSetChanged unchecks
                        // the previous row, so tapping row 2 after row 0 leaves only row 2
                        // checked.
                        if (b) {
                            lastSelectPosition = pos;
                            notifyDataSetChanged ();
                        }
                    }
                });
            }
        }
    }
}
