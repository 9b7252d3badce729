/*
 * Binds a list of answer JSON objects to rows that show the answerer, content, time, vote counts,
 * an optional picture, an optional voice clip and nested follow-up entries. getView inflates a
 * row, fills it through its wrapper and writes the row position into hidden text views. Every row
 * click listener reads that position back from child 0 of the clicked view's parent to find its
 * JSON object. Voting and audio download run on background threads and report back through the
 * shared handler. One popup player, built on the first getView, serves all rows and is driven by
 * the player, isstop and ispaly fields.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.HttpDownloader;
import com.ixroria.chebangtong.client.util.Player;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row view fields such as answer_content are overwritten by each getView call, so the row
 * listeners do not read them and look up their JSON object by the stored position instead.
 */
public class WendaanswerListAdapter extends ArrayAdapter {
	private static final String LOG_TAG = "WendaanswerListAdapter";
	Activity context;
	LayoutInflater inflater;
	ArrayList<JSONObject> updates;
	JSONObject u;
	private LinearLayout layoutsound,zhuiwenlayout , picturelayout, buconglayout;
	TextView answer_content, answer_name, answer_type, addtime, buttondingtext, buttoncaitext, address;
	Button userbutton, buttonding;
	ImageView buttoncai;
	ImageView picture, sound,answer_logo;
	Button zhuiwenbutton;
	private ArrayList<JSONObject> updates_zhuiwen;
	/**
	 * quid is compared with the signed-in user's uid to decide whether that user asked the
	 * question; fid is passed to every screen and request started from here.
	 */
	int quid;
	TextView selectid, selectid2,selectid3,selectid4,selectid5;
	private ProgressDialog progressDialog = null;
	private Handler handler = new Handler();
	Player player = null;	
	/**
	 * ispaly and isstop drive the popup's play button: isstop true means no player exists and a
	 * tap creates one; otherwise ispaly false means audio is playing and a tap pauses it.
	 */
	boolean ispaly = false;
	boolean isstop = false;
	/**
	 * Source URL of the clip last tapped, read later by the download thread in getaudiosrc.
	 */
	private String filessrc = "";
	PopupWindow pop;
	SeekBar skbProgress;//进度条
	private LinearLayout linerbg;
	ImageButton buttonPlay;//播放按钮
	ImageButton buttonStop;//停止按钮
	ImageButton buttonMenu;//菜单按钮
	TextView textViewCurTime;
	TextView textViewTotalTime;
	View view;
	String fid ;
	/**
	 * aid and manyi are set by a vote click just before UpdateManYi starts its thread, which reads
	 * them when it runs.
	 */
	String aid;
	Button soundplay;
	ImageView bubble_img;
	String manyi ;
	private final ImageDownloader imageDownloader;
	public WendaanswerListAdapter(Activity context,ArrayList<JSONObject> Updates,int quid,String fid) {
		super(context, R.layout.wendaanswerlist_row,Updates);
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.updates = Updates;
		this.quid = quid;
		this.fid = fid;
		imageDownloader = new ImageDownloader(context);
	}
	 
	public int getCount() {
		return updates.size();
	}
	 
	public Object getItem(int position) {
		return (updates.get(position));
	}
	
	@Override
    public boolean areAllItemsEnabled() {
        return true;
    }
	@Override
    public boolean isEnabled(int position) {
        return true;
    }

	public long getItemId(int position) {
		return position;
	}
	 
