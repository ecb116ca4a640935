/*
 * Fragment form where the user enters a payment card and hands the result to the hosting activity.
 * onAttach casts the host to CartApp and keeps it as the ICartApp callback, and init wires the
 * inflated fields. Two watchers on the number field work together: one sets cardTypeCode1 from the
 * first digit and enables or disables the save button, and the other regroups digits with spaces.
 * On save, spaces are stripped, validate checks the fields in order, and a new CardDetails goes to
 * saveCard, while cancel calls cancelAddCard. Card details set before the view is built prefill
 * the form.
 */
package com.dradato.ui.user.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.ui.user.CardDetails;
import com.dradato.ui.user.CartApp;
import com.dradato.ui.user.cartscreen.ICartApp;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class AddCardScreen extends Fragment {
    public static final String TAG = AddCardScreen.class.getSimpleName();
    /**
     * These limits include the spaces the formatter inserts: 16 digits plus 3 spaces gives 19 for
     * the 4-4-4-4 layout, and 15 digits plus 2 spaces gives 17 for the 4-6-5 layout.
     */
    public static final int MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD = 19;
    public static final int MAX_LENGTH_CARD_NUMBER_AMEX = 17;
    private Context context;

    /**
     * This is the host activity, set in onAttach and used by the save and cancel buttons.
     */
    private ICartApp mCallback;
    /**
     * Stays empty until a number starting with 4 ("001") or 5 ("002") is typed. It is emptied again
     * if the first digit later changes to anything else.
     */
    private String cardTypeCode1 = "";
    /**
     * This optional card is read only by init to prefill the form; it is not updated when the user
     * edits or saves.
     */
    private CardDetails cardDetails;

    public AddCardScreen(){}

    /**
     * setCardDetails must run before onCreateView, since init reads the field only once, when the
     * view is built.
     */
    public static AddCardScreen getInstance(CardDetails cardDetails){
        AddCardScreen addCardScreen = new AddCardScreen();
        addCardScreen.setCardDetails(cardDetails);
        return addCardScreen;
    }

    public static AddCardScreen getInstance(){
        return new AddCardScreen();
    }

    public void setCardDetails(CardDetails cardDetails){
        this.cardDetails = cardDetails;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // The host must be a CartApp. Any other activity gets a ClassCastException with a
            // clearer message, and the fragment does not attach.
            mCallback = (CartApp) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICartApp");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_card_screen, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(final View view) {

        final EditText card_num = (EditText) view.findViewById(R.id.credit_card_num);
        final EditText card_exp_on_month = (EditText) view.findViewById(R.id.card_exp_on_month);
        final EditText card_exp_on_year = (EditText) view.findViewById(R.id.card_exp_on_year);
        final EditText card_cvv = (EditText) view.findViewById(R.id.card_cvv);
        final EditText cardName = (EditText) view.findViewById(R.id.card_name);
        final CheckBox save_card = (CheckBox) view.findViewById(R.id.save_card);

        // Visa ("4") is accepted, MasterCard ("5") is rejected
        card_num.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The type is reset first, so an empty field or a first digit other than 4 or 5
                // leaves it empty, and the save click then shows the invalid card type toast.
                cardTypeCode1 = "";
                if (("" + s).startsWith("4")) {
                    cardTypeCode1 = "001";
                    view.findViewById(R.id.save_card_det).setEnabled(true);
                }
                if (("" + s).startsWith("5")) {
                    cardTypeCode1 = "002";
                    // A disabled save button receives no clicks, so a number starting with 5 can
                    // never reach validate.
                    view.findViewById(R.id.save_card_det).setEnabled(false);
                    Toast.makeText(context, context.getResources().getString(R.string.master_card_not_accepted), Toast.LENGTH_SHORT).show();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        card_exp_on_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Once two month digits are typed, focus jumps to the year so entry continues
                // without a tap.
                if (s.length() == 2) {
                    card_exp_on_year.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Reformats the card number into digit groups while keeping the cursor position
        card_num.addTextChangedListener(new TextWatcher() {

            // This flag is set in beforeTextChanged and read once in afterTextChanged, to undo the
            // cursor shift when the user deletes a space that formatting then puts back.
            private boolean spaceDeleted;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count is the number of characters about to be replaced, so typing gives an empty
                // string and only a single removed space matches, e.g. a backspace over the gap in
                // "1234 5".
                CharSequence charDeleted = s.subSequence(start, start + count);
                spaceDeleted = " ".equals(charDeleted.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading 3 switches to the 4-6-5 layout with its 17-character limit, which the
                // setText below also applies to the reformatted text.
                if (card_num.getText().length() > 0 && card_num.getText().charAt(0) == '3') {

                    card_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_CARD_NUMBER_AMEX)});

                    // Detaching this watcher stops setText from calling afterTextChanged again and
                    // looping; it is re-added after the cursor is placed. The other number watcher
                    // still runs on setText and rereads the first digit.
                    card_num.removeTextChangedListener(this);
                    int selectionStart = card_num.getSelectionStart();
                    String formattedString = formatTextAmEx(s);
                    card_num.setText(formattedString);
                    // The cursor moves by the number of spaces gained. For example, typing 5 after
                    // "1234" gives s "12345" with the cursor at 5 and formatted text "1234 5", so
                    // the cursor lands at 5 + 1 = 6.
                    card_num.setSelection(selectionStart + (formattedString.length() - s.length()));
                    if (spaceDeleted) {
                        // Deleting the space in "1234 5" with the cursor at 5 leaves "12345" with
                        // the cursor at 4. Formatting restores the space and moves the cursor to
                        // 5, and this step pulls it back to 4, so the deletion steps the cursor
                        // back over the gap.
                        card_num.setSelection(card_num.getSelectionStart() - 1);
                        spaceDeleted = false;
                    }
                    card_num.addTextChangedListener(this);

                } else if (card_num.getText().length() > 0 && (card_num.getText().charAt(0) == '4' || card_num.getText().charAt(0) == '5')) {

                    card_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD)});

                    card_num.removeTextChangedListener(this);
                    int selectionStart = card_num.getSelectionStart();
                    String formattedString = formatTextVisaMasterCard(s);
                    card_num.setText(formattedString);
                    card_num.setSelection(selectionStart + (formattedString.length() - s.length()));
                    if (spaceDeleted) {
                        card_num.setSelection(card_num.getSelectionStart() - 1);
                        spaceDeleted = false;
                    }
                    card_num.addTextChangedListener(this);

                } else {

                    // An empty field or any other first digit gets the same 4-4-4-4 grouping and
                    // 19-character limit as 4 and 5.
                    card_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD)});

                    card_num.removeTextChangedListener(this);
                    int selectionStart = card_num.getSelectionStart();
                    String formattedString = formatTextVisaMasterCard(s);
                    card_num.setText(formattedString);
                    card_num.setSelection(selectionStart + (formattedString.length() - s.length()));
                    if (spaceDeleted) {
                        card_num.setSelection(card_num.getSelectionStart() - 1);
                        spaceDeleted = false;
                    }
                    card_num.addTextChangedListener(this);

                }

            }
        });

        view.findViewById(R.id.save_card_det).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String cardType = cardTypeCode1;

                if (!StringUtils.isValid(cardType)) {
                    Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_card_type_msg), Toast.LENGTH_SHORT).show();
                } else {

                    String cardNum = card_num.getText().toString().trim();
                    String exp_month = card_exp_on_month.getText().toString().trim();
                    String exp_year = card_exp_on_year.getText().toString().trim();
                    String cvv = card_cvv.getText().toString().trim();
                    String save = "0";

                    if (save_card.isChecked()) {
                        save = "1";
                    }

                    // Every card saved here is typed credit, and validate below is given cardId
                    // "0".
                    String typeCard = "credit";

                    // The spaces come from the formatter, so removing them yields the plain digit
                    // string that validate measures.
                    cardNum = cardNum.replace(" ", "").trim();

                    if (validate(cardType, cardNum, exp_month, exp_year, save, "0", typeCard, cvv)) {

                        CardDetails cardDetails = new CardDetails();
                        cardDetails.forFuture = save;
                        cardDetails.expiryYear = exp_year + "";
                        cardDetails.expiryMonth = exp_month + "";
                        cardDetails.cardId = "";
                        // The new card carries an empty id, is not marked default, and keeps the
                        // two-digit expiry strings that validate accepted.
                        cardDetails.isDefault = "0";
                        cardDetails.cardCvv = cvv;
                        cardDetails.cardNumber = cardNum;
                        cardDetails.cardType = cardType;
                        cardDetails.typeCard = typeCard;

                        mCallback.saveCard(cardDetails);

                    }
                }

            }
        });

        view.findViewById(R.id.cancel_card_det).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCallback.cancelAddCard();

            }
        });

        // Setting the number text fires both number watchers, so a prefilled number is regrouped
        // and cardTypeCode1 is set just as if it had been typed.
        if(cardDetails != null){
            card_num.setText(cardDetails.cardNumber + "");
            if (("" + cardDetails.cardNumber).startsWith("4")) {
                view.findViewById(R.id.save_card_det).setEnabled(true);
            }

            if (("" + cardDetails.cardNumber).startsWith("5")) {
                view.findViewById(R.id.save_card_det).setEnabled(false);
            }
            card_exp_on_month.setText(cardDetails.expiryMonth + "");
            card_exp_on_year.setText(cardDetails.expiryYear + "");

            card_cvv.setText(cardDetails.cardCvv + "");
            save_card.setChecked(cardDetails.forFuture.equals("1"));
        }


    }

    /**
     * The checks run in order and stop at the first failure, showing only that failure's toast;
     * true means every checked field passed.
     */
    private boolean validate(String cardType, String cardNumber, String expMonth, String expYear, String save, String cardId, String typeCard, String cvv) {


        if (!StringUtils.isValid(typeCard)) {
            Toast.makeText(AddCardScreen.this.context, ResourceManager.loadString(context, R.string.invalid_card_type_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!StringUtils.isValid(cardType)) {
            Toast.makeText(AddCardScreen.this.context, ResourceManager.loadString(context, R.string.invalid_card_type_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The digits must number exactly 16, e.g. "1234123412341234" passes while 15 digits fail
        // here.
        if (cardNumber.isEmpty() || cardNumber.length() != 16) {
            Toast.makeText(AddCardScreen.this.context, ResourceManager.loadString(context, R.string.invalid_card_number), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Two digits each, with the month from 01 to 12.
        if (expMonth.isEmpty() || expMonth.length() != 2 || !expMonth.matches("0[1-9]|1[0-2]")) {
            Toast.makeText(AddCardScreen.this.context, ResourceManager.loadString(context, R.string.invalid_month), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The year is any two digits, e.g. "27", with no range or date check.
        if (expYear.isEmpty() || expYear.length() != 2 || !expYear.matches("\\d{2}")) {
            Toast.makeText(AddCardScreen.this.context, ResourceManager.loadString(context,R.string.invalid_year), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The CVV has no length or digit rule beyond StringUtils.isValid, and its failure toast
        // shows the cvv_text string.
        if (!StringUtils.isValid(cvv)) {
            Toast.makeText(AddCardScreen.this.context, ResourceManager.loadString(context,R.string.cvv_text), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // Groups digits as 4-4-4-4
    private String formatTextVisaMasterCard(CharSequence text) {
        // Non-digits, including old spaces, are dropped, and a space goes before every fourth
        // digit after the first group, e.g. "12345678" gives "1234 5678"; digits past 16 keep
        // grouping in fours.
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (Character.isDigit(text.charAt(i))) {
                if (count % 4 == 0 && count > 0)
                    formatted.append(" ");
                formatted.append(text.charAt(i));
                ++count;
            }
        }
        return formatted.toString();
    }

    // Groups digits as 4-6-5
    private String formatTextAmEx(CharSequence text) {
        // Spaces go in before the 5th and 11th digits, so "123456789012345" becomes "1234 567890
        // 12345", and digits past 15 extend the last group.
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (Character.isDigit(text.charAt(i))) {
                if (count > 0 && (count == 4 || count == 10)) {
                    formatted.append(" ");
                }
                formatted.append(text.charAt(i));
                ++count;
            }
        }
        return formatted.toString();
    }
}
