/*
 * Collects a name, a description and a scope code, then submits them through
 * ApiAccessor.wendaauth. The radio group listener keeps the scope field in step with the checked
 * button. The comment button validates both text fields before Comment sends everything on a
 * worker thread behind a progress dialog. On success the activity sets RESULT_OK and finishes, so
 * a caller that started it for a result learns the submission went through. Failures post an alert
 * showing ApiAccessor.reqstrinfo.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

public class WendaAuth extends Activity {
	private static final String LOG_TAG = "WendaAuth";
	private Button comment, wendahome;
	private EditText name, introduction;
	public RadioGroup mRadioGroup;// 声明RadioGroup对象
	public RadioButton mRadio0, mRadio1, mRadio2, mRadio3;// 声明RadioButton对象
	/**
	 * Defaults to "3", the same code Radio2 maps to, so a value is sent even if the user never
	 * touches the group.
	 */
	private String scope = "3";
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wendaauth);
		Constants.context = this;

		name = (EditText) findViewById(R.id.name);
		introduction = (EditText) findViewById(R.id.introduction);

		mRadioGroup = (RadioGroup) findViewById(R.id.listtype);
		mRadio0 = (RadioButton) findViewById(R.id.Radio0);
		mRadio1 = (RadioButton) findViewById(R.id.Radio1);
		mRadio2 = (RadioButton) findViewById(R.id.Radio2);
		mRadio3 = (RadioButton) findViewById(R.id.Radio3);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps buttons to codes: Radio0 to "1", Radio1 to "2", Radio2 to "3" and
						// Radio3 to "8". Any other id leaves scope unchanged.
						if (checkedId == mRadio0.getId())
							scope = "1";
						if (checkedId == mRadio1.getId())
							scope = "2";
						if (checkedId == mRadio2.getId())
							scope = "3";
						if (checkedId == mRadio3.getId())
							scope = "8";
					}
				});

		wendahome = (Button) findViewById(R.id.wendahome);
		wendahome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishing here sets no result, so the caller receives the Activity default of
				// RESULT_CANCELED.
				finish();
			}
		});
		// 发布
		comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only emptiness is checked, in order: a missing name is reported first, and
				// whitespace alone passes.
				if (name.getText().toString().length() == 0) {
					new AlertDialog.Builder(WendaAuth.this)
							.setMessage("请输入师傅名称!")
							.setPositiveButton("确定", null)
							.show();
				} else if (introduction.getText().toString().length() == 0) {
					new AlertDialog.Builder(WendaAuth.this)
							.setMessage("请输入师傅描述!")
							.setPositiveButton("确定", null)
							.show();
				} else
					Comment();
			}
		});
	}

	private void Comment() {
		progressDialog = ProgressDialog.show(WendaAuth.this, "请稍等...",
				"数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					int result = ApiAccessor.wendaauth(
							name.getText().toString(), introduction.getText()
									.toString(), scope);
					// Only a 0 result sets RESULT_OK and closes the screen; any other value keeps
					// the form open so the user can correct it and resend.
					if (result == 0) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(WendaAuth.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
