/*
 * Formats a product price as styled text for display. Without a usable lower discount it returns
 * the price followed by the currency code. With one, the original price and currency are shown
 * gray and struck through, followed by the discounted price and the same code. Whether the
 * discount applies is decided by parsing both prices as doubles.
 */
package com.dradato.ui.utils;

import static com.dradato.utils.ConfigUtils.EMPTY_TEXT;
import static com.dradato.utils.ConfigUtils.SPACE_TEXT;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.dradato.utils.StringUtils;

public class ProductUtils {

    public static Spanned getPrice(String price, String discountedPrice, String currencyCode) {
        if (!StringUtils.isValid(currencyCode)) {
            // An invalid code becomes empty, but the separating space stays, so price "10" gives
            // "10 ".
            currencyCode = EMPTY_TEXT;
        }
        String priceText = price + SPACE_TEXT + currencyCode;
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(priceText);
        if (StringUtils.isValid(discountedPrice)) {
            boolean hasDiscount = false;
            try {
                double discountDouble = Double.valueOf(discountedPrice);
                double originalPrice = Double.valueOf(price);
                // A discount equal to or above the price leaves the plain text, and so does a
                // price or discount that fails to parse, such as a null price read as "null".
                if (discountDouble < originalPrice)
                    hasDiscount = true;
            } catch (Exception e) {
                // Unparsable prices are shown without discount
            }
            if (hasDiscount) {
                // Original price with currency is struck through, followed by the discounted price
                String discountText = priceText + SPACE_TEXT + discountedPrice + SPACE_TEXT + currencyCode;
                ssBuilder = new SpannableStringBuilder(discountText);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.GRAY);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                // discountText always starts with priceText, so the span runs from 0 to its
                // length: price "10", discount "8", code "EUR" give "10 EUR 8 EUR" with characters
                // 0 to 6 styled.
                int startSpan = discountText.indexOf(priceText);
                int endSpan = startSpan + priceText.length();
                ssBuilder.setSpan(foregroundColorSpan, discountText.indexOf(priceText), endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssBuilder.setSpan(strikethroughSpan, discountText.indexOf(priceText), endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssBuilder;
    }
}
