/*
 * Searches question-and-answer entries by keyword and shows them in a list that loads further
 * pages as the user scrolls to its end. Pressing the search button adds the keyword to a
 * comma-joined history saved in search_temp.ini, resets to page 1 and calls getUpdates. getUpdates
 * fetches a page on a worker thread, appends it to updates_che and posts updateList back to the
 * main thread, which rebuilds the adapter and the paging footer. The isadapter flag lets only one
 * page fetch run at a time: it is cleared when a fetch starts and set again after success, after
 * an empty result is confirmed, or after an error. Two top buttons open dialogs of saved history
 * or of hot keywords fetched from the API, and picking one fills the search box.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.QuickAction.ActionItem;
import com.ixroria.chebangtong.client.QuickAction.QuickAction;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchWenDaHead extends Activity implements OnScrollListener {

	private static final String LOG_TAG = "SearchWenDaHead";
	private ListView mywendalist;
	LinearLayout loadingLayout,progresslayout;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog;
	/**
	 * Rows of every page loaded so far for the current search; the adapter is built over this
	 * list, and its size is what the scroll logic compares against.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>(); 
	/**
	 * Rows returned by the most recent page request only.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * One-based page number sent with each request, compared against ApiAccessor.pagetotal to
	 * decide whether more pages exist.
	 */
	public int pageid = 1;
	/**
	 * Request parameters passed to ApiAccessor.wendalist; type is reset to empty on each new
	 * search.
	 */
	private String module="wenda",action="search",type="",sfid="",keyword="";
	private QuickAction qa;
	FileUtils fileutils=new FileUtils();
	/**
	 * Search history as keywords joined by commas, e.g. "car" then "oil" gives "car,oil"; each
	 * save writes the whole string back to search_temp.ini, and repeated keywords are stored
	 * again.
	 */
	private String searchtemp = "";
	private TextView title, searchTextView;
	private Button top_button1, searchBtn, top_button2;
	/**
	 * Labels for whichever dialog is open, filled from the history by one top button and from hot
	 * keywords by the other.
	 */
	private String[] items = null;  
	/**
	 * Created with the activity on the main thread, so runnables posted from worker threads run
	 * there and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Index of the last visible row, updated only while more pages remain.
	 */
	private int lastItem = 0;
	/**
	 * Number of rows held before the latest page was appended, used to keep the list positioned at
	 * the old end.
	 */
	private int updates_temp_id = 0;
	private LinearLayout searchtype;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			android.view.WindowManager.LayoutParams.FILL_PARENT,
			android.view.WindowManager.LayoutParams.FILL_PARENT);
	/**
	 * True when no list fetch is running.
	 */
	private boolean isadapter=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.searchwendahead);
		
		 Constants.context = this;
        mywendalist=(ListView) findViewById(R.id.wenda_list);
        progresslayout=(LinearLayout)findViewById(R.id.progresslayout);
        searchtemp = fileutils.readString("chebangtong/", "search_temp.ini");
        searchTextView = (TextView)findViewById(R.id.searchTextView);
        final ArrayList<ActionItem> firstlist = new ArrayList<ActionItem>();
		// One popup entry per element of Constants.searchtypearr[1], each given its index as id.
		for(int i=0;i<Constants.searchtypearr[1].length;i++){
			ActionItem first = new ActionItem();
			first.setTitle("搜索"+Constants.searchtypearr[1][i]);
			first.setId(Integer.toString(i));
			first.setIcon(getResources().getDrawable(R.drawable.guide_dot_white));
			first.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the text of the first child of the clicked view's parent with "1",
					// the id of the second entry; only that match opens SearchGaoshouHead, and
					// every choice dismisses the popup.
					TextView id = (TextView)((LinearLayout)v.getParent()).getChildAt(0);
					if(id!=null){
						if(id.getText().toString().equals("1")){
							Intent i = null;
							i = new Intent(SearchWenDaHead.this,SearchGaoshouHead.class);
							startActivity(i);
						}
					}
					qa.dismiss();
				}
			});
			firstlist.add(first);
		}
        searchtype=(LinearLayout)findViewById(R.id.searchtype);
        searchtype.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new popup is built on each click, reusing the same prepared entries, and qa
				// then refers to it for the dismiss above.
				qa = new QuickAction(v);
				for(int i=0;i!=firstlist.size();i++){
					qa.addActionItem(firstlist.get(i));
				}
				qa.show();
			}
		});
        searchBtn=(Button)findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//搜索内容
				if(searchTextView.getText().toString().length()>0){
					if(searchtemp.length()>0){
						searchtemp=searchtemp+","+searchTextView.getText();
					}else{
					searchtemp=searchTextView.getText().toString();
					}
					fileutils.writeString("chebangtong/","search_temp.ini",searchtemp);
					type="";
			        pageid=1;
			        getUpdates();
				}else{
					finish();
				}
					
			}
		});
        
        top_button1=(Button)findViewById(R.id.top_button1);
        top_button2=(Button)findViewById(R.id.top_button2);
        
        top_button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The two top buttons swap backgrounds to mark which one is selected.
				top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
				//历史搜索
				items = searchtemp.split(",");  
				AlertDialog dlg=new AlertDialog.Builder(SearchWenDaHead.this)  
				.setTitle("历史搜索")  
				.setItems(items, new DialogInterface.OnClickListener() {  
				//响应选择项目
				public void onClick(DialogInterface dialog, int item) 
				{
					// Picking an entry fills the search box and appends it to the history again;
					// the search itself runs only when the search button is pressed.
					searchTextView.setText(items[item]);
					//搜索内容
					if(searchTextView.getText().toString().length()>0){
						if(searchtemp.length()>0){
							searchtemp=searchtemp+","+searchTextView.getText();
						}else{
							searchtemp=searchTextView.getText().toString();
						}
						fileutils.writeString("chebangtong/","search_temp.ini",searchtemp);
					}
				}  
				}) 
			 .create();  
			 dlg.show();  
			}
		});
        
        top_button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
				getsearchhot();
			}
		});
        searchTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the button label in step with its click behaviour: search when text is
				// present, cancel when the box is empty.
				if(searchTextView.getText().length()>0){
					searchBtn.setText(" 搜  索 ");
				}else{
					searchBtn.setText(" 取 消 ");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        // Builds the paging footer, a spinner beside a loading label centred in the row;
        // updateList adds it only while more pages remain.
        LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);

		TextView loadingText = new TextView(this);
		loadingText.setText("加载中...");
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(loadingText, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		mywendalist.setOnScrollListener(this);
		progresslayout.setVisibility(View.GONE);
	}
	//获取热门搜索
    private void getsearchhot(){
    	// Shows a cancelable progress dialog and fetches hot keywords on a worker thread; the
    	// local updates_che shadows the field, so the result list is left untouched.
    	ApiAccessor.onGetNetworkState();
    	progressDialog = ProgressDialog.show(SearchWenDaHead.this, "请稍等...", "获取数据列表...", true);
        progressDialog.setCancelable(true);
        new Thread() {
            public void run() {
		    try {
		    	ArrayList<JSONObject> updates_che = ApiAccessor.wendasearchhot("4");
                if (updates_che.size() > 0) {
                	// Each result's keyword field becomes one dialog label, then updatehot shows
                	// them.
                	items = new String[updates_che.size()];
                	for(int i=0;i!=updates_che.size();i++){
        		    	JSONObject info = updates_che.get(i);
        		    	items[i]=info.getString("keyword");
        		    }
                	updatehot();
                }else{
            	    // With no keywords, a notice is posted to the main thread unless the activity
            	    // is closing.
            	    handler.post(new Runnable() {
 	      	    	    public void run() {
 	      	    	    	//弹出消息提示
 	      	    	    	if (SearchWenDaHead.this.isFinishing()) return;
 	      	    	    	AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(SearchWenDaHead.this);  
 	      	    	    	alertDialog2.setTitle("温馨提示").setMessage("对不起,暂无信息！").setPositiveButton("确 定",  
 		      	    	            new DialogInterface.OnClickListener() {  
 		      	    	                public void onClick(DialogInterface dialog, int whichButton) { 
 		      	    	                }  
 	      	    	    	}).show();
 	      	    	    	
 	      	    	    }}); //end handler.post
                }
            } catch (Exception e) {
            	progressDialog.dismiss();
            }
        	progressDialog.dismiss();
            } //end of run()
        }.start(); //end of thread(anonymous)
    }
    private void updatehot() {
    	   // Posted because updatehot is called from the worker thread in getsearchhot; the dialog
    	   // reads items as filled there.
    	   handler.post(new Runnable() {
	    	    	public void run() {
			    		AlertDialog dlg=new AlertDialog.Builder(SearchWenDaHead.this)  
			    		.setTitle("热门搜索")  
			    		.setItems(items, new DialogInterface.OnClickListener() {  
			    		    public void onClick(DialogInterface dialog, int item) {
			    		    	searchTextView.setText(items[item]);
			    		    	//搜索内容
			    				if(searchTextView.getText().toString().length()>0){
			    					if(searchtemp.length()>0){
			    						searchtemp=searchtemp+","+searchTextView.getText();
			    					}else{
			    						searchtemp=searchTextView.getText().toString();
			    					}
			    					fileutils.writeString("chebangtong/","search_temp.ini",searchtemp);
			    				}
			    		    }
			    		}).create();  
			    		dlg.show();
	    	    	    }
	    	    	}); //end handler.post
}    
    //更新问答列表
    private void updateList() {
		// Runs on the main thread through mUpdateResults. The footer is removed first and added
		// back only if pageid is below pagetotal, so it never appears twice.
		progresslayout.setVisibility(View.GONE);
		mywendalist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			mywendalist.addFooterView(loadingLayout);
		}
		// A new adapter over the whole list replaces the old one; selecting updates_temp_id - 1
		// keeps the view at the last row of earlier pages, e.g. 20 earlier rows put row 19 in
		// view.
		MyWenDaListAdapter adapter = new MyWenDaListAdapter(SearchWenDaHead.this, updates_che,searchTextView.getText().toString());
		mywendalist.setAdapter(adapter);
		mywendalist.setSelection(updates_temp_id - 1);
		// Releases the fetch gate for the next page.
		isadapter=true;
	}
    /**
     * Both are created on the main thread, so posting mUpdateResults runs updateList there.
     */
    final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateList();
        }
    };
  //获取问答信息
	private void getUpdates() {

		ApiAccessor.onGetNetworkState();
		// Only a first page hides the footer and shows the full progress layout.
		if (pageid == 1) {
			mywendalist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		// A call while another fetch is running does nothing.
		if(isadapter){
			isadapter=false;
	    	new Thread() {
				@Override
				public void run() {
					try {
						updates_temp = ApiAccessor.wendalist(module, action,
								type, sfid,"", searchTextView.getText().toString(), "", "", "", Integer.toString(pageid));
						//更新
						if (updates_temp.size()>0) {
							// Page 1 starts a new list; later pages copy the current one before
							// appending, so the list held by the shown adapter is not changed from
							// this thread. E.g. 20 held rows plus a page of 15 sets
							// updates_temp_id to 20 and leaves 35 rows.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
							updates_temp_id = updates_che.size();
							for (int i=0; i != updates_temp.size(); i++) {	
							JSONObject json=updates_temp.get(i);	
							updates_che.add(json);
							}
					    	cwjHandler.post(mUpdateResults);
						} else {
							// An empty page shows a notice; its confirm button reopens the gate
							// and hides the progress layout.
							handler.post(new Runnable() {
		      	    	    public void run() {
		      	    	    	//弹出消息提示
		      	    	    	if (SearchWenDaHead.this.isFinishing()) return;
		      	    	    	AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(SearchWenDaHead.this);
		      	    	    	
		      	    	    	alertDialog2.setTitle("温馨提示").setMessage("对不起,暂无信息！").setPositiveButton("确 定",  
			      	    	            new DialogInterface.OnClickListener() {  
			      	    	                public void onClick(DialogInterface dialog, int whichButton) { 
			      	    	                // Confirming the empty-result dialog clears the
			      	    	                // results of a page 1 and allows a new fetch.
			      	    	                if (pageid == 1) {
			      	    	                	updates_che.clear();
			      	    	                	mywendalist.setAdapter(new MyWenDaListAdapter(SearchWenDaHead.this, updates_che,searchTextView.getText().toString()));
			      	    	                }
			      	    	            	isadapter=true;
			      	    	            	progresslayout.setVisibility(View.GONE);
			      	    	                }  
		      	    	    	}).show();
		      	    	    	
		      	    	    }}); //end handler.post
						}
					} catch (Exception e) {
						// On any failure the gate is reopened and progress hidden on the main
						// thread, with no message shown.
						handler.post(new Runnable() {
							public void run() {
								isadapter=true;
								progresslayout.setVisibility(View.GONE);
							}
						});
					}
				} // end of run()
			}.start(); // end of thread(anonymous)
		}
	}
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//实现滚动自动加载
		if (pageid < ApiAccessor.pagetotal) {
			// totalItemCount counts the footer too: with 20 rows plus the footer, first visible 12
			// and 9 visible, lastItem is 20, equal to updates_che.size(), which
			// onScrollStateChanged tests.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				mywendalist.setSelection(lastItem);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		//实现滚动自动加载
		if (lastItem == updates_che.size() && state == OnScrollListener.SCROLL_STATE_IDLE) {
			if (isadapter && pageid < ApiAccessor.pagetotal) {
				pageid += 1;
				getUpdates();
			}
		}
	}
}
