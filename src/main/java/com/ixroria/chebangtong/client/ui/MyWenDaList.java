/*
 * Shows a paged list of question-and-answer records for one of two tabs, "tiwen" or "huida", and
 * loads each page on a background thread. getUpdates fetches the current pageid and type, merges
 * the rows into updates_che and posts updateList to the main thread. updateList rebuilds the
 * adapter and adds a loading footer while more pages remain. Scrolling to the footer while idle
 * increments pageid and calls getUpdates again. A tab switch resets pageid to 1, clears the rows
 * and bumps fetchGen, so late results from the old tab are dropped.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyWenDaList extends Activity implements AbsListView.OnScrollListener{
	
    private static final String LOG_TAG = "MyWenDaList";
    
    private Button back;
    private ProgressDialog progressDialog;
    private ListView mywendalist;
    private Button top_button1,top_button2;
    private ListView cachelist;
    /**
     * Both Handlers are created with the activity on the main thread, so runnables that the fetch
     * thread posts to them run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds every row loaded so far. The fetch thread assigns a new list here instead of editing
     * the old one, so an already bound adapter keeps its own list until updateList binds the new
     * one.
     */
    private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
    /**
     * Holds only the page returned by the latest fetch.
     */
    private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
    /**
     * One-based page number sent to the server, compared with ApiAccessor.pagetotal to decide
     * whether more pages exist.
     */
    public int pageid = 1;
    private String module = "wenda";
    private String uid = "";
    private String status = "";
    private String type = "tiwen";
    /**
     * Gate that lets only one fetch run at a time. getUpdates sets it false, and it returns to
     * true after updateList rebuilds the list, the empty-result dialog is confirmed, a fetch
     * fails, or the tab is switched.
     */
    private boolean isadapter = true;
    /**
     * Incremented on a tab switch so that the results of an earlier fetch are discarded.
     */
    private volatile int fetchGen = 0;
    /**
     * Index of the last visible row. With the footer added after 20 rows, the footer sits at index
     * 20, so this equals updates_che.size() only when the footer is on screen.
     */
    private int lastItem = 0;
    /**
     * Row count before the latest page was appended; updateList scrolls to the last of those rows.
     */
    private int updates_temp_id = 0;
    private boolean iscache = false;
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    LinearLayout progresslayout, loadingLayout;
    private ProgressBar progressBar;

    final  Handler cwjHandler = new Handler();
    
    final  Runnable calemUpdateResults = new Runnable(){  
	    public void run() {           
	    	cacheupdateList();       
	    }  
    };
    
    final  Runnable mUpdateResults = new Runnable(){  
	    public void run() {           
	    	updateList();       
	    }  
    };

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mywendalist);
		mywendalist = (ListView) findViewById(R.id.mywenda_list);
		cachelist = (ListView) findViewById(R.id.cache_list);
		progresslayout =  (LinearLayout) findViewById(R.id.progresslayout);

		Constants.context = MyWenDaList.this;
		back = (Button) findViewById(R.id.back);
		
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	MyWenDaList.this.finish();
            }
        });
        
        top_button1 = (Button) findViewById(R.id.top_button1);
        top_button2 = (Button) findViewById(R.id.top_button2);
        // fetchGen is bumped before the gate reopens, so an in-flight fetch of the other tab fails
        // its generation check while a new fetch can start at once. Binding the emptied list
        // clears the old tab's rows immediately.
        top_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
        		top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
                type = "tiwen";
                fetchGen++;
                isadapter = true;
                pageid = 1;
                updates_che.clear();
                mywendalist.setAdapter(new MyWenDaListAdapter(MyWenDaList.this, updates_che));
                getUpdates();
            }
        });
        
        // Same reset as the first tab, for the "huida" type.
        top_button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
        		top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
                type = "huida";
                fetchGen++;
                isadapter = true;
                pageid = 1;
                updates_che.clear();
                mywendalist.setAdapter(new MyWenDaListAdapter(MyWenDaList.this, updates_che));
                getUpdates();
            }
        });
		
        // Builds the footer row, a spinner beside a loading caption, that is shown while more
        // pages can be fetched.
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
     
        mywendalist.setOnScrollListener(this);
        getUpdates();
	}
	
    private void getUpdates() {
    	ApiAccessor.onGetNetworkState();

    	// Page 1 uses the full-screen progress layout instead of the footer.
    	if (pageid == 1) {

    		mywendalist.removeFooterView(loadingLayout);
    		progresslayout.setVisibility(View.VISIBLE);
    	}
    	
    	// If a fetch is already running, the call does nothing.
    	if(isadapter==true){
    		isadapter = false;
    		// The thread keeps the generation it started under, so it can tell whether a tab
    		// switch happened meanwhile.
    		final int gen = fetchGen;
    		
	        new Thread() { 
		        public void run() {               	
		            try {
		            	if (iscache == true) {
		            		iscache = false;
		            		updates_che = ApiAccessor.cachellistget(module, uid, "lists");
		                    cwjHandler.post(calemUpdateResults);
		            	}
		            	
		            	updates_temp = ApiAccessor.wendalist(module, uid, type, 
		            			"", status, "", "", "", "", Integer.toString(pageid));
		            	// Stale results are dropped without touching isadapter, which the tab
		            	// switch has already reset.
		            	if (gen != fetchGen) return;

		                if(updates_temp.size()>0)
		                {
		                	// Page 1 starts a new list; later pages copy the current rows before
		                	// appending. Example: 20 rows loaded and page 2 returns 20, so
		                	// updates_temp_id becomes 20 and the new list holds 40.
		                	updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
		                	updates_temp_id = updates_che.size();
		            		for(int i=0;i!=updates_temp.size();i++){
		            			JSONObject json = updates_temp.get(i);	
		            			updates_che.add(json);
		            		}
		            		
		                    cwjHandler.post(mUpdateResults);
		            	}else{
			            	// An empty page keeps the gate closed until the user confirms the
			            	// dialog. Confirming clears every row, including those from earlier
			            	// pages.
			            	handler.post(new Runnable(){
		            			public void run(){
		            				// A dialog needs a live window, so nothing is shown once the
		            				// activity is finishing.
		            				if (MyWenDaList.this.isFinishing()) return;
		            				new AlertDialog.Builder(MyWenDaList.this).setTitle("温馨提示").setMessage("对不起,暂无信息！")
		            					.setPositiveButton("确 定", new DialogInterface.OnClickListener(){
		            						public void onClick(DialogInterface dialog, int whichButton){
		            							updates_che.clear() ;
		            							mywendalist.setAdapter(new MyWenDaListAdapter(MyWenDaList.this, updates_che));
		            							isadapter=true;
		            							progresslayout.setVisibility(View.GONE);
		            					}}).show();}});
		            	}
		            } catch (Exception ex) {
		            	// Any failure reopens the gate and hides the progress only if the tab was
		            	// not switched, so an old fetch's failure cannot disturb the new tab's
		            	// load.
		            	handler.post(new Runnable(){
		            		public void run(){
		            			if (gen == fetchGen) {
		            				isadapter = true;
		            				progresslayout.setVisibility(View.GONE);
		            			}
		            		}});
		            }
		            
		        } 
	        }.start();
    	
    	}
    }
    
    // 显示缓存列表
    private void cacheupdateList() {
        cachelist.setAdapter(new MyWenDaListAdapter(MyWenDaList.this, updates_che));
    }

    
    //加载数据
    private void updateList(){
    	// The footer is removed before it is conditionally re-added, so it is never attached
    	// twice.
    	cachelist.setVisibility(View.GONE);
    	progresslayout.setVisibility(View.GONE);
		mywendalist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			mywendalist.addFooterView(loadingLayout);
		}
    	mywendalist.setAdapter(new MyWenDaListAdapter(MyWenDaList.this, updates_che));
    	// Keeps the reader at the last row of the previous page: with 20 old rows, index 19 is
    	// selected.
    	mywendalist.setSelection(updates_temp_id-1);
		isadapter=true;
    }
    
    @Override  
    public void onStart() {  
        super.onStart();  
    }  
      
    @Override  
    public void onStop() {  
        super.onStop();    
    } 
    
    /**
     * The back key finishes the activity and reports the key as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {               
            finish();  
            ret = true;  
        } else {  
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;  
    }
    
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once the last page is loaded, lastItem stops updating and keeps its previous value.
		if (pageid < ApiAccessor.pagetotal) {
           lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// The next page loads only when no fetch is running, the footer row is visible, scrolling
		// has stopped and pagetotal has not been reached.
		if (isadapter && lastItem == updates_che.size() &&
				scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageid < ApiAccessor.pagetotal) {
			pageid++;
			getUpdates();
		}
		
		
	}


}
