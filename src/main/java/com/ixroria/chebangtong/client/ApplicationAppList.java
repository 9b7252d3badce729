/*
 * Shows a paged grid of application entries fetched from ApiAccessor, nine per page in three
 * columns, with each page built as a GridView inside a ScrollLayout. The "type" extra picks the
 * mode: in mode 0 tapping an item calls ApiAccessor.getApp, and in mode 1 it calls getSetListMain
 * and shows the returned text in a toast. The option button and a long press both relaunch this
 * activity in the other mode. A Timer posts message 1 to the handler every 500 ms, and the handler
 * redraws up to five page dots from the ScrollLayout's current screen on the UI thread.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.ui.AppAdapter;
import com.ixroria.chebangtong.client.ui.TabMore;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.ScrollLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ApplicationAppList extends Activity {
	
	private static final String TAG = "ApplicationAppList";
	/**
	 * Mode read from the "type" extra in onCreate: 0 opens apps on tap, 1 sends the tap to
	 * getSetListMain; read by both item listeners and passed to every AppAdapter.
	 */
	private int type = 0;
	
	private Context	mContext;
	/**
	 * Kept as a float so items.size()/APP_PAGE_SIZE divides in floating point and Math.ceil can
	 * round a partial page up.
	 */
	private static final float APP_PAGE_SIZE = 9.0f;	//每页最大容纳app数
	/**
	 * Set by initViews and read by the handler on every tick; it stays 0 if initViews throws.
	 */
	private int PageCount = 0;//总页数
	
	private ScrollLayout mScrollLayout;
	private ImageView pageid0;
	private ImageView pageid1;
	private ImageView pageid2;
	private ImageView pageid3;
	private ImageView pageid4;	
	
	private Button option;

	private ImageButton homeimagebutton;
	private LinearLayout homelayout;

	private ImageButton tabmoreimagebutton;
	private LinearLayout morelayout;

	private ImageButton scheduleimagebutton;
	private LinearLayout schedulelayout;

	private LinearLayout	page_list;

	private ImageView		cityselect;
	private TextView		cityname;

	/**
	 * Cancelled in onDestroy so no ticks keep posting messages after the activity is gone.
	 */
	Timer timer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.applicationapplist);
		
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutyiding);
		
		option = (Button)findViewById(R.id.option);
		
        mContext  = this;

		// Makes this activity the context held in the shared Constants field; Login does the same,
		// so it refers to whichever of these screens was created last.
		Constants.context = this;
        
		Bundle extras = getIntent().getExtras();
		// The cast unboxes the extra, so the launching intent must carry an integer "type"; only 0
		// and 1 change the button label.
		type = (Integer)extras.get("type");
		if (type == 0){
			option.setText(" 设 置 ");
		}else
		if (type == 1){
			option.setText(" 完 成 ");
		}
        
		homeimagebutton = (ImageButton) findViewById(R.id.homeimagebutton);
		homelayout = (LinearLayout) findViewById(R.id.homelayout);

		morelayout = (LinearLayout) findViewById(R.id.morelayout);
		schedulelayout = (LinearLayout) findViewById(R.id.schedulelayout);
		tabmoreimagebutton = (ImageButton) findViewById(R.id.tabmoreimagebutton);
		scheduleimagebutton = (ImageButton) findViewById(R.id.scheduleimagebutton);

		// One listener serves every tab view and the option button, telling them apart by
		// comparing v with each field, so each view must be looked up before it is registered
		// here.
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (homeimagebutton.equals(v) || homelayout.equals(v)) {
					Intent i = new Intent(ApplicationAppList.this, MainAppList.class);
					i.putExtra("type", 0);
					startActivity(i);
					finish();
				}else
				if (morelayout.equals(v) || tabmoreimagebutton.equals(v)) {
					Intent i = new Intent(ApplicationAppList.this, TabMore.class);				
					startActivity(i);
					finish();
				}else
				if (schedulelayout.equals(v) || scheduleimagebutton.equals(v)) {
					Intent i = new Intent(ApplicationAppList.this, YidingAppList.class);
					i.putExtra("type", 0);
					startActivity(i);
					finish();
				}else
				if (option.equals(v)) {
					
					// Switching mode restarts this same activity with the flipped type and
					// finishes the current one, so the grids and listeners are rebuilt for the new
					// mode rather than updated in place.
					Intent i = new Intent(ApplicationAppList.this, ApplicationAppList.class);
					if (type==1){
						i.putExtra("type", 0);
					}else{
						i.putExtra("type", 1);
					}
					startActivity(i);
					finish();
				}
			};
		};

		//添加单击事件
		homelayout.setOnClickListener(clickListener);
		morelayout.setOnClickListener(clickListener);
		tabmoreimagebutton.setOnClickListener(clickListener);
		homeimagebutton.setOnClickListener(clickListener);
		scheduleimagebutton.setOnClickListener(clickListener);
		schedulelayout.setOnClickListener(clickListener);
		
		option.setOnClickListener(clickListener);
		
		pageid0 = (ImageView) findViewById(R.id.pageid0);
		pageid1 = (ImageView) findViewById(R.id.pageid1);
		pageid2 = (ImageView) findViewById(R.id.pageid2);
		pageid3 = (ImageView) findViewById(R.id.pageid3);
		pageid4 = (ImageView) findViewById(R.id.pageid4);
		
		// A failed fetch leaves the ScrollLayout empty and PageCount at 0; the toast reports it
		// and the dot timer still starts.
		try {
			initViews();
		} catch (Exception e) {
			Log.e(TAG, "initViews failed", e);
			Toast.makeText(this, "应用列表加载失败", Toast.LENGTH_SHORT).show();
		}

		//刷新每屏的页码
		timer.schedule(task, 500,500);
		
	}

	public void initViews() throws Exception{
		List<JSONObject> items = ApiAccessor.getApplicationAppList();	//所有app的列表
		// Worked numbers: 10 items give 10/9.0 = 1.11, which rounds up to 2 pages; 9 items give
		// exactly 1; an empty list gives 0 and no grid is added.
		PageCount = (int)Math.ceil(items.size()/APP_PAGE_SIZE);	//总页数
		for (int i = 0; i < PageCount; i++) {
			GridView grid = new GridView(this);
			// Each page's adapter receives the whole list together with its page index i and the
			// current mode.
			grid.setAdapter(new AppAdapter(this, items, i, type, 1));	//第i页
			grid.setNumColumns(3);							//每行3个
			grid.setSelector(R.drawable.item_selector);
			grid.setOnItemClickListener(listener);			//设置单击事件
			grid.setOnItemLongClickListener(longlistener);	//设置长按事件
			// Grids are added in page order, so child order matches page numbering.
			mScrollLayout.addView(grid);					//在当前显示的ScrollLayout上显示
		}
	}    	
	
	public void onStart() {
        super.onStart();
	}
	
	public void onStop() {
        super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the timer and then dropping any queued message 1 keeps buildpage from running
		// once the activity is destroyed.
		timer.cancel();
		handler.removeMessages(1);
		super.onDestroy();
	}
	
	/**
	 * Back is consumed and routed to close(), which returns to MainAppList in mode 0 rather than
	 * only finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean result;
		 switch (keyCode) {
		 	case KeyEvent.KEYCODE_BACK:			 		
		 		close();
		 		result = true;
		 		break;
		 	default:
		 		result = super.onKeyDown(keyCode, event);
		 }
		
		return result;		
	}
	
	public void close(){
		Intent i = new Intent(this, MainAppList.class);
		i.putExtra("type", 0);
		startActivity(i);
		finish();
	}
	
	/**
	 * Two passes: PageCount decides how many of the five dots are visible, and pageid decides
	 * which one is white. PageCount outside 1..5 leaves visibility as it was, and pageid outside
	 * 0..4 leaves the backgrounds as they were. Example: PageCount 3 and pageid 1 show dots 0 to 2
	 * with dot 1 white.
	 */
	public void buildpage(int pageid, int PageCount){
		
		//按总页数显示页码点
		if (PageCount == 1){
			pageid0.setVisibility(View.GONE);
			pageid1.setVisibility(View.GONE);
			pageid2.setVisibility(View.GONE);	
			pageid3.setVisibility(View.GONE);
			pageid4.setVisibility(View.GONE);	
		}else
		if (PageCount == 2){
			pageid0.setVisibility(View.VISIBLE);
			pageid1.setVisibility(View.VISIBLE);
			pageid2.setVisibility(View.GONE);	
			pageid3.setVisibility(View.GONE);
			pageid4.setVisibility(View.GONE);	
		}else
		if (PageCount == 3){
			pageid0.setVisibility(View.VISIBLE);
			pageid1.setVisibility(View.VISIBLE);
			pageid2.setVisibility(View.VISIBLE);	
			pageid3.setVisibility(View.GONE);
			pageid4.setVisibility(View.GONE);	
		}else
		if (PageCount == 4){
			pageid0.setVisibility(View.VISIBLE);
			pageid1.setVisibility(View.VISIBLE);
			pageid2.setVisibility(View.VISIBLE);	
			pageid3.setVisibility(View.VISIBLE);	
			pageid4.setVisibility(View.GONE);	
		}else
		if (PageCount == 5){
			pageid0.setVisibility(View.VISIBLE);
			pageid1.setVisibility(View.VISIBLE);
			pageid2.setVisibility(View.VISIBLE);	
			pageid3.setVisibility(View.VISIBLE);
			pageid4.setVisibility(View.VISIBLE);	
		}
		
		if (pageid == 0){
			pageid0.setBackgroundResource(R.drawable.guide_dot_white);
			pageid1.setBackgroundResource(R.drawable.guide_dot_black);
			pageid2.setBackgroundResource(R.drawable.guide_dot_black);
			pageid3.setBackgroundResource(R.drawable.guide_dot_black);
			pageid4.setBackgroundResource(R.drawable.guide_dot_black);
		}else
		if (pageid == 1){
			pageid0.setBackgroundResource(R.drawable.guide_dot_black);
			pageid1.setBackgroundResource(R.drawable.guide_dot_white);
			pageid2.setBackgroundResource(R.drawable.guide_dot_black);
			pageid3.setBackgroundResource(R.drawable.guide_dot_black);
			pageid4.setBackgroundResource(R.drawable.guide_dot_black);
		}else
		if (pageid == 2){
			pageid0.setBackgroundResource(R.drawable.guide_dot_black);
			pageid1.setBackgroundResource(R.drawable.guide_dot_black);
			pageid2.setBackgroundResource(R.drawable.guide_dot_white);
			pageid3.setBackgroundResource(R.drawable.guide_dot_black);
			pageid4.setBackgroundResource(R.drawable.guide_dot_black);
		}else
		if (pageid == 3){
			pageid0.setBackgroundResource(R.drawable.guide_dot_black);
			pageid1.setBackgroundResource(R.drawable.guide_dot_black);
			pageid2.setBackgroundResource(R.drawable.guide_dot_black);
			pageid3.setBackgroundResource(R.drawable.guide_dot_white);
			pageid4.setBackgroundResource(R.drawable.guide_dot_black);
		}else
		if (pageid == 4){
			pageid0.setBackgroundResource(R.drawable.guide_dot_black);
			pageid1.setBackgroundResource(R.drawable.guide_dot_black);
			pageid2.setBackgroundResource(R.drawable.guide_dot_black);
			pageid3.setBackgroundResource(R.drawable.guide_dot_black);
			pageid4.setBackgroundResource(R.drawable.guide_dot_white);
		}
	}

	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so
	 * buildpage's view changes run there even though the timer thread sends the messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				buildpage(mScrollLayout.getCurScreen(), PageCount);
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	//定时任务，用于刷新页码
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts a message and never touches views.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	

	// 监听器. 监听gridview中的每一个item的单击事件
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each item is a JSONObject whose "serviceid" string is what both modes send to
			// ApiAccessor.
			JSONObject item = (JSONObject) parent.getItemAtPosition(position);
			
		// Any exception from the lookup or the API call is caught and dropped, so such a tap ends
		// with no message shown.
		try {
			if(type==0){
				ApiAccessor.getApp(ApplicationAppList.this, item.getString("serviceid").toString());
			}else
			if(type==1){
				Toast toast = Toast.makeText(mContext, ApiAccessor.getSetListMain(item.getString("serviceid").toString(), 0), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e1) {}

		}
	};
	
	// 监听器. 监听gridview中的每一个item的长按事件
	public AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// A long press on any item does the same mode switch as the option button, whichever
			// item was pressed.
			Intent i = new Intent(ApplicationAppList.this, ApplicationAppList.class);
			if (type==1){
				i.putExtra("type", 0);
			}else{
				i.putExtra("type", 1);
			}
			startActivity(i);
			finish();
			return true;
		}

	};
}
