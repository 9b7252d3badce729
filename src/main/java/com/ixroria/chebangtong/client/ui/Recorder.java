/*
 * Records microphone audio to a temporary AMR file, starting as soon as the screen opens. A
 * one-second task blinks an image and counts down from 5:00, stopping the recorder when time runs
 * out. The record button stops recording and uploads the file on a worker thread. A non-empty
 * server reply is stored in ApiAccessor and the activity returns RESULT_OK. Cancel stops recording
 * and returns RESULT_OK without uploading. The bool flag ties the recorder and the countdown
 * together and is cleared on failure, on timeout and in onDestroy.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.AudioSource;
import android.media.MediaRecorder.OutputFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.io.File;

public class Recorder extends Activity {
    private Button record_button;
    private Button cancel_button;
    File recordFile;
    File homeDir;
    private ProgressDialog progressDialog; 
    private ImageView mbaike;   
    private TextView time;
    private TextView time1;
    private TextView tvPromotion;
    private int state = 0;
    private String files = "";
    private MediaRecorder recorder = null;
    /**
     * Countdown start values; the task reads and rewrites both every second, so together they hold
     * the remaining time.
     */
    private int minute = 5;
    private int second = 0;
    private boolean isfinish = false;
    private String returnfile = "";
    /**
     * Name under which the file is sent to the server; the local file keeps its generated temp
     * name.
     */
    private String filename = "audio.amr";
    public String reqstrinfo = "";
    
		public void onCreate(Bundle savedInstanceState) {  
			super.onCreate(savedInstanceState); 
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.recorder);

			//倒计时
			time = (TextView)findViewById(R.id.time);
			time1 = (TextView)findViewById(R.id.time1);
			//麦霸
			mbaike = (ImageView)findViewById(R.id.mbaike);
			
			// 得到当前Context
			Constants.context = Recorder.this;	
			record_button = (Button) findViewById(R.id.record_button);
			record_button.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					stoprecord();   
					mbaike.setImageResource(R.drawable.mbaike_on);
					uploadimg();
					// Set right after the upload thread starts, so it holds the local path while
					// the upload is still running.
					ApiAccessor.recordfiels = files;
					
				}
			});
			
			cancel_button = (Button) findViewById(R.id.cancel_button);
			cancel_button.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					stoprecord(); 
                    Intent intent=new Intent();
                    // Cancel reports RESULT_OK with an empty intent; no upload happens.
                    setResult(Activity.RESULT_OK, intent);    
                    finish();	        
				}
			});
			 record();
		}
		
		  /**
		   * Clears recorder after release, so a second call, for example a button press after the
		   * timeout, does nothing.
		   */
		  private void stoprecord(){
				if (recorder != null){
					recorder.stop();
					recorder.release();
					recorder = null;
				}
		    }

		  /**
		   * Clearing bool and removing pending callbacks keeps the countdown from touching views
		   * after the activity is gone.
		   */
		  protected void onDestroy() {
				bool = false;
				handler.removeCallbacks(task);
				super.onDestroy();
		  }
		  
		  private boolean bool;
		  private void record() { 
				try { 
					
					homeDir = null ;
					// Uses the external cache directory when external storage is mounted,
					// otherwise the internal cache directory.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						homeDir = this.getExternalCacheDir();
					}else{
						homeDir = this.getCacheDir();
					} 
		    		bool = true;
		    		// The timer is scheduled before the recorder is set up. If any later step
		    		// throws, the countdown is stopped, the recorder is released and the screen
		    		// closes with a notice.
		    		handler.postDelayed(task, 1000);// 开始计时 
					// Creates a uniquely named file such as rec_<random>.amr in homeDir; its
					// absolute path goes into files for recording and upload.
					recordFile = File.createTempFile("rec_",".amr",homeDir);
					recorder = new MediaRecorder();
					recorder.setAudioSource(AudioSource.MIC);
					recorder.setOutputFormat(OutputFormat.DEFAULT);
					recorder.setAudioEncoder(AudioEncoder.AMR_NB);//Regular AMR.
					files = recordFile.getAbsolutePath();
					recorder.setOutputFile(files);
					recorder.prepare();
					recorder.start(); 
				} 
				catch (Exception ex) {
					bool = false;
					handler.removeCallbacks(task);
					if (recorder != null){
						recorder.release();
						recorder = null;
					}
					Toast.makeText(this, "录音启动失败", Toast.LENGTH_SHORT).show();
					finish();
				}
		  }
		 
		  private void uploadimg() { 
				// 检查网络状态								
				ApiAccessor.onGetNetworkState();
				progressDialog = ProgressDialog.show(this,"请稍等...", "数据提交中...", true);
				progressDialog.setCancelable(true);

				new Thread() {
					public void run() {
						try {
							// The local path in files is sent under the name filename. A non-empty
							// reply is stored in ApiAccessor.returnrecordfiles and ends the
							// activity with RESULT_OK. An empty reply leaves the screen open.
							returnfile = ApiAccessor.uploadfiles(com.ixroria.chebangtong.ckt.app.Application.SERVER + "mobile/wbsound_upload.php" ,filename, files);
						} catch (Exception e) {
							progressDialog.dismiss();
						}
						
						progressDialog.dismiss();
						
						if (returnfile.length() > 0){
		                    ApiAccessor.returnrecordfiles = returnfile;
		                    Intent intent=new Intent();
		                    setResult(Activity.RESULT_OK, intent);    
		                    finish();	   
						}

					}
				}.start();

		  }
		  
		  /**
			 * 响应返回事件
			 */
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back is consumed and ignored, so the screen closes only through the record or
				// cancel buttons, or on a start failure.
				if (keyCode == KeyEvent.KEYCODE_BACK){

					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		  
			private Handler handler = new Handler(); 
			/**
			 * Toggled each tick to alternate the on and off images.
			 */
			private boolean isshang = false;
			
			/** 
			 * 启动计时任务 
			 */ 
			private Runnable task = new Runnable() { 
			    // Every second this flips the image and counts down one second. It joins minute
			    // and second into a total, decrements it and splits it again. For example, 5:00
			    // gives 300, which becomes 299 and shows 04:59. After 00:00 the total goes below
			    // zero, recording is stopped, 00:00 is shown and the task stops rescheduling.
			    public void run() { 
			        if(bool){
			        	if (isshang){
			        		mbaike.setImageResource(R.drawable.mbaike_on);
			        	}else{
			        		mbaike.setImageResource(R.drawable.mbaike_off);
			        	}
			        	isshang = !isshang;
			             
			            // Rescheduled before the time check, so the timeout branch must remove
			            // this pending post to end the loop.
			            handler.postDelayed(this, 1000);// 设置延迟时间，此处是1秒 
			            
			            second = minute * 60 + second;
			            second--;
			          
			            // Values of 60 or more are split into minutes and seconds; for example, 60
			            // becomes 59, which falls to the next branch with minute 0 and shows
			            // 00:59.
			            if(second >= 60) { 
			                minute = second / 60; 
			                second = second % 60; 
			                time.setText(format(minute)); 
			                time1.setText(format(second)); 
			            }else if(second >= 0) { 
			                minute = 0;  
			                time.setText(format(minute)); 
			                time1.setText(format(second));
			            }else{ 
				        	stoprecord();   
				        	mbaike.setImageResource(R.drawable.mbaike_on);
			            	time.setText(format(0)); 
			                time1.setText(format(0));
			                bool = false;
			                handler.removeCallbacks(task);
			            }
			        } 
			    } 
			}; 
						  
			/**
			 * Pads single-digit numbers to two characters: 5 gives "05", 12 stays "12".
			 */
			public String format(int i) { 
			    String s = i + ""; 
			    if (s.length() == 1) { 
			        s = "0" + s; 
			    } 
			    return s; 
			} 
}
