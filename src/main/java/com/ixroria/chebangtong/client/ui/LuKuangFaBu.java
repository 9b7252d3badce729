/*
 * Activity for composing and submitting a traffic-status post. The post holds a description, one
 * of three status choices, an optional picture and an optional voice recording. A picture from the
 * gallery or camera is uploaded at once on a worker thread, and the returned file name is kept in
 * static ApiAccessor fields. The submit button sends those fields, the recording path and the form
 * text through ApiAccessor.tongadd. A popup with play, stop and menu buttons plays the recording
 * through Player, coordinated by the player, ispaly and isstop fields. Worker threads reach the UI
 * only through the handler.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.LukuangOverlayview;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.BaseAuthenticationHttpClient;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.Player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

public class LuKuangFaBu extends Activity {
	
    private static final String LOG_TAG = "LuKuangFaBu";
    
	/**
	 * Created while the activity object is constructed on the main thread, so runnables posted
	 * from the upload and submit threads run where views and dialogs may be touched.
	 */
	private Handler handler = new Handler(); // 专门处理UI更新的handler，避免异常出现
	private ProgressDialog progressDialog = null;
	/**
	 * Passed unchanged as the first argument of tongadd; nothing in this class reassigns it.
	 */
	private String type = "62";
	private String typenamestr = "";
	/**
	 * Starts as the first status choice, so a submission made without touching the radio group
	 * sends this value.
	 */
	private String statusname = "畅通";
	/**
	 * Raw response of the picture upload, written by the upload thread and then stripped and
	 * parsed there.
	 */
	private String jsonString = null;
	private String upadaimagesurl = "";
	
	private LinearLayout selectgaohou;
	
	private ImageView imageView; // 图片显示
	
	private String srcpath, pic;
    
    private byte[] mContent;// 文件字节数组 
    
    private Button images_sl, photo_sl, sounddel,comment,imagesdel,back,soundupload;
     
    private Bitmap myBitmap;
     
    private TextView wendatype,name;
    
    private EditText typename,content;
    
    public RadioGroup mRadioGroup;
    
    public RadioButton mRadio0;
    
    public RadioButton mRadio1;
    
    public RadioButton mRadio2;
    
    private String price;
    /**
     * Null means nothing is playing. The soundplay button and buttonPlay after a stop create it;
     * stop, menu and the popup toggle set it back to null.
     */
    Player player = null;
	PopupWindow pop;    
	Button soundplay; 
	View view;
	TextView textViewCurTime;
	TextView textViewTotalTime;
	SeekBar skbProgress;
	ImageButton buttonPlay;
	ImageButton buttonStop;
	ImageButton buttonMenu;
	/**
	 * Flipped by each buttonPlay press while not stopped: from false the press pauses, and from
	 * true it resumes.
	 */
	boolean ispaly = false;
	/**
	 * True after stop or menu, so the next buttonPlay press builds a new Player instead of
	 * toggling pause.
	 */
	boolean isstop = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lukuangfabu);
        // Stores this activity in a static field that other code can read.
        Constants.context = this;
        // The text prefills the description field below.
        typenamestr = (String)getIntent().getSerializableExtra("typename");
        imageView = (ImageView) findViewById(R.id.picture);
        
      //删除录音
        sounddel = (Button) findViewById(R.id.sounddel);
        sounddel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the submitted recording value is cleared. ApiAccessor.recordfiels, which
				// playback reads, is left as it is.
				ApiAccessor.returnrecordfiles = "";
				soundplay.setVisibility(View.GONE);
				sounddel.setVisibility(View.GONE);
			}
		});
        
        //删除图片
        imagesdel =  (Button) findViewById(R.id.imagesdel);
        imagesdel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are cleared, so a later submission sends an empty picture name. No
				// request is sent about the file already uploaded.
				ApiAccessor.imgesbuffer = null;
				ApiAccessor.upadaimagesurl = "";
				imagesdel.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
		});
        // 返回
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				finish();
			}
		});
        
        //录制声音
        soundupload = (Button) findViewById(R.id.soundupload);
        soundupload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LuKuangFaBu.this,Recorder.class);
				// No branch in onActivityResult handles request code 21; only its visibility
				// checks at the end apply.
				startActivityForResult(intent, 21);
			}
		});

        this.images_sl = (Button) this.findViewById(R.id.images_sl);
        images_sl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence[] items = { "相册", "拍照" };
                AlertDialog dlg = new AlertDialog.Builder(LuKuangFaBu.this)
                        .setTitle("选择图片")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int item) {
                                // 这里item是根据选择的方式，
                                // 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
                                if (item == 1) {
                                    Intent getImageByCamera = new Intent(
                                            "android.media.action.IMAGE_CAPTURE");
                                    // Without an output URI the camera returns a small bitmap in
                                    // the "data" extra, which the request-code-1 branch reads.
                                    startActivityForResult(getImageByCamera,
                                            1/* PHOTO_REQUEST_CAMERA */);
                                } else {
                                    Intent getImage = new Intent(
                                            Intent.ACTION_PICK, null);
                                    getImage.setDataAndType(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            "image/*");
                                    startActivityForResult(getImage,
                                            0/* PHOTO_REQUEST_GALLERY */);
                                }
                            }
                        }).create();
                dlg.show();
            }
        });
  
        wendatype = (TextView)findViewById(R.id.wendatype);
        name = (TextView)findViewById(R.id.name);
        typename = (EditText)findViewById(R.id.typename);
        typename.setText(typenamestr);
        content = (EditText) findViewById(R.id.content);
        
        mRadioGroup = (RadioGroup) this
                .findViewById(R.id.listtype);
        mRadio0 = (RadioButton) this.findViewById(R.id.Radio0);
        mRadio1 = (RadioButton) this.findViewById(R.id.Radio1);
        mRadio2 = (RadioButton) this.findViewById(R.id.Radio2);
        
        /* RadioGroup设置一个监听器，用于监听RadioButton状态的变化 */
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // An id matching none of the three buttons leaves statusname unchanged.
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // 这个checkedId就是你按的那个RadioButton的id
                    	if (checkedId == mRadio0.getId()) {
                            statusname = "畅通";
                        }
                        if (checkedId == mRadio1.getId()) {
                            statusname = "缓慢";
                        }
                        if (checkedId == mRadio2.getId()) {
                        	statusname = "堵塞";
                        }
                    }
                });
        
        //提交
        comment=(Button)findViewById(R.id.comment);
        comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Length counts characters, so a 4-character description only shows the toast and
				// a 5-character one submits. The content field is not checked.
				if(typename.getText().toString().length()<5||typename.getText().toString().length()>50)
				{
					   Toast toast = Toast.makeText(
							    LuKuangFaBu.this,
								"请输入问题描述!"+"(5~50字)"+"。", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
				}else
				{
					
				Comment();
				}
			}
		});
        
        soundplay=(Button)findViewById(R.id.soundplay);
        soundplay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A closed popup means start playback, and an open one means stop and close.
				// Starting needs no current player and a non-empty recordfiels; otherwise the tap
				// does nothing.
				if(!pop.isShowing())
				{
					if(player == null&&ApiAccessor.recordfiels.length()>0)
					{
						pop.showAtLocation((View) findViewById(R.id.soundplay), Gravity.BOTTOM, 0, 0);
						player = new Player(skbProgress);
						player.playUrl(ApiAccessor.recordfiels);
						// The pause icon is shown because playback has just begun.
						buttonPlay.setImageResource(R.drawable.player_pause);
						soundplay.setBackgroundResource(R.drawable.soundstop);
						isstop = false;
						
					}
				}else
				{
					if(player != null)
					{
						player.stop();
						emptyPlayInfo();
						soundplay.setBackgroundResource(R.drawable.soundplay);
					}
	    			// Set even when no player exists, so the popup's play button will start fresh
	    			// next time.
	    			isstop = true;
	    			player = null;
					pop.dismiss();
				}
			}
		});
        
        // Must run before setupViews, which looks up its buttons inside the view this call
        // inflates.
        initPopupWindow();
        setupViews();
        
        // Reset after the views are set up, so values left by an earlier screen are not submitted.
        // onActivityResult fills them again.
        ApiAccessor.imgesbuffer = null;
		ApiAccessor.returnrecordfiles = "";
		ApiAccessor.upadaimagesurl = "";
    }
    
    private void Comment() {
    	ApiAccessor.onGetNetworkState();
		// Cancelable, so the user can close the dialog while the request still runs on the worker
		// thread.
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					int status;
					status = ApiAccessor.tongadd(type,content.getText().toString(),typename.getText().toString(),statusname,price,ApiAccessor.upadaimagesurl,ApiAccessor.returnrecordfiles);
					// Status 0 leads to updateinfo; any other value shows the server message held
					// in ApiAccessor.reqstrinfo.
					if (status == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(LuKuangFaBu.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定",
												null).show();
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
    
    // 初始化PopupWindow
	private void initPopupWindow() {
		// 设置显示布局
		view = getLayoutInflater().inflate(R.layout.popup_musicplay, null);
		// 根据布局文件,初始化弹出层对象
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 允许外部触摸
		pop.setOutsideTouchable(true);
	}
   
	// 设置控件属性
	private void setupViews() {
		// view is the popup layout inflated in initPopupWindow, so these lookups search the popup
		// rather than the activity layout.
		buttonPlay   = (ImageButton) view.findViewById(R.id.buttonPlay);
		buttonStop   = (ImageButton) view.findViewById(R.id.buttonStop);	
		buttonMenu   = (ImageButton) view.findViewById(R.id.buttonMenu);
		textViewCurTime     = (TextView) view.findViewById(R.id.textViewCurTime);
		textViewTotalTime   = (TextView) view.findViewById(R.id.textViewTotalTime);
		// Separate ClickEvent instances share one onClick that tells the buttons apart by
		// comparing the view with these fields.
		buttonPlay.setOnClickListener(new ClickEvent());
		buttonStop.setOnClickListener(new ClickEvent());
		buttonMenu.setOnClickListener(new ClickEvent());
		skbProgress = (SeekBar) view.findViewById(R.id.seekBar);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}
	
	// 设置播放信息
	public void setPlayInfo(int curTime, int totalTime)
	{
	    // Milliseconds are truncated to whole seconds: 125500 ms gives 125 s, shown as 02:05.
	    // Minutes are not capped, so 3700 s shows as 61:40.
	    curTime = curTime/1000;
	    totalTime = totalTime/1000;
	    int curminute = curTime/60;
	    int cursecond = curTime%60;
	    String curTimeString = String.format("%02d:%02d", curminute, cursecond);        
	    int totalminute = totalTime/60;
	    int totalsecond = totalTime%60;
	    String totalTimeString = String.format("%02d:%02d", totalminute, totalsecond);        
	    textViewCurTime.setText(curTimeString);
	    textViewTotalTime.setText(totalTimeString);
	}
	
	// 清空播放信息
	public void emptyPlayInfo()
	{        
	    // Restores the zero labels and the play icon after playback stops.
	    textViewCurTime.setText("00:00");
	    textViewTotalTime.setText("00:00");
	    buttonPlay.setImageResource(R.drawable.player_play);
	}
    
	// 事件处理类
	class ClickEvent implements View.OnClickListener
	{
	    @Override
	    public void onClick(View arg0) {                
	        // While not stopped, the press toggles pause and resume. After a stop with no player,
	        // it replays recordfiels from the start.
	        if(arg0 == buttonPlay)
	        {
	        	if(!isstop)
	        	{
	        	  if(!ispaly)
		            {
		            	// 暂停
		            	player.pause();
			            buttonPlay.setImageResource(R.drawable.player_play);   
		            }
			        else
			        {
			        	player.play();
			            buttonPlay.setImageResource(R.drawable.player_pause);
			        }
			        ispaly = !ispaly;
	        	}
	        	else
	        	{
	        		if(player ==null)
	            	{
	        			isstop = false;
	        			player = new Player(skbProgress);
		    			player.playUrl(ApiAccessor.recordfiels);
		    			buttonPlay.setImageResource(R.drawable.player_pause);
	            	}
	        	}
	            
	        }   
	        else if(arg0 == buttonStop)
	        {
	            // Stop keeps the popup open and leaves the soundplay background unchanged; menu
	            // also restores that background and closes the popup.
	            if(player != null)
	            {
	                player.stop();            
	                emptyPlayInfo();
	            }
	            isstop = true;
    			player = null;
	           
	        }   
	        else if(arg0 == buttonMenu)
	        {
	            if(player != null)
	            {
	                player.stop();            
	                emptyPlayInfo();
	                soundplay.setBackgroundResource(R.drawable.soundplay);
	            }
	            isstop = true;
    			player = null;
				pop.dismiss();
	         
	        } 
	    }
	}
	
	 // 拖动条处理类
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	{
	    /**
	     * Target position in milliseconds, computed on each progress change and applied when the
	     * drag ends.
	     */
	    int progress;
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress,
	            boolean fromUser) {
	        // Converts the bar position into milliseconds of the track, because seekTo takes a
	        // media time, not a bar value. For example, max 100, progress 25 and duration 80000 ms
	        // give 20000 ms. After a stop there is no player, and the bar does nothing.
	        if (player == null) {
	            return;
	        }
	        this.progress = progress * player.mediaPlayer.getDuration()
	                / seekBar.getMax();
	        // The labels show the player's real position, not the dragged target, until the seek
	        // happens.
	        setPlayInfo(player.mediaPlayer.getCurrentPosition(), player.mediaPlayer.getDuration());
	    }

	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	    }

	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
	        // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
	        if (player != null) {
	            // The seek happens only when the touch is released, so dragging does not restart
	            // audio at every step.
	            player.mediaPlayer.seekTo(progress);
	        }
	    }
	}
	
	//图片上传
	
	private void imagesupload() {
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...",
				true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// The picture bytes in ApiAccessor.imgesbuffer are sent to the upload script
					// with uid, staffid, a space and "android_" joined into the params value.
					jsonString = BaseAuthenticationHttpClient.doRequest(
							com.ixroria.chebangtong.ckt.app.Application.SERVER + "mobile/pic_upload.php?" + "params=" + ApiAccessor.user_req.uid + "_"
									+ ApiAccessor.user_req.staffid + "_"
									+ " " + "_" + "android_", ApiAccessor.imgesbuffer);
				
					// Every occurrence of that text is removed from the response before it is
					// parsed as JSON.
					jsonString = jsonString.replaceAll(ApiAccessor.user_req.uid + "_"
							+ ApiAccessor.user_req.staffid + "_"
							+ "_" + "android_", "");
		
					JSONObject json = new JSONObject(jsonString);
				
					// A missing filename key makes getString throw, which leads to the catch path.
					// An empty name only shows a dialog and keeps the picture on screen.
					if(json.getString("filename").length() > 0){
						// The stored name is what Comment later sends to tongadd.
						ApiAccessor.upadaimagesurl = json.getString("filename").toString();;
					}else{
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(LuKuangFaBu.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定",
												null).show();
							}
						});
				    }
				} catch (Exception e) {
					// Network errors, a null response and invalid JSON all end here. The picture
					// state is cleared and hidden on the UI thread, so the form cannot submit a
					// picture that failed to upload.
					progressDialog.dismiss();
					handler.post(new Runnable() {
						public void run() {
							ApiAccessor.imgesbuffer = null;
							ApiAccessor.upadaimagesurl = "";
							imagesdel.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							new AlertDialog.Builder(LuKuangFaBu.this)
									.setTitle("温馨提示")
									.setMessage("图片上传失败,请重试!")
									.setPositiveButton("确 定",
											null).show();
						}
					});
				}
				progressDialog.dismiss();
			}
		}.start();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent, as a cancelled picker or camera usually returns, skips everything,
        // including the visibility updates. resultCode is not checked.
        if (data != null) {
            if (requestCode == 0) {
                try {
                    super.onActivityResult(requestCode, resultCode, data);
                    // 获得图片的uri
                    Uri originalUri = data.getData();
                     
                     
                    ContentResolver resolver = getContentResolver();

                    // readStream closes the input stream it is given once reading finishes.
                    mContent = readStream(resolver.openInputStream(Uri
                            .parse(originalUri.toString())));
                    ApiAccessor.imgesbuffer = mContent;
                    myBitmap = getPicFromBytes(mContent, null);
                    // The upload starts in the background before the bitmap is shown, so the
                    // picture appears while the request is still running.
                    imagesupload();
                    imageView.setImageBitmap(myBitmap);

                } catch (Exception e) {
                    // Only the message is printed; if reading failed, the picture buffer is left
                    // unchanged.
                    System.out.println(e.getMessage());
                }
            } else if (requestCode == 1) {

                try {
                    super.onActivityResult(requestCode, resultCode, data);

                    myBitmap = (Bitmap) data.getExtras().get("data");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // The camera thumbnail is re-encoded as JPEG at quality 100 to get bytes for
                    // the upload.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    mContent = baos.toByteArray();
                    ApiAccessor.imgesbuffer = mContent;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try block, so the upload and display run even if reading the extras
                // or compressing failed.
                imagesupload();
                imageView.setImageBitmap(myBitmap);// 将图片显示在ImageView里

            }
            
            // These checks also handle the recorder result (code 21). Its buttons appear only when
            // ApiAccessor.returnrecordfiles is non-empty.
            if(ApiAccessor.imgesbuffer != null)
			{
            	// Shown whenever bytes exist. If the upload later fails, the catch path in
            	// imagesupload hides them again.
            	imagesdel.setVisibility(View.VISIBLE);
            	imageView.setVisibility(View.VISIBLE);
			}
            if(ApiAccessor.returnrecordfiles.length()>0)
            {
            	soundplay.setVisibility(View.VISIBLE);
            	sounddel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 将图片数据转换成Bitmap
     * 
     * @param bytes
     * @param opts
     * @return
     */
    public static Bitmap getPicFromBytes(byte[] bytes,
            BitmapFactory.Options opts) {
        // Null bytes give null. decodeByteArray also returns null when the bytes are not a
        // decodable image.
        if (bytes != null)

            if (opts != null) {

                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);

            }

            else {

                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            }

        return null;
    }

    /**
     * 将输入流转换成byte数组
     * 
     * @param inStream
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception

    {

        // Reads in 1024-byte chunks until read returns -1: a 2500-byte stream is copied as 1024,
        // 1024 and 452 bytes.
        byte[] buffer = new byte[1024];

        int len = -1;

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        while ((len = inStream.read(buffer)) != -1) {

            outStream.write(buffer, 0, len);

        }

        byte[] data = outStream.toByteArray();

        // Both streams are closed before returning, so callers must not reuse the input stream.
        outStream.close();

        inStream.close();

        return data;
    }
    
    private void updateinfo() {
		// Posted because updateinfo is called from the submit worker thread.
		handler.post(new Runnable() {
			public void run() {
				// The local file at recordfiels is deleted only after a successful submission and
				// only when a path is set.
				if(ApiAccessor.recordfiels.length()>0)
				{
					//删除录音文件
					File f = new File(ApiAccessor.recordfiels);
					f.delete();
				}
				Toast toast = Toast.makeText(LuKuangFaBu.this, "您的数据提交成功！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent i =new Intent(LuKuangFaBu.this,LukuangOverlayview.class);
				startActivity(i);
				// Finishing after starting the map screen removes the form from the back stack.
				finish();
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
		// Leaving the screen stops the recording's playback and closes its popup.
		Player.release(player, pop);
		// Runs before super.onDestroy so the popup and player are handled while the activity still
		// exists.
		super.onDestroy();
	}
}
