/*
 * Shows the signed-in user's orders page by page from ApiAccessor.orderygxlist, appending each new
 * page when the user scrolls to a loading footer. Users with userlevel 1 or lower are sent to
 * Constants.doLogin instead. isadapter keeps a second request from starting while one is running:
 * getUpdates clears it, and updateList, the empty-page dialog and the error path set it again. The
 * edit button switches type between "0" and "1", and each new OrderygxListAdapter receives it.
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

public class OrderygxList extends Activity implements AbsListView.OnScrollListener
{
	private static final String LOG_TAG = "OrderygxList";
	private Handler handler = new Handler();
	private TextView Textcontent,Textphone,Textmoblie;
	private Button back,edit;
	private ProgressBar progressBar;
	LinearLayout loadingLayout,progresslayout;
	private ListView orderygxlist;
	private ImageButton home;
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * Index of the last visible row, compared with the row count to tell that the footer is on
	 * screen.
	 */
	private int lastItem = 0;
	/**
	 * Row count before the latest page was appended, used to keep the last earlier row in view.
	 */
	private int updates_temp_id = 0;
	/**
	 * 1-based page number sent to the server; ApiAccessor.pagetotal caps it.
	 */
	public int pageid = 1;
	private String moduleName = "ygx";
	private String actionName = "orderygxlist";
	private ProgressDialog progressDialog;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private String type="0";
	
	/**
	 * True when no page request is running.
	 */
	private boolean isadapter=true;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{

		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.orderygxlist );
		orderygxlist=(ListView) findViewById(R.id.orderygx_list);
		progresslayout=(LinearLayout) findViewById(R.id.progresslayout);
		Constants.context=this;
        back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit=(Button)findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every switch builds a new adapter so the rows get the new type.
				if (type.equals("1")){
					edit.setText(" 编 辑 ");
					type = "0"; 
				}else{
					type = "1";
					edit.setText(" 完   成 ");
				}
				updateList();
			}
		});
		
		// type starts as "0", so the button first shows the edit label.
		if(type.equals("0")){
			edit.setText(" 编    辑 ");
		 }else{
			 edit.setText(" 完   成 ");
		 }
		
		// Only users above level 1 see the list; others go straight to login.
		if(ApiAccessor.user_req.userlevel>1){
			// footer shown while the next page is loading
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			progressBar = new ProgressBar(this);
			progressBar.setPadding(0, 0, 15, 0);
			layout.addView(progressBar, mLayoutParams);
			TextView textView = new TextView(this);
			textView.setText("加载中...");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView, FFlayoutParams);
			layout.setGravity(Gravity.CENTER);

			loadingLayout = new LinearLayout(this);
			loadingLayout.addView(layout, mLayoutParams);
			loadingLayout.setGravity(Gravity.CENTER);
		
			orderygxlist.setOnScrollListener(this);
			getUpdates();
	        
		} else {
			Constants.doLogin();
		}
	}
	
	
	/**
	 * On page 1 the footer is removed and the full-screen progress shown even before the guard is
	 * checked.
	 */
	private void getUpdates()
	{
		ApiAccessor.onGetNetworkState();
		if(pageid==1){
			orderygxlist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		if(isadapter==true){
			isadapter=false;
		
		new Thread()
		{
			public void run() 
			{
				try
				{
					updates_temp = ApiAccessor.orderygxlist(moduleName,actionName,Integer.toString(pageid));
					if(updates_temp.size()>0)
					{
						
						// Page 1 starts a new list; later pages copy the existing rows into a new
						// list and append to it, so the list held by the current adapter is not
						// changed from this worker thread. Example: with 20 rows loaded and page 2
						// returning 20 more, updates_temp_id becomes 20 and the list 40 rows.
						updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
						updates_temp_id=updates_che.size();
						for (int i=0;i!=updates_temp.size();i++)
						{
							JSONObject json = updates_temp.get(i);
							updates_che.add(json);
						}
						updateList();
					}
					else
					{
						// An empty page only shows a notice. Page 1 rows are cleared and loading is
						// re-enabled only when the user confirms it.
						handler.post(new Runnable() 
						{
			                   @Override
			                   public void run() 
			                   {
			         		      // The dialog is skipped if the activity is already closing,
			         		      // since its window can no longer show one.
			         		      if (OrderygxList.this.isFinishing()) return;
			         		      new AlertDialog.Builder(OrderygxList.this)
									   .setTitle("温馨提示")
									   .setMessage("对不起,暂无信息！")
									   .setPositiveButton("确 定", new DialogInterface.OnClickListener()
										{
												@Override
												public void onClick(DialogInterface dialog, int whichButton)
												{
													progresslayout.setVisibility(View.GONE);
													if(pageid==1){
														updates_che.clear();
														orderygxlist.setAdapter(new OrderygxListAdapter(OrderygxList.this,updates_che,type));
													}
													isadapter=true;
												}
											}
									   ).show();
			                   }
			            });
					}
				}catch (Exception e){
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							progresslayout.setVisibility(View.GONE);
							// A failed later page rolls pageid back, so the next stop at the
							// footer asks for the same page again; a failed page 3 leaves pageid
							// at 2, and the next scroll raises it to 3 again.
							if(pageid>1){
								pageid = pageid - 1;
							}
							isadapter=true;
						}
					});
				}
			}
		}.start();
		 }
		
	}
	
	/**
	 * Redraws the current rows with the footer removed, without touching the progress view or the
	 * guard.
	 */
	private void cacheupdateList() 
	{
        handler.post(new Runnable() 
        {
                   @Override
                   public void run() 
                   {
                	   orderygxlist.removeFooterView(loadingLayout);
                	   orderygxlist.setAdapter(new OrderygxListAdapter(OrderygxList.this,updates_che,type));	
        
                   }
          });
   }
	
	/**
	 * Runs on the main thread; the footer is removed and added back before setAdapter only while
	 * pageid is below pagetotal, so the last page has no footer. Selecting updates_temp_id-1 keeps
	 * the last earlier row in view, row 19 after 20 earlier rows.
	 */
	private void updateList() 
	{
        handler.post(new Runnable() 
        {
                   @Override
                   public void run() 
                   {
                	   progresslayout.setVisibility(View.GONE);
                	   orderygxlist.removeFooterView(loadingLayout);
                	   if(pageid<ApiAccessor.pagetotal){
         				orderygxlist.addFooterView(loadingLayout);
         	           }
                	   orderygxlist.setAdapter(new OrderygxListAdapter(OrderygxList.this,updates_che,type));	
                	   orderygxlist.setSelection(updates_temp_id-1);
                	   isadapter=true;
                   }
          });
   }
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	      // Returning with request 21 reloads the list from the first page.
	      if (requestCode == 21) 
	      {
	    	 // Only users above level 1 reload; resetting pageid to 1 makes getUpdates replace the
	    	 // rows instead of appending.
	    	 if(ApiAccessor.user_req.userlevel>1){
	    		 pageid = 1;
	    		 getUpdates();
	    	  }else{
	    		  Constants.doLogin(); 
	    	  }
		  }
	}
	
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,int totalItemCount) 
	{
		if(pageid<ApiAccessor.pagetotal){
			// With 20 rows the footer sits at position 20, so lastItem reaches 20, equal to
			// updates_che.size(), only once the footer is visible; on the last page lastItem is no
			// longer updated.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) 
	{
		// load the next page once scrolling stops on the footer
		if (isadapter && lastItem == updates_che.size() && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageid<ApiAccessor.pagetotal) {
			pageid = pageid + 1;
			getUpdates();
		}
		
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
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean result;

		// The back key closes the activity directly.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			result = true;
		} 
		else
		{
			// 默认处理
			result = super.onKeyDown( keyCode, event );
		}

		return result;
	}
}
