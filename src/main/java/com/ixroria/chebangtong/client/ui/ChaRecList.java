/*
 * Shows a paged list of recommended entries fetched through ApiAccessor, running each request on a
 * worker thread and posting results to the UI thread through handlers. getUpdates starts a request
 * only while isadapter is true and clears it for the run. It is set back by updateList, by the
 * empty-result dialog's button, or by the failure path. The first request first shows whatever
 * updates_che holds, then replaces it with page 1. Later pages are appended when the list comes to
 * rest with its loading footer as the last visible row.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChaRecList extends Activity implements AbsListView.OnScrollListener {
	
	LinearLayout progresslayout;
	/**
	 * A footer with a spinner and loading text, built in onCreate; it sits under the list only
	 * while more pages remain.
	 */
	LinearLayout loadingLayout;
	private ListView priceyglist;
	private ListView cachelist;
	private LinearLayout page_list;
    private ProgressBar progressBar;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog;
	  
	private static final String LOG_TAG = "ChaRecList";

	//推荐养车的数据   
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>(); 
	/**
	 * The result of the latest page request, reassigned from the worker thread.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * The 1-based page number sent with each request; it is raised before a scroll-triggered load
	 * and lowered again if that load throws.
	 */
	public int pageid = 1;

	private String module = "cha";
	private String action = "reclist";
	/**
	 * False while a page request is running. getUpdates does nothing until updateList, the
	 * empty-result dialog or a failed request sets it back to true.
	 */
	private boolean isadapter = true; //可加载
	/**
	 * True only until the first request starts, so the current list is shown once before any
	 * network data.
	 */
	private boolean iscache = true; //先显示缓存
	
	/**
	 * The index of the last visible row, updated only while pages remain. With a 20-entry list the
	 * footer is index 20, so lastItem equals updates_che.size() exactly when the footer is the
	 * last visible row.
	 */
	private int lastItem = 0;
	/**
	 * e.g. 20 entries before page 2 arrives gives 20, and updateList then selects row 19, the last
	 * entry of the previous page.
	 */
	private int updates_temp_id = 0; //分页获取前已有的数据条数
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.WRAP_CONTENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.FILL_PARENT,
	            LinearLayout.LayoutParams.FILL_PARENT);
	private Button back;
	
	
	private ImageButton home; //回首页
	
	/**
	 * Created during construction on the main thread, so runnables posted to it from the worker
	 * run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable calemUpdateResults = new Runnable() {
	    public void run() {
	    	cacheupdateList();
	    }
	};
	
	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	    	updateList();
	    }
	};
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        // This must come before setContentView, which is why the layout is set only afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.chareclist);
 
        priceyglist = (ListView)findViewById(R.id.ygx_list);
        cachelist = (ListView)findViewById(R.id.cache_list);
        page_list = (LinearLayout)findViewById(R.id.page_list);
        
        progresslayout = (LinearLayout)findViewById(R.id.progresslayout);
        
        // Puts this activity in the shared static Constants.context, replacing any activity stored
        // there before.
        Constants.context = this;
        //返回按钮的事件
        back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();			
			}
		});
      
         //progressbar 加载中的区域
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        progressBar = new ProgressBar(this);

    	progressBar.setPadding(0, 0, 15, 0);
        layout.addView(progressBar, mLayoutParams);
        
        TextView tvContent = new TextView(this);
        tvContent.setText("加载中...");
        tvContent.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(tvContent, FFlayoutParams);
        
        layout.setGravity(Gravity.CENTER);
        
        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(layout, mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
        
        // The listener is attached before the first request, so scrolling can drive paging from
        // the start.
        priceyglist.setOnScrollListener(this);
        getUpdates(); 
    }
 
/**
 * 	从网络获取数据
 */	
    private void getUpdates(){
    	// 检查网络状态
      	ApiAccessor.onGetNetworkState();
      	//如果是 第一页 第一次加载,先清除footview
      	if(pageid == 1)
      	{
      		// On page 1 any old footer is removed and the full progress area is shown; later pages
      		// rely on the footer instead.
      		priceyglist.removeFooterView(loadingLayout); //清除之前的footview
      		progresslayout.setVisibility(View.VISIBLE);
      	}
      	if(isadapter)
      	{
      		// Cleared before the thread starts, so repeated calls, such as several scroll events
      		// in a row, cannot start a second request.
      		isadapter = false;
    		new Thread() {
    			
    			public void run(){
    				try {
    					// Read and cleared on the worker thread, so the cached list is posted only
    					// on the first request, before the blocking network call.
    					if(iscache)
    					{ 	
    						iscache = false;
    						cwjHandler.post(calemUpdateResults); //加载缓存数据
    					}
    					// This blocking request runs on the worker thread, and it sends the
    					// current pageid.
    					updates_temp = ApiAccessor.chareclist(module, action, "",Integer.toString(pageid)); //请求当前页的数据
    					// A null result throws here, and the catch below then handles it like any
    					// other failure.
    					if(updates_temp.size()>0)
    					{
    						// Page 1 replaces the entries shown so far; later pages append.
    						//加载第一页数据的时候,不再沿用原有缓存数据
    						updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
    						// Marks where the new page starts: 0 for page 1, or 20 when page 2
    						// follows a 20-entry page 1.
    						updates_temp_id = updates_che.size();
    						
    	    				// Entries go into a fresh list rather than the one the visible adapter
    	    				// holds, so the list view is not changed from this thread until
    	    				// updateList sets a new adapter.
    	    				for(int i=0;i!=updates_temp.size();i++){
    	    					JSONObject json = updates_temp.get(i);    			
    	    					updates_che.add(json); 
    	    				}              		
    	    				cwjHandler.post(mUpdateResults); //分页数据显示
    					}else{
    						handler.post(new Runnable() {
    							@Override
    							public void run() {
    		    					// Skips the dialog when the activity is closing, so no dialog
    		    					// is shown on a window that is going away.
    		    					if (ChaRecList.this.isFinishing()) return;
    		    					new AlertDialog.Builder(ChaRecList.this)
    								.setTitle("温馨提示") //提示框标题 
    								.setMessage("对不起,暂无信息！")
    								.setPositiveButton("确 定",
    									new android.content.DialogInterface.OnClickListener() {
    										public void onClick(DialogInterface dialog,int which) {
    											// Loading stays locked until the user confirms this
    											// dialog.
    											progresslayout.setVisibility(View.GONE); //progressbar加载框隐藏
    											if(pageid == 1) updates_che = new ArrayList<JSONObject>(); //清除所有的缓存数据
    											isadapter = true;
    										}
    									}
    								).show(); //显示此提示框  
    							}
    						});
    					}
    				} catch (Exception e) {
    					handler.post(new Runnable() {
    						@Override
    						public void run() {
    							progresslayout.setVisibility(View.GONE); //progressbar加载框隐藏
    							// Steps back after a failed scroll-triggered load so that page is
    							// requested again: failing on page 3 returns pageid to 2. Page 1
    							// is never lowered.
    							if(pageid > 1) pageid--;
    							isadapter = true;
    						}
    					});
    				}
    			}
    		}.start(); 
      	}
	}
    
	private void cacheupdateList(){
		// Sets an adapter over whatever list updates_che refers to at the moment this runs on the
		// UI thread.
		priceyglist.setAdapter(new ChaRecListAdapter(ChaRecList.this, updates_che));
	}
	
	private void updateList() {	
		cachelist.setVisibility(View.GONE); //缓存隐藏
		progresslayout.setVisibility(View.GONE); //loading
		// Removed first, so the footer is never added twice.
		priceyglist.removeFooterView(loadingLayout); //获取新数据，先把loading控件移去
    	//第二页　上拉刷新，动态加载listview的底部 加载...
    	if(pageid < ApiAccessor.pagetotal){
            // The footer is added before setAdapter below, the order that older ListView versions
            // require.
            priceyglist.addFooterView(loadingLayout);	//如果是最后一页,则移去加载条; 否则加在listview后面
    	}
    	priceyglist.setAdapter(new ChaRecListAdapter(ChaRecList.this, updates_che));
    	priceyglist.setSelection(updates_temp_id-1); //下拉刷新后返回上一次显示的最后一条数据
    	// Unlocks getUpdates only after the new adapter and footer are in place.
    	isadapter = true;
	}
 
    @Override
    public void onStart() {
        super.onStart();        
    }
 
    @Override
    public void onStop() {
        super.onStop();
    }
    
    
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The Back key finishes the activity and reports the key handled; other keys get the
		// default handling.
		boolean result=true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK://返回键事件
				finish();
				break;
			default:
				result=super.onKeyDown(keyCode,event);
			break;

		}
		return result;
	}



	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(pageid < ApiAccessor.pagetotal)
		{
			// Not updated on the last page, which leaves onScrollStateChanged unable to trigger
			// any further loads.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
        // Without a footer, lastItem tops out at size - 1, so this test matches only when the
        // footer row is visible and the list has stopped moving.
        if (lastItem == updates_che.size() && state==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        	if(pageid < ApiAccessor.pagetotal && isadapter)
        	{
            	// Raised before getUpdates so the request asks for the next page.
            	pageid ++;
            	getUpdates();
        	}
    	}
		
	}
}
