/*
 * Displays the maintenance message the server sent, or a default text when none came. The activity
 * is started through start(), which puts the message in the intent for onCreate to read back.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.StringUtils;

/**
 * Shown when the server answers that it is under maintenance (body statusCode 403): displays the
 * server's message. It replaces the app's task, so leaving it closes the app.
 */
public class MaintananceActivity extends BaseActivity {

    private static final String MESSAGE = "message";

    /**
     * Any Context can call this; FLAG_ACTIVITY_NEW_TASK is what lets a non-activity context start
     * an activity at all.
     */
    public static void start(Context context, String message) {
        Intent intent = new Intent(context, MaintananceActivity.class);
        intent.putExtra(MESSAGE, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintanance);
        // Registering in onCreate and again in onResume keeps AppController pointing at this
        // screen while it is in front.
        AppController.setCurrentActivity(this);

        String message = getIntent().getStringExtra(MESSAGE);
        TextView messageView = (TextView) findViewById(R.id.maintenance_msg);
        // A null or invalid extra falls back to the bundled default maintenance text, so the view
        // is never left blank.
        messageView.setText(StringUtils.isValid(message) ? message : getString(R.string.maintenance_default_msg));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }
}
