/*
 * Shows a paged list of coupons for the selected city, filtered by category (scope) and area, with
 * each page fetched from ApiAccessor.couponlist on a worker thread. getUpdates starts a fetch for
 * pageid; the rows replace updates_che on page 1 or extend it on later pages, and mUpdateResults
 * is posted so that updateList rebuilds the adapter and footer on the UI thread. The category
 * popup and the area picker result reset pageid to 1, clear the list and call getUpdates;
 * scrolling onto the footer raises pageid and calls it. If no city is selected, the screen
 * forwards to CitymoreInfo instead.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.QuickAction.ActionItem;
import com.ixroria.chebangtong.client.QuickAction.QuickAction;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.photostore.Constant;
import com.ixroria.chebangtong.photostore.GridImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class CouponHome extends Activity implements OnScrollListener { 
	private ListView couponlist;
	/**
	 * Rows shown in the list; each fetch builds a new list object rather than changing the one the
	 * current adapter holds.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * Rows of the last page returned, overwritten by each fetch.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	private QuickAction qa;
	private Button coupondown;
	/**
	 * Page to request, starting at 1; onScrollStateChanged raises it and a failed fetch lowers it
	 * again.
	 */
	public int pageid=1;
	private String module="coupon";
	private String action="";
    private String uid="";
    private String area="";
    private String scope="";
    private String order="hot";
    private String keyword="";
    private String visible="";
    /**
     * Both handlers are created with the activity on the UI thread, so runnables the fetch thread
     * posts to them run on the UI thread.
     */
    private Handler handler = new Handler();
    private Button gohome;
    private ProgressBar progressBar;
    LinearLayout loadingLayout;
    LinearLayout progresslayout;
    private Button top_button1;
    private Button top_button2;
	final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {  
               updateList();   //需要在UI线程执行的程序 
        }
    };
    /**
     * Last visible position, counting the footer; it is compared with the row count to tell when
     * the footer has been reached.
     */
    private int lastItem =0;
    /**
     * Row count before the newest page was appended, used to keep the list where the new rows
     * begin.
     */
    private int updates_temp_id =0;
 	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Lets only one fetch run at a time. It is cleared when a fetch starts and set again by
	 * updateList, by the empty-result dialog's button or when a fetch fails.
	 */
	private boolean isadapter=true;
	/**
	 * Set when a page-1 fetch is asked for while another fetch is in flight.
	 */
	private boolean refetch=false;
	
	/**
	 * Scans the coupon image cache off the UI thread, then opens the image grid.
	 */
	private class ScanThread extends Thread {
		@Override
		public void run() {
			String mCardPath = Constants.cacheDir+"/couponimages";
			getFiles(mCardPath);
		}
	}

	
    /**
     * Collects files whose upper-cased extension is in Constant.getExtens(), subfolders included,
     * and starts one GridImageView with them.
     */
    private void getFiles(String path){
		File f = new File(path);
		File[] files = f.listFiles();
		Constant.ImageFolderInfo ifi = new Constant.ImageFolderInfo();
		ifi.path = path;
		// listFiles gives null for a folder that is missing or can't be read; the grid is then
		// still opened, with an empty list.
		if(files!=null){
			for(int i = 0; i < files.length; i++){
				File ff = files[i];
				if(ff.isDirectory()){
					// Subfolders go to GridImageView.addFiles with the same path list, without the
					// extension test applied below.
					GridImageView.addFiles(ff, ifi.filePathes);
				}else{
					String fName = ff.getName();
					if(fName.indexOf(".")>-1){
						// Only names containing a dot are tested, using the text after the last
						// dot; for example "a.b.jpg" gives "JPG".
						String end = fName.substring(fName.lastIndexOf(".")+1, fName.length()).toUpperCase();
	                    if(Constant.getExtens().contains(end)){
	                        ifi.filePathes.add(ff.getPath());
	                    }
					}
				}
			}
		}
		Intent  intent = new Intent(CouponHome.this, GridImageView.class);
		intent.putStringArrayListExtra("data", ifi.filePathes);
		intent.putExtra("hometype", "0");
		startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.couponhome);
		
		couponlist = (ListView) findViewById(R.id.coupon_list);
		progresslayout=(LinearLayout)findViewById(R.id.progresslayout);
	    Constants.context=this;
        // A city value shorter than two characters counts as none selected, so CitymoreInfo opens
        // with type "coupon", this screen closes, and no buttons are wired and nothing is loaded.
        if(Constants.cbcityselect.length()<2){
        	Intent i = new Intent(this, CitymoreInfo.class);
		       i.putExtra("type", "coupon");
		       startActivity(i);
			   this.finish();
        }else{
			gohome=(Button)findViewById(R.id.gohome);
			gohome.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CouponHome.this, MainAppList.class);
					CouponHome.this.startActivity(i);
					CouponHome.this.finish();
				}
			});
			
			coupondown=(Button)findViewById(R.id.coupondown);
			coupondown.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new ScanThread().start();
				}
			});
			// The three category items follow one pattern: set the button label and scope ("" for
			// all, "1" or "2"), dismiss the popup, then restart at page 1 with an empty adapter
			// before fetching.
			final ArrayList<ActionItem> typefirstlist1 = new ArrayList<ActionItem>();
			ActionItem typefirst = new ActionItem();
			   typefirst.setTitle("所有分类");
			   typefirst.setId("0");
			   typefirst.setIcon(getResources().getDrawable(R.drawable.guide_dot_white));
			   typefirst.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						top_button1.setText("所有分类");
						scope="";
	                       qa.dismiss();
	                       pageid=1;
	                       updates_che.clear();
	                       couponlist.setAdapter(new CouponListAdapter(CouponHome.this,updates_che,keyword));
	                       getUpdates();
					}
				});
			   typefirstlist1.add(typefirst);
			   ActionItem typefirst1 = new ActionItem();
				   typefirst1.setTitle("汽车服务");
				   typefirst1.setId("1");
				   typefirst1.setIcon(getResources().getDrawable(R.drawable.guide_dot_white));
				   typefirst1.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							top_button1.setText("汽车服务");
							scope="1";
		                       qa.dismiss();
		                       pageid=1;
		                       updates_che.clear();
		                       couponlist.setAdapter(new CouponListAdapter(CouponHome.this,updates_che,keyword));
		                       getUpdates();
						}
					});
				   typefirstlist1.add(typefirst1);
				   ActionItem typefirst2 = new ActionItem();
				   typefirst2.setTitle("汽车产品");
				   typefirst2.setId("2");
				   typefirst2.setIcon(getResources().getDrawable(R.drawable.guide_dot_white));
				   typefirst2.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							top_button1.setText("汽车产品");
							scope="2";
		                       qa.dismiss();
		                       pageid=1;
		                       updates_che.clear();
		                       couponlist.setAdapter(new CouponListAdapter(CouponHome.this,updates_che,keyword));
		                       getUpdates();
						}
					});
				   typefirstlist1.add(typefirst2);
				   
			// top_button1 is assigned after the item listeners that use it; they only read it when
			// clicked, by which time it is set.
			top_button1 = (Button)findViewById(R.id.top_button1);
			top_button1.setOnClickListener(new OnClickListener() {	
							
				@Override
				public void onClick(View v) {
					// A new QuickAction is built on each tap, anchored to the button, and the item
					// listeners dismiss whichever one qa holds last.
					qa = new QuickAction(v);
                    for (int i = 0; i != typefirstlist1.size(); i++) {
                  	  qa.addActionItem(typefirstlist1.get(i));
                    }
                    qa.show();
				}
			});
			
			top_button2 = (Button)findViewById(R.id.top_button2);
			top_button2.setOnClickListener(new OnClickListener() {	
							
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CouponHome.this, AreaList.class); 
	                // Request code 31 is matched in onActivityResult.
	                startActivityForResult(intent,31);
				}
			});
			// Builds the footer row, a spinner beside a loading label; updateList adds it under
			// the list while pages remain.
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
	
 }
	
	
	 
	/**
	 * Page 1 hides the footer and shows the full progress layout. A call made while a fetch is in
	 * flight does nothing, except that a page-1 call runs once that fetch ends.
	 */
	private void getUpdates(){
		ApiAccessor.onGetNetworkState();
	    	   if(pageid==1){
	    		     // The footer is dropped first so a list restarting at page 1 shows no stale
	    		     // footer while loading.
	    		     couponlist.removeFooterView(loadingLayout);
	    		    progresslayout.setVisibility(View.VISIBLE);
		    	 
		     }
		     if(isadapter){
 		    	  isadapter=false;
                  new Thread() {
                 public void run() {
 	        	try {
 	        		 // Runs on the worker thread and sends pageid and the filters as they are when
 	        		 // the request is built.
 	        		 updates_temp = ApiAccessor.couponlist(module,action,uid,area,scope,order,keyword,visible,Integer.toString(pageid));
 	        		if(updates_temp.size()>0){
 	        		     // Page 1 starts an empty list and later pages start from a copy, so the
 	        		     // list the adapter holds is not changed from this thread.
 	        		     updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
 	        		    
 	        		   // For example, with 20 rows shown and a 20-row page 2 arriving, this
 	        		   // becomes 20 and updateList selects row 19, the last old row.
 	        		   updates_temp_id=updates_che.size();
 		        	  for(int i=0;i!=updates_temp.size();i++) 
 		  		        {
 	        	         JSONObject json =updates_temp.get(i);  
 	        	        updates_che.add(json); 
 	        	        
 		  		        } 
 		        	  // isadapter stays false until updateList runs on the UI thread.
 		        	  cwjHandler.post(mUpdateResults);
 		        	  
 		        }else{
 		        	       // An empty page shows a dialog on the UI thread. Its button hides the
 		        	       // progress layout, clears a page-1 list and allows fetching again.
 		        	       handler.post(new Runnable() {
 		        	    	 		public void run() {
 		        	    	 		// If a page-1 request came in during this fetch, it is started
 		        	    	 		// instead and this empty result is dropped without a dialog.
 		        	    	 		if(runPendingFetch()) return;
 			        	    	 	CharSequence title = "温馨提示";
 			        	    		// The dialog is skipped once the activity is finishing.
 			        	    		if (CouponHome.this.isFinishing()) return;
 			        	    		new AlertDialog.Builder(CouponHome.this)
 			        	    		.setTitle(title)
 			        	    		.setMessage("对不起,暂无信息！")
 			        	    		.setPositiveButton("确 定",
 			        	    			new DialogInterface.OnClickListener() {
		        	    				@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
 		        	    					    progresslayout.setVisibility(View.GONE);
											    if(pageid==1){
											    	updates_che.clear();
											    	couponlist.setAdapter(new CouponListAdapter(CouponHome.this,updates_che,keyword));
											    }
											    isadapter=true;
											    // Starts a page-1 request that was queued while the
											    // dialog was open.
											    runPendingFetch();
		        	    				}
 					      	 
 			        	    		}).show();
 			        	    		}
		        	    	 
 			        	    });

 		        }
 		           
 	        
 		        }catch (Exception e){
 		        	handler.post(new Runnable() {
 		        		public void run() {
 		        			// A queued page-1 request takes over here too, skipping this failure's
 		        			// clean-up.
 		        			if(runPendingFetch()) return;
 		        			progresslayout.setVisibility(View.GONE);
 		        			// The failed page is taken back so the next scroll onto the footer
 		        			// asks for it again; page 1 stays 1.
 		        			if(pageid>1) pageid--;
 		        			isadapter=true;
 		        		}
 		        	});
 		        	
 		        }
          }; 
        }.start();
		    }else if(pageid==1){
		    	// Only a page-1 request is queued; a later page asked for mid-fetch is dropped.
		    	refetch=true;
		    }
	}
	
	/**
	 * Returns false when nothing is queued. Otherwise it clears the flag, forces isadapter true so
	 * the queued fetch can start although the caller skips its own clean-up, empties the list and
	 * fetches again with pageid, which is still 1 from the request that queued it. Callers return
	 * at once when it gives true, leaving the old result unshown.
	 */
	private boolean runPendingFetch(){
		if(!refetch) return false;
		refetch=false;
		isadapter=true;
		updates_che.clear();
		couponlist.setAdapter(new CouponListAdapter(CouponHome.this,updates_che,keyword));
		getUpdates();
		return true;
	}
	
	/**
	 * Reached through mUpdateResults on the UI thread; a queued page-1 request wins over the
	 * result just fetched.
	 */
	private void updateList(){
		if(runPendingFetch()) return;
		progresslayout.setVisibility(View.GONE);
		couponlist.removeFooterView(loadingLayout);
		// The footer is added back only while pages remain; for example pageid 2 of pagetotal 3
		// adds it, while 3 of 3 leaves it off.
		if (pageid < ApiAccessor.pagetotal) {
			couponlist.addFooterView(loadingLayout);
		}
		// The new adapter wraps the list the fetch thread built.
		couponlist.setAdapter(new CouponListAdapter(this,updates_che,keyword));
		couponlist.setSelection(updates_temp_id-1);
		isadapter=true;
	}
	
	

	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(pageid<ApiAccessor.pagetotal){
		// With 20 rows and the footer as the last visible row, this gives 20, equal to
		// updates_che.size(). Tracking stops on the last page.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}
	public void onScrollStateChanged(AbsListView v, int state) {
		// The next page loads only when the list is idle, no fetch is running and the footer is
		// the last visible row.
		if(isadapter && lastItem == updates_che.size() && state==SCROLL_STATE_IDLE && pageid<ApiAccessor.pagetotal){
			pageid++;
			getUpdates();
		}
		
	}
	

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       boolean isKeyCodeAccepted = false;
       if (keyCode == KeyEvent.KEYCODE_BACK)
       {
    	   Intent i = new Intent(this, MainAppList.class);
		   startActivity(i);
		   finish();
           isKeyCodeAccepted = true;
       } 
       else
       {
           isKeyCodeAccepted = super.onKeyDown(keyCode, event);
       }
       return isKeyCodeAccepted;
    }
	
	@Override
    public void onStart()
    {
		// Each time the screen starts with ApiAccessor.user_req null, Constants.templogin is
		// called before the superclass call.
		if(ApiAccessor.user_req==null){
			 Constants.templogin();
		 }
       super.onStart();
     
    }
    
    
    @Override
    public void onStop()    
    {
       super.onStop();
     
    }
    
    @Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// 地区
          if (requestCode == 31) {
              // A successful pick leaves its id and name in Constants; they become the area filter
              // and button label, and the list reloads from page 1 empty.
              if (resultCode == RESULT_OK) {
              	pageid=1;
            	area=Constants.area_areaid;
            	top_button2.setText(Constants.area_areaname);
				updates_che.clear();
				couponlist.setAdapter(new CouponListAdapter(CouponHome.this,updates_che,keyword));
                getUpdates();
              }
          }
  	}
    
}
