/*
 * Lets the user write a free-text message and submit it to the server through
 * ServiceManager.writeToUs. The send button hides the keyboard and sends only when StringUtils
 * accepts the text; otherwise it shows a prompt. The server's message is always shown in an alert,
 * and only a successful true response makes the alert's OK button leave the screen.
 */
package com.dradato.ui.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class WTUApp extends BaseActivity {

	private EditText msg;
	private Button send_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wtuapp);
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.menu_wtu));
		setUpView();
	}

	private void setUpView() {

		msg = (EditText) findViewById(R.id.msg);
		send_feedback = (Button) findViewById(R.id.send_feedback);
		send_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hideKeyBoard(WTUApp.this, v);
				String msgStr = msg.getText().toString();
				// The server is not called at all when the text is rejected; the user gets an
				// alert asking for a message instead.
				if (StringUtils.isValid(msgStr)) {
					send(msgStr);
				} else {
					DialogUtils.showResponseAlert(ResourceManager.loadString(WTUApp.this, R.string.enter_the_message_wtu),
							ResourceManager.loadString(WTUApp.this, R.string.okay_txt), null, null, null);
				}
			}
		});
	}

	private void send(String message) {
		ServiceManager.INSTANCE.writeToUs(this, message, new CallBack<Boolean>() {
			@Override
			public void onLoadingStarted() {
				DialogUtils.showApiProgress(ResourceManager.loadString(WTUApp.this, R.string.loading_message));
			}

			@Override
			public void onLoadingEnd() {
				DialogUtils.hideApiProgress();
			}

			@Override
			public void onSuccess(Boolean response, String message) {
				// True means the message was accepted, so closing the alert with OK goes back;
				// false shows the same message without leaving.
				if (response) {
					DialogUtils.showResponseAlert(message,
							ResourceManager.loadString(WTUApp.this, R.string.okay_txt), null, null,
							new DialogUtils.AlertCallback() {
								@Override
								public void onPositive() {
									onBackPressed();
								}

								@Override
								public void onNegative() {

								}

								@Override
								public void onNeutral() {

								}
							});
				} else {
					DialogUtils.showResponseAlert(message,
							ResourceManager.loadString(WTUApp.this, R.string.okay_txt), null, null, null);
				}
			}

			@Override
			public void onErrorResponse(Boolean isE, String response, String message) {

				DialogUtils.showResponseAlert(message,
						ResourceManager.loadString(WTUApp.this, R.string.okay_txt), null, null, null);
			}

			@Override
			public void onError(int errorReason, String tag) {
				DialogUtils.showResponseAlert(tag,
						ResourceManager.loadString(WTUApp.this, R.string.okay_txt), null, null, null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so AppController points to this activity again after the user
		// returns from another screen.
		AppController.setCurrentActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home (up) arrow behaves like Back, and the item is still passed on to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
