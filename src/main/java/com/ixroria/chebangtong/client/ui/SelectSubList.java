/*
 * Shows a paged list of JSON entries from ApiAccessor.weiboselectsub and lets the user post a
 * comment from a bottom popup. getUpdates fetches one page on a worker thread and posts the result
 * to the main thread through handler. There the rows are appended to updates_che, and updateList
 * rebuilds the adapter. loadGen tags each fetch so that results from a superseded fetch are
 * ignored, and loading blocks new page requests while a fetch runs. The scroll callbacks compare
 * the last visible row with the list size and ApiAccessor.pagetotal to decide when to advance
 * pageid. A successful comment resets to page 1 and reloads.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectSubList extends Activity implements AbsListView.OnScrollListener {
	private static final String LOG_TAG = "SelectSubList";
	private Handler handler = new Handler();
	private ListView selectsublist;
	/**
	 * Rows shown in the list. Each fetch replaces this field with a copy extended by the new page,
	 * so an adapter built earlier keeps its own older list.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	private Button back;
	/**
	 * Page being requested or shown, starting at 1. onScrollStateChanged increments it, and a
	 * failed fetch of a later page rolls it back.
	 */
	public int pageid = 1;
	private String type = "1";
	private Button shuru;
	private TextView searchTextView;
	private Button searchBtn = null;
	private ProgressDialog progressDialog;
	private int lastItem = 0;
	/**
	 * Number of rows before the latest page was appended. updateList selects the row just before
	 * it.
	 */
	private int updates_temp_id = 0;
	/**
	 * Generation counter incremented by each getUpdates call. A posted result whose captured gen
	 * differs from it is discarded.
	 */
	private int loadGen = 0;
	/**
	 * True while a fetch runs. Only the fetch whose gen is still current clears it.
	 */
	private boolean loading = false;
	private LinearLayout.LayoutParams mLayoutParams =   
	    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,   
	    		LinearLayout.LayoutParams.WRAP_CONTENT);  
	private LinearLayout.LayoutParams FFlayoutParams =   
	    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,   
	    		LinearLayout.LayoutParams.FILL_PARENT);
	LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * 评论
	 */
	LinearLayout commentlayout;
	PopupWindow pop ;
	Button clearAcc, netSet;
	private EditText commentcontent;
	View view;//底部弹出框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectsublist);
		selectsublist = (ListView)this.findViewById(R.id.selectsublist);
		Constants.context = this;
		back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectSubList.this.finish();
			}
		});
		shuru = (Button)this.findViewById(R.id.shuru);
		shuru.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(SelectSubList.this, LuKuangFaBu.class);
				SelectSubList.this.startActivity(i);
			}
		});
		searchTextView = (TextView)findViewById(R.id.searchTextView);
		searchBtn = (Button)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A search restarts from page 1 with an empty list and a fresh adapter before
				// fetching.
				pageid = 1;
				updates_che.clear();
				selectsublist.setAdapter(new WeiboSelectsubAdapter(SelectSubList.this, updates_che));
				getUpdates();
            }
        });
		
		
		/**
		 * 评论
		 */
		commentlayout = (LinearLayout)findViewById(R.id.commentlayout);
		commentlayout.setOnClickListener(listener);
		
		/**
		 * 底部弹出框
		 */
		initPopupWindow();
		
		// Must follow initPopupWindow, because it looks up the buttons inside the popup view
		// inflated there.
		setupViews();
		// The first fetch starts before the footer is added below. updateList re-adds the footer
		// if it is missing.
		getUpdates();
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
		// The loading footer sits after the last entry. Reaching it while scrolling is what
		// triggers the next page.
		selectsublist.addFooterView(loadingLayout);  
		selectsublist.setOnScrollListener(this);
	}
	private void getUpdates() 
	{
		ApiAccessor.onGetNetworkState();
		if(pageid == 1)
		{
			// Only page 1 shows a blocking progress dialog. Later pages rely on the footer row.
			progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据列表...", true);
			progressDialog.setCancelable(true);
		}
		// Capturing gen and page keeps later changes to loadGen or pageid from affecting this
		// request's callbacks.
		final int gen = ++loadGen;
		final int page = pageid;
		loading = true;
		new Thread(){
			public void run() {
				try
				{
					final ArrayList<JSONObject> fetched = ApiAccessor.weiboselectsub(type,Integer.toString(page));
					// An empty page shows a no-data alert and leaves the list unchanged.
					if(fetched.size() > 0) {
						handler.post(new Runnable() {
							public void run() {
								// Results of a load superseded by a newer one are dropped.
								if(gen != loadGen)
									return;
								// Copying before appending leaves the list held by the current
								// adapter untouched until updateList installs a new adapter.
								updates_che = new ArrayList<JSONObject>(updates_che);
								// With 20 rows already shown, this becomes 20 and updateList
								// selects row 19, so the view stays where the user was.
								updates_temp_id = updates_che.size();
								for(int i = 0; i != fetched.size(); i++) {
									JSONObject json = fetched.get(i);
									updates_che.add(json);
								}
								updateList();
							}
						});
					}
					else {
						handler.post(new Runnable()
						{
							public void run() 
							{
								// Skips the alert if the activity is already closing, so no dialog
								// is attached to a screen that is going away.
								if (SelectSubList.this.isFinishing()) return;
								new AlertDialog.Builder(SelectSubList.this)
							     .setTitle("温馨提示")
							     .setMessage("对不起,暂无信息！") 
							     .setPositiveButton("确 定", 
							     		new DialogInterface.OnClickListener()
							     		{
							     			public void onClick(DialogInterface dialog, int whichButton)
							     			{
							     			}
							     		}	            		
							     )
							     .show();
							
						}
					});
					}
				}
				catch(Exception e)
				{
					handler.post(new Runnable() {
						public void run() {
							if(gen != loadGen)
								return;
							// A failed later page rolls pageid back, so the next scroll retries
							// the same page. Page 1 stays at 1.
							if(page > 1)
								pageid = page - 1;
							new AlertDialog.Builder(SelectSubList.this)
							     .setTitle("温馨提示")
							     .setMessage("获取数据失败！")
							     .setPositiveButton("确 定", null)
							     .show();
						}
					});
				}
				// loading is reset after every outcome, but only by the current generation, so a
				// stale fetch cannot unblock paging while a newer one runs.
				handler.post(new Runnable() {
					public void run() {
						if(gen == loadGen)
							loading = false;
					}
				});
				// Exceptions are caught above, so this dismiss still runs after a failed page-1
				// request.
				if(page == 1)
					progressDialog.dismiss();
			}
		}.start();
	}
	/**
	 * Rebuilds the adapter over updates_che, restores the scroll position and drops the footer
	 * once no page is left. The work is posted to handler again, so it runs after the current
	 * main-thread task. For example, with pagetotal 3 the footer is removed when pageid reaches 3.
	 * The footer is re-added at the start of a later call if a reload finds it missing.
	 */
	private void updateList() {
		handler.post(new Runnable() {
			public void run() {
				if(selectsublist.getFooterViewsCount() == 0) {
					selectsublist.addFooterView(loadingLayout);
				}
				selectsublist.setAdapter(new WeiboSelectsubAdapter(SelectSubList.this, updates_che));
				selectsublist.setSelection(updates_temp_id - 1);
				// Amounts to pageid >= pagetotal: no further page exists, so the footer's spinner
				// would never lead to a load.
				if(pageid > ApiAccessor.pagetotal || pageid == ApiAccessor.pagetotal) {
					selectsublist.removeFooterView(loadingLayout);
				}
			}
		});
	}
	
	/**
	 * 底部弹出框
	 */
	private void initPopupWindow()
	{
		view = this.getLayoutInflater().inflate(R.layout.popup_text,null);
		// The final true makes the popup focusable so its EditText can take input. Touches outside
		// it dismiss it.
		pop = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
	}
	private void setupViews() {
		clearAcc = (Button)view.findViewById(R.id.btnClear);
		netSet = (Button)view.findViewById(R.id.btnSet);
		commentcontent = (EditText)view.findViewById(R.id.content);
		//设置
		netSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
					// An empty comment shows a prompt instead of submitting.
					if(commentcontent.getText().toString().length()==0)
				    new AlertDialog.Builder(SelectSubList.this).setMessage("请输入内容!").setPositiveButton("确定",null).show(); 
					else
						Comment();
            }
        });
		//取消
		clearAcc.setOnClickListener( new Button.OnClickListener() {
            public void onClick(View v) {
					pop.dismiss();
            }
        });
	}
	
	/**
	 * 评论
	 */
	 private void Comment()
		{
		// Submits the comment text with the same type used for listing, on a worker thread. A
		// result of 0 means success; any other value shows ApiAccessor.reqstrinfo as the message.
		ApiAccessor.onGetNetworkState();
			progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...", true);
			progressDialog.setCancelable(true);
			new Thread() {
				public void run() {
					try
					{
					   int comment =ApiAccessor.weiboselectsubadd(type, commentcontent.getText().toString());
					   //提交成功
		                if(comment==0)
						{
							handler.post(new Runnable()
							{
				            	public void run() 
				            	{							
				            		new AlertDialog.Builder(SelectSubList.this)
								     .setTitle("温馨提示")
								     .setMessage(" 数据已成功提交！") 
								     .setPositiveButton("确 定", 
								     		new DialogInterface.OnClickListener()
								     		{
								     			public void onClick(DialogInterface dialog, int whichButton)
								     			{
								     				pop.dismiss();
								     				// On success the popup closes and the first page
								     				// is fetched again.
								     				pageid = 1;
								     				// A new empty list together with pageid 1 makes the
								     				// reload replace the rows instead of appending to
								     				// them.
								     				updates_che = new ArrayList<JSONObject>();
								     				getUpdates();
								     			}
								     		}	            		
								     )
								     .show();
								}
				            });
						}
		                else {
		                	handler.post(new Runnable()
							{
				            	public void run() 
				            	{							
				            		new AlertDialog.Builder(SelectSubList.this)
								     .setTitle("温馨提示")
								     .setMessage(ApiAccessor.reqstrinfo) 
								     .setPositiveButton("确 定",null)	            		
								     .show();
								}
				            });
		                }
					}
					catch(Exception e)
					{
						progressDialog.dismiss();
					}
					progressDialog.dismiss();
				}
			}.start();
		 
		}
	 /**
	  * Toggles the bottom comment popup when the comment bar is tapped. Clicks from other views
	  * fall through the switch with no effect.
	  */
	 private View.OnClickListener listener = new View.OnClickListener() {
		 
	        public void onClick(View v) {
	        	
				
	            switch (v.getId()) {
	       
	            case R.id.commentlayout:
	                if(!pop.isShowing())
	                pop.showAtLocation((View) SelectSubList.this.findViewById(R.id.commentlayout), Gravity.BOTTOM, 0, 0);
	                else
	                pop.dismiss();
	                break;
	            }
	        }
	    };

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 返回上级菜单
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean flag;
		// Back closes this screen and reports the key as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
            flag = true;
        } else {
        	flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
	/**
	 * While more pages exist, records the index of the last visible row. For example,
	 * firstVisibleItem 15 and visibleItemCount 6 give lastItem 20. For 20 entries this equals
	 * updates_che.size(), because the footer is row 20. When the footer comes into view, the list
	 * re-selects that row.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (pageid < ApiAccessor.pagetotal) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				selectsublist.setSelection(lastItem);
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only after scrolling stops on the footer row.
		if (!loading && lastItem == updates_che.size() && scrollState == SCROLL_STATE_IDLE) {
			// pageid is advanced before the request so that getUpdates asks for the next page. A
			// failed fetch rolls it back.
			if (pageid < ApiAccessor.pagetotal) {
				pageid ++;
				getUpdates();
			}
		}
	}
}
