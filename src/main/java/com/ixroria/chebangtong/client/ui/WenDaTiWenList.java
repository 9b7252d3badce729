/*
 * Shows a paged list of JSON rows fetched through ApiAccessor.wendalist, with two top buttons that
 * switch a status filter and restart at page 1. getUpdates runs each fetch on a background thread
 * and builds the new row list there. It then posts to the UI thread, where updateList sets the
 * adapter, adds or removes the loading footer and turns fetching back on. On the first fetch a
 * cached list is shown in a separate ListView until live results arrive. Scrolling the footer into
 * view while idle asks for the next page, and isadapter and fetchGen keep fetches from overlapping
 * or from overwriting a newer tab's results.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class WenDaTiWenList extends Activity  implements AbsListView.OnScrollListener
{
	private static final String LOG_TAG = "WenDaTiWenList";
	
	private ListView cachelist;
	private ListView wendatiwenlist;
    private Handler handler = new Handler();
    private Button back;
    private Button mywenda;
    /**
     * Rows currently shown; each successful fetch replaces this list rather than changing it, and
     * its size is compared with lastItem to tell when the footer was reached.
     */
    private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
    /**
     * Rows returned by the latest page request, written on the worker thread.
     */
    private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
    /**
     * Next page to request, starting at 1; compared with ApiAccessor.pagetotal to decide whether a
     * footer and further pages exist.
     */
    public int pageid = 1;
    private String module = "wenda";
    private String user = "";
    /**
     * Status filter sent with each request: empty at start, then "0" or "1" from the top buttons.
     */
    private String status = "";
    private String type = "tiwen";
    LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private Button top_button1;
    private Button top_button2;
    
    /**
     * Index of the last visible list item, updated by onScroll only while more pages remain.
     */
    private int lastItem = 0;
    /**
     * Row count before the latest page was appended, used to scroll back to the last row that was
     * already shown.
     */
    private int updates_temp_id = 0;
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    /**
     * Lets only one fetch run at a time. getUpdates clears it before starting the thread, and
     * updateList, a failed fetch, a page-1 fetch or the empty-result dialog's OK button sets it back.
     */
    private boolean isadapter = true; 
    /**
     * Incremented when a page-1 fetch (a tab switch) starts, so that an earlier fetch's results are
     * discarded.
     */
    private volatile int fetchGen = 0;
    /**
     * True until the first fetch has loaded the cached list, so the cache is read once per
     * activity instance.
     */
    private boolean iscache = true;
    LinearLayout progresslayout;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.wendatiwenlist);
        wendatiwenlist=(ListView)findViewById(R.id.wendatiwen_list);
        progresslayout=(LinearLayout)findViewById(R.id.progresslayout);
        cachelist=(ListView)findViewById(R.id.cache_list);
        Constants.context = this;  //获取当前上下文件信息
      
        //返回
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WenDaTiWenList.this.finish();
            }
        });
        
        mywenda = (Button) findViewById(R.id.mywenda);
        mywenda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               	Intent i = new Intent(WenDaTiWenList.this, MyWenDaList.class);
				startActivity(i);
            }
        });
        
        top_button1 = (Button) findViewById(R.id.top_button1);
        top_button2 = (Button) findViewById(R.id.top_button2);
        
        top_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               	top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
            	top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
            	// Setting pageid back to 1 makes getUpdates bump fetchGen and start a fresh fetch
            	// even while another one is running.
            	status="0";
				pageid = 1;
				getUpdates();
            }
        });
        
        top_button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               	top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
            	top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
            	status="1";
				pageid = 1;
				getUpdates();
            }
        });
        
        
        //创建加载
        LinearLayout myloadingLayout=new LinearLayout(this);
        myloadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        myloadingLayout.addView(progressBar, mLayoutParams);
        TextView loadingText = new TextView(this);
        loadingText.setText("加载中...");
        loadingText.setGravity(Gravity.CENTER_VERTICAL);
        myloadingLayout.addView(loadingText, FFlayoutParams);
        myloadingLayout.setGravity(Gravity.CENTER);
    	loadingLayout=new LinearLayout(this);
    	loadingLayout.addView(myloadingLayout, mLayoutParams);
    	loadingLayout.setGravity(Gravity.CENTER);
        wendatiwenlist.setOnScrollListener(this) ;               
        getUpdates();
           

    }
    private void getUpdates()
    {
    	ApiAccessor.onGetNetworkState();
        // A page-1 request always goes ahead: it hides the footer, shows the progress layout and
        // makes any fetch already in flight stale.
        if(pageid ==1)
        {
        	wendatiwenlist.removeFooterView(loadingLayout);
        	progresslayout.setVisibility(View.VISIBLE);
        	fetchGen++;
        	isadapter=true;
        }
        
        // While a fetch is in flight this call does nothing, unless it is a tab switch.
        if(isadapter){
        	isadapter=false;
        	// Captured so this thread can tell, after its network call, whether a newer page-1
        	// fetch has started.
        	final int gen = fetchGen;
         new Thread() {
            public void run()
            {           	
                try
                {
                	
                	// iscache is read and cleared on the worker thread; the cached rows go into
                	// updates_che and are shown in cachelist while the live request runs.
                	if(iscache){
                		iscache=false;
                		updates_che = ApiAccessor.cachellistget(module,user,"lists");
                		 cwjHandler.post(calemUpdateResults);	    
                	}
                	
                    updates_temp = ApiAccessor.wendalist(module,user,type,"",status,"","","","",Integer.toString(pageid));
                    // A stale result is dropped without touching isadapter, because the newer
                    // fetch controls it now.
                    if (gen != fetchGen) return;
                    if (updates_temp.size()>0)// 有数据
                    {   
                    	// Page 1 starts from an empty list, dropping any cached rows; later pages
                    	// copy the shown list so the adapter's list is not changed off the UI
                    	// thread. For example, 20 shown rows plus 10 new ones give updates_temp_id
                    	// 20 and a 30-row list.
                    	updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
                   	 
                    	updates_temp_id = updates_che.size();                    		
                    	for (int i = 0; i != updates_temp.size(); i++)
                        {
                    		JSONObject json = updates_temp.get(i);
                    		 updates_che.add(json);  
                        }
                        cwjHandler.post(mUpdateResults);
                    }// 有数据
                    else
                    {
                        // With no rows, a page-1 list is cleared and fetching turned back on only
                        // once the user presses OK.
                        handler.post(new Runnable() {
                            public void run()
                            {
                            	// No dialog is shown for an activity that is already closing.
                            	if (WenDaTiWenList.this.isFinishing()) return;
                            	new AlertDialog.Builder(WenDaTiWenList.this)
                                .setTitle("温馨提示")
                                .setMessage("对不起,暂无信息！")
                                .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                    	   
                                    	if(pageid == 1){
                                    		updates_che.clear();
                                    		wendatiwenlist.setAdapter(new MyWenDaListAdapter(WenDaTiWenList.this, updates_che ));
                                    	}
                                    	isadapter=true;
                                       	progresslayout.setVisibility(View.GONE);

                                    }
                                }).show();

                            }
                        });
                    }
                                   
                }
                catch (Exception e)
                {
                	handler.post(new Runnable() {
                		public void run()
                		{
                			// Only the current generation hides the progress layout and turns
                			// fetching back on; a stale failure leaves the newer fetch in control.
                			if (gen == fetchGen) {
                				progresslayout.setVisibility(View.GONE);
                				isadapter=true;
                			}
                		}
                	});
                }
            }
        }.start();
        }
        
    }
    /**
     * Handler created on the UI thread, so cacheupdateList and updateList run there.
     */
    final Handler cwjHandler = new Handler();  
    // Create runnable for posting  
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
    
    private void cacheupdateList()
    {
       
        // Shows the cached rows in the separate cachelist, which updateList later hides.
        cachelist.setAdapter(new MyWenDaListAdapter(this, updates_che ));
        
    }
    
    private void updateList()
    {
    	cachelist.setVisibility(View.GONE);
    	progresslayout.setVisibility(View.GONE);
    	// Removing the footer first means it is never added twice; it is added back only while
    	// more pages remain.
    	wendatiwenlist.removeFooterView(loadingLayout);
    	 if(pageid < ApiAccessor.pagetotal){
				wendatiwenlist.addFooterView(loadingLayout);
    	 }
    	
    	
    	// A new adapter is set on each update, so the list is rebuilt and then scrolled to row
    	// updates_temp_id-1, the last row of the previous page. For example, after a second page
    	// arrives with 20 rows already shown, this is index 19.
    	wendatiwenlist.setAdapter(new MyWenDaListAdapter(this, updates_che ));
    	 wendatiwenlist.setSelection(updates_temp_id-1);
    	 // Fetching is turned back on only after the new rows are on screen.
    	 isadapter=true;
        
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
    /**
     * Back finishes the activity and consumes the key; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           this.finish();
            return true;
        } 
        return super.onKeyDown(keyCode, event);
    }
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 10 rows and the footer at index 10, a first visible item of 4 and 7
		// visible items give lastItem 10.
		if(pageid < ApiAccessor.pagetotal){                
         lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		  // lastItem equals the row count only when the footer, at index size, is the last visible
		  // item. The next page is then requested once scrolling stops, if no fetch is running and
		  // pages remain.
		  if (lastItem == updates_che.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
		     {      
			  if(isadapter && pageid < ApiAccessor.pagetotal){			  
			  
				pageid=pageid+1;		
				getUpdates();
			  
			  }
		    }	
		
	}
}
