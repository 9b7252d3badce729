/*
 * Binds each traffic report JSON object to a list row and plays a report's voice clip in a bottom
 * popup. getView fills the row, writes the row's position into four hidden TextViews, and attaches
 * click handlers that read that position back to pick the report from updates. A sound tap
 * downloads the clip on a worker thread (getaudiosrc). updatesound then posts to the handler's
 * thread to show the popup and start a Player, which ClickEvent and SeekBarChangeEvent then drive.
 * The popup must exist before any sound tap, so getView builds it on the first bind.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.LukuangOverlayshowview;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.HttpDownloader;
import com.ixroria.chebangtong.client.util.Player;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter for traffic reports. Every row and every click handler indexes the same updates
 * list. Playback state (pop, player, isstop, ispaly) is shared by all rows. Each getView call
 * rebinds the row fields to its own row; the popup is built once.
 */
public class LuKuangListAdapter extends ArrayAdapter
{  

  	private static final String LOG_TAG = "LuKuangListAdapter";
 	/**
 	 * Bound to the looper of the thread that constructs the adapter; updatesound posts through it
 	 * so the popup and player start there rather than on the download thread.
 	 */
 	private Handler handler = new Handler();  
 	private ProgressDialog progressDialog = null; 
    
 	LayoutInflater inflater;
    Activity context;
    JSONObject u;
    ArrayList<JSONObject> updates;
	private final ImageDownloader imageDownloader;   
	
	TextView typename;
	TextView statusname;
	TextView dateline;
	int select_id=0;
	LinearLayout picturelayout;
	LinearLayout layoutsound;
	RelativeLayout line_select;
    ImageView picture;
    ImageView sound;
    ImageView statusnameimg;
    TextView selectid;
    TextView selectid2;
    TextView selectid3;
    TextView selectid4;
    
	Button soundplay;
	Button mapview;
    TextView distance;
	
	PopupWindow pop;

	
	SeekBar skbProgress;
	
	
	Player player = null;	//播放器
	
	/**
	 * Despite the name, true means paused: it starts false while updatesound's player is playing,
	 * so the first play-button tap pauses and flips it.
	 */
	boolean ispaly = false;
	
	View view;
	ImageButton buttonMenu;
	ImageButton buttonStop;
	ImageButton buttonPlay;
	TextView textViewCurTime;
	TextView textViewTotalTime;

	/**
	 * Set true by stop, by menu, and by a sound tap while the popup shows; while true, the play
	 * button starts a fresh Player instead of toggling pause.
	 */
	boolean isstop = false;
	String searchtxt = "";
	/**
	 * srcpath of the row last tapped for sound; the download thread reads it, so it is set before
	 * getaudiosrc runs.
	 */
	private String filessrc = "";

	
	public LuKuangListAdapter(Activity context, ArrayList<JSONObject> Updates) 
	{ 
		super(context, R.layout.lukuanglist_row, Updates); 
		inflater = LayoutInflater.from(context) ;
		this.context = context;
		this.updates = Updates;
	    this.imageDownloader = new ImageDownloader(context);
	}
	
	/**
	 * With a non-empty searchtxt, getView highlights each occurrence of it in the type name.
	 */
	public LuKuangListAdapter(Activity context, ArrayList<JSONObject> Updates,String searchtxt) 
	{ 
		super(context, R.layout.lukuanglist_row, Updates); 
		inflater = LayoutInflater.from(context) ;
		this.context = context;
		this.updates = Updates;
	    this.imageDownloader = new ImageDownloader(context);
	    this.searchtxt = searchtxt;
	}

	@Override
	public int getCount()
	{
		return updates.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return updates.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Row ids are plain positions, so they change if the updates list is reordered.
		return position;
	}

	
	@Override
	public boolean areAllItemsEnabled()
	{
	    return true;
	}

