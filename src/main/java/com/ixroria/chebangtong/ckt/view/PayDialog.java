/*
 * Dialog showing a payment result title with one OK button. When built as a success, OK opens
 * MainTabActivity and finishes the owning activity before closing itself; otherwise it only
 * closes.
 */
package com.ixroria.chebangtong.ckt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.MainTabActivity;

public class PayDialog extends Dialog implements View.OnClickListener{

	private TextView txtTitle;
	private Button btnOk;
	private Activity context;
	private String title = "";
	private boolean success = false;
	
	/**
	 * Leaves title empty and success false, so OK only dismisses.
	 */
	public PayDialog(Activity context) {
		super(context);
		this.context = context;
	}
	
	public PayDialog(Activity context, int theme, String title, boolean success) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.success = success;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay);
		initView();
	}
	
	private void initView() {
		txtTitle = (TextView)findViewById(R.id.dialog_title);
		btnOk = (Button)findViewById(R.id.dialog_button_ok);
		btnOk.setOnClickListener(this);
		txtTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dialog_button_ok) {
			if(success) {
				// The host activity is finished after starting the new screen, so back does not
				// return to it.
				Intent i = new Intent(context, MainTabActivity.class);
				context.startActivity(i);
				context.finish();
			}
			// Dismiss runs in both the success and failure cases.
			dismiss();
		}
	}

}
