/*
 * Shows one checkbox that mirrors the location setting kept by LocalAccessor. The box starts
 * checked unless the stored value is exactly "off". Each toggle writes "on" or "off" back at once,
 * and the stored username, password and shortcut are passed through unchanged. The lxbutton button
 * closes the screen.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.LocalAccessor;

public class Settingss extends Activity {
	private CheckBox settingscheckbox;

	private String location_set = "true";

	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		settingscheckbox = (CheckBox) findViewById(R.id.settingscheckbox);
		// Any stored value other than "off" leaves the box checked. The state is set before the
		// listener is attached, so restoring it does not trigger a write.
		if (LocalAccessor.getInstance(Settingss.this).getLocation().equals(
				"off")) {
			settingscheckbox.setChecked(false);
		} else {
			settingscheckbox.setChecked(true);
		}

		settingscheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					location_set = "on";
				} else {
					location_set = "off";
				}
				// The full user record is rewritten with only the location changed. Exceptions are
				// dropped, so a failed save leaves the box showing a value that was not stored.
				try {
					LocalAccessor.getInstance(Settingss.this).updateUser(
							LocalAccessor.getInstance(Settingss.this)
									.getusername(),
							LocalAccessor.getInstance(Settingss.this)
									.getpassword(), location_set,
							LocalAccessor.getInstance(Settingss.this)
									.getShortcut());
				} catch (Exception e) {
				}

			}

		});
		cancelButton = (Button) findViewById(R.id.lxbutton);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Settingss.this.finish();
			}
		});
	}

	private ProgressDialog progressDialog;

	private Handler handler = new Handler();

	private static final String LOG_TAG = "Settings";

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
