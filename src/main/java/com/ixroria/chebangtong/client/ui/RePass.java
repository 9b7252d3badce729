/*
 * Screen for changing the user's password, with the old password, a new one and its repeat. The
 * submit button checks these in order. A valid entry starts repass, which sends the change on a
 * worker thread. The result comes back through the handler as a success toast that closes the
 * screen, or an alert with the server message.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

public class RePass extends Activity {

    private static final String LOG_TAG = "RePass";
    private Handler handler = new Handler();
    private ProgressDialog progressDialog = null;
	private EditText password;
	private EditText newpassword;
	private EditText newpasswordfu;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题
      setContentView(R.layout.repass);
      // Publishes this activity as the shared current context in Constants.
      Constants.context = RePass.this;
      comment = (Button) findViewById(R.id.comment);
      password = (EditText) findViewById(R.id.passwordfield);
      newpassword = (EditText) findViewById(R.id.newpasswordfield);
      newpasswordfu = (EditText) findViewById(R.id.fupasswordField);
      comment.setOnClickListener( new Button.OnClickListener(){
              public void onClick(View v) {

                	  // Only lengths are checked: the old password must have at least 6
                	  // characters; for example, "abc12" (5) stops here with a toast.
                	  if (password.getText().toString().length() < 6){
                		      Toast toast = Toast.makeText(RePass.this, "请正确输入旧密码(长度为6~15位).", Toast.LENGTH_SHORT);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
                	  }else if (newpassword.getText().toString().equals(newpasswordfu.getText().toString()) && newpassword.getText().toString().length()>=6){
                		  //修改密码提交
                		    repass();
                		  
                      }else{
                          Toast toast = Toast.makeText(RePass.this, "新密码为空或密码与重复密码不符,请重新输入(长度为6~15位).", Toast.LENGTH_SHORT);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
                      }


              }
      });
            
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener( new Button.OnClickListener(){  
                public void onClick(View v) {
                	finish();
                }
        });			 
   }
	
	private Button back;
	private Button comment;
	/**
	 * The dialog is cancelable, but cancelling only hides it; the request thread keeps running.
	 */
	private void repass() {
		progressDialog = ProgressDialog.show(RePass.this, "请稍等...", "密码修改中...", true);
		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
				try {
					// 设置用户密码
					int sret = ApiAccessor.setingpwd(password.getText().toString(),newpassword.getText().toString());
					// 0 from setingpwd means success; any other code shows the message left in
					// ApiAccessor.reqstrinfo.
					if (sret == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(RePass.this).setTitle("温馨提示").setMessage(ApiAccessor.reqstrinfo).setPositiveButton("确 定", null).show();
							}
						});
					}

				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}
	
    public void onStart(){
		super.onStart();
    }	

    public void onStop(){
		super.onStop();
    }	

    /**
     * Posted to the handler so the toast and finish run on the thread that created the activity,
     * not on the request thread.
     */
    private void updateinfo(){
    	handler.post(new Runnable() {
			public void run() {		
				Toast toast = Toast.makeText(RePass.this, " 成功修改密码！", Toast.LENGTH_SHORT);toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
				finish();
			}
		});
    }
    
    
    /**
	 * 响应返回事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen directly and consumes the key; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
        
}
