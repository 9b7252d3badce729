/*
 * Searches question-and-answer entries by keyword, plus the type code and sfid taken from the
 * launching Intent, and shows the results in a paged list. getUpdates fetches on a background
 * thread. On its first run it also loads a cached list into a second ListView. The fetched page is
 * merged into updates_che, and mUpdateResults is posted so updateList can rebuild the adapter on
 * the UI thread. The isadapter flag lets only one fetch run at a time, and scroll callbacks raise
 * pageid while it is below ApiAccessor.pagetotal.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchWenDaList extends Activity implements AbsListView.OnScrollListener {
	
	private static final String LOG_TAG = "SearchWenDaList";
	
	private ListView mywendalist; //列表
	private ListView cachelist; //列表
	private Button back;    //返回按钮
	private Button mywenda;  
	private Handler handler = new Handler();
	private TextView title;
	private ProgressDialog progressDialog; //进度条
	/**
	 * updates_che holds every row shown so far across pages, while updates_temp holds only the
	 * page most recently returned by the server.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>(); //动态信息数组
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>(); //临时动态信息数组
	/**
	 * One-based page to request next; each new search resets it to 1.
	 */
	public int pageid = 1;
	private String module="wenda";
	private String action="search";
	private String type="1";
	private String sfid="";
	private String keyword="";
	FileUtils fileutils=new FileUtils();
	/**
	 * Comma-separated search history loaded from search_temp.ini; every search appends to it
	 * without removing repeats.
	 */
	private String searchtemp="";
	private Button searchBtn = null;
	private TextView searchTextView = null;
    private Button top_button1;
    private Button top_button2;
    private String[] items = null;
    private ProgressBar progressBar; //进度条
    LinearLayout loadingLayout; //进度条布局层
    LinearLayout progresslayout; //进度条布局层

	/**
	 * Index of the last visible row, set in onScroll and compared with the row count in
	 * onScrollStateChanged to detect the bottom of the list.
	 */
	private int lastItem = 0;
	/**
	 * Row count before the newest page was appended. For example, with 10 rows on page 1, loading
	 * page 2 sets this to 10 and updateList selects row 9, so the view stays at the page boundary.
	 */
	private int updates_temp_id = 0;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //进度条宽高
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); //文字宽高
	/**
	 * Starts true so only the first getUpdates call also loads the cached list.
	 */
	private boolean iscache=true;
	/**
	 * True when no fetch is running; getUpdates clears it and the result, empty or error paths set
	 * it back.
	 */
	private boolean isadapter=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchwendalist);
		mywendalist = (ListView)findViewById(R.id.wenda_list);
		progresslayout=(LinearLayout) findViewById(R.id.progresslayout);
		cachelist = (ListView)findViewById(R.id.cache_list);
		Constants.context = this;
		// These extras must be present, because type.equals and sfid.length are called on them
		// below.
		type=(String)(getIntent().getSerializableExtra("type"));
		sfid=(String)(getIntent().getSerializableExtra("sfid"));
		keyword=(String)(getIntent().getSerializableExtra("keyword"));
		title=(TextView)findViewById(R.id.title);
		if(type.equals("1")){
			title.setText("用车问题");	
		}else if(type.equals("2")){
			title.setText("买车问题");	
		}else if(type.equals("3")){
			title.setText("学车问题");
		}else if(type.equals("8")){
			title.setText("维权问题");
		}else{
			title.setText("问题查找");
		}
		// A non-empty sfid overrides any title chosen from type.
		if(sfid.length()>0){
			title.setText("师傅回复的问题");
		}
		searchtemp=fileutils.readString("chebangtong/", "search_temp.ini");

		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mywenda = (Button)findViewById(R.id.mywenda);
		mywenda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constants.iscache = true;
				Intent i = new Intent(SearchWenDaList.this, MyWenDaList.class);
    		    startActivity(i);
			}
		});

		searchTextView = (TextView)findViewById(R.id.searchTextView);
		searchTextView.setText(keyword);
		searchBtn = (Button)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// An empty box is not recorded in history, but the search below still runs.
		    	if(searchTextView.getText().toString().length()>0){
					if(searchtemp.length()>0){
						searchtemp=searchtemp+","+searchTextView.getText();
					}else{
						searchtemp=searchTextView.getText().toString();
					}
			    	fileutils.writeString("chebangtong/", "search_temp.ini", searchtemp); 			
		    	}
				// Clearing type stops the category filter from applying to a free keyword search.
				type="";
	    		pageid = 1;
				getUpdates();
			}
		});
		
		top_button1 = (Button)findViewById(R.id.top_button1);
		top_button2 = (Button)findViewById(R.id.top_button2);
		top_button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
				// An empty history splits into a single empty item, and a term that contains a
				// comma shows as two items.
				items = searchtemp.split(",");
				AlertDialog dlg = new AlertDialog.Builder(SearchWenDaList.this)
						.setTitle("历史搜索")
						.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										// Choosing an item re-runs the search and appends the term
										// to history again.
										searchTextView.setText(items[item]);
								    	if(searchTextView.getText().toString().length()>0){
											if(searchtemp.length()>0){
												searchtemp=searchtemp+","+searchTextView.getText();
											}else{
												searchtemp=searchTextView.getText().toString();
											}
									    	fileutils.writeString("chebangtong/", "search_temp.ini", searchtemp); 			
								    	}
										type="";
							    		pageid = 1;
										getUpdates();
									}
								}).create();
				dlg.show();
			}
		});
		
		top_button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
				getsearchhot();
			}
		});
		
		// Builds the footer row, a spinner beside loading text; updateList attaches it only while
		// more pages remain.
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		view.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		view.addView(textView, FFlayoutParams);
		view.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(view, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		mywendalist.setOnScrollListener(this);
		getUpdates();
	}
	
	
	//告知界面，从服务器获取数据
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		//首页时移除底部加载条并显示进度条
		if (pageid==1){
			mywendalist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(LinearLayout.VISIBLE);
		}
		// A call made while a fetch is running does nothing, so fast scrolling cannot request the
		// same page twice.
		if(isadapter){
			isadapter=false;
		new Thread() { 
			public void run() {
				try {
					// The cached rows are posted first, so cachelist shows something before the
					// network reply arrives.
					if(iscache){
						iscache=false;
						updates_che=ApiAccessor.cachellistget(module, action, "lists");
						cwjHandler.post(calemUpdateResults);
					}
					updates_temp=ApiAccessor.wendalist(module, action,type,sfid,"",searchTextView.getText().toString(),"","","",Integer.toString(pageid));
					if(updates_temp.size()>0){
						// Page 1 starts a fresh list. Later pages copy the earlier rows and then
						// append, so with 10 old rows and 10 new ones the adapter receives 20.
						updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che); //第一页换成新的空数组
						updates_temp_id=updates_che.size();
						for(int i=0;i!=updates_temp.size();i++){
							JSONObject json=updates_temp.get(i);
							updates_che.add(json);
						}
						cwjHandler.post(mUpdateResults);
					}else{
						handler.post(new Runnable() { 
							public void run() {
								if (SearchWenDaList.this.isFinishing()) return;
								new AlertDialog.Builder(SearchWenDaList.this).setTitle("温馨提示").setMessage("对不起,暂无信息！")
										.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												if(pageid == 1){ //清空列表数据
													updates_che.clear();
													mywendalist.setAdapter(new MyWenDaListAdapter(SearchWenDaList.this, updates_che,searchTextView.getText().toString()));
												}
												isadapter=true;
												progresslayout.setVisibility(LinearLayout.GONE);
											}}).show();
							} 
						}); 						
					}
				} catch (Exception e) {
					handler.post(new Runnable() { 
						public void run() {
							isadapter=true;
							progresslayout.setVisibility(LinearLayout.GONE);
						} 
					}); 
				}
			} 
		}.start(); 
		}
	}
	
	
	//从服务器获取热门搜索
		private void getsearchhot() {
			ApiAccessor.onGetNetworkState();
			//显示进度条
			progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据列表...", true); 
			progressDialog.setCancelable(true);
			new Thread() { 
				public void run() {
					try {
						// Hot keywords are read into a separate list, and their "keyword" fields
						// become the dialog items.
						ArrayList<JSONObject> hot=ApiAccessor.wendasearchhot("4");
						if(hot.size()>0){
				    			// Replaces items with the hot keywords; the history button
				    			// re-splits searchtemp each time, so the two lists do not mix.
				    			items = new String[hot.size()];
				    			for(int i=0;i!=hot.size();i++){
				    				JSONObject info=hot.get(i);
				    				items[i] = info.getString("keyword");
				    			}
							// Returns at once; updatehot posts the dialog to the UI thread.
							updatehot();
						}else{
							handler.post(new Runnable() { 
								public void run() {
									if (SearchWenDaList.this.isFinishing()) return;
									new AlertDialog.Builder(SearchWenDaList.this).setTitle("温馨提示").setMessage("对不起,暂无信息！")
											.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}}).show();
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
	
	private void updateList() {
		cachelist.setVisibility(LinearLayout.GONE);
		progresslayout.setVisibility(LinearLayout.GONE);
		// Removing the footer before the conditional add keeps at most one footer attached.
		mywendalist.removeFooterView(loadingLayout);
		if(pageid<ApiAccessor.pagetotal)
		mywendalist.addFooterView(loadingLayout);
		mywendalist.setAdapter(new MyWenDaListAdapter(this, updates_che,searchTextView.getText().toString()));
		mywendalist.setSelection(updates_temp_id-1);
		isadapter=true;
	}
	
	//多线程内置异步调用方法
	final Handler cwjHandler = new Handler();  
	final Runnable calemUpdateResults = new Runnable() {  
	    public void run() {  
	    	cacheupdateList();  
	    }  
	}; 
	
	//重新构造页面
	private void cacheupdateList() {
		// Uses the adapter constructor without a search keyword.
		cachelist.setAdapter(new MyWenDaListAdapter(this, updates_che)); 
	}
	
	//多线程内置异步调用方法
	final Runnable mUpdateResults = new Runnable() {  
	    public void run() {  
	    	updateList();  
	    }  
	}; 
	
	private void updatehot() {
		handler.post(new Runnable() { 
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(SearchWenDaList.this)
								.setTitle("热门搜索")
								.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int item) {
												searchTextView.setText(items[item]);
										    	if(searchTextView.getText().toString().length()>0){
													if(searchtemp.length()>0){
														searchtemp=searchtemp+","+searchTextView.getText();
													}else{
														searchtemp=searchTextView.getText().toString();
													}
											    	fileutils.writeString("chebangtong/", "search_temp.ini", searchtemp); 			
										    	}
												type="";
									    		pageid = 1;
												getUpdates();
											}
										}).create();
				dlg.show();
			} 
		});
	}
	
	
	public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		if(pageid<ApiAccessor.pagetotal){
		// Example: with first visible row 1 and 10 rows visible, lastItem is 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;	
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			mywendalist.setSelection(lastItem); 
       }
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
        // With 10 data rows plus the footer there are 11 items, so lastItem reaches 10, equal to
        // updates_che.size(), only when the footer is in view.
        if(lastItem==updates_che.size() && scrollState==SCROLL_STATE_IDLE){ //如果滚动到最后一行,开始翻页   
        	// Advances only when more pages exist and no fetch is running.
        	if(pageid<ApiAccessor.pagetotal && isadapter){
				pageid++;
				getUpdates();
        	}
        } 
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Back always finishes the Activity and reports the key as handled; other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
}
