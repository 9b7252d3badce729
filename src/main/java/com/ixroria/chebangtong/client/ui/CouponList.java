/*
 * Shows a paged coupon list for filters the caller passes as intent extras, with no filter
 * controls of its own. getUpdates fetches the current page on a worker thread, and updateList
 * posts the list rebuild to the UI thread. Scrolling onto the footer asks for the next page.
 * isadapter lets one fetch run at a time, and a request made during a fetch is ignored. An empty
 * page shows a dialog whose button closes the screen. Back and the back button just finish it.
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
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponList extends Activity implements OnScrollListener { 
	private static final String LOG_TAG = "CouponList";
	private ListView couponlist;
	/**
	 * Rows shown; page 1 starts a new list, and later pages copy and extend the current one.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * Page to request next; scrolling raises it and a failed fetch lowers it.
	 */
	public int pageid=1;
	private String module="coupon";
	private String action="";
    private String uid="";
    private String area="";
    private String scope="";
    /**
     * These filters are overwritten from the intent extras in onCreate, and any extra not sent
     * leaves its field null; action and visible stay empty.
     */
    private String order="";
    private String keyword="";
    private String visible="";
    private ProgressDialog progressDialog;
    private Handler handler = new Handler();
    private Button back;
    private ProgressBar progressBar;
    LinearLayout loadingLayout;
    LinearLayout progresslayout;
   
    
    private int lastItem =0;
    private int updates_temp_id =0;
 	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Cleared when a fetch starts, then set again by updateList's posted runnable or after a
	 * failure.
	 */
	private boolean isadapter=true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.couponlist);
		
		couponlist = (ListView) findViewById(R.id.coupon_list);
		progresslayout=(LinearLayout)findViewById(R.id.progresslayout);
	    Constants.context=this;
		
		uid=(String)getIntent().getSerializableExtra("uid");
		area=(String)getIntent().getSerializableExtra("area");
		scope=(String)getIntent().getSerializableExtra("scope");
		order=(String)getIntent().getSerializableExtra("order");
		keyword=(String)getIntent().getSerializableExtra("keyword");
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only finishes, returning to the screen that started this one.
				CouponList.this.finish();
			}
		});
		// Footer row, a spinner with a loading label, shown under the list while more pages
		// remain.
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout=new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		couponlist.setOnScrollListener(this);
		getUpdates();
	
 }
	
	
	 
	private void getUpdates(){
		ApiAccessor.onGetNetworkState();
		
		     // Page 1 shows the full progress layout and drops any footer.
		     if(pageid==1){
		    	 couponlist.removeFooterView(loadingLayout);
		    	 progresslayout.setVisibility(View.VISIBLE);
		     }
		     // A call made while a fetch is running does nothing.
		     if(isadapter){
		    	 isadapter=false;
		         new Thread() {
		        	 
	                  public void run() {
	        	        try {
	        	      	  updates_temp = ApiAccessor.couponlist(module,action,uid,area,scope,order,keyword,visible,Integer.toString(pageid));
	        	  		   
	        	  		if(updates_temp.size()>0){
	        	  			    // A fresh list is built so the list held by the current adapter is
	        	  			    // not changed on this thread.
	        	  			    updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
	        	  			   // Old row count, which keeps the position: with 20 rows, page 2
	        	  			   // selects row 19.
	        	  			   updates_temp_id=updates_che.size();
	        		        	  for(int i=0;i!=updates_temp.size();i++) 
	        			  		        {
	        		        	         JSONObject json =updates_temp.get(i);  
	        		        	        updates_che.add(json); 
	        			  		        } 
	        			        	  // Called on the worker thread; updateList posts its view
	        			        	  // work itself.
	        			        	  updateList();
	        		        }else{
	        		        	   handler.post(new Runnable() {
	    		        	    	    public void run() {
	    		        	    	    CharSequence title = "温馨提示";
		        		        	    		if (CouponList.this.isFinishing()) return;
		        		        	    		new AlertDialog.Builder(CouponList.this)
		        		        	    		.setTitle(title)
		        		        	    		.setMessage("对不起,暂无信息！")
		        		        	    		.setPositiveButton("确 定",
		        		        	    			new DialogInterface.OnClickListener() {
		        		        	    				@Override
		    												public void onClick(
		    														DialogInterface dialog,
		    														int whichButton) {
		        		        	    					    // On any page, confirming the empty-result dialog
		        		        	    					    // closes the screen.
		        		        	    					    CouponList.this.finish();
		        		        	    				}
		        	    		 
		        		        	    		}).show();
	        		        	    		}
					      	        	 
	    		        	    });

	        		        }
	        	        }
	        	        catch (Exception e){
	        	        	handler.post(new Runnable() {
	        	        		public void run() {
	        	        			progresslayout.setVisibility(View.GONE);
	        	        			// The failed page is taken back so the next scroll onto the
	        	        			// footer requests it again.
	        	        			if (pageid > 1) pageid--;
	        	        			isadapter=true;
	        	        		}
	        	        	});
	        	        }
	        	         
	        	  };
	        	        	        
           	       
	                 
            }.start();

		     }
	}
	
	/**
	 * Every view change runs in a runnable posted to handler, so this may be called from the fetch
	 * thread.
	 */
	private void updateList(){
        handler.post(new Runnable() {
            public void run() {
            	 progresslayout.setVisibility(View.GONE);
            	 couponlist.removeFooterView(loadingLayout);
         		// The footer comes back only while pages remain, e.g. pageid 2 of 3 adds it, 3 of
         		// 3 doesn't.
         		if (pageid < ApiAccessor.pagetotal) {
         			couponlist.addFooterView(loadingLayout);
         		}
        		couponlist.setAdapter(new CouponListAdapter(CouponList.this,updates_che,keyword));
        		couponlist.setSelection(updates_temp_id-1); 
        		isadapter=true;
            }
        });	

	}
	/**
	 * Shows updates_che through the two-argument adapter with no footer, on the UI thread.
	 */
	private void cacheupdateList(){
      handler.post(new Runnable() {
        public void run() {
      	  couponlist.removeFooterView(loadingLayout);
          couponlist.setAdapter(new CouponListAdapter(CouponList.this,updates_che));
          		
        	      } 
              });
     }
	

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(pageid<ApiAccessor.pagetotal){
		// Last visible position, counting the footer; it equals updates_che.size() when the footer
		// is the last visible row.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}
	public void onScrollStateChanged(AbsListView v, int state) {
		// The next page loads only when idle, with no fetch running and the footer reached.
		if(isadapter && lastItem == updates_che.size() && state==SCROLL_STATE_IDLE && pageid<ApiAccessor.pagetotal){
			pageid++;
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	       // Back is consumed and just finishes this screen; other keys go to the superclass.
	       boolean isKeyCodeAccepted = false;
	       if (keyCode == KeyEvent.KEYCODE_BACK)
	       {
	    	  finish();
	           isKeyCodeAccepted = true;
	       } 
	       else
	       {
	           isKeyCodeAccepted = super.onKeyDown(keyCode, event);
	       }
	       return isKeyCodeAccepted;
	    }
	
}
