/*
 * Builds and shows a single non-cancelable loading dialog over whatever activity AppController
 * reports as current, and dismisses it on request. The static dialog field is the only state
 * shared by the show and hide methods, so only the most recently created dialog can be hidden. Any
 * exception while building or showing is logged and swallowed, so a caller gets no signal when
 * nothing appears.
 */
package com.dradato.utils;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dradato.R;
import com.dradato.controller.AppController;

/**
 * Shows and hides a non-cancelable loading dialog with an animated map gif
 * on top of the current activity.
 */
public class LocationDialogUtils {
    private static final String TAG = LocationDialogUtils.class.getSimpleName();
    /**
     * Null until the first successful create, and it still points at the old dialog after that
     * dialog has been dismissed.
     */
    private static AlertDialog dialog;

    public static void showLocationDialog() {
        try {
            // A dialog still showing is dismissed first. A new dialog is then built, and dialog
            // then points to the new one.
            if (dialog != null && dialog.isShowing()) {
                AppLogger.e(TAG, "Previous dialog context is active");
                dialog.dismiss();
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppController.getCurrentActivity());
            // Back presses and outside touches cannot close it, so hideLocationDialog is the only
            // way to dismiss it.
            dialogBuilder.setCancelable(false);
            View gifView = LayoutInflater.from(AppController.getCurrentActivity()).inflate(R.layout.progress_gif_1, null);
            dialogBuilder.setView(gifView);
            ImageView imageView = gifView.findViewById(R.id.data_loader);
            Glide.with(AppController.getCurrentActivity())
                    .asGif()
                    .load(R.drawable.map_loader)
                    .into(imageView);
            dialogBuilder.setInverseBackgroundForced(true);
            dialog = dialogBuilder.create();
            // The transparent window background here, together with the cleared dim flag on the
            // next line, leaves only the gif visible and keeps the activity behind it from being
            // darkened.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();
            AppLogger.i(TAG, "showLocationDialog() : showing location dialog");
        } catch (Exception e) {
            AppLogger.e(TAG, "showLocationDialog() : Not able to show location dialog", e);
        }
    }

    public static void hideLocationDialog() {
        // Calling this when no dialog is showing, for example twice in a row, only logs an error.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            AppLogger.e(TAG, "hideLocationDialog() : Not able to hide location dialog");
        }
    }
}
