/*
 * Shows the follow-up thread under one answer as a chat list and lets the user post a new entry to
 * it. onCreate reads aid, fid and type from the intent, binds the views and calls getUpdates,
 * which fetches the thread on a worker thread. When the result is not null, updateinfo posts
 * loading to the UI thread; loading reads the nested answer and list objects, picks the button
 * label, copies the zhuiwen array, and init turns it into Talk rows for MyAdapter. A submit goes
 * through wendazhuiwennanswer, and a zero result runs commandinfo. commandinfo either returns to
 * WenDaShow (type "bucong") or clears the input and fetches again.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenDaZhuiWenList  extends Activity {
	private Handler handler = new Handler();
	/**
	 * Raw follow-up objects from the latest response; rebuilt on each loading call and read by
	 * init.
	 */
	private ArrayList<JSONObject> updates_zhuiwen;
	private ProgressDialog progressDialog = null;
	private String aid;
	private String fid="";
    ListView list;
    List<Talk> talkList;
	/**
	 * Read from the response in loading; a value of 1 makes the input row visible.
	 */
	private int faqask=0;
	/**
	 * uid comes from the "answer" object and quid from the "list" object. Both are compared with
	 * the signed-in user's uid to label the button, and quid also decides which side a message is
	 * drawn on.
	 */
	private int uid=0;
	private int quid=0;
	private MyAdapter myAdapter;
	private LinearLayout commentedit;
	private Button back;
	private Button searchBtn;
	private EditText searchTextView;
	private TextView title;
	/**
	 * Overwritten in onCreate from the intent. "bucong" changes the title, the button label and
	 * where back navigation goes.
	 */
	private String type="zhuiwen";
	private JSONObject updates;
	/**
	 * Created during activity construction on the main thread, so its posts run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	// Create runnable for posting
	final Runnable UpdateResults = new Runnable() {
		public void run() {
			commandinfo();
		}
	};
     
  // 加载数据
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.wendazhuiwenlist);    
        
		// Extras are read as Serializable and cast to String.
		aid=(String) getIntent().getSerializableExtra("aid");
		fid=(String) getIntent().getSerializableExtra("fid");
		type=(String) getIntent().getSerializableExtra("type");
		
   		list=(ListView) findViewById(R.id.list);
   		commentedit=(LinearLayout) findViewById(R.id.commentedit);
   		searchBtn=(Button) findViewById(R.id.searchBtn);
   		searchTextView=(EditText) findViewById(R.id.searchTextView);
   		title=(TextView) findViewById(R.id.title); 
   		if (type.equals("bucong")){
   			title.setText(" 补 充  ");
   		}
   		back=(Button) findViewById(R.id.back); 
   		back.setOnClickListener(new OnClickListener(){    
           	    public void onClick(View paramView) {
           	    	// In "bucong" mode leaving reopens WenDaShow for the same fid before
           	    	// finishing; otherwise the screen just closes.
           	    	if (type.equals("bucong")){
           				Intent all = new Intent(WenDaZhuiWenList.this,WenDaShow.class);
           				all.putExtra("fid", fid);
           				startActivity(all);
           				WenDaZhuiWenList.this.finish();
           			} else {
           				WenDaZhuiWenList.this.finish();
           			}
           	    }
           });		
   		// Started last because loading later touches commentedit, searchBtn and list, which must
   		// already be bound.
   		getUpdates();
    }
    
 // 监听返回按钮
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The hardware back key follows the same path as the back button; every other key is
            // passed to the superclass.
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handled = true;
                if (type.equals("bucong")){
        			Intent all = new Intent(WenDaZhuiWenList.this,WenDaShow.class);
        			all.putExtra("fid", fid);
        			startActivity(all);
        			WenDaZhuiWenList.this.finish();
        		} else {
        			WenDaZhuiWenList.this.finish();
        		}
            } else {
                    handled = super.onKeyDown(keyCode, event);
            }
            return handled;
    }
    
  // 加载列表信息
    private void loading() {
    	// If any step throws, the remaining parsing is skipped, but init and the adapter setup
    	// below still run. The list then shows whatever entries were copied before the failure.
    	try {
			updates_zhuiwen = new ArrayList<JSONObject>();
			// Each nested value is read as text and parsed again into its own JSONObject.
			JSONObject answer = new JSONObject(updates.getString("answer").toString());
			JSONObject list = new JSONObject(updates.getString("list").toString());
			JSONArray zhuiwenarray = null;
			quid=list.getInt("quid");
			faqask=updates.getInt("faqask");
			uid=answer.getInt("uid");
			if (faqask==1){
				commentedit.setVisibility(View.VISIBLE);
			}
			searchBtn.setOnClickListener(new OnClickListener(){    
		        	@Override
					public void onClick(View arg0) {	
	        			// Non-empty input is submitted; empty input closes the screen instead.
	        			if (searchTextView.getText().toString().length()>0){
							wendazhuiwennanswer();
	        			}else{
	        				WenDaZhuiWenList.this.finish();
	        			}
					}
			    });	    			
			// Label precedence: the question's author sees " 追 问 ", otherwise the answer's author
			// sees " 回 复 ", otherwise the layout's label stays. "bucong" then overrides either. If
			// the user matches both quid and uid, the first branch wins.
			if (quid==ApiAccessor.user_req.uid){
				searchBtn.setText(" 追 问 ");				    							
   			}else {
   				if (uid==ApiAccessor.user_req.uid){
   					searchBtn.setText(" 回 复 ");				    							
   				}
   			}
			if (type.equals("bucong")){
				searchBtn.setText(" 补 充  ");
			}
			zhuiwenarray=new JSONArray(updates.getString("zhuiwen").toString());
			for (int i=0;i!=zhuiwenarray.length();i++){												        			
				updates_zhuiwen.add(zhuiwenarray.getJSONObject(i));
	        }
			} catch (Exception e) {
		}
    	// init depends on quid set above to split messages into left and right.
    	init();
        myAdapter=new MyAdapter(this);
        myAdapter.setList(talkList); 
        list.setAdapter(myAdapter);
    }
    
  // 获取列表数据
    private void getUpdates() {
    	// The dialog is cancelable and is dismissed at the end of the worker, on both the normal
    	// and the exception path.
    	progressDialog = ProgressDialog.show(WenDaZhuiWenList.this, "请稍等...","获取数据中...", true);
    	progressDialog.setCancelable(true); 	
    	new Thread() {  
    		public void run() {
    			try{
    				// The network call runs off the UI thread. A null result leaves the list
    				// untouched, and only the dialog is dismissed.
    				updates =ApiAccessor.getwendafaqask(aid);
	    			if (updates != null ) { 
	    				// loading modifies views, so it is posted to the UI thread instead of
	    				// being called here.
	    				updateinfo();
	    			}		    											
					} catch (Exception e) {
						progressDialog.dismiss();
				} 				   		
	    			progressDialog.dismiss();
    			}
    		}.start();   	
    }
    
    private void wendazhuiwennanswer() {
    	progressDialog = ProgressDialog.show(WenDaZhuiWenList.this, "请稍等...","数据提交中...", true);
    	progressDialog.setCancelable(true); 	
    	new Thread() {  
    		public void run() {
    			try{
    					// The input text is read from the worker thread. A result of 0 posts
    					// UpdateResults; any other value shows ApiAccessor.reqstrinfo in an alert
    					// on the UI thread.
    					int b=ApiAccessor.wendazhuiwennanswer(fid,aid,searchTextView.getText().toString());
    					if (b==0) {
    						// Post runnable object to UI thread with results
        					cwjHandler.post(UpdateResults);	
        				} else {
        					handler.post(new Runnable() {
                 	    	    public void run() {
                 	    	    	new AlertDialog.Builder(WenDaZhuiWenList.this).setTitle("温馨提示").setMessage(ApiAccessor.reqstrinfo).setPositiveButton("确 定",null).show();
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
    
    private void updateinfo() {
		handler.post(new Runnable() {
	    	    public void run() {
	    	    	loading();
				}
				});    	
  	}
    
    /**
     * Runs on the UI thread after a submit returned 0. The non-"bucong" path refetches, which
     * rebuilds the adapter with the new entry.
     */
    private void commandinfo() {
    	if (type.equals("bucong")){
    		Intent all = new Intent(WenDaZhuiWenList.this,WenDaShow.class);
			all.putExtra("fid", fid);
			startActivity(all);
			WenDaZhuiWenList.this.finish();
		} else {
			searchTextView.setText("");
			getUpdates();
		}    	
  	}
    
  // 解析列表数据结构
    void  init(){  	
         
    	try {
    		
        	// Rebuilt from scratch each time. A JSONException stops the loop and keeps only the
        	// rows added before it.
        	talkList = new ArrayList<Talk>();	
	    	for(int i=0;i!=updates_zhuiwen.size();i++){	
	    		
	    			JSONObject json=updates_zhuiwen.get(i);
	    			Talk t = new Talk();
	                t.content = json.getString("content");
	                // dateline is in seconds; multiplying by 1000L promotes to long before the
	                // product is formed. For example, 1,000,000,000 s becomes 1,000,000,000,000
	                // ms, which would not fit in an int.
	                t.dateline = TimeUtil.dateToShortStr(json.getInt("dateline")*1000L);
	                t.uid= json.getInt("uid");
	                t.avatar=json.getString("avatar");
	                // Entries written by the question's author go on the left; everything else
	                // goes on the right.
	                if (t.uid==quid){
	                	t.isLeft=true;
	                } 
	                	talkList.add(t);
	    		
            }    	
    	} catch (JSONException e) { 
    		
    	} 
    }
      
    /**
     * One chat row, already formatted for display; isLeft selects which half of the row layout is
     * shown.
     */
    public static class Talk{//说话对象类
            int uid=0;
            String dateline ="";
            String content = "";
            String avatar = "";
            boolean isLeft= false;
     }
     
     /**
      * setList must be called before the adapter is attached, because getCount dereferences list.
      */
     public static class MyAdapter extends BaseAdapter{
             
             List<Talk> list;
             Activity context;
			 private final ImageDownloader imageDownloader;
             
              public MyAdapter(Activity context){
                       this.context=context;
    				   imageDownloader = new ImageDownloader(context);
              }
              
              public int getCount() {
                       return list.size();
              }
       
              public void setList(List<Talk> talkList){
                       this.list=talkList;
              }
              public Object getItem(int position) {
                       return list.get(position);
              }
       
              public long getItemId(int position) {
                       return position;
              }
              
              
              /**
               * Each talk row holds both a left and a right half. Exactly one half is made visible
               * per item, so a recycled convertView can be reused for either side.
               */
              public View getView(int position, View convertView, ViewGroup parent) {
         
                       Talk talk=list.get(position);
                       if(convertView==null){
                                convertView=LayoutInflater.from(context).inflate(R.layout.talk, null);
                       }
                       TextView datelineleft=(TextView)convertView.findViewById(R.id.talkqdateleft); 
                       TextView contentleft=(TextView)convertView.findViewById(R.id.talkcontentleft);     
                       ImageView user_iconleft  = (ImageView)convertView.findViewById(R.id.user_iconleft); 
                       
                       TextView datelineright=(TextView)convertView.findViewById(R.id.talkqdateright); 
                       TextView contentright=(TextView)convertView.findViewById(R.id.talkcontentright);     
                       ImageView user_iconright  = (ImageView)convertView.findViewById(R.id.user_iconright); 
                      
                       LinearLayout parentleft = (LinearLayout)convertView.findViewById(R.id.parentleft);  
                       LinearLayout parentright = (LinearLayout)convertView.findViewById(R.id.parentright); 
                       if(talk.isLeft)
                       {
                    	    datelineleft.setText(talk.dateline);
                            contentleft.setText(talk.content);
                            contentleft.setBackgroundResource(R.drawable.bg_recieved_msg);
                            parentleft.setVisibility(View.VISIBLE);
                            parentright.setVisibility(View.GONE);
							// The avatar is fetched only when its URL is longer than 5 characters;
							// otherwise the ImageView is left unchanged.
							if(talk.avatar.length()>5){
								imageDownloader.download(talk.avatar, user_iconleft);
							}
                       }else
                       {
                       		datelineright.setText(talk.dateline);
                            contentright.setText(talk.content);
                            contentright.setBackgroundResource(R.drawable.bg_sent_msg);
                            parentleft.setVisibility(View.GONE);
                            parentright.setVisibility(View.VISIBLE);
							if(talk.avatar.length()>5){
								imageDownloader.download(talk.avatar, user_iconright);
							}
                       }
                       return convertView;
              }
       
     }
}
