/*
 * Builds and shows the app's modal dialogs on whatever activity AppController reports as current,
 * and keeps some of them in static slots so callers can hide them later and so duplicates are
 * refused. The progress dialog lives in dialog, while a response alert and the OTP loader share
 * alertDialog, so only one of those two can be up at once. A response alert is also refused while
 * the progress dialog is up. Show calls check their slot first, and hide calls and button handlers
 * set it back to null, so show and hide must be paired or the slot stays taken. Rating, report,
 * login, error and location-import dialogs are kept in no slot; they report the user's choice
 * through the callback interfaces declared here or by finishing the activity.
 */
package com.dradato.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.login.LoginApp;

public class DialogUtils {

    private final static String TAG = DialogUtils.class.getSimpleName();
    /**
     * Static slots where null means free: dialog holds the progress dialog, alertDialog holds
     * either a response alert or the OTP loader, and alertDialogLoc is only checked and cleared by
     * hideLocationLoading. Being static, they outlive the activity that created the dialog, which
     * is why clearStaleAlertDialog exists.
     */
    private static AlertDialog dialog, alertDialog, alertDialogLoc;
    private static boolean isLocationDialogAppears = false;

    /**
     * Shows a non-cancelable loading animation in the dialog slot. A second call while the slot is
     * set only logs a warning, so each call must be matched by hideApiProgress.
     */
    public static void showApiProgress(String msg) {
        AppLogger.i(TAG, "Called --> showApiProgress(Activity activity, String message)");
        try {
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppController
                        .getCurrentActivity());
                builder.setCancelable(false);

                View layoutView = LayoutInflater.from(AppController.getCurrentActivity()).inflate(R.layout.loading_gif, null);
                builder.setView(layoutView);

                ImageView gifImageView = layoutView.findViewById(R.id.data_loader);
                // Glide plays the drawable as an animated GIF in the inflated view, bound to the
                // current activity's lifecycle.
                Glide
                        .with(AppController.getCurrentActivity())
                        .asGif()
                        .load(R.drawable.shopek_loading)
                        .into(gifImageView);
                builder.setInverseBackgroundForced(true);
                dialog = builder.create();
                // A transparent window background with no dimming leaves only the animation
                // visible over the unchanged screen; getWindow is usable right after create,
                // before show.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.show();
                AppLogger.i(TAG, "Showing progress dialog");
            } else {
                AppLogger.w(TAG, "Not able to show two progress dialog at once");
            }
        } catch (Exception e) {
            // Any failure, such as a missing current activity, is logged and swallowed so callers
            // never see an exception; if it happens after create, the slot stays set until
            // hideApiProgress clears it.
            AppLogger.e(TAG, "Not able to show two progress dialog", e);
        }
        AppLogger.i(TAG, "Called --> showApiProgress(Activity activity, String message) completed");
    }



