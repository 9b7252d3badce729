/*
 * Binds each JSON post in updates to a freshly inflated row: counts, nickname, content, type, a
 * status icon, a date, an optional picture, an optional sound strip and every entry of
 * updates_layout as a comment line. Row click listeners read the row index back from the first
 * TextView child of the clicked view's parent, which getView fills with positions. A sound tap
 * downloads the audio on a worker thread, then posts back through handler to show the shared popup
 * and start a Player. The good and poor taps send a vote on a worker thread and reopen the list on
 * success. The popup buttons, the seek bar and the download share the fields player, isstop,
 * ispaly, filessrc and ApiAccessor.recordfiels.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.HttpDownloader;
import com.ixroria.chebangtong.client.util.Player;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders each JSONObject in updates as a row and drives one audio popup. The per-row view
 * fields belong to the whole adapter, so each getView call overwrites them with the latest
 * row's objects.
 */
public class LuKuangListShowAdapter extends ArrayAdapter {
	    private static final String LOG_TAG = "LuKuangListShowAdapter";
	    /**
	     * Created when the adapter is built, so every post(...) below runs on the thread that
	     * constructed the adapter.
	     */
	    private Handler handler = new Handler();
	    private ProgressDialog progressDialog = null;
	    private ImageView buttonpinglun,buttoncai,buttonding;
	    Player player = null;
	    /**
	     * True while playback is paused: the play button pauses when this is false and resumes
	     * when it is true, flipping it each time.
	     */
	    boolean ispaly = false;
	    /**
	     * True when no Player is active, so a play tap must create one; updatesound sets it to
	     * false after starting playback.
	     */
	    boolean isstop = false;
	    String type;
	    private TextView dateline,nickname,content,statusname,selectid,selectid2,selectid3,buttondingtext,buttoncaitext,buttonpingluntext,typename;
	    private ImageView statusnameimg;
	    private LinearLayout picturelayout,layoutsound,commentsendlayout;
	    TextView fidids;
	    ImageButton buttonPlay,buttonStop,buttonMenu;
	    LayoutInflater inflater;
	    PopupWindow pop;
	    View view;
	    Button soundplay ;
	    ImageView sound,picture,bubble_img,user_icon;
	    SeekBar skbProgress;
	    Activity context;
	    ArrayList<JSONObject> updates;
	    private ArrayList<JSONObject> updates_layout;
	    String mbid;
	    TextView textViewCurTime,textViewTotalTime;
	    JSONObject u;
	    
	    /**
	     * Remote path of the audio chosen by the last sound tap, read later by the download thread
	     * in getaudiosrc.
	     */
	    private String filessrc ="";
	    private final ImageDownloader imageDownloader;
	    
	    public LuKuangListShowAdapter(Activity context, ArrayList<JSONObject> Updates,String mbid,ArrayList<JSONObject> updates_layout){
	        super(context,R.layout.lukuanglistshow_row,Updates);
	        this.inflater = LayoutInflater.from(context);
	        this.context = context;
	        this.updates=Updates;
	        this.updates_layout=updates_layout;
	        this.mbid = mbid;
	        this.imageDownloader = new ImageDownloader(context);
	    }
	    
	    public int getCount(){
	        return updates.size();
	    }
	    
	    public Object getItem(int position){
	        return updates.get(position);
	    }
	    