	/**
	 * A new row is inflated on every call, so dynamic children such as the follow-up entries go
	 * into a fresh container and never accumulate from earlier bindings of the same row.
	 */
	public View getView(int position,View convertView,ViewGroup parent) {
		View row;
		
			row = inflater.inflate(R.layout.wendaanswerlist_row, null);
			WendaanswerListWrapper wrapper = new WendaanswerListWrapper(row);
			row.setTag(wrapper);
		 
		row.setClickable(true);
		//初始化播放
				if (pop == null) {
				// The popup and its buttons are built once, on the first row bound, and reused for
				// every clip.
				initPopupWindow();
				//初始化按钮
				setupViews();
				}
		try {
		 u = updates.get(position);
		
		 u=updates.get(position);
		 
		 userbutton = wrapper.getUserbutton();
			layoutsound = wrapper.getLayoutsound();
			zhuiwenlayout = wrapper.getZhuiwenlayout();
			buconglayout = wrapper.getBuconglayout();
			linerbg = wrapper.getLinerbg();
			buttondingtext = wrapper.getButtondingtext();	    	 
	    	 buttoncaitext = wrapper.getButtoncaitext();
	    	 address  = wrapper.getAddress();	    	 
	    	 
	    	//满意
			buttonding = wrapper.getButtonding();	
			buttonding.setText("      "+u.getString("manyi"));
			
	    	 //不满意
	    	 buttoncaitext.setText(u.getString("bumanyi"));
	    	 
	    	 //回答者本人不能点满意
	    	 if(u.getInt("uid")!= ApiAccessor.user_req.uid)
	    	 {
	    		//满意
	    			buttonding.setOnClickListener(new View.OnClickListener() {
	    				 // Only rows written by someone else get this listener, so answerers
	    				 // cannot rate their own answer; the position in child 0 of the button's
	    				 // parent selects the answer id, and manyi 1 means satisfied.
	    				 public void onClick(View v) {
	    			 		LinearLayout selectl = (LinearLayout) v.getParent();
	    					TextView fidids = (TextView) selectl.getChildAt(0);
	    					if (fidids != null) {
	    						 {
	    							try {
	    								aid = updates.get(Integer.parseInt((String) fidids
	    										.getText())).getString("id");
	    								manyi = "1";
	    								 UpdateManYi();
	    							} catch (JSONException e) {
	    							}

	    						}
	    					}
	    				

	    				
	    			}});
	    	 }
	    	
	    	 
	    	 //不满意
	    	buttoncai = wrapper.getButtoncai();	
	    	 buttoncai.setOnClickListener(new View.OnClickListener() {
  				 // The dislike button gets its listener on every row, including the user's own
  				 // answers, and sends manyi 0.
  				 public void onClick(View v) {
  			 		LinearLayout selectl = (LinearLayout) v.getParent();
  					TextView fidids = (TextView) selectl.getChildAt(0);
  					if (fidids != null) {
  						 {
  							try {
  								aid = updates.get(Integer.parseInt((String) fidids
  										.getText())).getString("id");
  								manyi = "0";
  								 UpdateManYi();
  							} catch (JSONException e) {
  							}

  						}
  					}
  				

  				
  			}});
	    	 
	    	 //播放音问
	    	    	sound = wrapper.getSound();	    
	    	
	    	// The voice block is shown only when the path is longer than five characters; an empty
	    	// or shorter value leaves the layout's default visibility.
	    	if (u.getString("srcpath").length() > 5) {
	    		layoutsound.setVisibility(LinearLayout.VISIBLE);	
	    	}
	    	sound.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 LinearLayout selectl = (LinearLayout) v.getParent();
						 
					 TextView fidids = (TextView) selectl.getChildAt(0);
					 ImageView soundimg = (ImageView) selectl.getChildAt(1);
					// 播放音频文件
					if (fidids != null) {
						 {
							try {
								filessrc = updates.get(Integer.parseInt((String) fidids
										.getText())).getString("srcpath");
								// A tap toggles playback: with the popup open it stops and drops
								// the player and closes the popup; otherwise it downloads the
								// clip, and the download then opens the popup.
								if (pop.isShowing()) {
									if (player != null) {
										player.stop();
										emptyPlayInfo();
									}
									isstop = true;
									player = null;
									pop.dismiss();
								}
								else
								{
									getaudiosrc();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
					
						
				}
			});
	    	
	    	 
	    	 answer_content = wrapper.getAnswer_content();
	    	 addtime = wrapper.getAddtime();
	    	 answer_name = wrapper.getAnswer_name();
	    	 answer_logo    =  wrapper.getAnswer_logo();
	    	 
	    	 answer_type = wrapper.getAnswer_type();
				
	    	 	picture = wrapper.getPicture();	    
	    	 	picturelayout = wrapper.getPicturelayout();
	    	 	
	    	 	picture.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
				 		LinearLayout selectl = (LinearLayout) v.getParent();
						TextView fidids = (TextView) selectl.getChildAt(0);
						//查看大图
						if (fidids != null) {
							 {
								try {
									   // Opens the full picture screen with the stored picture
									   // URL, without the thumbnail suffix used in the row.
									   Intent   resultintent=new Intent(context ,    ImagesView.class);	
									   resultintent.putExtra("imagesurl",updates.get(Integer.parseInt((String) fidids
												.getText())).getString("picture"));	
									   context.startActivity(resultintent);
								} catch (JSONException e) {
								}
							}
						}
						
				 		
				 		
					} });
	    	    	
