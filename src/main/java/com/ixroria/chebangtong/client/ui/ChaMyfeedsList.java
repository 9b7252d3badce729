/*
 * Shows the user's feed list page by page, first painting a cached copy and then replacing it with
 * server results, and loads more pages when the user scrolls to a footer. getUpdates runs the
 * network calls on a background thread and posts back to the UI thread, where cacheupdateList or
 * updateList installs a new adapter over updates_che. pageid, isadapter and updates_che are shared
 * between that thread and the UI callbacks. onScroll records the last visible index;
 * onScrollStateChanged advances pageid and calls getUpdates only while no fetch is running. A
 * failed fetch steps pageid back so that page is requested again.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChaMyfeedsList extends Activity implements AbsListView.OnScrollListener{
	private Handler handler = new Handler();
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	private ProgressBar progressBar;
	private Button back;
	private ListView priceyglist;
	public int pageid = 1;
	private String module = "cha";
	private String action = "myfeeds";
    private Button comment;
    private boolean isadapter = true;
    private boolean iscache = true;
    private int lastItem = 0;
    private int updates_temp_id = 0;
	LinearLayout loadingLayout;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	LinearLayout progresslayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chasharepricelist);
        priceyglist=(ListView)findViewById(R.id.ygx_list);
        progresslayout=(LinearLayout)findViewById(R.id.progresslayout);
        Constants.context = ChaMyfeedsList.this;
        back=(Button)findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() 
        {
			public void onClick(View v) {
				finish();
			}
        });
        
        // footer shown while the next page is loading
        LinearLayout layout = new LinearLayout(ChaMyfeedsList.this);
	    layout.setOrientation(LinearLayout.HORIZONTAL);
	    
	    progressBar = new ProgressBar(ChaMyfeedsList.this);
	    progressBar.setPadding(0, 0, 15, 0);
	    layout.addView(progressBar,mLayoutParams);

	    TextView loadingText = new TextView(ChaMyfeedsList.this);
	    loadingText.setText("加载中...");
	    loadingText.setGravity(Gravity.CENTER_VERTICAL);
	    layout.addView(loadingText,FFlayoutParams);

	    layout.setGravity(Gravity.CENTER);
	    
	    loadingLayout = new LinearLayout(ChaMyfeedsList.this);
	    loadingLayout.addView(layout,mLayoutParams);
	    loadingLayout.setGravity(Gravity.CENTER);
		
	    priceyglist.setOnScrollListener(this);
	    getUpdates();
    }

private void getUpdates()
{
	ApiAccessor.onGetNetworkState();
	if(pageid == 1)
	{
		// On the first page the full-screen progress layout replaces the footer; later pages rely
		// on the footer that is already visible.
		priceyglist.removeFooterView(loadingLayout);
		progresslayout.setVisibility(View.VISIBLE);
	}
	// isadapter is a busy flag. It stays false while a fetch runs, so further calls request
	// nothing until updateList, the empty-result dialog or a failed fetch sets it back.
	if(isadapter == true)
	{
		isadapter = false;
		new Thread()
		{
			public void run()
			{
				try
				{
					// show the cached list once before fetching from the server
					if(iscache == true)
					{
						iscache = false;
						// iscache is cleared first, so the cached list is read and shown at most
						// once per activity, before the first server reply arrives.
						updates_che = ApiAccessor.cachellistget(module, action, "lists");
						cwjHandler.post(calemUpdateResults);
					}
					updates_temp = ApiAccessor.chaappralistget(module, action, "", "", Integer.toString(pageid));
						if(updates_temp.size() > 0)
						{
						    // Page 1 starts a fresh list; later pages copy the current list and
						    // append to the copy, so the adapter on screen keeps its own list
						    // until updateList installs a new one. Example: 20 rows shown and page
						    // 2 returns 20, so updates_temp_id becomes 20 and the list grows to
						    // 40.
						    updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
						    updates_temp_id = updates_che.size();
						    for(int i = 0; i != updates_temp.size(); i++)
							{
						    			JSONObject json = updates_temp.get(i);
						    			updates_che.add(json);    		
							}
						    	cwjHandler.post(mUpdateResults);
						}
						else
						{
							handler.post(new Runnable()
	    					{
	    						public void run()
	    						{
	    							// No dialog is built once the activity is finishing.
	    							if (ChaMyfeedsList.this.isFinishing()) return;
	    							new AlertDialog.Builder(ChaMyfeedsList.this).setTitle("温馨提示").setMessage("对不起,暂无信息！").setPositiveButton("确 定",new DialogInterface.OnClickListener()
	    							{
	    								public void onClick(DialogInterface dialog,int whichButton) 
	    								{
	    									progresslayout.setVisibility(View.GONE);
	    									// An empty first page clears the cached rows and
	    									// rebinds an empty adapter; an empty later page keeps
	    									// the rows already shown. Paging stays blocked until
	    									// the dialog is confirmed, because only then is
	    									// isadapter reset.
	    									if(pageid == 1)
	    									{
	    										updates_che.clear();
	    										cacheupdateList();
	    									}
	    									isadapter =true;
	    								}
	    							}).show();
	    					    }
	    					});
						}
				}
				catch(Exception e)
				{
					// Any exception hides the progress layout and steps pageid back one page,
					// never below 1, so the next scroll to the footer retries the same page.
					handler.post(new Runnable()
					{
						public void run()
						{
							progresslayout.setVisibility(View.GONE);
							if(pageid > 1)
							{
								pageid -= 1;
							}
							isadapter = true;
						}
					});
				}
			}
		}.start();
	}
}
final Handler cwjHandler = new Handler(); 
	final Runnable calemUpdateResults = new Runnable()
	{
		public void run()
		{
			cacheupdateList();
	    }
    };
	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			updateList();
	    }
    };
private void cacheupdateList() 
{
	priceyglist.setAdapter(new ChaSharepriceListAdapter(this,updates_che));
}	
private void updateList()
{
	progresslayout.setVisibility(View.GONE);
	// Removing before the optional add keeps at most one footer attached.
	priceyglist.removeFooterView(loadingLayout);
	// The footer is added only while pageid is below ApiAccessor.pagetotal, so the last page shows
	// no loading row.
	if(pageid < ApiAccessor.pagetotal)
	{
		priceyglist.addFooterView(loadingLayout);
	}
	priceyglist.setAdapter(new ChaSharepriceListAdapter(this,updates_che));
	// Scrolls to the last row of the earlier pages: with 20 old rows the selection is index 19; on
	// page 1 the value is -1.
	priceyglist.setSelection(updates_temp_id-1);
	isadapter = true;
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
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
	boolean result = true;
	if (keyCode == KeyEvent.KEYCODE_BACK) 
	{
		// The back key finishes the activity and the event is reported as handled.
		finish();
	} else 
	{
		result = super.onKeyDown(keyCode, event);
	}
	return result;
}
@Override
public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
{
	if(pageid < ApiAccessor.pagetotal)
	{
		// lastItem is the index of the last visible position, footer included: first visible 12
		// with 9 visible gives 20. It is only updated while more pages remain.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) 
{
	// load the next page when scrolling stops at the footer
	if(lastItem == updates_che.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  && pageid < ApiAccessor.pagetotal && isadapter)
	{
		// lastItem equals updates_che.size() only when the footer is the last visible row, because
		// 20 data rows put the footer at index 20. pageid is advanced before getUpdates so the
		// request asks for the next page.
		pageid += 1;
		getUpdates();
	}
}
}