	@Override
	public boolean isEnabled(int position) 
	{
	    return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = inflater.inflate(R.layout.lukuanglist_row, null);
		LuKuangListWrapper wrapper = new LuKuangListWrapper(row);
		row.setTag(wrapper);
		row.setClickable(true); 
		
		
		// Builds the popup and its controls once, on the first bind. Every row's clicks share
		// that single pop and its buttons.
		if (pop == null)
		{
			initPopupWindow();
			setupViews();
		}

		
		u = updates.get(position);
		
		this.typename = wrapper.getTypename();
		this.distance = wrapper.getDistance();
		this.layoutsound = wrapper.getLayoutsound();
		this.line_select = wrapper.getLineselect();
		this.sound = wrapper.getSound();
		this.statusnameimg = wrapper.getStatusnameimg();
		
		
		
		line_select.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v) 
            { 
            	// The clicked view's parent LinearLayout holds a position TextView as child 0; its
            	// text, written further down from position, indexes updates, so the report is
            	// looked up at click time.
            	TextView selectid = (TextView)((LinearLayout)v.getParent()).getChildAt(0);
            	
            	if(selectid != null)
        		{
            		try
            		{
            			Intent all = new Intent(context,LuKuangListShow.class);
            			// Opens the detail screen with the report's mbid, which LuKuangListShow
            			// reads back as the "mbid" extra; a missing key or bad index is swallowed
            			// and nothing opens.
            			all.putExtra("mbid", updates.get(Integer.parseInt((String)selectid.getText())).getString("mbid"));
                    	context.startActivity(all);
            		}catch(Exception e)
            		{
            			
            		}
            	}
            }
        }); 
	
		
		mapview = wrapper.getMapview();
		
		mapview.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	TextView selectid = (TextView)((LinearLayout)v.getParent()).getChildAt(0);
            	
            	if(selectid != null)
        		{
            		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
					// The map screen is started after a one-item list is stored in the static
					// ApiAccessor.updates_che, replacing whatever list was there.
					ret.add(updates.get(Integer.parseInt((String)selectid.getText())));
				
					ApiAccessor.updates_che = ret;
					Intent i = new Intent(context, LukuangOverlayshowview.class);
					context.startActivity(i);
                }
            }
        });
		
		

		statusname = wrapper.getStatusname();
		dateline = wrapper.getDateline();


		try
		{
			picturelayout = wrapper.getPicturelayout();
			 layoutsound = wrapper.getLayoutsound();
			picture = wrapper.getPicture();
			picture.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) 
                {
                	TextView selectid = (TextView)((LinearLayout)v.getParent()).getChildAt(0);
        			 
        			if(selectid != null)
            		{
        				try{
	            			Intent i = new Intent(context, ImagesView.class);
	            			
	            			// Passes the full picture URL, while the row itself loads the
	            			// ".48.jpg" variant below.
	            			i.putExtra("imagesurl",updates.get(Integer.parseInt((String)selectid.getText())).getString("picture") );
        					
        					
							context.startActivity(i);
        				} catch (JSONException e) {
							
						}
                	}
                }
            });
			
			
			

			
			
			// Only a picture string longer than five characters reveals the picture area and
			// starts its download; otherwise the area keeps its layout default.
			if(u.getString("picture").length()>5)
			{
				
				picturelayout.setVisibility(View.VISIBLE);
				imageDownloader.download(u.getString("picture") +".48.jpg", picture);
			}
			
			
			if(u.getString("typename").length() > 0)
			{
				typename.setVisibility(View.VISIBLE);
			}
			
			typename.setText(u.getString("typename"));
			
			
			// Exactly "畅通" picks status1 and "缓慢" picks status2; any other value, including empty,
			// falls to status3.
			if(u.getString("statusname").equals("畅通")){
				statusnameimg.setImageResource(R.drawable.status1);
			}
			else if(u.getString("statusname").equals("缓慢")){
				statusnameimg.setImageResource(R.drawable.status2);
			}
			else{
				statusnameimg.setImageResource(R.drawable.status3);
			}
			
			
			
			// dateline is in seconds; multiplying by 1000L makes the product long, since an int
			// product overflows for any value above 2147483 seconds.
			dateline.setText(TimeUtil.dateToShortStr(u.getInt("dateline") * 1000L));
			
			// The value is divided by 1000 and labelled 公里 with two decimals: 1500 gives "1.50".
			// The "###.00" pattern has no required integer digit, so 850 gives ".85", which the
			// check below turns into "0.85".
			if(u.getString("distance").length() > 0){
				DecimalFormat df = new DecimalFormat("###.00");  
				distance.setText(df.format(Math.round(u.getInt("distance"))/1000.0)+"公里");
				
				if(distance.getText().toString().indexOf(".") == 0){
					distance.setText("0"+ distance.getText().toString());
				}
			}
			
			//如果为搜索结果
			
			if(searchtxt.length() > 0){
				String titlestr = "";

				// Pattern.quote makes the search text match literally, so "." or "(" are not
				// treated as regex. The limit -1 keeps trailing empty pieces, so a match at the
				// very end of typename is re-inserted too. For "A-B" with "-", this gives ["A","B"]
				// and rebuilds "A" + highlighted "-" + "B".
				String[] titlearr = u.getString("typename").split(Pattern.quote(searchtxt), -1);
				
				// Each piece is wrapped in black, and a pink font holding searchtxt goes between
				// consecutive pieces: "A-B" searched for "-" yields black A, pink -, black B.
				for( int i = 0;i != titlearr.length;i ++){
					titlestr += "<font color=#000000>"+titlearr[i] +"</font>"+"<font color=#E61A6B>";
					
					if(i != titlearr.length - 1){
						titlestr += searchtxt+"</font>";
					}
				}
			
				typename.setText(Html.fromHtml(titlestr));
			}
			
			
			// Only a srcpath longer than ten characters shows the sound area.
			if(u.getString("srcpath").length()>10)
			{
				layoutsound.setVisibility(View.VISIBLE);
			}
			
			
			

			sound.setOnClickListener(new View.OnClickListener()  
            { 
                public void onClick(View v)  
                {
                	TextView fidids = (TextView)((LinearLayout)v.getParent()).getChildAt(0);

					if(fidids != null){
						try
						{
							filessrc = updates.get(Integer.parseInt((String)fidids.getText())).getString("srcpath"); 
							// The tap toggles. With the popup hidden, it downloads and plays the
							// tapped row's clip. With it showing, it stops any player, resets the
							// labels, marks stopped and closes the popup, even if the tapped row
							// differs.
							if (!pop.isShowing())
		        			{        				
		        				getaudiosrc();
		        			}
		        			else
		        			{
		        				if(player != null)
		        				{
		        					player.stop();
		        					emptyPlayInfo();
		        				}
		        				
		        				isstop = true;
		        				player = null;
		        				pop.dismiss();
		        			}
						} catch (JSONException e) {
							 
							e.printStackTrace();
						}
                	   
					}
                }
            });

		
			// The four hidden TextViews carry the position as text, which every click handler
			// above parses back to find its report. A JSONException earlier in this block skips
			// these writes.
			selectid = wrapper.getSelectid();
			selectid.setText(Integer.toString(position));
			
			selectid2 = wrapper.getSelectid2();
			selectid2.setText(Integer.toString(position));
			
			selectid3 = wrapper.getSelectid3();
			selectid3.setText(Integer.toString(position));
			
			selectid4 = wrapper.getSelectid4();
			selectid4.setText(Integer.toString(position));
			
		} 
		catch (JSONException e1){}
		
		return row;
		
	}

	  private void initPopupWindow() 
	 	 { 
	 		    // Inflated once from the activity; setupViews looks up controls inside this same
	 		    // view, so it must run after this.
	 		    view = context.getLayoutInflater().inflate(R.layout.popup_musicplay, null); 
	 			

	 		    pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	 		    pop.setOutsideTouchable(true); 
	 		    
	 		}
	 		
	 		
	  /** 
       * 设置上拉框的默认属性 
       */ 
	 	 private void setupViews() 
	 	 {
	 	     this.buttonPlay =(ImageButton) view.findViewById(R.id.buttonPlay);
	 	     this.buttonStop =(ImageButton) view.findViewById(R.id.buttonStop);
	 	     this.buttonMenu =(ImageButton) view.findViewById(R.id.buttonMenu);
	 	    
	 	     this.textViewCurTime =(TextView)view.findViewById(R.id.textViewCurTime);
	 	     this.textViewTotalTime =(TextView)view.findViewById(R.id.textViewTotalTime);
	 	     
	 	     // All three buttons share ClickEvent, which tells them apart by comparing the clicked
	 	     // view with these fields.
	 	     buttonPlay.setOnClickListener(new ClickEvent());
	 	     buttonStop.setOnClickListener(new ClickEvent());
	 	     buttonMenu.setOnClickListener(new ClickEvent());
	 	    
	 	     skbProgress = (SeekBar)view.findViewById(R.id.seekBar);
	 	     skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	 	     
	 	 
	 	 }


	 	 /**
	 	  * Times arrive in milliseconds and are shown as mm:ss, dropping partial seconds: 125400
	 	  * ms becomes 125 s, shown "02:05". Minutes are not capped at 59, so 3725000 ms shows
	 	  * "62:05".
	 	  */
	 	 public void setPlayInfo(int curTime,int totalTime)
	 	 {
	 		 int curTimes = curTime/1000;
	 		 int totalTimes = totalTime/1000;

	 	     //标尺：时间(秒)
	 	 
	 	
	 	     int curminute = curTimes/60;
	 	     int cursecond = curTimes%60;
	 	     String curTimeString = String.format("%02d:%02d", curminute,cursecond);
	 	
	 	     int totalminute = totalTimes/60;
	 	     int totalsecond = totalTimes%60;
	 	     String totalTimeString = String.format("%02d:%02d", totalminute,totalsecond);
	 	
	 	     textViewCurTime.setText(curTimeString);
	 	     textViewTotalTime.setText(totalTimeString);

	 	     

	 	 }

	 	 /**
	 	  * Resets both labels to zero and the play button to its play icon once a player has been
	 	  * stopped.
	 	  */
	 	 public void emptyPlayInfo()
	 	 {
	 		
	 	     textViewCurTime.setText("00:00");
	 	     textViewTotalTime.setText("00:00");
	 	  
	 	     buttonPlay.setImageResource(R.drawable.player_play);

	  }

	 	 /**
	       * 进度条处理事件
	     */ 
	     class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	     {
	 	 
	 	    /**
	 	     * Target position in milliseconds from the last change, applied only when the finger
	 	     * lifts.
	 	     */
	 	    int progress;
	 	
	 	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	 	    {

	 	     // Converts bar units to milliseconds. Progress 50 of max 100 on a 200000 ms clip
	 	     // gives 100000. Does nothing while there is no player, e.g. after a stop.
	 	     if (player == null)
	 	     {
	 	         return;
	 	     }
	 	     this.progress = progress * player.mediaPlayer.getDuration()/seekBar.getMax();

	 	             // fromUser is not checked, so progress set from code also refreshes the time
	 	             // labels.
	 	             setPlayInfo(player.mediaPlayer.getCurrentPosition(), player.mediaPlayer.getDuration());
	 	
	 	        }

	 	
	 	        public void onStartTrackingTouch(SeekBar seekBar)
	 	      {
	 		
	 	   	   
	 	        }

	 	
	 	        public void onStopTrackingTouch(SeekBar seekBar)
	 	       {
	 		
	 	    	     if (player != null)
	 	    	     {
	 	    	         // Seeking only on release keeps the player from jumping at every drag
	 	    	         // step.
	 	    	         player.mediaPlayer.seekTo(progress);
	 	    	     }
	 		
	 	        }
	     }
	    class ClickEvent implements View.OnClickListener
	   	{

	   		@Override
	   		public void onClick(View arg0)
	   		{
	   			if (arg0 == buttonPlay)
	   			{
	   				if(!isstop)
	   				{
		   				if (!ispaly)	//目前正在播放，则暂停
		   				{
		   					
		   				    player.pause();
		   				    buttonPlay.setImageResource(R.drawable.player_play);
		   				}
		   				else	//继续播放
		   				{
		   				    player.play();
		   					buttonPlay.setImageResource(R.drawable.player_pause);
		   				}
		   				ispaly = !ispaly;
	   				}
	   				else
	   				{
	   					// In the stopped state, a tap replays ApiAccessor.recordfiels, the path of
	   					// the most recently downloaded clip, with a new Player tied to the seek
	   					// bar.
	   					if(player == null)
		   				{
	   						isstop = false;
		   					player = new Player(skbProgress);
		   					player.playUrl(ApiAccessor.recordfiels);
		   					
		   					buttonPlay.setImageResource(R.drawable.player_pause);
		   					
		   				} 
	   				}

	   			}
	   			else if (arg0 == buttonStop)	//停止按钮
	   			{
	   				if(player != null)
    				{
    					player.stop();
    					emptyPlayInfo();
    				}
	   				isstop = true;
	   				player = null;
	   			}
	   			else if (arg0 == buttonMenu)
	   			{
	   				// Same as stop, and also closes the popup, so the next sound tap downloads
	   				// again.
	   				if(player != null)
    				{
    					player.stop();
    					emptyPlayInfo();
    				}
	   				isstop = true;
	   				player = null;
	   				pop.dismiss();
	   			}
	   		}
	   		
	   	}	
	    
	    /** 
	     * 下载音频文件
	     */ 
	    private void getaudiosrc() 
	    { 
	    	ApiAccessor.onGetNetworkState(); 	  
	    	progressDialog = ProgressDialog.show(context,"请稍等...", "正在读取网络数据...", true);  
	    	progressDialog.setCancelable(true);
			new Thread()
			{ 
			    @Override 
			    public void run() 
			    {   
			    	try
			    	{
			    		HttpDownloader downloader = new HttpDownloader();
			    		
			    		// The local name comes from the current time with colons replaced by
			    		// dashes, making it usable as a file name, plus ".amr".
			    		String files =TimeUtil.toString(new Date().getTime()).replaceAll(":", "-") +".amr";
				
			    		//call the method downFile to download file.
			    		int result =  downloader.downFile(filessrc,"sound/",files);
				
						// Only result 0 records the cached path and starts playback; any other
						// result just closes the dialog.
						if(result == 0)
						{
			    			ApiAccessor.recordfiels = Constants.cacheDir+"/sound/"+files;

			    			updatesound();
				          }

			    		
			    	}
			    	catch(Exception e)
			    	{ 	
			    		progressDialog.dismiss();
			    	} 
		    	progressDialog.dismiss(); 
			    }; 
			}.start();
	    }
	   
		/** 
	     * 更新音频播放界面 
	     */ 
		private void updatesound() 
		{ 
			handler.post(new Runnable()
			{ 
			    @Override 
			    public void run() 
			    {  		    
			    	// Skips when a player already exists or no clip path is recorded; the popup is
			    	// anchored at the bottom of the window through the activity's R.id.sound view.
			    	if(player == null && ApiAccessor.recordfiels.length() > 0){
			    		//显示窗口 
				    	pop.showAtLocation((View) LuKuangListAdapter.this.context.findViewById(R.id.sound), Gravity.BOTTOM, 0, 0);
				    	player = new Player(skbProgress);
				    	player.playUrl(ApiAccessor.recordfiels);
				    	buttonPlay.setImageResource(R.drawable.player_pause);
						isstop = false;
			    	}

			    }  
			});
			
		}
		
	
}
