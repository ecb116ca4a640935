/*
 * Shows at most one quantity picker dialog for a product and pushes each change straight to the
 * cart. A static dialog reference keeps a second call from opening another picker while one is
 * showing. That reference is cleared when the dialog is dismissed or when its window is no longer
 * attached. The picker's range and start value come from the stored cart item when there is one,
 * otherwise from the product's maximum. Every scroll step calls
 * ProductDetailScreen.updateCartItem, so the OK button only closes the dialog.
 */
package com.dradato.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

import com.dradato.R;
import com.dradato.networking.response.ProductDetailResponse;
import com.dradato.ui.user.CartItem;
import com.dradato.ui.user.ProductDetailScreen;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

public class QuantityDialogUtils {

    private static final String TAG = QuantityDialogUtils.class.getSimpleName();

    /**
     * Shared across calls and contexts; null means a new picker may be built.
     */
    private static AlertDialog dialog;

    public static void showPicker(final Context context, String productId,
                                  final ProductDetailResponse.Result result, int cartQuantity) {
        // A picker whose activity went away without dismissing it is no longer shown.
        if (dialog != null && dialog.getWindow().getDecorView().getParent() == null) {
            dialog = null;
        }
        if (dialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogStyle1);
            builder.setTitle(ResourceManager.loadString(context, R.string.quantity));

            NumberPicker picker = new NumberPicker(context);
            // Keeps the picker's text field from taking focus, so values change only by scrolling.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // May be null; the null is then passed unchanged to every updateCartItem call.
            final CartItem cartItem = LocalPreferences.getCartItemByProductId(context, productId);

            if (cartItem != null) {
                try {
                    picker.setMinValue(1);
                    picker.setMaxValue(cartItem.maxQuantity);
                    picker.setValue(cartItem.quantity);
                } catch (Exception e) {
                    // Empty
                }

            } else {
                try {
                    picker.setMinValue(1);
                    // productQuantityMax is a string; if it does not parse, the exception skips
                    // setValue and the picker keeps its default range.
                    picker.setMaxValue(Integer.valueOf(result.productQuantityMax));
                    picker.setValue(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            picker.setOnValueChangedListener(
                    new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker numberPicker, int from, int to) {
                            // The direction flag is true only when the new value is larger, and
                            // both values are passed: scrolling from 2 to 3 sends from 2, to 3,
                            // true.
                            if (to > from)
                                ProductDetailScreen.updateCartItem(context, from, cartItem, true, result.shopId, result, to);
                            else
                                ProductDetailScreen.updateCartItem(context, from, cartItem, false, result.shopId, result, to);
                            AppLogger.i(TAG, "Increase");
                        }
                    }
            );

            builder.setView(picker);
            builder.setPositiveButton(ResourceManager.loadString(context, R.string.okay_txt),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Clearing the shared field here lets the next showPicker call build a fresh
                    // dialog.
                    dialog = null;
                }
            });
            dialog.show();
        }
    }
}