public static void showLocationLoadingNew() {}

    /**
     * Hides the location dialog and frees its slot, but only while it is showing; a slot holding a
     * dialog that is not showing stays set.
     */
    public static void hideLocationLoading() {
        if (alertDialogLoc != null) {
            if (alertDialogLoc.isShowing()) {
                alertDialogLoc.hide();
                alertDialogLoc = null;
            }
        }
    }

    /**
     * Dismisses the progress dialog. The finally block frees the slot even when the dialog was
     * never shown or dismiss threw, so the next showApiProgress can create a fresh one.
     */
    public static void hideApiProgress() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "Exception while dismissing dialog", e);
        } finally {
            dialog = null;
        }
    }

    /**
     * Shows a message with up to three buttons, each added only when its label passes
     * StringUtils.isValid, and routes the tapped button to the matching AlertCallback method. It
     * is refused while the progress slot is set, or while alertDialog still holds an attached
     * dialog, including the OTP loader. If no label is valid, the dialog has no buttons and stays
     * until hideOTPLoading dismisses it.
     */
    public static void showResponseAlert(final String message, final String positiveText,
                                         final String negativeText, final String neutralText,
                                         final AlertCallback callback) {
        AppLogger.i(TAG, "Called --> showResponseAlert(String message) : " + message);
        if (dialog == null) {
            try {
                // Frees a slot left by a dialog of a destroyed activity before deciding whether
                // another alert is already up.
                clearStaleAlertDialog();
                if (alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppController
                            .getCurrentActivity(), R.style.AppTheme_AlertDialogStyle);
                    builder.setMessage(message);
                    // Not cancelable, so alertDialog is released through one of the button handlers
                    // below, by hideOTPLoading, or once its window is gone.
                    builder.setCancelable(false);

                    if (StringUtils.isValid(positiveText)) {
                        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback runs before the slot is cleared, so a new alert
                                // requested from inside it still finds alertDialog set and must
                                // pass clearStaleAlertDialog.
                                if (callback != null) {
                                    callback.onPositive();
                                }
                                alertDialog = null;
                            }
                        });
                    }


                    if (StringUtils.isValid(negativeText)) {
                        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onNegative();
                                }
                                alertDialog = null;
                            }
                        });
                    }

                    if (StringUtils.isValid(neutralText)) {
                        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onNeutral();
                                }
                                alertDialog = null;
                            }
                        });
                    }

                    // Stored before show so that hideOTPLoading and the button handlers can find
                    // it.
                    alertDialog = builder.create();
                    alertDialog.show();
                    AppLogger.i(TAG, "Showing alert dialog");
                } else {
                    AppLogger.w(TAG, "Not able to show two alert dialog at once");
                }
            } catch (Exception e) {
                AppLogger.e(TAG, "Not able to show two alert dialog", e);
            }

        } else {
            // Only logged: the message is dropped and no callback method is called, so a caller
            // waiting for an answer gets none.
            AppLogger.e(TAG, "No able to show alert when showApiProgress is in progress");
        }
        AppLogger.i(TAG, "Called --> showResponseAlert(String message) completed : " + message);
    }

    /**
     * Shows the location import layout with no buttons wired and no slot, so nothing here can hide
     * it later; the builder's default leaves it cancelable by back or an outside touch.
     */
    public static void showLocationImportDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppController.getCurrentActivity());
            View layoutView = LayoutInflater.from(AppController.getCurrentActivity()).inflate(R.layout
                    .location_import_dialog, null);
            builder.setView(layoutView);

            builder.create().show();
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while showing --> showLocationImportDialog", e);
        }
    }

    /**
     * Shows a star rating dialog titled with the rate text plus ratingTitle, and reports the
     * chosen rating as a string of whole stars.
     */
    public static void showRatingDialog(String ratingTitle, RateAlertCallback callback) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppController.getCurrentActivity(),
                    R.style.RateDialogStyle);
            View layoutView = LayoutInflater.from(AppController.getCurrentActivity()).inflate(R.layout
                    .dialog_rating, null);
            builder.setView(layoutView);

            TextView title = layoutView.findViewById(R.id.rate_title),
                    cancel = layoutView.findViewById(R.id._cancel),
                    submit = layoutView.findViewById(R.id._submit);

            title.setText(ResourceManager.loadString(AppController.getCurrentActivity(), R.string.rate_txt)
                    + " " + ratingTitle);

            final RatingBar ratingBar = layoutView.findViewById(R.id.rating_bar);

            // Created before the click listeners so they can dismiss it; the layout's own views
            // act as buttons, so nothing closes the dialog automatically.
            final AlertDialog dialog = builder.create();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // The float rating is truncated, so 3.5 stars sends "3", while 0.5
                        // truncates to 0 and returns early, leaving the dialog open for another
                        // try. Without a callback the check is skipped and the dialog just closes.
                        int rating = (int) ratingBar.getRating();
                        if (rating == 0) {
                            AppLogger.i(TAG, "Zero rating");
                            return;
                        }
                        callback.onPositive(rating + "");
                    } else {
                        AppLogger.e(TAG, "No callback attached to dialog");
                    }
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onNegative();
                    } else {
                        AppLogger.e(TAG, "No callback attached to dialog");
                    }
                    dialog.dismiss();
                }
            });

            // Clears the window background so only the inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while showing --> showLocationImportDialog", e);
        }
    }

    /**
     * Receives the report dialog's result: onPositive gets the trimmed description and onNegative
     * the cancel; this class never calls onNeutral.
     */
    public interface BlackListAlertCallback {
        void onPositive(String response);

        void onNeutral();

        void onNegative();
    }

    /**
     * Receives the rating dialog's result: onPositive gets the whole-star count as a string and
     * onNegative the cancel; this class never calls onNeutral.
     */
    public interface RateAlertCallback {
        void onPositive(String response);

        void onNeutral();

        void onNegative();
    }

    /**
     * Receives which of the response alert's buttons was tapped; each method can be called only if
     * its button was added.
     */
    public interface AlertCallback {
        void onPositive();

        void onNeutral();

        void onNegative();
    }

    /**
     * Shows a report form titled with the report text plus reportTitle and hands the typed
     * description to the callback.
     */
    public static void showReportBlackListDialog(String reportTitle, BlackListAlertCallback callback) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppController.getCurrentActivity(),
                    R.style.RateDialogStyle);
            builder.setTitle(ResourceManager.loadString(AppController.getCurrentActivity(), R.string.report_txt)
                    + " " + reportTitle);

            View layoutView = LayoutInflater.from(AppController.getCurrentActivity()).inflate(R.layout
                    .dialog_black_list, null);
            builder.setView(layoutView);

            final EditText desc = layoutView.findViewById(R.id.black_list_desc);
            desc.setBackgroundResource(R.drawable.edit_grey_bg);

            builder.setPositiveButton(ResourceManager.loadString(AppController.getCurrentActivity(),
                    R.string.submit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        // Builder buttons close the dialog after their handler returns, so when
                        // the trimmed text fails StringUtils.isValid the callback is skipped, yet
                        // the form still closes and the text is lost.
                        String response = desc.getText().toString().trim();
                        if (!StringUtils.isValid(response)) {
                            AppLogger.i(TAG, "No description provided");
                            return;
                        }
                        callback.onPositive(response + "");
                    } else {
                        AppLogger.e(TAG, "No callback attached to dialog");
                    }
                }
            });

            builder.setNegativeButton(ResourceManager.loadString(AppController.getCurrentActivity(),
                    R.string.cancel_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegative();
                    } else {
                        AppLogger.e(TAG, "No callback attached to dialog");
                    }

                }
            });



            builder.create().show();
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while showing --> showLocationImportDialog", e);
        }
    }

    /**
     * Shows a loading animation in the alertDialog slot that response alerts also use, so it is
     * refused while an alert is up and blocks alerts until hideOTPLoading runs. It ignores the
     * progress slot, so it can appear together with showApiProgress.
     */
    public static void showOTPLoading() {
        try {
            clearStaleAlertDialog();
            if (alertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppController.getCurrentActivity());
                builder.setCancelable(false);

                View layoutView = LayoutInflater.from(AppController.getCurrentActivity()).inflate(R.layout.progress_gif, null);
                builder.setView(layoutView);
                ImageView gifImageView = layoutView.findViewById(R.id.data_loader_1);
                Glide
                        .with(AppController.getCurrentActivity())
                        .asGif()
                        .load(R.drawable.shopek_loading)
                        .into(gifImageView);
                builder.setInverseBackgroundForced(true);
                alertDialog = builder.create();
                // As in showApiProgress, the transparent, undimmed window shows only the
                // animation.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                alertDialog.show();
            } else {
                AppLogger.i(TAG, "Already showing alert dialog");
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while showing OTP dialog", e);
        }
    }


    /**
     * Dismisses whatever alertDialog holds, the OTP loader or a response alert; an alert closed
     * this way calls none of its callback methods. If that dialog is not showing, the slot stays
     * set until clearStaleAlertDialog finds its window detached.
     */
    public static void hideOTPLoading() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }

    /**
     * Frees the slot when the dialog's window is no longer attached, such as after its activity
     * was destroyed.
     */
    private static void clearStaleAlertDialog() {
        // A decor view with no parent has been removed from the window manager; a dialog whose
        // window is still attached keeps the slot.
        if (alertDialog != null && alertDialog.getWindow() != null
                && alertDialog.getWindow().getDecorView().getParent() == null) {
            alertDialog = null;
        }
    }

    public static void showLocationLoading() {
    }

    public static void resetLocationDialogState() {
        isLocationDialogAppears = false;
    }

    /**
     * Asks the user to log in: proceeding opens LoginApp and finishes the calling screen, while
     * cancel only closes the dialog. A null context shows nothing, and the context must be an
     * AppCompatActivity because the positive handler casts it to call finish.
     */
    public static void showLoginDialog(Context context) {
        if (context == null) {
            return;
        }
        // Built from the given context rather than the current activity, so it appears on the
        // caller's own window.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(context.getResources().getString(R.string.login_alert_msg));
        builder.setPositiveButton(context.getResources().getString(R.string.proceed_with_question_mark), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, LoginApp.class);
                context.startActivity(intent);
                ((AppCompatActivity) context).finish();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel_txt), null);
        final AlertDialog alertDialog = builder.create();

        // Button colors are set in the show listener because getButton returns the buttons only
        // once the dialog has been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.red));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.green_status));
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the message in a non-cancelable alert whose only button finishes context, so
     * dismissing the error ends that screen. Nothing appears if context or message is null. The
     * dialog is built on the current activity, while finish is called on context, which must be an
     * AppCompatActivity.
     */
    public static void showError(final Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        AlertDialog.Builder htmlDialogBuilder = new AlertDialog.Builder(AppController.getCurrentActivity(), R.style.popup);
        htmlDialogBuilder.setMessage(message);
        htmlDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        htmlDialogBuilder.setTitle(R.string.alert);
        htmlDialogBuilder.setCancelable(false);
        htmlDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AppCompatActivity) context).finish();
                    }
                });
        AlertDialog alertDialogHTML = htmlDialogBuilder.create();
        alertDialogHTML.show();
    }
}
