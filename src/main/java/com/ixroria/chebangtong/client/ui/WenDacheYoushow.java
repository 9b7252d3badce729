/*
 * Shows one user's profile together with a paged list of their questions or answers, with two tabs
 * switching type between "tiwen" and "huida". getUpdates starts a worker that calls
 * ApiAccessor.WenDacheYoushow with uid, type and pageid. updateInfo then fills the profile views
 * and merges the page into updates_che on the UI thread, and updateList reattaches the adapter and
 * the loading footer. Reaching the footer while the list is idle increments pageid and fetches the
 * next page. isadapter lets only one request run at a time, and fetchGen lets a tab switch drop an
 * older request's result. The static ApiAccessor.pagetotal is shared by the scroll handlers and
 * updateList.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenDacheYoushow extends Activity implements OnScrollListener {
	private static final String LOG_TAG = "WenDacheYoushow";
	private TextView lever;
	private TextView brand;
	private TextView name;
	private TextView address;
	private ImageView avatar;
	private ImageView sex;
	private TextView introduction;	
	private ProgressDialog progressDialog;	
	private Handler handler = new Handler();
    private ListView cheyou_list;
    /**
     * updates_che accumulates every loaded page; updates_temp holds only the most recent page.
     */
    private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * One-based; page 1 replaces the list instead of appending to it.
	 */
	public int pageid=1;
	private JSONObject wendainfo= null;
	private ProgressBar progressBar;
    LinearLayout loadingLayout;	
	private String type = "tiwen";
	private String uid = "tiwen";
	private Button back;	
    /**
     * Adapter position of the last visible row, including the footer, as recorded by onScroll.
     */
    private int lastItem =0;
	/**
	 * List size before the latest page was appended; updateList scrolls to the row just before it.
	 */
	private int updates_temp_id = 0;	
	private Button top_button1;
	private Button top_button2;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	LinearLayout progresslayout;
	/**
	 * Allows only one request at a time. It is cleared when a request starts and set again when
	 * that request ends, whether it succeeds or fails, or when a tab switch supersedes it.
	 */
	private boolean isadapter=true;
	/**
	 * Incremented on a tab switch so that the results of an earlier request are discarded.
	 */
	private volatile int fetchGen = 0;
	private ImageDownloader imageDownloader;
	final Handler cwjHandler = new Handler();
	// Runnable that refreshes the list on the UI thread
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateList();
		}
	};

  // 加载数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        this.setContentView(R.layout.wendacheyoushow);
        cheyou_list=(ListView)this.findViewById(R.id.cheyou_list);
        progresslayout=(LinearLayout)this.findViewById(R.id.progresslayout); 
        uid=(String) this.getIntent().getSerializableExtra("uid");       
        imageDownloader = new ImageDownloader(this);  
        Constants.context=this;  
        back=(Button) findViewById(R.id.back); 
		back.setOnClickListener(new OnClickListener(){    
        	    public void onClick(View paramView) {        	    	
        	        WenDacheYoushow.this.finish();
        	    }
        });		
		top_button1=(Button)findViewById(R.id.top_button1); 	 
		top_button2=(Button)findViewById(R.id.top_button2); 	 
        // A tab switch bumps fetchGen so any in-flight result is ignored. It also forces isadapter
        // back to true so the new request can start, and restarts from page 1.
        top_button1.setOnClickListener(new OnClickListener(){    
        	    public void onClick(View paramView) {   
        	    	top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
        	    	top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
        	    	type = "tiwen";
        	    	fetchGen++;
        	    	isadapter=true;
        	    	pageid=1;
           	        getUpdates();      	     
        	    }
        });    
        top_button2.setOnClickListener(new OnClickListener(){    
    	    	public void onClick(View paramView) {  
    	    		top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
    	    		top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
    	    		type = "huida"; 
    	    		fetchGen++;
    	    		isadapter=true;
    	    		pageid=1;
       	        	getUpdates();        	     
    	    	}
        });
    	//builds the loading footer for the ListView
        LinearLayout LINLoadMore = new LinearLayout(this);
        LINLoadMore.setOrientation(LinearLayout.HORIZONTAL);	
        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        LINLoadMore.addView(progressBar,mLayoutParams);    
        TextView loadingText = new TextView(this);
        loadingText.setText("加载中...");
        loadingText.setGravity(Gravity.CENTER_VERTICAL);
        LINLoadMore.addView(loadingText,FFlayoutParams);  
        LINLoadMore.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(this);          
        loadingLayout.addView(LINLoadMore,mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER); 
        cheyou_list.setOnScrollListener(this);      
        getUpdates();
     }  
  // 获取列表数据
    private void getUpdates() {
    	ApiAccessor.onGetNetworkState();
    	// The first page drops the footer and shows the full-screen progress layout instead.
    	if (pageid==1){
			cheyou_list.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);	
    	}
    	// If a request is already running, the call does nothing.
    	if (isadapter){
    		isadapter=false;
    		// The generation is captured before the request so the worker can tell whether a tab
    		// switch happened meanwhile.
    		final int gen = fetchGen;
	    	new Thread() {  
	    		public void run() {
	    			try{
	    				JSONObject info=ApiAccessor.WenDacheYoushow(uid, type,Integer.toString(pageid));
	    				// A superseded result is dropped without touching isadapter, because the
	    				// tab switch already reset it.
	    				if (gen != fetchGen) return;
	    				// Written on the worker thread and read by the runnable that updateInfo
	    				// posts to the UI thread.
	    				wendainfo=info;
		    			if (wendainfo != null ) { 
		    				updateInfo();  
		    			}else{
		    				// On a null response the gate is reopened and a notice is shown.
		    				handler.post(new Runnable() {
			    	    	    public void run() {
			    	    	    	isadapter=true;
			    	    	    	new AlertDialog.Builder(WenDacheYoushow.this).setTitle("温馨提示").setMessage("对不起,暂无相关信息!").setPositiveButton("确 定",null).show();
									}
									});	
		    			}
						    											
						} catch (Exception e) {
							handler.post(new Runnable() {
								public void run() {
									// Only the current generation may reopen the gate, so a stale
									// failure cannot unlock a newer request.
									if (gen == fetchGen) {
										isadapter=true;
										progresslayout.setVisibility(View.GONE);
									}
								}
							});
					} 	
	    		}
	    	}
	    	.start();
    	}
    }
    
    /**
     * Runs on the UI thread and attaches a fresh adapter over the whole accumulated list. Example:
     * with 20 rows loaded and page 2 adding 20 more, updates_temp_id is 20 and the selection lands
     * on row 19.
     */
    private void updateList() {
		progresslayout.setVisibility(View.GONE);	
		cheyou_list.removeFooterView(loadingLayout);
        // The footer stays only while more pages remain.
        if (pageid < ApiAccessor.pagetotal)cheyou_list.addFooterView(loadingLayout);
	    cheyou_list.setAdapter(new MyWenDaListAdapter(this, updates_che));
	    cheyou_list.setSelection(updates_temp_id-1);
	    isadapter=true;
 	  }
    
    private void updateInfo() {
		handler.post(new Runnable() {
	    	    public void run() {
	    	    	// Views are looked up again on every response, since they are only needed
	    	    	// here.
	    	    	lever = (TextView)findViewById(R.id.lever);
	    	    	brand = (TextView)findViewById(R.id.brand);
	    	    	name = (TextView)findViewById(R.id.name);
	    	    	address = (TextView)findViewById(R.id.address);
	    	    	avatar= (ImageView)findViewById(R.id.avatar);
	    	    	sex= (ImageView)findViewById(R.id.sex);
	    	    	introduction = (TextView)findViewById(R.id.introduction);
	    	    	try {
	    				lever.setText("等级:"+wendainfo.getString("lever"));
	    				brand.setText("爱车品牌:"+wendainfo.getString("brand"));
	    				introduction.setText("个性签名:"+wendainfo.getString("introduction"));
	    				// "男" shows the male icon and "女" the female icon; any other value hides
	    				// the icon.
	    				if (wendainfo.getString("sex").equals("男")){
	    					sex.setImageResource(R.drawable.malex);
	    				}else{
	    					if (wendainfo.getString("sex").equals("女")){
	    						sex.setImageResource(R.drawable.femalex);
	    					}else{
	    						sex.setVisibility(View.GONE);
	    					}
	    				}
	    				name.setText(wendainfo.getString("name"));
	    				address.setText(wendainfo.getString("address"));
	    				if (wendainfo.getString("avatar").length()>0){
	    					imageDownloader.download(wendainfo.getString("avatar"), avatar);
	    				} 
	    				
	    	    	    // The list sits inside the nested "answer" object, and its "pages" count
	    	    	    // is stored in the shared static ApiAccessor.pagetotal.
	    	    	    JSONObject alist = new JSONObject(wendainfo.getString("answer").toString());
		    			ApiAccessor.pagetotal = alist.getInt("pages");   
		    		    if (ApiAccessor.pagetotal>0){
		    		    	//带翻页的索引寻找
			    			JSONArray alistarray = new JSONArray(alist.getString("lists").toString());  
			    			updates_temp.clear();
			    			progresslayout.setVisibility(View.GONE);	
	    				    for(int i=0;i!=alistarray.length();i++){			    			
	    				    	updates_temp.add(alistarray.getJSONObject(i));
		    			    }    				  
	    				    if (updates_temp.size()>0){
			    	    		// Page 1 clears earlier rows, so a tab switch starts from an empty
			    	    		// list.
			    	    		if (pageid==1){
				    	    		updates_che.clear();
			    	    		}
				    	    	updates_temp_id = updates_che.size();
				    	    	for(int i=0;i!=updates_temp.size();i++){
				    	    		JSONObject msg=updates_temp.get(i);
				    	    		updates_che.add(msg);
	            			    }							
				    	    	updateList();
	    				    }else{
	    				    	// An empty page only reopens the gate; the list and adapter stay
	    				    	// as they were.
	    				    	isadapter=true;
	    				    }
	    			 }else{
	    				 	// With zero pages the backing list is cleared but updateList is not
	    				 	// called, so the ListView keeps its current adapter.
	    				 	updates_che.clear();
	    				 	isadapter=true;
	    					progresslayout.setVisibility(View.GONE);	
		    		 }
	    	    	   } catch (JSONException e) {
	    	    		   // A parse failure reopens the gate and hides the progress layout.
	    	    		   isadapter=true;
	    	    		   progresslayout.setVisibility(View.GONE);
	    	    	}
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
	// 监听返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key closes the screen; other keys go to the superclass.
        if (keyCode ==KeyEvent.KEYCODE_BACK ) {
        	handled = true;
        	WenDacheYoushow.this.finish();
        } else {
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
		
	}



	public void onScrollStateChanged(AbsListView v, int state) {

	    // The next page loads only when no request is running, the list has stopped scrolling, and
	    // more pages exist. The last visible position must also equal the row count, which is the
	    // footer's position. Example: 20 rows plus the footer, first visible 14 and 7 visible
	    // gives lastItem 20, so page 2 is requested.
	    if (isadapter && lastItem == updates_che.size() && state == OnScrollListener.SCROLL_STATE_IDLE && pageid < ApiAccessor.pagetotal) {
	    	pageid++;
			getUpdates();
	    } 
	  }


	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    // lastItem is tracked only while more pages remain, which is also when the footer is
	    // present.
	    if (pageid < ApiAccessor.pagetotal){
	    	this.lastItem = firstVisibleItem + visibleItemCount - 1;
	    }
	  }
  
    
}
