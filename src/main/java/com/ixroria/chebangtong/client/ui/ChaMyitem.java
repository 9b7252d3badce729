/*
 * Shows the current user's profile summary with links to four list screens. onCreate wires the
 * back button and four rows to one click listener, then getUpdates shows a cancelable progress
 * dialog and fetches the profile on a background thread. updateInfo posts to the UI thread to fill
 * the nickname, credit, group, experience and avatar views. A null result posts an alert instead,
 * and the worker thread dismisses the dialog on every path.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaMyitem extends Activity {
	private static final String LOG_TAG="ChaMyitem";
	private ProgressDialog progressDialog = null;
	private Handler handler = new Handler();
	private Button back;
	private TextView credit;
	private TextView groupid;
	private TextView experience;
	private TextView nickname;
	private TextView nameauth;
	private TextView masterworkerauth;
	private TextView carowmerauth;
	private ImageView avatar;
	private JSONObject chamyiteminfo =null;
	private RelativeLayout shareprice;
	private RelativeLayout myfeeds;
	private RelativeLayout myappraise;
	private RelativeLayout mycheck;
	private ImageView tuijian;
	private ImageView baoguanglan;
	private ImageDownloader imageDownloader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chamyitem);
        Constants.context=ChaMyitem.this;
        imageDownloader=new ImageDownloader(this);
        back=(Button)findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
        });
        shareprice=(RelativeLayout)findViewById(R.id.shareprice);
		myfeeds=(RelativeLayout)findViewById(R.id.myfeeds);
		myappraise=(RelativeLayout)findViewById(R.id.myappraise);
		mycheck=(RelativeLayout)findViewById(R.id.mycheck);
		shareprice.setOnClickListener(clickListener);
		myfeeds.setOnClickListener(clickListener);
		myappraise.setOnClickListener(clickListener);
		mycheck.setOnClickListener(clickListener);
    	getUpdates();
    }
/**
 * One listener serves all four rows: it compares the clicked view with each row and starts the
 * matching activity; any other view does nothing.
 */
private OnClickListener clickListener = new OnClickListener()
{
	public void onClick(View v)
	{
		Intent intent = null;
		if(shareprice.equals(v))
		{
    		intent = new Intent(ChaMyitem.this,ChaSharepriceList.class);
    		startActivity(intent);
    		
		}
		else if(myfeeds.equals(v))
		{
			intent = new Intent(ChaMyitem.this,ChaMyfeedsList.class);
    		startActivity(intent);
		}
		else if(myappraise.equals(v))
		{
			intent = new Intent(ChaMyitem.this,ChaMyappraiseList.class);
    		startActivity(intent);
		}
		else if(mycheck.equals(v))
		{
			intent = new Intent(ChaMyitem.this,ChaMycheckList.class);
    		startActivity(intent);
		}
	}
};

    private void getUpdates() {
    	ApiAccessor.onGetNetworkState();
    	progressDialog=ProgressDialog.show(ChaMyitem.this,"请稍等...","获取数据中...",true);
    	// Cancelling only dismisses the dialog; the worker thread keeps running and still fills
    	// the views when the reply arrives.
    	progressDialog.setCancelable(true);
    	new Thread(){
			public void run(){
				try {
					chamyiteminfo=ApiAccessor.scanmyitemget("cha","myitem");
					if(chamyiteminfo!=null){
						// updateInfo only posts a Runnable, so the view changes run on the UI
						// thread even though this runs on the worker thread.
						updateInfo();
					}else{
						handler.post(new Runnable(){
							public void run() {
								new AlertDialog.Builder(ChaMyitem.this)
								.setTitle("温馨提示").setMessage("对不起,暂无相关信息!")
								.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
					// Control falls through after the catch, so the dialog is dismissed a second
					// time below.
					progressDialog.dismiss();
					
				}
				progressDialog.dismiss();
			}
		}.start();
    }
    private void updateInfo() {
    	handler.post(new Runnable(){
			public void run() {
		    	// The views are looked up each time the info is applied rather than once in
		    	// onCreate.
		    	nickname=(TextView)findViewById(R.id.nickname);
		    	credit=(TextView)findViewById(R.id.credit);
		    	groupid=(TextView)findViewById(R.id.groupid);
		    	experience=(TextView)findViewById(R.id.experience);
		    	avatar=(ImageView)findViewById(R.id.avatar);
		    	// A missing key throws at that field, so fields set before it stay set and those
		    	// after it keep their layout defaults.
		    	try {
					nickname.setText(chamyiteminfo.getString("nickname"));
					// 0xFFFF0000 is opaque red in ARGB.
					nickname.setTextColor(0xFFFF0000);
					credit.setText(chamyiteminfo.getString("credit"));
					groupid.setText(chamyiteminfo.getString("groupid"));
					experience.setText(chamyiteminfo.getString("experience"));
					// The avatar is only requested for a non-empty imgurl.
					if(chamyiteminfo.getString("imgurl").length()>0){
						imageDownloader.download(chamyiteminfo.getString("imgurl"),avatar);
					}
				} catch (JSONException e) {
				}
		    	
			}
		});
	}
@Override
public void onStart()
{
	super.onStart();
}

@Override
public void onStop()
{
	super.onStop();
}
}
