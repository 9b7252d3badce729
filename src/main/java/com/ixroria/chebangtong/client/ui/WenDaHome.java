/*
 * Builds the question-and-answer hub screen. It wires a set of entry views to other screens
 * through one shared click listener, and lets a popup choose which of two search screens the
 * search field opens. It shows fixed figures for masters online and questions answered today.
 * Afterwards it starts a background fetch and posts the returned figures back to the UI thread
 * through a Handler. Both the home button and the back key return to MainAppList and finish this
 * activity.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.QuickAction.ActionItem;
import com.ixroria.chebangtong.client.QuickAction.QuickAction;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答大厅
 * 
 */
public class WenDaHome extends Activity {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "WenDaHome";
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread, where the text views may be changed.
	 */
	private Handler handler = new Handler(); 
	private Button gohome;
	/**
	 * Written by the worker thread in wendacensus and read later by the runnable posted in
	 * updatewendacensus.
	 */
	private JSONObject updatewendacensusjson = null;
	private LinearLayout questionlayout,answerlayout,searchtype,myanswerlayout,weixiulayout,jiachelayout,weiquanlayout,baoxianlayout,maichelayout,xuechelayout,shifulayover,shifulayhidden;
	private QuickAction qa;
	/**
	 * "0" makes the search field open SearchWenDaHead; any other value opens SearchGaoshouHead. It
	 * is set to the index of the chosen popup item.
	 */
	private String searchtypeid = "0";
	private TextView shifucount,wendacount,searchTextView,regsmstitle,searchtypetitle,shifutypeinfo1,shifutypeinfo2,shifutypeinfo3,shifutypeinfo4,shifutypeinfo5,shifutypeinfo6;
	private ImageButton weixiuimagebutton,jiacheimagebutton,weiquanimagebutton,baoxianimagebutton,maicheimagebutton,xuecheimagebutton;
	/**
	 * Binds the views and attaches all listeners. It builds the popup items before the shared
	 * listener can show them, then starts the count fetch last, once shifucount and wendacount are
	 * bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wendahome);	
		// Stores this activity in the static Constants.context field, where other code can reach
		// it.
		Constants.context = this;
		gohome = (Button) findViewById(R.id.gohome);
    	gohome.setOnClickListener(new OnClickListener(){
    		@Override
    	 	public void onClick(View arg0) {
    	 		Intent i = new Intent(WenDaHome.this,MainAppList.class);
    			startActivity(i);
    			finish();
    	 	}
        });	
    	
    	searchtype = (LinearLayout) findViewById(R.id.searchtype);
    	searchtypetitle = (TextView) findViewById(R.id.searchtypetitle);
    	shifucount = (TextView) findViewById(R.id.shifucount);
    	wendacount = (TextView) findViewById(R.id.wendacount);
    	// These fixed numbers stay on screen until wendacensus returns a non-null result and
    	// updatewendacensus replaces them.
    	shifucount.setText(Html.fromHtml(" <font color=#ffaf00>2000</font>名专业师傅在线解答"));
    	wendacount.setText(Html.fromHtml(" 今日已解答<font color=#ffaf00>7866</font>个问题"));
    	shifucount.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			Intent i = new Intent(WenDaHome.this, WenDaGaoShoulist.class);
    			i.putExtra("letter", "");
    			i.putExtra("type", "");
    			startActivity(i);
    		}
    	});
    	
    	searchTextView = (TextView)findViewById(R.id.searchTextView);
    	searchTextView.setOnFocusChangeListener(new OnFocusChangeListener(){
    		@Override
        	 public void onFocusChange(View arg0, boolean arg1) {
        	   // Acts only when focus is gained. Focus is then handed to searchtypetitle so the
        	   // search field loses it again; otherwise a later tap on the field would cause no
        	   // focus change and no search screen would open.
        	   if(arg1){
        		   searchtypetitle.setFocusable(true);  
        		   searchtypetitle.setFocusableInTouchMode(true);  
        		   searchtypetitle.requestFocus();  
        		   searchtypetitle.requestFocusFromTouch();
        		   if(searchtypeid.equals("0")) {
        			   Intent i = new Intent(WenDaHome.this,SearchWenDaHead.class);
        				startActivity(i);
        		   }else {
        			   Intent i = new Intent(WenDaHome.this,SearchGaoshouHead.class);
        				startActivity(i);
        		   }
        	   }
        	}
        });
        
    	final ArrayList<ActionItem> firstlist = new ArrayList<ActionItem>();

      	// One popup item per entry of Constants.searchtypearr[1], with the loop index as the item
      	// id. For example, j = 1 gives id "1" and the title "搜索" followed by searchtypearr[1][1].
      	for(int j=0;j<Constants.searchtypearr[1].length;j++) {
    	   ActionItem first = new ActionItem();
       	   first.setTitle("搜索"+Constants.searchtypearr[1][j]);
           first.setId(Integer.toString(j));
           first.setIcon(getResources().getDrawable(R.drawable.guide_dot_white));
           
           first.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// Reads the first child of the clicked view's parent and takes its text as the
   				// item id set at creation. That index is then used both as searchtypeid and to
   				// look up the title text.
   				LinearLayout lay = (LinearLayout) v.getParent();
   				TextView id = (TextView) lay.getChildAt(0);
   				if(id != null) {
   					searchtypeid = id.getText().toString();
   					searchtypetitle.setText(Constants.searchtypearr[1][Integer.parseInt(id.getText().toString())]);
   				}
   				// qa is the popup built in the searchtype branch of the shared listener, which
   				// runs before any item can be clicked.
   				qa.dismiss();
   				
   			}
   		});
           
           firstlist.add(first);
      	}
    	
    	questionlayout = (LinearLayout) findViewById(R.id.questionlayout);
    	answerlayout = (LinearLayout) findViewById(R.id.answerlayout);
    	myanswerlayout = (LinearLayout) findViewById(R.id.myanswerlayout);
    	
    	weixiulayout = (LinearLayout) findViewById(R.id.weixiulayout);
    	jiachelayout = (LinearLayout) findViewById(R.id.jiachelayout);
    	weiquanlayout = (LinearLayout) findViewById(R.id.weiquanlayout);
    	baoxianlayout = (LinearLayout) findViewById(R.id.baoxianlayout);
    	maichelayout = (LinearLayout) findViewById(R.id.maichelayout);
    	xuechelayout = (LinearLayout) findViewById(R.id.xuechelayout);
    	weixiuimagebutton = (ImageButton) findViewById(R.id.weixiuimagebutton);
    	jiacheimagebutton = (ImageButton) findViewById(R.id.jiacheimagebutton);
    	weiquanimagebutton = (ImageButton) findViewById(R.id.weiquanimagebutton);
    	baoxianimagebutton = (ImageButton) findViewById(R.id.baoxianimagebutton);
    	maicheimagebutton = (ImageButton) findViewById(R.id.maicheimagebutton);
    	xuecheimagebutton = (ImageButton) findViewById(R.id.xuecheimagebutton);
    	
    	// One listener serves every entry view by comparing the clicked view with each field in
    	// turn. Each category layout and its image button lead to the same target. WenDaShiWenList
    	// gets the type codes 维修 "1", 买车 "2", 学车 "3", 驾车 "4", 保险 "5", 维权 "8", each with an empty
    	// sfid.
    	OnClickListener clickListener = new OnClickListener(){
    		public void onClick(View v){

    			if(questionlayout.equals(v)){
    				// Opens the ask screen with empty mid, type and mastername extras.
    				Intent i = new Intent(WenDaHome.this,MyTiWen.class);//我要提问
    				i.putExtra("mid", "");
    				i.putExtra("type", "");
    				i.putExtra("mastername", "");
    				startActivity(i);
    			}else if(answerlayout.equals(v)){
    				Intent i = new Intent(WenDaHome.this,WenDaHuiDaList.class);//问答回答
    				startActivity(i);
    			}else if(myanswerlayout.equals(v)){
    				Intent i = new Intent(WenDaHome.this,MyWenDaList.class);//我的问答
    				startActivity(i);
    			}else if(weixiulayout.equals(v) || weixiuimagebutton.equals(v)){
    				//维修
    				Intent i = new Intent(WenDaHome.this,WenDaShiWenList.class);
    				i.putExtra("type", "1");
    				i.putExtra("sfid", "");
    				startActivity(i);
    			}else if(jiachelayout.equals(v) || jiacheimagebutton.equals(v)){
    				//驾车
    				Intent i = new Intent(WenDaHome.this,WenDaShiWenList.class);
    				i.putExtra("type", "4");
    				i.putExtra("sfid", "");
    				startActivity(i);
    			}else if(weiquanlayout.equals(v) || weiquanimagebutton.equals(v)){
    				//维权
    				Intent i = new Intent(WenDaHome.this,WenDaShiWenList.class);
    				i.putExtra("type", "8");
    				i.putExtra("sfid", "");
    				startActivity(i);
    			}else if(baoxianlayout.equals(v) || baoxianimagebutton.equals(v)){
    				//保险
    				Intent i = new Intent(WenDaHome.this,WenDaShiWenList.class);
    				i.putExtra("type", "5");
    				i.putExtra("sfid", "");
    				startActivity(i);
    			}else if(maichelayout.equals(v) || maicheimagebutton.equals(v)){
    				//买车
    				Intent i = new Intent(WenDaHome.this,WenDaShiWenList.class);
    				i.putExtra("type", "2");
    				i.putExtra("sfid", "");
    				startActivity(i);
    			}else if(xuechelayout.equals(v) || xuecheimagebutton.equals(v)){
    				//学车
    				Intent i = new Intent(WenDaHome.this,WenDaShiWenList.class);
    				i.putExtra("type", "3");
    				i.putExtra("sfid", "");
    				startActivity(i);
    			}else if(searchtype.equals(v)){
    				// A new popup is made on each tap, anchored to the tapped view. It is filled
    				// with the same ActionItem objects built once in onCreate.
    				qa = new QuickAction(v);
    				
    				for(int i=0;i!=firstlist.size();i++) {
    					qa.addActionItem(firstlist.get(i));
    				}
        			qa.show();
    			}
    		}
    	};
    	
    	// Each view below uses the shared listener; a view missing from this list does nothing
    	// when tapped.
    	questionlayout.setOnClickListener(clickListener);
    	answerlayout.setOnClickListener(clickListener);
    	myanswerlayout.setOnClickListener(clickListener);
    	searchtype.setOnClickListener(clickListener);
    	
    	weixiulayout.setOnClickListener(clickListener);
    	jiachelayout.setOnClickListener(clickListener);
    	weiquanlayout.setOnClickListener(clickListener);
    	baoxianlayout.setOnClickListener(clickListener);
    	maichelayout.setOnClickListener(clickListener);
    	xuechelayout.setOnClickListener(clickListener);
    	weixiuimagebutton.setOnClickListener(clickListener);
    	jiacheimagebutton.setOnClickListener(clickListener);
    	weiquanimagebutton.setOnClickListener(clickListener);
    	baoxianimagebutton.setOnClickListener(clickListener);
    	maicheimagebutton.setOnClickListener(clickListener);
    	xuecheimagebutton.setOnClickListener(clickListener);
    	
    	// shifulayover and shifulayhidden act as a toggle: clicking the visible one hides it and
    	// shows the other.
    	shifulayover = (LinearLayout) findViewById(R.id.shifulayover);
    	shifulayhidden = (LinearLayout) findViewById(R.id.shifulayhidden);
    	shifutypeinfo1 = (TextView) findViewById(R.id.shifutypeinfo1);
    	shifutypeinfo2 = (TextView) findViewById(R.id.shifutypeinfo2);
    	shifutypeinfo3 = (TextView) findViewById(R.id.shifutypeinfo3);
    	shifutypeinfo4 = (TextView) findViewById(R.id.shifutypeinfo4);
    	shifutypeinfo5 = (TextView) findViewById(R.id.shifutypeinfo5);
    	shifutypeinfo6 = (TextView) findViewById(R.id.shifutypeinfo6);
    	
    	// Fixed category descriptions. The font tag colours only the category label before the
    	// colon.
    	shifutypeinfo1.setText(Html.fromHtml("<font color=#af7f00>维修:  </font>交流、解答故障修理、保养、美容、改装、配件、精品、价格等方面的问题。"));
        shifutypeinfo2.setText(Html.fromHtml("<font color=#af7f00>驾车:  </font>交流、解答驾驶技巧、交通法规、违章、年检、代办、代驾等方面的问题。"));
        shifutypeinfo3.setText(Html.fromHtml("<font color=#af7f00>保险:  </font>交流、解答保险产品、出险理赔、保险知识等方面的问题。"));
        shifutypeinfo4.setText(Html.fromHtml("<font color=#af7f00>维权:  </font>交流、解答交通事故、质量安全、售后服务等方面的问题。"));
        shifutypeinfo5.setText(Html.fromHtml("<font color=#af7f00>买车:  </font>交流、解答提供新车选购、车市行情、二手车评估、过户、上牌等方面的问题。"));
        shifutypeinfo6.setText(Html.fromHtml("<font color=#af7f00>学车:  </font>交流、解答学车报名、文考、五项必考、路考、驾考吐槽、驾校等方面的问题。"));
        
    	shifulayover.setOnClickListener(new OnClickListener(){
    		@Override
    	 	public void onClick(View arg0) {
    			shifulayover.setVisibility(View.GONE);
    			shifulayhidden.setVisibility(View.VISIBLE);
    	 	}
        });
    	
    	shifulayhidden.setOnClickListener(new OnClickListener(){
    		@Override
    	 	public void onClick(View arg0) {
    			shifulayover.setVisibility(View.VISIBLE);
    			shifulayhidden.setVisibility(View.GONE);
    	 	}
        });
    	
    	shifulayhidden.setOnClickListener(new OnClickListener(){
    		@Override
    	 	public void onClick(View arg0) {
    			shifulayover.setVisibility(View.VISIBLE);
    			shifulayhidden.setVisibility(View.GONE);
    	 	}
        });
    	
    	// Must stay after the findViewById calls above, because the posted update writes to
    	// shifucount and wendacount.
    	wendacensus();
    	
	}
	
	/**
	 * 按键监听
	 */
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        // Back opens MainAppList and finishes this screen instead of taking the default back
        // action. Returning true stops the key from being handled again by the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	Intent i = new Intent(this,MainAppList.class);
			startActivity(i);
			finish();
			return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Runs the API call off the UI thread. A null result or any exception leaves the fixed counts
     * shown.
     */
    private void wendacensus() {
    	new Thread(){
    		public void run(){
    			try {
    				updatewendacensusjson = ApiAccessor.wendacensus();
    				if(updatewendacensusjson != null) {
    					updatewendacensus();
    					
    				}
          		}catch(Exception e){
          		}
    		}
    	}.start();
    }
    
    private void updatewendacensus() {
        // The worker thread cannot touch views, so the update is posted to the handler bound to
        // the UI thread. If "online" or "answer" is missing, getString throws JSONException and
        // both texts keep their earlier values, since the exception skips the remaining line.
        handler.post(new Runnable() {
        	public void run() {
        		try {
        			shifucount.setText(Html.fromHtml(" <font color=#ffaf00>"+updatewendacensusjson.getString("online")+"</font>名专业师傅在线解答"));
				    wendacount.setText(Html.fromHtml(" 今日已解答<font color=#ffaf00>"+updatewendacensusjson.getString("answer")+"</font>个问题"));
        		}catch(JSONException e) {
        			
        		}
        	}
        });
    }

	@Override  
    public void onStart() {  
   		// When ApiAccessor.user_req is null, Constants.templogin runs before the activity becomes
   		// visible.
   		if(ApiAccessor.user_req == null) {
			Constants.templogin();  
   		}
        super.onStart();  
    }
    
    @Override  
    public void onStop() { 
        super.onStop();  
    }
	
}