	    public long getItemId(int position){
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent){
	        // Inflates a new row on every call and ignores convertView, so each row gets its own
	        // wrapper and its own set of listeners.
	        View row = inflater.inflate(R.layout.lukuanglistshow_row, null);
	        LuKuangListShowWrapper wrapper = new LuKuangListShowWrapper(row);
	        row.setTag(wrapper);
			row.setClickable(true);
	        // Builds the popup and its controls once, so listeners that use pop, buttonPlay
	        // or skbProgress always act on the one shared popup.
	        if (pop == null) {
	            initPopupWindow();
	            setupViews();
	        }
	        try{
	         u = updates.get(position);
	          user_icon = wrapper.getUser_icon(); 
	          sound = wrapper.getSound();
	          // Text of five characters or fewer counts as no avatar; longer values trigger an
	          // image download into the row's icon.
	          if (u.getString("avatar").length() > 5) {
	    		imageDownloader.download(u.getString("thumb"), user_icon);
	          }
			 dateline = wrapper.getDateline();
			 nickname = wrapper.getNickname();
			 statusnameimg = wrapper.getStatusnameimg();
			 typename = wrapper.getTypename();
			 picturelayout = wrapper.getPicturelayout();
			 buttondingtext= wrapper.getButtondingtext();
			 buttoncaitext= wrapper.getButtoncaitext();
			 buttonpingluntext= wrapper.getButtonpingluntext();
			 layoutsound = wrapper.getLayoutsound();
			 commentsendlayout = wrapper.getCommentsendlayout(); 
			 picture = wrapper.getPicture();
			 picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The picture's parent row must have a TextView as child 0 whose text parses
					// as an int index into updates.
					LinearLayout rowView = (LinearLayout) arg0.getParent();
					TextView textview = (TextView) rowView.getChildAt(0);
					if (textview != null) {
						try {
							Intent c = new Intent(context,
									ImagesView.class);
							c.putExtra("imagesurl", updates.get(Integer.parseInt((String) textview.getText()))
									.getString("picture"));
							context.startActivity(c);
						} catch (JSONException jsonex) {
						}
					}
				}
			});
			 
			 // A picture value of six or more characters shows the picture area and loads a
			 // smaller variant by appending ".48.jpg" to the path.
			 if (u.getString("picture").length()>5) {
				picturelayout.setVisibility(View.VISIBLE);
				imageDownloader.download(u.getString("picture")+".48.jpg", picture);
			 }
			 if (u.getString("avatar").length()>5) {
				imageDownloader.download(u.getString("avatar"), user_icon);
			 }
			 buttondingtext.setText("(" + u.getString("good")+")");
			 buttoncaitext.setText("(" + u.getString("poor")+")");
			 buttonpingluntext.setText("(" + u.getString("comments")+")");
			 nickname.setText(u.getString("nickname"));
			 // An empty typename hides the view; the later setText still runs, but the view stays
			 // hidden.
			 if (u.getString("typename").length()>0) {
				 typename.setText(u.getString("typename"));
			} else {
				typename.setVisibility(View.GONE);
			}
			content = wrapper.getContent();
			if (u.getString("content").length() > 0) {
				content.setText(u.getString("content"));
			}else{
				// Placeholder shown when the post has no text content.
				content.setText("Ta没有文字说明.");
			}
			
			 typename.setText(u.getString("typename"));
			 // Exact match on the first status string gives status1, on the second gives status2;
			 // any other value, empty included, gives status3.
			 if (u.getString("statusname").equals("畅通") ) {
     			statusnameimg.setImageResource(R.drawable.status1);
     		}else if (u.getString("statusname").equals("缓慢")){
     			statusnameimg.setImageResource(R.drawable.status2);
     		}else{
     			statusnameimg.setImageResource(R.drawable.status3);
     		}
				// dateline is in seconds; multiplying by 1000L in long avoids int overflow, since
				// 1,400,000,000 × 1000 is far above the int maximum of about 2.1 billion.
				dateline.setText(TimeUtil.dateToShortStr(u.getInt("dateline")*1000L));
			 // Only a srcpath of eleven or more characters shows the sound strip.
			 if (u.getString("srcpath").length()>10) {
				 layoutsound.setVisibility(View.VISIBLE);
			 }
			 // Works as a toggle on the shared popup: when it is hidden, fetch and play this row's
			 // audio; when it is showing, stop any player, reset the time labels, mark stopped and
			 // dismiss.
			 sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LinearLayout rowView = (LinearLayout)arg0.getParent(); 
					fidids = (TextView)rowView.getChildAt(0);
					if (fidids != null) {
						try {
							 filessrc = updates.get(Integer.parseInt((String) fidids.getText())).getString("srcpath");
							if (!pop.isShowing()) {
								getaudiosrc();
							}else {
								if (player != null) {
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
			 // Opens the comment screen with the adapter-wide mbid, not the tapped row's data, and
			 // finishes the current activity.
			 buttonpinglun = wrapper.getButtonpinglun();
			 buttonpinglun.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LinearLayout rowView = (LinearLayout)v.getParent(); 
						 TextView fidids = (TextView)rowView.getChildAt(0);
						if (fidids != null){
							 Intent c = new Intent(context,LuKuangComment.class);
							 c.putExtra("mbid", mbid);
	     	                 context.startActivity(c);
	     	                 context.finish();
						}
					}
				});
		    	// The vote buttons store their kind in the shared field type before starting the
		    	// thread that reads it.
		    	buttonding = wrapper.getButtonding();
		    	buttonding.setOnClickListener(new ImageView.OnClickListener(){
		    		public void onClick(View v) {
		    			type = "good";
		    			updatecomment();
		    		}
		    	});
		    	buttoncai = wrapper.getButtoncai();
		    	buttoncai.setOnClickListener(new ImageView.OnClickListener(){
		    		public void onClick(View v) {
		    			type = "poor";
		    			updatecomment();
		    		}
		    	});
		    	// Each row appends every entry of updates_layout, making commentsendlayout visible
		    	// only when that list is non-empty; each entry becomes a red nickname, its content
		    	// with a short date, and a divider.
		    	for (int i = 0; i < updates_layout.size(); i++) {
		    					commentsendlayout.setVisibility(View.VISIBLE);
		    					JSONObject json = updates_layout.get(i);
		    					LinearLayout lay = new LinearLayout(context);
		    					lay.setOrientation(LinearLayout.VERTICAL);// 设置方向
		    					LinearLayout commentlay = new LinearLayout(context);
		    					commentlay.setOrientation(LinearLayout.HORIZONTAL);
		    					LinearLayout line = new LinearLayout(context);
		    					line.setBackgroundResource(R.drawable.nd_line);
		    					
		    					TextView commentnickname = new TextView(context);
		    					commentnickname.setTextSize(14);
		    					commentnickname.setTextColor(Color.RED);
		    					commentnickname.setText(json.getString("nickname"));
		    					TextView commentconttent = new TextView(context);
		    					commentconttent.setTextSize(14);
		    					commentconttent.setTextColor(Color.BLACK);
		    					commentconttent.setText(": " + json.getString("content") + "  [" + TimeUtil.dateToShortStr(json.getInt("dateline") * 1000L) +"]");
		    					TextView datelinecomments = new TextView(context);
		    					commentlay.addView(commentnickname);
		    					commentlay.addView(commentconttent);
		    					lay.addView(commentlay);
		    					lay.addView(line);
		    					commentsendlayout.addView(lay);
		    	}
		    	// These three TextViews hold the row position as text, which the click listeners
		    	// parse back into an index into updates.
		    	selectid = wrapper.getSelectid();
		    	selectid.setText(Integer.toString(position));
		    	selectid2 = wrapper.getSelectid2();
		    	selectid2.setText(Integer.toString(position));
		    	selectid3 = wrapper.getSelectid3();
		    	selectid3.setText(Integer.toString(position));
		        return row;
	    
	      }catch(JSONException e){
	          
	      }
	      return row;
	    }
	    private void initPopupWindow() {
	        view    = context.getLayoutInflater().inflate(R.layout.popup_musicplay, null);
	        // The popup spans the full width and wraps its content in height; setOutsideTouchable
	        // lets touches outside reach it.
	        pop        = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        pop        .setOutsideTouchable(true);
	    }
	    /**
	     * Must run after initPopupWindow, because every lookup searches the inflated popup view.
	     */
	    private void setupViews() {
	        buttonPlay            = (ImageButton)view.findViewById(R.id.buttonPlay);
	        buttonStop            = (ImageButton)view.findViewById(R.id.buttonStop);
	        buttonMenu            = (ImageButton)view.findViewById(R.id.buttonMenu);
	        textViewCurTime    = (TextView)view.findViewById(R.id.textViewCurTime);
	        textViewTotalTime    = (TextView)view.findViewById(R.id.textViewTotalTime);
	        buttonPlay.setOnClickListener(new ClickEvent());
	        buttonStop.setOnClickListener(new ClickEvent());
	        buttonMenu.setOnClickListener(new ClickEvent());
	        skbProgress = (SeekBar) view.findViewById(R.id.seekBar);
	        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	    }
	    /**
	     * Formats both times as mm:ss, dropping milliseconds; for example 125500 and 200000 give
	     * "02:05" and "03:20".
	     */
	    public void setPlayInfo(int msec, int totalmsec){
	        int curTime = msec / 1000;
	        int totalTime = totalmsec / 1000;
	        int curmin = curTime / 60;
	        int cursec = curTime % 60;
	        String minstr = String.format("%02d", curmin);
	        String secstr = String.format("%02d", cursec);
	        String curtimestr = minstr + ":" + secstr;
	        curmin = totalTime/60;
	        cursec = totalTime % 60;
	        minstr = String.format("%02d", curmin);
	        secstr = String.format("%02d", cursec);
	        String totaltimestr = minstr + ":" + secstr;
	        textViewCurTime.setText(curtimestr);
	        textViewTotalTime.setText(totaltimestr);
	 }
	    /**
	     * Resets the labels to zero and shows the play icon, used after any stop.
	     */
	    public void emptyPlayInfo(){
	        textViewCurTime.setText("00:00");
	        textViewTotalTime.setText("00:00");
	        buttonPlay.setImageResource(R.drawable.player_play);
	 }
	    class ClickEvent implements View.OnClickListener {
		        public void onClick(View arg0) {
		            if(arg0 == buttonPlay){
		                // After a stop, a play tap starts a new Player on the last downloaded file
		                // only when none exists; otherwise it toggles pause and resume.
		                if (isstop) {
		                        if (player == null) {
		                                isstop = false;
		                                player = new Player(skbProgress);
		                              player.playUrl(ApiAccessor.recordfiels);
		                              buttonPlay.setImageResource(R.drawable.player_pause);
		                        }
		                } else {
		                        if(!ispaly){
		                            player.pause();
		                            buttonPlay.setImageResource(R.drawable.player_play);
		                        }else{
		                            player.play();
		                            buttonPlay.setImageResource(R.drawable.player_pause);
		                        }
		                        ispaly = !ispaly;
		                }
		            }else if(arg0 == buttonStop){
		                if (player!=null) {
		                    player.stop();
		                    emptyPlayInfo();
		                }
		                isstop = true;
		                player = null;
		            }else if(arg0 == buttonMenu){
		                if (player!=null) {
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
		        public void onProgressChanged(SeekBar seekBar, int progress,
		                boolean fromUser) {
		            if (player == null) {
		                return;
		            }
		            // Converts the bar position to milliseconds: with a duration of 200000,
		            // progress 50 and max 100 gives 100000.
		            this.progress = player.mediaPlayer.getDuration()*progress/seekBar.getMax();
		            setPlayInfo(player.mediaPlayer.getCurrentPosition(), player.mediaPlayer.getDuration());
		        }
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		        public void onStopTrackingTouch(SeekBar seekBar) {
		            if (player == null) {
		                return;
		            }
		            // The seek is applied only when the drag ends, using the last value computed
		            // in onProgressChanged.
		            player.mediaPlayer.seekTo(progress);
		        }
		    }
		  @Override
			public boolean areAllItemsEnabled() {
				return true;
			}

			@Override
			public boolean isEnabled(int position) {
				return true;
			}

		  private void getaudiosrc() {
				ApiAccessor.onGetNetworkState();
		            // 打开等待提示对话框
		            progressDialog = ProgressDialog.show(context, "请稍等...", "正在读取网络数据...", true);
		            progressDialog.setCancelable(true);
		            new Thread() {
		                @Override
		                public void run() {
		                	try {
								HttpDownloader httpDownloader = new HttpDownloader();
							  // Names the local file from the current time with colons replaced by
							  // hyphens and an .amr extension, under the "sound/" folder.
							  String files =   TimeUtil.toString(new Date().getTime()).replaceAll(":", "-") + ".amr";
							  int  result = httpDownloader.downFile(filessrc,"sound/",files);
							  // A result of 0 means success; only then is the shared recording
							  // path set and playback started.
							  if (result == 0) {
								  	ApiAccessor.recordfiels = Constants.cacheDir +"/sound/" + files;
		            		    	updatesound();
							  }
							} catch (Exception e) {
								 progressDialog.dismiss();
							}
		                    progressDialog.dismiss();
		                     
		                }
		            }.start();
		    	}

		  private void updatesound() {
	        	handler.post(new Runnable() {
	            public void run() {
	            	// Starts playback only when no player exists and a recording path is set,
	            	// anchoring the popup to the bottom of the activity's sound view.
	            	if (player == null) {
	    				if (ApiAccessor.recordfiels.length() > 0) {
	    					 pop.showAtLocation((View) context.findViewById(R.id.sound),Gravity.BOTTOM, 0, 0);
	    						player = new Player(skbProgress);
					            player.playUrl(ApiAccessor.recordfiels);
					            buttonPlay.setImageResource(R.drawable.player_pause);
	    					 isstop = false;
	    				}
	    			}
	            }
	        });
	    }
		  private void updatecomment() {
			  ApiAccessor.onGetNetworkState();
		            // 异步执行发表反馈信息任务
		            new Thread() {
		                @Override
		                public void run() {
		                	try {
								// type is read when the thread runs; 0 means success and anything
								// else shows ApiAccessor.reqstrinfo in a dialog on the handler's
								// thread.
								int  result = ApiAccessor.updatecomment(mbid,type);
								if (result == 0) {
									updateinfo();
								}else{
									handler.post(new Runnable() {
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
		            }.start();
		    	
		    	}
		  private void updateinfo() {
	        	// Confirms with a centered toast, then restarts LuKuangListShow with the same mbid
	        	// and finishes this activity so the list reloads.
	        	handler.post(new Runnable() {
	            public void run() {
	            	Toast toast = Toast.makeText(context, " 数据已成功提交！", Toast.LENGTH_SHORT);
						 toast.setGravity(Gravity.CENTER, 0, 0);
						 toast.show();
					 	 Intent all = new Intent(context,LuKuangListShow.class);
					 		all.putExtra("mbid", mbid);
							context.startActivity(all);
							 context.finish();
	            }
	        });
		  }
	    }