	    	 if(u.getString("avatar").length() > 5){
	    		 imageDownloader.download(u.getString("avatar"),answer_logo);
	    		 
		 		}
	    	 if(u.getString("picture").length() > 5){
	    		 picturelayout.setVisibility(LinearLayout.VISIBLE);
	    		 // The row thumbnail is fetched by appending a size suffix to the picture URL; the
	    		 // same guard of more than five characters applies as for the avatar.
	    		 imageDownloader.download(u.getString("picture")+".48.jpg",picture);
	    		 
		 		}
	    	 
	    	 userbutton.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 LinearLayout selectl = (LinearLayout) v.getParent();
					 TextView fidids =(TextView) selectl.getChildAt(0);       //获取父容器中第1个控件

					 if(fidids != null){
						 // Any exception here, including position text that is not a number, is
						 // swallowed and no screen opens.
						 try{
						   //打开追问列表
						   Intent resultintent=new Intent(context, WenDaZhuiWenList.class);	
						   resultintent.putExtra("fid", fid);	
						   resultintent.putExtra("type", "zhuiwen");	
						   resultintent.putExtra("aid", updates.get(Integer.parseInt((String) fidids
									.getText())).getString("id"));	
						  
						   context.startActivity(resultintent);	
						 }
						 catch(Exception e)
						 {
							
						 }	
					 }
				}
			});
	    	 
	    	 
	    	 
	    	 
	    	 // Three cases: the asker sees a follow-up button on every answer; the author of this
	    	 // answer sees no button and can tap the content to edit it, which also finishes this
	    	 // screen; anyone else keeps the button only when faqask is non-zero.
	    	 if(quid == ApiAccessor.user_req.uid){
	    		 //如果为提问者
	    		 userbutton.setText(" 追 问  ");
	    	 }else{
	    		 if(u.getInt("uid")== ApiAccessor.user_req.uid )
	    		 {
	    			 userbutton.setVisibility(Button.GONE);	 
	    			 // The current object is captured in a final local because u is overwritten by
	    			 // later rows before any click happens.
	    			 final JSONObject mine = u;
	    			 wrapper.getAnswer_content().setOnClickListener(new View.OnClickListener() {
	    				 public void onClick(View v) {
	    					 Intent i = new Intent(context, WenDahuifu.class);
	    					 i.putExtra("fid", fid);
	    					 i.putExtra("type", "edit");
	    					 i.putExtra("id", mine.optString("id"));
	    					 i.putExtra("content", mine.optString("content"));
	    					 context.startActivity(i);
	    					 context.finish();
	    				 }
	    			 });
	    		 }else
	    		 {
	    			 if(u.getInt("faqask") == 0)
	    			 {
	    				 userbutton.setVisibility(Button.GONE);	
	    			 }
	    		 }
	    	 }
	    	 
	    	 // iszj 1 marks an expert answer, which gets its own label, background, a name and
	    	 // address line, and an avatar tap that opens the expert page by mid; other answers
	    	 // open the poster's page by uid. The avatar's parent is a FrameLayout whose child 0
	    	 // holds the position.
	    	 if(u.getInt("iszj") == 1){
	    		 
	    		 answer_type.setText(" 师傅回答  ");
				 
				 linerbg.setBackgroundResource(R.drawable.xxrn_bg02);
	    		 address.setText(u.getString("workername")+"  |  "+ u.getString("address"));
	    		 answer_logo.setOnClickListener(
	    				 new View.OnClickListener() {
	    					
	    					public void onClick(View v) {
	    				 		FrameLayout selectl =(FrameLayout) v.getParent();
	    						TextView fidids =(TextView) selectl.getChildAt(0);
	    						//打开师傅详情
	    						if (fidids != null) {
	    							 {
	    								try {
	    									   Intent   resultintent=new Intent(context,  WenDaGaoShouShow.class);	
	    									   resultintent.putExtra("mid",updates.get(Integer.parseInt((String) fidids
	    												.getText())).getString("mid"));	
	    									   context.startActivity(resultintent);
	    								} catch (JSONException e) {
	    								}
	    							}
	    						}
	    						
	    				 		
	    								
	    					}
	    				});
	    	 }else //车友
	    	 {
	    		 answer_type.setText(" 车友回答 ");
	    	
				 answer_type.setTextColor(Color.BLACK);
				 linerbg.setBackgroundResource(R.drawable.xxrn_bg03);
				 answer_logo.setOnClickListener(
						 new View.OnClickListener() {
			 				 public void onClick(View v) {
						 		FrameLayout selectl =(FrameLayout) v.getParent();
								TextView fidids =(TextView) selectl.getChildAt(0);
								//打开车友详情
								if (fidids != null) {
									 {
										try {
											   Intent   resultintent=new Intent(context,   WenDacheYoushow.class);	
											   resultintent.putExtra("uid",updates.get(Integer.parseInt((String) fidids
														.getText())).getString("uid"));	
											   context.startActivity(resultintent);
										} catch (JSONException e) {
										}
									}
								}
								
						 		
								
							}
						});			
	    	 					 		   	 
	    	 }
	    	 	    	 
	    	 answer_content.setText(u.getString("content"));
	    	 if(u.getString("name").length() >0)
	    	 {
	    		 answer_name.setText( u.getString("name"));
	    		 
	    			
	    	 }else
	    	 {
	    		 answer_name.setText( "匿名用户" );
	    	 }
	    	 
	    	 // The server time is in seconds; the long multiplier makes the product a long, so
	    	 // 1,500,000,000 seconds becomes 1,500,000,000,000 ms instead of overflowing an int.
	    	 addtime.setText( TimeUtil.dateToMinuteStr((u.getInt("addtime")*(long)1000)));
	    	
	    	 
	    	 
	    	 // A fresh list per row; the follow-ups arrive as a string holding a JSON array and
	    	 // are parsed again below.
	    	 updates_zhuiwen =  new ArrayList<JSONObject>();
	    	//每条问答底下的追问数组
				JSONArray zhuiwenarray = new JSONArray(u.getString("zhuiwen").toString());
				
			
				// The follow-up and supplement areas become visible only when the array has at
				// least one entry; an empty array leaves them as laid out.
				for(int i=0;i!=zhuiwenarray.length();i++){
					JSONObject jsonbu = zhuiwenarray.getJSONObject(i);
					updates_zhuiwen.add(jsonbu);
					zhuiwenlayout.setVisibility(LinearLayout.VISIBLE);
					buconglayout.setVisibility(LinearLayout.VISIBLE);
				}
	    	
				//补充 和追问布局
				for(int i=0;i <(updates_zhuiwen.size());i++){
					JSONObject json = updates_zhuiwen.get(i);	
					//追问补充内容循环
					LinearLayout lay = new LinearLayout(this.context);                                   
		        	lay.setOrientation(LinearLayout.VERTICAL);                                           
		        	 
		        	LinearLayout buconglay = new LinearLayout(this.context);                                   
		        	buconglay.setOrientation(LinearLayout.VERTICAL);                                           
		        	 
		        	 
		        	//补充内容
		        	TextView bucongconttent = new TextView(this.context);                                            
		        	bucongconttent.setTextSize(15);                                                        
		        	bucongconttent.setTextColor(Color.BLACK);                                                  
		        	bucongconttent.setText(json.getString("content"));  
		        	
		        	//时间
		        	TextView budateline  = new TextView(this.context);                                            
		        	budateline.setTextSize(14);                                                        
		        	 
		        	// The entry's dateline is also in seconds and is widened to milliseconds the
		        	// same way before formatting.
		        	budateline.setText(Html.fromHtml(" <font color=#989898>"+TimeUtil.dateToMinuteStr((json.getInt("dateline")*(long)1000))+"</font>"));
		        	
		        	buconglay.addView(bucongconttent);  
		        	buconglay.addView(budateline);  
		        	
		        	//添加整个补充和追问
		        	lay.addView(buconglay); 		         
		        	buconglayout.addView(lay);
	    	 
				 }
	    	 
		} catch (JSONException e) {
		}
	    	 
	    		 // A missing or mistyped field above ends binding early without a message, but
	    		 // these hidden views are still set, so the row's listeners can find their object.
	    		 // Each holds the position as text and sits as child 0 of a clickable view's
	    		 // parent.
	    		 selectid2 = wrapper.getSelectid2();
			       
			         selectid2.setText(Integer.toString(position));
			         
			         selectid3 = wrapper.getSelectid3();
			         selectid3.setText(Integer.toString(position));
			         
			         selectid4 = wrapper.getSelectid4();
			         selectid4.setText(Integer.toString(position));
			         
			         selectid5 = wrapper.getSelectid5();
			         selectid5.setText(Integer.toString(position));
			         
			         selectid = wrapper.getSelectid();	    		 
			         selectid.setText(Integer.toString(position));
	    		 
			         return(row);
		}

		//初始化播放窗口
		private void initPopupWindow() {
			 
			
			// 引入窗口配置文件
			 view = this.context.getLayoutInflater().inflate(R.layout.popup_musicplay,null);
			// 创建PopupWindow对象
			pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 需要设置一下此参数，点击外边可消失
			pop.setOutsideTouchable(true);
		}
		
		//初始化按钮
		private void setupViews() {
			//播放
			buttonPlay = (ImageButton) view.findViewById(R.id.buttonPlay);
			//停止
			buttonStop = (ImageButton) view.findViewById(R.id.buttonStop);
			//菜单退出
			buttonMenu = (ImageButton) view.findViewById(R.id.buttonMenu);
			//当前时间
			textViewCurTime = (TextView) view.findViewById(R.id.textViewCurTime);
			//总时间
			textViewTotalTime = (TextView) view
					.findViewById(R.id.textViewTotalTime);
			//设置播放停止点击事件
			buttonPlay.setOnClickListener(new ClickEvent());
			// All three popup buttons share one listener type, which tells them apart by comparing
			// the clicked view with the stored button fields.
			buttonStop.setOnClickListener(new ClickEvent());
			buttonMenu.setOnClickListener(new ClickEvent());
			
			//进度条
			skbProgress = (SeekBar) view.findViewById(R.id.seekBar);
			skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		}
		class ClickEvent implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// The icon shows the next action: after pausing it shows play, after resuming it
				// shows pause, and ispaly flips on each tap.
				if (v == buttonPlay) {
					if (!isstop) {
						// ispaly 为 false 时正在播放，点击暂停
						if (!ispaly) {
							player.pause();
							buttonPlay
									.setImageResource(R.drawable.player_play);
						} else {
							player.play();
							buttonPlay
									.setImageResource(R.drawable.player_pause);
						}
						ispaly = !ispaly;
					} else {
						// After a stop, a tap replays the last downloaded file from
						// ApiAccessor.recordfiels with a new Player; if a player still exists the
						// tap does nothing.
						if (player == null) {
							isstop = false;
							player = new Player(skbProgress);
							player.playUrl(ApiAccessor.recordfiels);
							buttonPlay.setImageResource(R.drawable.player_pause);
						}
					}
				} else if (v == buttonStop) {
					// Stop releases the player and resets the time labels but keeps the popup
					// open; the menu button does the same and also closes the popup.
					if (player != null) {
						player.stop();
						emptyPlayInfo();
					}
					isstop = true;
					player = null;
				} else if (v == buttonMenu) {
					if (player != null) {
						player.stop();
						emptyPlayInfo();
					}
					isstop = true;
					player = null;
					pop.dismiss();
				}
			}
		}
		class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
			int progress;
 
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (player == null) {
					return;
				}
				// Maps bar position to milliseconds: progress 50 on a bar with max 100 for a
				// 120000 ms clip gives 60000. The seek waits until the touch ends, while the
				// labels follow the player's current position.
				this.progress = progress * player.mediaPlayer.getDuration()
						/ seekBar.getMax();
								setPlayInfo(player.mediaPlayer.getCurrentPosition(),
						player.mediaPlayer.getDuration());
			}
 
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
 
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (player != null) {
					// Applies the position saved during the drag; with no player the release is
					// ignored.
					player.mediaPlayer.seekTo(progress);
				}
			}
		}
		//显示播放时间
		public void setPlayInfo(int curTime, int totalTime) {
			// Converts milliseconds to mm:ss: 125000 ms is 125 s, which is 2 minutes and 5
			// seconds, shown as 02:05; more than 99 minutes prints more digits.
			int curSeconds = curTime / 1000;
			int totalSeconds = totalTime / 1000;

			int curminute = curSeconds / 60;
			int cursecond = curSeconds % 60;
			String curTimeString = String.format("%02d:%02d", curminute,
					cursecond);
			int totalminute = totalSeconds / 60;
			int totalsecond = totalSeconds % 60;
			String totalTimeString = String.format("%02d:%02d", totalminute,
					totalsecond);
			textViewCurTime.setText(curTimeString);
			textViewTotalTime.setText(totalTimeString);
		}
		//显示播放时间为0
		public void emptyPlayInfo() {
			// Resets both labels and shows the play icon, so a later tap reads as start rather
			// than pause.
			textViewCurTime.setText("00:00");
			textViewTotalTime.setText("00:00");
			buttonPlay.setImageResource(R.drawable.player_play);
		}
		
		//更新满意度
		private void UpdateManYi()
		{
		   
			//检查网络
			ApiAccessor.onGetNetworkState();		
			// The request runs off the main thread; a 0 result reloads the question screen, and
			// any other result shows ApiAccessor.reqstrinfo in a dialog posted through the
			// handler. Exceptions are dropped, so a failed request shows nothing.
			Thread thread = new Thread() {
				public void run() {
					try {
						
						int returnvalues = ApiAccessor.wendaUpdateManYi(fid, aid,manyi);
						
						if (returnvalues == 0) {
							//更新数据
							updateinfo();
							
						}else {
							handler.post(new Runnable(){
							 	@Override
								public void run() {
							 		new AlertDialog.Builder(context)
									.setTitle("温馨提示")
									.setMessage(ApiAccessor.reqstrinfo)
									.setPositiveButton("确 定", null)
									.show();
							 		
								}
						 	});
							
						}
 
					} catch (Exception e) {
					}
 
				}
			};
			thread.start();
		}
		
		//获取音频资源文件
		private void getaudiosrc()
		{	         
			//检查网络
		 	ApiAccessor.onGetNetworkState();
		 	//请求服务器前加载进度信息
			this.progressDialog = ProgressDialog.show( context, "请稍等...", "正在读取网络数据...", true);		
			this.progressDialog.setCancelable(true);			
			Thread thread = new Thread() {
				public void run() {			
					try {	
						HttpDownloader hdp = new HttpDownloader();
						// The local name is the current time with colons replaced by dashes plus
						// an .amr extension, so each download gets a new file in the cache's sound
						// folder.
						String  files = TimeUtil.toString(new Date().getTime()).replaceAll(":","-")+".amr";
						int result= hdp.downFile(filessrc,"sound/",files);
						if(result == 0)
						{
							// Only a 0 result from downFile records the cached path and starts
							// playback; the progress dialog is dismissed in either case.
							ApiAccessor.recordfiels = Constants.cacheDir+"/sound/" + files;
							updatesound();
						}
										
					} catch (Exception e) {
						progressDialog.dismiss();
						
					}
					progressDialog.dismiss();
					
				}
				
			};
			thread.start();
		}
		
		//播放音频界面	
		private void updatesound(){	
			this.handler.post(new Runnable(){
			 	@Override
				public void run() {
			 		// Runs on the handler's thread; playback starts only when no player exists and
			 		// a path has been stored, and the popup is placed at the bottom over the
			 		// activity's view with id sound.
			 		if(player ==  null && ApiAccessor.recordfiels.length()>0){
			 			pop.showAtLocation((View) context.findViewById(R.id.sound), Gravity.BOTTOM, 0, 0);
						player = new Player(skbProgress);
						player.playUrl(ApiAccessor.recordfiels);
						buttonPlay.setImageResource(R.drawable.player_pause);
						isstop = false;
			 		}
				}
		 	});
		}
		
		//更新界面信息
		private void updateinfo(){
			
			this.handler.post(new Runnable(){
			 	@Override
				public void run() {
			 		// Reopens the question screen for the same fid and finishes the current one,
			 		// so the list is rebuilt with the new vote counts.
			 		Intent all =new Intent(context, WenDaShow.class);
					all.putExtra("fid", fid);
					context.startActivity(all);
					context.finish();
				}
		 	});
		}
}
