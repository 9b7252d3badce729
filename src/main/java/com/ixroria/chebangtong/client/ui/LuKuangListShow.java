/*
 * Shows one traffic report and its comments, keyed by the mbid passed in the intent. onCreate
 * wires the buttons and calls getUpdates, whose worker thread fetches the detail and the first
 * comment page through ApiAccessor and collects the report entries from its "info" field. When
 * entries exist, updateList posts to the UI thread to fill the header from the first entry and
 * install LuKuangListShowAdapter; otherwise a dialog closes the screen. onDestroy releases that
 * adapter's player and popup.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.Player;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuKuangListShow extends Activity{
    
	private static final String LOG_TAG = "LuKuangListShow";
	//声明变量
	private Handler handler = new Handler();  
	private ListView lukuanglist;
	
	private ProgressDialog progressDialog;
	/**
	 * Report entries parsed from the detail's "info" array; filled on the worker thread and handed
	 * to the adapter.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();	
    /**
     * First page of comments for mbid, passed unchanged to the adapter.
     */
    private ArrayList<JSONObject> updates_layout = new ArrayList<JSONObject>();	

	private String mbid="0";
	private JSONObject lukuanginfo = null;
    

    private Button back;
    private Button fabu;
    private ImageDownloader imageDownloader;  
	
	//顶部
    private TextView typename;
    private TextView statusname;
    private TextView dateline;
    private TextView distance;
    private ImageView statusnameimg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaces the "0" default with the id the list row passes.
		mbid = (String)getIntent().getSerializableExtra("mbid");
		setContentView(R.layout.lukuanglistshow );
   
		lukuanglist = (ListView)findViewById(R.id.lukuang_list);

		
		Constants.context = this;
        imageDownloader = new ImageDownloader(this);

		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener(){
			  public void onClick(View v) { 
				  finish();
 				
			  }
			});
		fabu = (Button)findViewById(R.id.fabu);
		fabu.setOnClickListener(new Button.OnClickListener(){
			  public void onClick(View v) { 
				 
				    Intent i = new Intent(LuKuangListShow.this, LuKuangFaBu.class);                       
				    startActivity(i);		
				    
			  }
			});
		

		getUpdates();
	}
	/**
	 * Fills the header from lukuanginfo on the UI thread, hiding typename when it is empty; the
	 * status image follows the same three-way choice as the list rows.
	 */
	private void updateInfo() 
	{ 
		handler.post(new Runnable()
		{ 
		    @Override 
		    public void run() 
		    {    
		    	typename = (TextView)findViewById(R.id.typename);
				statusname = (TextView)findViewById(R.id.statusname);
				dateline = (TextView)findViewById(R.id.dateline);
				distance = (TextView)findViewById(R.id.distance);
				statusnameimg = (ImageView)findViewById(R.id.statusnameimg);
				
				 
				
				try {
					if(lukuanginfo.getString("typename").length() > 0){
						typename.setText(lukuanginfo.getString("typename")); 
					}else{
						typename.setVisibility(View.GONE);
					}

					
			

					if(lukuanginfo.getString("statusname").equals("畅通")){
						statusnameimg.setImageResource(R.drawable.status1);
					}
					else if(lukuanginfo.getString("statusname").equals("缓慢")){
						statusnameimg.setImageResource(R.drawable.status2);
					}
					else{
						statusnameimg.setImageResource(R.drawable.status3);
					}
					
					// Seconds times 1000L gives a long millisecond value, so the multiplication
					// cannot overflow int.
					dateline.setText(TimeUtil.dateToShortStr(lukuanginfo.getInt("dateline") * 1000L));
					
				} catch (JSONException e) { 
				}
				
		    } 
		});
	}
	  
	
	/**
	 * 获取路况详情及评论列表
	 * 
	 */
	private void getUpdates() 
	{ 
		ApiAccessor.onGetNetworkState(); 	  
		progressDialog = ProgressDialog.show(LuKuangListShow.this,"请稍等...", "获取数据中...", true);  	     	
		progressDialog.setCancelable(true);
		
		new Thread()
		{ 
		    @Override 
		    public void run() 
		    {   
		    	try
		    	{
	    			lukuanginfo = ApiAccessor.tongdetail(mbid);
	    			updates_layout = ApiAccessor.weibocommentsendlist(mbid,"1");
	    			
	    			
		    		
			    	// The "info" value is itself a JSON array encoded as a string, so it is parsed
			    	// a second time here.
			    	JSONArray jsonArray = new JSONArray(lukuanginfo.getString("info").toString());

					
					
					// updateList runs only with at least one entry, which lets it read entry 0
					// without a size check.
					if(jsonArray.length()>0)
					{
						for (int i = 0; i != jsonArray.length();i ++)
						{
							JSONObject weibofojson = jsonArray.getJSONObject(i);

							updates_che.add(weibofojson);
						}
						updateList();
					}
					else
					{
						handler.post(new Runnable()
						{ 
						    @Override 
						    public void run() 
						    { 
						    		// A dialog cannot be shown on an activity that is already
						    		// finishing, so this check stops it first.
						    		if (LuKuangListShow.this.isFinishing()) return;
						    		AlertDialog.Builder builder = new AlertDialog.Builder(LuKuangListShow.this); 
									builder.setTitle("温馨提示"); 
									builder.setMessage("对不起,暂无信息！");
									builder.setPositiveButton("确 定", new DialogInterface.OnClickListener()
									{ 
									@Override 
							        public void onClick(DialogInterface dialog, int whichButton)
									{
									  // 点击“确定”按钮关闭页面
										 finish();
									   } 
									  });  
									  builder.show(); 


						     } 
						});			
					};

		    		
		    	}
		    	catch(Exception e)
		    	{ 	
		    		// Any failure, including a missing "info" key or bad JSON, ends the load with
		    		// the dialog closed and neither header nor list filled.
		    		progressDialog.dismiss();
		    	} 

		    	progressDialog.dismiss(); 
	    
		    }; 
		}.start(); 
			
	 }	
	

	/** 
     * 更新路况列表窗口 
     */ 
	private void updateList() 
	{ 
		handler.post(new Runnable()
		{ 
		    @Override 
		    public void run() 
		    {  
		    	typename = (TextView)findViewById(R.id.typename);
				statusname = (TextView)findViewById(R.id.statusname);
				dateline = (TextView)findViewById(R.id.dateline);
				distance = (TextView)findViewById(R.id.distance);
				statusnameimg = (ImageView)findViewById(R.id.statusnameimg);
				
				
				try {
					// The header comes from the first report entry rather than from lukuanginfo.
					typename.setText(updates_che.get(0).getString("typename")); 

					if(updates_che.get(0).getString("statusname").equals("畅通")){
						statusnameimg.setImageResource(R.drawable.status1);
					}
					else if(updates_che.get(0).getString("statusname").equals("缓慢")){
						statusnameimg.setImageResource(R.drawable.status2);
					}
					else{
						statusnameimg.setImageResource(R.drawable.status3);
					}
					
					dateline.setText(TimeUtil.dateToShortStr(updates_che.get(0).getInt("dateline") * 1000L));
				} catch (JSONException e) {
					
				}
				
		
				
				// Setting the adapter here is what gives onDestroy a player and popup to release.
				lukuanglist.setAdapter(new LuKuangListShowAdapter(LuKuangListShow.this,updates_che,mbid,updates_layout));
		    	
		    } 
		});
 		
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen stops the report's voice and closes its popup.
		LuKuangListShowAdapter shown = (LuKuangListShowAdapter) lukuanglist.getAdapter();
		// No adapter exists when the load failed or returned no entries.
		if (shown != null) {
			Player.release(shown.player, shown.pop);
		}
		super.onDestroy();
	}
}
