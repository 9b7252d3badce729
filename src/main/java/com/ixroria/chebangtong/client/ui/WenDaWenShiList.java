/*
 * Shows a paged list of entries from ApiAccessor.wendamasterlistget, filtered by the type and
 * letter extras of the starting intent and by options chosen in OptionselectList. getUpdates runs
 * each request on a background thread behind a progress dialog and appends the results to a new
 * copy of updates_che. updateList then posts the adapter change to the UI thread. A clickable
 * footer requests the next page while pageid is below ApiAccessor.pagetotal. Returning from the
 * options screen resets to page 1 and fetches again, either with filters rebuilt from Constants
 * and a saved file or with the filters cleared.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WenDaWenShiList extends Activity
{
  
	private static final String LOG_TAG = "WenDaWenShiList";
    private ListView wendawenshilist;
    private Handler handler = new Handler();    
    private Button back;
    private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
    public int pageid = 1;
    /**
     * Overwritten in onCreate by the intent's "type" extra; it picks the top button labels and is
     * sent with each request and to the screens this one opens.
     */
    private String type = "1"; //维修
    private String module = "wenda";
    private String user = "master";
    private String byanswers = "desc";
    private String letter = "";
    private String byletter = "";
    /**
     * Comma-prefixed class id list built by loadoptiontype and sent as a filter.
     */
    private String goodfield = "";
    /**
     * Brand id loaded by loadchepingpai from the saved file, or empty.
     */
    private String brand = "";
    LinearLayout loadingLayout;
    private ProgressDialog progressDialog;
    private Button options;
    private Button top_button1;
   private Button top_button2;
    FileUtils fileutils=new FileUtils();
    private String chepingpai_temp = ""; 
    
    private int lastItem = 0;
    private int updates_temp_id = 0;
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.wendawenshilist);
        wendawenshilist=(ListView)findViewById(R.id.wendawenshi_list);
        Constants.context = this;  //获取当前上下文件信息
       
        Intent intent = this.getIntent();
        // Both extras are read as Strings; type must be present, since type.equals is called on it
        // below.
        letter = (String)intent.getSerializableExtra("letter");  
        type = (String)intent.getSerializableExtra("type");  
        
        //返回
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               WenDaWenShiList.this.finish();
            }
        });
        
        top_button1 = (Button) findViewById(R.id.top_button1);
        top_button2 = (Button) findViewById(R.id.top_button2);
        
        // Each listed type code sets a matching pair of labels; any other code keeps the labels
        // from the layout.
        if(type.equals("1")){
        	top_button1.setText("  维修问题  ");
        	top_button2.setText("  维修师傅  ");     
        }else if(type.equals("2")){
        	top_button1.setText("  买车问题  ");
        	top_button2.setText("  买车师傅  ");        
        }else if(type.equals("3")){
        	top_button1.setText("  学车问题  ");
        	top_button2.setText("  学车师傅  ");        
        }else if(type.equals("8")){
        	top_button1.setText("  维权问题  ");
        	top_button2.setText("  维权师傅  ");        
        }else if(type.equals("4")){
        	top_button1.setText("  驾车问题  ");
        	top_button2.setText("  驾车师傅  ");        
        }else if(type.equals("5")){
        	top_button1.setText("  保险问题  ");
        	top_button2.setText("  保险师傅  ");        
        }
        
        top_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              	// Switches to WenDaShiWenList with the same type and an empty sfid, closing this
              	// screen.
              	Intent i = new Intent(WenDaWenShiList.this, WenDaShiWenList.class);
        		i.putExtra("sfid", "");
        		i.putExtra("type",type);
        		startActivity(i);		
        		WenDaWenShiList.this.finish();
            }
        });
        
        top_button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            }
        });
        
        options = (Button) findViewById(R.id.options);
        options.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	Intent intent = new Intent(WenDaWenShiList.this, OptionselectList.class);
            	intent.putExtra("type", type);
    			intent.putExtra("selecttype", "0");
            	intent.putExtra("sendtype", "master");
            	// onActivityResult checks for request code 100 before fetching again.
            	startActivityForResult(intent, 100);  
            }
        });
        
        // updateList only touches loadingLayout inside a runnable posted to the UI thread, which
        // runs after onCreate returns, so the footer built below exists by then.
        getUpdates();
        //底部加载
        loadingLayout=new LinearLayout(this);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        TextView top=new TextView(this);
        top.setTextSize(6);
        top.setTextColor(Color.BLACK);
        TextView refreshpage=new TextView(this);
        refreshpage.setText("点击获取更多");
        refreshpage.setTextSize(15);
        refreshpage.setTextColor(Color.BLACK);
        loadingLayout.addView(top, FFlayoutParams);
        loadingLayout.addView(refreshpage, FFlayoutParams);
        loadingLayout.setBackgroundResource(R.drawable.serviestitle);
        loadingLayout.setGravity(Gravity.CENTER);

    }
    //获取信息
    private void getUpdates()
    {
    	ApiAccessor.onGetNetworkState();
        // Cancelable, so the user can dismiss the dialog while the request keeps running in the
        // background.
        progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据列表...", true);
        progressDialog.setCancelable(true);
        new Thread() {
            public void run()
            {
                try
                {
                    // Each fetch appends to a new copy of updates_che; onActivityResult starts a new one.
                    updates_temp = ApiAccessor.wendamasterlistget(module,user,type,byanswers,byletter,letter,"",goodfield,brand,Integer.toString(pageid));
                    if (updates_temp.size()>0)// 有数据
                    {
                    	updates_che = new ArrayList<JSONObject>(updates_che);
                    	updates_temp_id = updates_che.size();
                    	for (int i = 0; i != updates_temp.size(); i++)
                        {
                            JSONObject json = updates_temp.get(i);
                            updates_che.add(json);  // 有数据添加到updates_che
                        }
                        updateList();
                    }// 有数据
                    else
                    {
                        // With no rows on page 1, the list is reset to updates_che, which is empty
                        // for a page-1 request from onCreate or onActivityResult, so old results
                        // do not stay on screen.
                        if (pageid == 1)
                        {
                            updates_temp_id = 0;
                            updateList();
                        }
                        // For a later page the rows already shown stay, and only this notice
                        // appears.
                        handler.post(new Runnable() {
                            public void run()
                            {
                            	new AlertDialog.Builder(WenDaWenShiList.this)
                                .setTitle("温馨提示")
                                .setMessage("对不起,暂无相关信息！")
                                .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {


                                    }
                                }).show();

                            }
                        });
                    }
                }
                catch (Exception e)
                {

                    progressDialog.dismiss();
                }
                // Runs after either branch and after a caught exception, on the worker thread.
                progressDialog.dismiss();
            }
        }.start();
    }
    //填充list列表
    private void updateList()
    {
    	// Posted because getUpdates calls this from the worker thread, while views may be changed
    	// only on the UI thread.
    	handler.post(new Runnable() {
            public void run() {


            	// Removing the footer first means it is added at most once; its click listener
            	// increments pageid and fetches the next page.
            	wendawenshilist.removeFooterView(loadingLayout);   
               
            	 if(pageid < ApiAccessor.pagetotal){
				wendawenshilist.addFooterView(loadingLayout);
				
				loadingLayout.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					pageid=pageid+1;	
					getUpdates();
				}				
				
				});
            	 }
            	
            	
            	wendawenshilist.setAdapter(new WenDaGaoShoulistAdapter(WenDaWenShiList.this, updates_che, type ));
            	// Scrolls to the last row of the previous page, for example index 9 after a second
            	// page when 10 rows were shown; on page 1 the argument is -1.
            	wendawenshilist.setSelection(updates_temp_id-1);
            }//end for run
        });
    }//end for updateList
    
    private void loadchepingpai() {
        
    	// Reads the saved brand JSON; content of 10 characters or fewer counts as no brand
    	// selected.
    	chepingpai_temp = fileutils.readString("chebangtong/", "chepingpai_temp.ini");
    	if(chepingpai_temp.length()>10){
    	 try
    	    {
    	         // A malformed file or a missing "id" is caught below and leaves brand at its
    	         // previous value.
    	         JSONObject json = new JSONObject(chepingpai_temp);
    	         String 	 sid = json.getString("id").toString(); //1.品牌id 			
    	         brand=sid;
    	         
    	      }    	        
              catch (JSONException e) { }   
    	}else{
    		brand="";
    	}
        
    }//end loadchepinpai
    
    

		
		//循环检测便遍历 
		private void loadoptiontype(){
			// Appends ",classid" for each class whose parallel status entry is "1", so the result
			// starts with a comma, e.g. ",3,7". wenclassliststatus must be at least as long as
			// wenclasslist. goodfield is built afresh each time.
			goodfield="";
			// When no class list is loaded, goodfield stays empty.
			if(Constants.wenclasslist!=null){
			   //更新锁定值
			   for (int i = 0; i < Constants.wenclasslist.size(); ++i)
		        {  
		            if(Constants.wenclassliststatus[i].equals("1")){
		            	JSONObject json;
		            	try
		                {
		                    json = Constants.wenclasslist.get(i);		                
		                    goodfield=goodfield+","+json.getString("classid");  
		                }
		                catch (JSONException e) { }
		            	
		            }
		            
		        }
			}   
		}
    
 
  
  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result resets to page 1 and an empty list, but only request 100 with OK or
		// canceled then fetches again.
		pageid = 1;
		updates_che = new ArrayList<JSONObject>();
		if (requestCode == 100 && resultCode == RESULT_OK)
        {
            // Both filters are rebuilt, from the checked classes and the saved brand, before
            // fetching.
            loadoptiontype();			  	            
            loadchepingpai();
            getUpdates();
            
        }
		if (requestCode == 100 && resultCode == RESULT_CANCELED)
        {
			// Canceling the options screen clears both filters and fetches without them.
			goodfield="";
			brand="";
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
}
