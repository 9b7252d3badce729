/*
 * Shows one question, identified by the "fid" intent extra, with its answer list. onCreate builds
 * the list header and two popups, then getUpdates fetches the question JSON on a worker thread.
 * updateInfo fills the header on the main thread through the shared Handler, and updateList then
 * attaches the header and answer adapter. The asker can edit the question text in a comment popup,
 * which is submitted on another worker thread and reopens this screen on success. The voice popup
 * downloads the question audio to a cache file and plays it through a Player tied to the seek bar;
 * the player, ispaly and isstop fields carry the playback state shared by the header icon, popup
 * buttons and seek bar.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class WenDaShow extends Activity {

	private static final String LOG_TAG = "WenDaShow";

	private ListView wendaanswerlist ;
	private Button back,wendacomment ;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	
	/**
	 * Answer objects copied from the response's "answer" array and handed to the list adapter; a
	 * new list is built on each updateInfo.
	 */
	private ArrayList<JSONObject> updates_che ;

	/**
	 * Question id sent with type "fid" to fetch the data, and passed on to the reply, follow-up
	 * and reload intents.
	 */
	private String fid = "0";
	private String type = "fid";
	/**
	 * The question's picture value, kept so an edit of the question resends it unchanged along
	 * with srcpath.
	 */
	private String pic = "";
	
	/**
	 * Written by the worker thread in getUpdates and read on the main thread in updateInfo; its
	 * "list" field holds the question and "answer" holds the replies.
	 */
	private JSONObject wendainfo = null ;
	private JSONObject faq = null ;
	/**
	 * The answer whose id equals the question's "aid"; when one is found, the reply button opens
	 * the follow-up list for it instead of the reply form.
	 */
	private JSONObject myanswerjson = null ;
	
	private TextView wedantype,wendatitle,title,content ;
	private ImageView picture ;
	private EditText commentcontent ;
	
	private ImageDownloader imageDownloader;

	LinearLayout wendashowhead,contentlayout ;
	Button contentedit ;
	
	
	//语音播放相关
	LinearLayout layoutsound ;
	PopupWindow pop;//popwindow
	View view;//popwindow布局里的控件
	Button typelist,netSet,clearAcc;
	Player player = null;
	ImageButton buttonPlay;//开始暂停按钮
	ImageButton buttonStop;//停止按钮
	ImageButton buttonMenu;//退出按钮
	TextView textViewCurTime;//当前的时间
	TextView textViewTotalTime;//总时间
	SeekBar skbProgress;//播放进度条
	private String srcpath ;
	/**
	 * Each play-button press flips this; false makes the press pause, true makes it resume.
	 */
	boolean ispaly = false ;//播放状态
	/**
	 * True after stop or close; the play button then builds a new Player instead of toggling
	 * pause.
	 */
	boolean isstop = false ;//停止状态
	private ImageView soundplay ;
	//语音播放相关
	//发表回复
	PopupWindow popcomment;//popwindow
	View viewcomment;//popwindow布局里的控件
	String contentstr = "" ;
	//发表回复
	int quid = 0 ;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fid = (String)this.getIntent().getSerializableExtra("fid");
        setContentView(R.layout.wendashow);
         // 把activity对象保存到全局变量中
		Constants.context = this;
		//加载图片管理器
		imageDownloader = new ImageDownloader(this);
		
        wendaanswerlist = (ListView) this.findViewById(R.id.wendaanswerlist);
        //获取头部文件
        wendashowhead = (LinearLayout)getLayoutInflater().inflate(R.layout.wendashowhead, null);
		contentedit = (Button)wendashowhead.findViewById(R.id.contentedit) ;
		layoutsound = (LinearLayout)wendashowhead.findViewById(R.id.layoutsound) ;
		
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WenDaShow.this.finish();
			}
		});
		
		wendacomment = (Button) this.findViewById(R.id.wendacomment);
		wendacomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WenDaShow.this, WenDahuifu.class);
				intent.putExtra("fid",fid);
				intent.putExtra("id","");
				intent.putExtra("type","add");
				intent.putExtra("content","");
				startActivity(intent);
				// This screen closes after opening the reply form; updateInfo replaces this
				// listener when a matching answer is found.
				WenDaShow.this.finish() ;
			}
		});

		//语音播放
		soundplay = (ImageView)wendashowhead.findViewById(R.id.sound) ;
		soundplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hidden popup means nothing is playing, so the audio is fetched; otherwise this
				// acts like the popup's close button.
				if (!pop.isShowing()){
					getaudiosrc() ;  	
				}else{
					if (player != null) {
						player.stop();
						emptyPlayInfo();
						soundplay.setImageResource(R.drawable.soundplay) ;
					}
					isstop = true ;
					player = null;
					pop.dismiss();
				}
			}
		});
		//语音播放
		initPopupWindowsound();
		setupViewssound() ;
		//发表回复
		initPopupWindow() ;
		setupViews() ;
		
        // Runs last so every view is in place when the response arrives.
        getUpdates();
    }
    
	//信息更新
    private void updateInfo() {
        // 在主线程中更新
        handler.post(new Runnable() {
            public void run() {
        		wedantype = (TextView) wendashowhead.findViewById(R.id.type) ;
        		wendatitle = (TextView) wendashowhead.findViewById(R.id.wendatitle) ;
        		title = (TextView) wendashowhead.findViewById(R.id.title) ;
        		content = (TextView) wendashowhead.findViewById(R.id.content) ;
        		picture = (ImageView) wendashowhead.findViewById(R.id.picture) ;
        		contentlayout = (LinearLayout)wendashowhead.findViewById(R.id.contentlayout) ;
            	contentedit.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				if (!popcomment.isShowing()){
        					popcomment.showAtLocation((View) findViewById(R.id.wendacomment), Gravity.CENTER, 0, 0);  
        				}else{
        					popcomment.dismiss();
        				}
        			}
        		});
        		
            	try{
            		// The "list" field is read as a string and parsed again into the question
            		// object.
            		faq = new JSONObject(wendainfo.getString("list").toString()) ;
            		title.setText(faq.getString("title")) ;
            		contentstr = faq.getString("content") ;
            		content.setText(faq.getString("content")) ;
            		srcpath = faq.getString("srcpath") ;
            		commentcontent.setText(contentstr);
            		pic = faq.getString("picture") ;
            		// The text, voice and picture parts each appear only when their field is
            		// non-empty, and any one of them reveals contentlayout.
            		if (faq.getString("content").length()>0) {
            			content.setVisibility(View.VISIBLE) ;
            			contentlayout.setVisibility(View.VISIBLE) ;
					}

            		if (faq.getString("srcpath").length()>0) {
            			// Holds the remote path for now; getaudiosrc overwrites it with the local
            			// file path after a download.
            			ApiAccessor.recordfiels = faq.getString("srcpath") ;
            			layoutsound.setVisibility(View.VISIBLE) ;
            			contentlayout.setVisibility(View.VISIBLE) ;
					}
            		
            		if (faq.getString("picture").length()>0) {
            			picture.setVisibility(View.VISIBLE) ;
            			contentlayout.setVisibility(View.VISIBLE) ;
						// 下载小图
						imageDownloader.download(faq.getString("picture")+".48.jpg", picture);
					}
            		
            		
            		// The button label depends only on whether "aid" is zero.
            		if (faq.getInt("aid")==0) {
            			wendacomment.setText(" 我要回复 ");
					}else{
            			wendacomment.setText(" 补充回复 ");
					}
            		// When the logged-in user asked the question, the reply button is hidden and
            		// the edit button is shown.
            		if (faq.getInt("quid")==ApiAccessor.user_req.uid) {
            			wendacomment.setVisibility(View.GONE) ;
					}
            		if (faq.getInt("quid")==ApiAccessor.user_req.uid) {
            			contentedit.setVisibility(View.VISIBLE) ;
					}
            		quid = faq.getInt("quid") ;
            		// Only scopes 1 to 5 and 8 set a label; any other value leaves the layout's
            		// text. "qdate" is in seconds, so a qdate of 1700000000 becomes 1700000000000
            		// ms before formatting.
            		switch (faq.getInt("scope")) {
					case 1: {
						wedantype.setText("分类:维修" + "     |    "+TimeUtil.dateToMinuteStr(faq.getInt("qdate") * 1000l));
						break;
					}
					case 2: {
						wedantype.setText("分类:买车" + "     |    "+TimeUtil.dateToMinuteStr(faq.getInt("qdate") * 1000l));
						break;
					}
					case 3: {
						wedantype.setText("分类:学车" + "     |    "+TimeUtil.dateToMinuteStr(faq.getInt("qdate") * 1000l));
						break;
					}
					case 4: {
						wedantype.setText("分类:驾车" + "     |    "+TimeUtil.dateToMinuteStr(faq.getInt("qdate") * 1000l));
						break;
					}
					case 5: {
						wedantype.setText("分类:保险" + "     |    "+TimeUtil.dateToMinuteStr(faq.getInt("qdate") * 1000l));
						break;
					}
					case 8: {
						wedantype.setText("分类:维权" + "     |    "+TimeUtil.dateToMinuteStr(faq.getInt("qdate") * 1000l));
						break;
					}
					}
					// Asker name, the word for "asked" and the contact field, each in its own
					// colour.
					wendatitle.setText(Html.fromHtml(" <font color=#9c6900>"+faq.getString("qusername")+"</font>  <font color=#656565>提问</font>  <font color=#000000>"+faq.getString("contact")+"</font>"));
					
					picture.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								Intent i = new Intent(WenDaShow.this,ImagesView.class);
								i.putExtra("imagesurl",faq.getString("picture"));
								startActivity(i);
		            		}catch (JSONException e) {
						
							}
						}
					});
					
            		updates_che = new ArrayList<JSONObject>() ;
            		//回答列表
            		JSONArray alistarray = new JSONArray(wendainfo.getString("answer").toString()) ;
            		// Copies each answer in order and remembers the one whose id equals "aid"; if
            		// several match, the last one wins.
            		for (int i = 0; i != alistarray.length(); i++) {
            			updates_che.add(alistarray.getJSONObject(i));
            			if (faq.getInt("aid")==alistarray.getJSONObject(i).getInt("id")) {
            				myanswerjson = alistarray.getJSONObject(i) ;
						}
            		
					}
            	}catch (JSONException e) {
					
				}
            	// Replaces the default reply listener from onCreate with one that opens the
            	// follow-up list for the matched answer.
            	if (myanswerjson != null) {
            		wendacomment.setOnClickListener(new OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				try{
            				Intent intent = new Intent(WenDaShow.this, WenDaZhuiWenList.class);
            				intent.putExtra("fid",fid);
            				intent.putExtra("type","bucong");
            				intent.putExtra("aid",myanswerjson.getString("id").toString());
            				startActivity(intent);
            				WenDaShow.this.finish() ;
                    	} catch (JSONException e) {
						}
            			}
            		});
				}	
            	// updateList posts its own runnable, so it runs after this one finishes.
            	updateList();
            }
        });
    }
    
    //获取问答数据
	private void getUpdates() {
		// 检查网络
		ApiAccessor.onGetNetworkState();
		// 显示数据获取画面
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		// 画面可取消
		progressDialog.setCancelable(true);
		
		// The request runs off the main thread; results come back through handler posts.
		new Thread() {
			public void run() {		
				try {
					wendainfo = ApiAccessor.getgaoshoutailget(type,fid);		
					// A null response shows a notice instead of the header and list.
					if(wendainfo != null){
						updateInfo();
					}else{
						handler.post(new Runnable() {
                            public void run() {
            					new AlertDialog.Builder(WenDaShow.this).setTitle("温馨提示").setMessage("对不起,暂无相关信息!")
            					.setPositiveButton("确 定", null).show();
            				}
                        });
					}
				} catch (Exception e) {
					// 画面消除
					progressDialog.dismiss();
				}
				// 画面消除
				progressDialog.dismiss();
			}
		}.start();

	}

	private void updateList() {
		 // 在主线程中更新
        handler.post(new Runnable() {
            public void run() {
                //更新列表
                wendaanswerlist.addHeaderView(wendashowhead) ;
    			wendaanswerlist.setAdapter(new WendaanswerListAdapter(WenDaShow.this,updates_che,quid,fid));
            }
        });
    
	}

	//发表回复
	private void initPopupWindow() {  
		//获取自定义布局文件popup_wendacomment.xml的视图  
		viewcomment = getLayoutInflater().inflate(R.layout.popup_wendacomment, null);  
		// Focusable, so the EditText in the popup can take keyboard input.
		popcomment = new PopupWindow(viewcomment,LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT,true);  
		//设置弹窗之外的背景可以点击 
		popcomment.setOutsideTouchable(true);
	}  
	
	//获取弹出窗口里控件
	private void setupViews() {
		// btnSet submits the edited text and btnClear only closes the popup.
		clearAcc = (Button)viewcomment.findViewById(R.id.btnClear);  
		netSet = (Button)viewcomment.findViewById(R.id.btnSet);  
		commentcontent = (EditText) viewcomment.findViewById(R.id.content) ;
		commentcontent.setText(contentstr);
		netSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a prompt and sends nothing.
				if (commentcontent.getText()
						.toString().length()==0) {
					new AlertDialog.Builder(WenDaShow.this).setMessage("请输入问题补充内容!").setPositiveButton("确定", null).show();
				}else{
					Comment();	
				}
			}
		});
		
		clearAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popcomment.dismiss();
				 
			}
		});
	}
	
	//发表回复
	private void Comment() {
		// 检查网络
		ApiAccessor.onGetNetworkState();
		// 显示数据获取画面
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...", true);
		// 画面可取消
		progressDialog.setCancelable(true);
		
		new Thread() {
			public void run() {		
				try {
					// Sends the edited text with the question's existing picture and voice path; a
					// result of 0 counts as success, and any other result shows
					// ApiAccessor.reqstrinfo.
					int postmoney = ApiAccessor.wendaUpdateContentget(fid,commentcontent.getText()
								.toString(),pic,srcpath);		
					if (postmoney == 0) {
						handler.post(new Runnable() {
                            public void run() {
		                        new AlertDialog.Builder(WenDaShow.this).setTitle("温馨提示").setMessage("问答已成功补充！")
		    					.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int whichButton) {
		    							// On success this screen reopens with the same fid, so it
		    							// reloads the updated question.
		    							Intent all = new Intent(
		    									WenDaShow.this,
		    									WenDaShow.class);
		    							all.putExtra("fid",fid);
		    							startActivity(all);
		    							WenDaShow.this.finish();
		    						}
		    					}).show();
                           }
                        });
		        	}else{
		        		handler.post(new Runnable() {
                            public void run() {
		        				new AlertDialog.Builder(WenDaShow.this).setTitle("温馨提示").setMessage(ApiAccessor.reqstrinfo)
		    					.setPositiveButton("确 定", null).show();
                          }
	                     });
		        	}
				} catch (Exception e) {
					// 画面消除
					progressDialog.dismiss();
				}
				// 画面消除
				progressDialog.dismiss();
			}
		}.start();

	}
	
	//语音录制播放
	private void initPopupWindowsound() {  
		//获取自定义布局文件popup_musicplay.xml的视图  
		view = getLayoutInflater().inflate(R.layout.popup_musicplay, null);  
		// Unlike the comment popup, this one is not focusable.
		pop = new PopupWindow(view,LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT);  
		pop.setOutsideTouchable(true);
	}  
	
	private void setupViewssound() {
		buttonPlay = (ImageButton)view.findViewById(R.id.buttonPlay);  
		buttonStop = (ImageButton)view.findViewById(R.id.buttonStop);  
		buttonMenu = (ImageButton)view.findViewById(R.id.buttonMenu);  
		textViewCurTime = (TextView)view.findViewById(R.id.textViewCurTime);  
		textViewTotalTime = (TextView)view.findViewById(R.id.textViewTotalTime);  
		//绑定监视器
		buttonPlay.setOnClickListener(new ClickEvent());
		buttonStop.setOnClickListener(new ClickEvent());
		buttonMenu.setOnClickListener(new ClickEvent());	
		//设置歌曲播放进度条
		skbProgress = (SeekBar)view.findViewById(R.id.seekBar);
	    skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}
	
	/**
	 *  设置播放时候的状态信息
	 */
	public void setPlayInfo(int curTime,int totalTime){
		// Milliseconds become mm:ss; 83500 ms gives 83 s and "01:23". Minutes are not capped, so
		// 3725000 ms gives "62:05".
		curTime /= 1000 ;
		totalTime /= 1000 ;
		int curminute = curTime / 60 ;
		int cursecond = curTime % 60 ;
		String curTimeString = String.format("%02d:%02d", curminute,cursecond) ;
		int totalminute = totalTime / 60 ;
		int totalsecond = totalTime % 60 ;
		String totalTimeString = String.format("%02d:%02d", totalminute,totalsecond) ;
		textViewCurTime.setText(curTimeString) ;
		textViewTotalTime.setText(totalTimeString) ;
	}
	
	/**
	 *  清空歌曲播放时候的状态信息
	 */
	public void emptyPlayInfo(){
		// Also resets the play icon, so the next press shows play.
		textViewCurTime.setText("00:00") ;
		textViewTotalTime.setText("00:00") ;
		buttonPlay.setImageResource(R.drawable.player_play) ;
	}
	
	//获取语音地址
	private void getaudiosrc() {
		// 检查网络
		ApiAccessor.onGetNetworkState();
		// 显示数据获取画面
		progressDialog = ProgressDialog.show(this, "请稍等...", "正在读取网络数据...", true);
		// 画面可取消
		progressDialog.setCancelable(true);
		
		new Thread() {
			public void run() {		
				try {
					HttpDownloader downloader = new HttpDownloader();
					// The file name is the current time with ':' replaced by '-', plus ".amr".
					String files = TimeUtil.toString(new Date().getTime())
							.replaceAll(":", "-") + ".amr";
					// Only a result of 0 stores the local path and starts playback; on any other
					// result the popup stays hidden.
					int result = downloader.downFile(srcpath, "sound/",files);
						if (result == 0) {
							ApiAccessor.recordfiels = Constants.cacheDir
									+ "/sound/" + files;
							updatesound();
						}
				} catch (Exception e) {
					// 画面消除
					progressDialog.dismiss();
				}
				// 画面消除
				progressDialog.dismiss();
			}
		}.start();

	}
	
	// 在主线程中播放语音
    private void updatesound() {
        handler.post(new Runnable() {
            public void run() {
            	// The null check stops a second Player being created while one exists. An empty
            	// path means nothing was downloaded, and a screen already left plays nothing.
            	if (player==null && ApiAccessor.recordfiels.length() > 0 && !isFinishing()) {
            		pop.showAtLocation((View) findViewById(R.id.sound), Gravity.BOTTOM, 0, 0);  
                	// The Player gets the seek bar, and SeekBarChangeEvent reads the player's
                	// MediaPlayer back through it.
                	player = new Player(skbProgress);
                	player.playUrl(ApiAccessor.recordfiels);
                	buttonPlay.setImageResource(R.drawable.player_pause) ;
                	soundplay.setImageResource(R.drawable.soundstop) ;
                	isstop = false  ;
            	}
            	
            }
        });
    }
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen stops the question's or an answer's voice and closes its popup.
		Player.release(player, pop);
		// The adapter is null until updateList has run; once set, it is the header wrapper, so the
		// answer adapter is unwrapped to release its own player and popup.
		if (wendaanswerlist.getAdapter() != null) {
			WendaanswerListAdapter answers = (WendaanswerListAdapter) ((HeaderViewListAdapter) wendaanswerlist.getAdapter()).getWrappedAdapter();
			Player.release(answers.player, answers.pop);
		}
		super.onDestroy();
	}

	/**
	 * 播控按钮事件监听类
	 */
	class ClickEvent implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			// While not stopped, the button toggles pause and resume. After a stop it starts a new
			// Player from recordfiels, which holds the downloaded file path.
			if(arg0 == buttonPlay){
				if(!isstop){				
					if(!ispaly){						
						player.pause();
						buttonPlay.setImageResource(R.drawable.player_play) ;
					}else{
						
						player.play();
						buttonPlay.setImageResource(R.drawable.player_pause) ;
					}
					ispaly = !ispaly ;	
				}else if(player == null){
					isstop = false  ;
					player = new Player(skbProgress);
                	player.playUrl(ApiAccessor.recordfiels);
                	buttonPlay.setImageResource(R.drawable.player_pause) ;
				}							
			}else if(arg0 == buttonStop){
				if (player != null) {
					player.stop();
					emptyPlayInfo();
				}
				isstop = true ;
				player = null;
			}else if(arg0 == buttonMenu){
				if (player != null) {
					player.stop();
					emptyPlayInfo();
					soundplay.setImageResource(R.drawable.soundplay) ;
				}
				isstop = true ;
				player = null;
				pop.dismiss();
			}
		}
	}


	/**
	 * 进度条事件监听类
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		/**
		 * Target position in milliseconds, set on each change and used when the touch ends.
		 */
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 停止后播放器已释放
			if (player == null) {
				return;
			}
			// Maps the bar position to milliseconds; progress 50 of max 100 on a 200000 ms clip
			// gives 100000.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
			setPlayInfo(player.mediaPlayer.getCurrentPosition(),player.mediaPlayer.getDuration());
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player == null) {
				return;
			}
			// Seeking happens only on release, to the last position computed while dragging.
			player.mediaPlayer.seekTo(progress);
		}
	}
}
