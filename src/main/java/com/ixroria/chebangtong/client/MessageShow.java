/*
 * Shows one message passed in as a serialized MessageInfo: its title and content, plus a service
 * phone line only when one is present. One button opens the message URL in a viewer and closes
 * this screen; the other just closes it. Both report RESULT_OK to the caller.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.model.MessageInfo;

public class MessageShow extends Activity {
	private static final String LOG_TAG = "MessageShow";
	private TextView messagetitle;
	private TextView messagecontent;
	private TextView messagetel;
	private Button urlButton;
	private Button cancelButton;
	private MessageInfo message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		// The caller must put a MessageInfo under "message"; every getter below is used without a
		// null check.
		message = (MessageInfo) this.getIntent().getSerializableExtra(
				"message");
		messagetitle = (TextView) findViewById(R.id.messagetitle);
		messagetitle.setText(message.getMessageTitle());
		messagecontent = (TextView) findViewById(R.id.messagecontent);
		messagecontent.setText(message.getMessageContent());
		messagetel = (TextView) findViewById(R.id.messagetel);
		if(message.getMessageTel().length()>0){
			messagetel.setText("服务热线: " +Html.fromHtml("<u>"+message.getMessageTel()+"</u>") );
		}
		urlButton = (Button) findViewById(R.id.message_button);
		urlButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty URL the button does nothing and the screen stays open.
				if(message.getMessageUrl().length()>0){
		    		final Uri uri = Uri.parse(message.getMessageUrl());   
			        final Intent it = new Intent(Intent.ACTION_VIEW, uri);   
			        startActivity(it);   
			        // The view intent is returned as result data, so the caller can tell this path
			        // from cancel by whether the data is non-null.
			        setResult(RESULT_OK,it);
		            finish();	    		
				}
			}
		});
		cancelButton = (Button) findViewById(R.id.message_canel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel also reports RESULT_OK, but without data.
				setResult(RESULT_OK);
				finish();
			}
		});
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
