/*
 * Screen for writing a new reply to a question-and-answer thread, or editing an existing one, with
 * an optional picture and an optional recorded audio clip. Intent extras supply the thread id, the
 * starting text, the reply id and the add-or-edit mode. Static fields on ApiAccessor carry the
 * uploaded picture's file name, the local recording path and the recording's server name between
 * this screen, the recorder screen and the submit calls. A picked or captured image goes through
 * onActivityResult into a background upload that stores the returned file name. Submitting posts
 * the text and both names on a worker thread, and a popup with a seek bar drives playback of the
 * local recording through Player.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.BaseAuthenticationHttpClient;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 问答回复.
 *
 */
public class WenDahuifu extends Activity {

	/** Debugging. */
	@SuppressWarnings("unused")
	private static final String LOG_TAG = WenDahuifu.class.getSimpleName();
	// handler
	private Handler handler = new Handler();

	private Button back;
	private Button comment;
	private Button wendahome;
	private Button mywenda;
	private EditText content;

	private ProgressDialog progressDialog = null;
	private String contentstr;
	private String fid;
	/**
	 * Reply id, sent only by CommentEdit.
	 */
	private String id = "";
	/**
	 * Any value other than "add" makes the submit button call CommentEdit instead of CommentReply;
	 * onCreate replaces this default with the intent extra.
	 */
	private String type = "add";
	private LinearLayout moreloyout;
	private LinearLayout morebutton;
	private ImageView moreimages;
	private boolean ismore = false;
	Button soundplay;
	/** 图片. */
	private ImageView imageView;
	/** 图片位图. */
	private Bitmap myBitmap;
	/** 图片数据. */
	private byte[] mContent;
	/** 路径. */
	private String srcpath;
	private String pic;
	private Button photo_sl;
	private Button images_sl;
	private Button imagesdel;
	private Button sounddel;
	Player player = null;
	/**
	 * Pause/resume toggle for the popup's play button: false means the next press pauses, true
	 * means the next press resumes.
	 */
	boolean ispaly = false;
	/**
	 * Set after a stop; the play button then builds a fresh Player instead of toggling pause.
	 */
	boolean isstop = false;
	SeekBar skbProgress;
	PopupWindow pop;
	View view;
	ImageButton buttonPlay;
	ImageButton buttonStop;
	ImageButton buttonMenu;

	TextView textViewCurTime;
	TextView textViewTotalTime;

	private Button soundupload;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wendahuifu);
		Constants.context = this;
		// 上一页传递过来的参数
		fid = (String) getIntent().getSerializableExtra("fid");
		contentstr = (String) getIntent().getSerializableExtra("content");
		type = (String) getIntent().getSerializableExtra("type");
		id = (String) getIntent().getSerializableExtra("id");
		content = (EditText) findViewById(R.id.content);
		content.setText(contentstr);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// recordfiels holds the local recording path; the file is deleted before leaving
				// so the recording does not outlive the screen.
				if (ApiAccessor.recordfiels.length() > 0) {
					new File(ApiAccessor.recordfiels).delete();
				}
				Intent all = new Intent(WenDahuifu.this, WenDaShow.class);
				all.putExtra("fid", fid);
				startActivity(all);
				finish();
			}
		});
		// 回复
		comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Text of 3 characters or fewer is rejected with a toast; for example "abc" is
				// refused and "abcd" is submitted.
				if (content.getText().toString().length() < 4) {
					Toast portToastVIP = Toast.makeText(
							WenDahuifu.this,
							"请输入问答回复内容(大于3个字)。",
							Toast.LENGTH_SHORT);
					portToastVIP.setGravity(Gravity.CENTER, 0, 0);
					portToastVIP.show();
				} else {
					if (type.equals("add")) {
						CommentReply();
					} else {
						CommentEdit();
					}
				}
			}
		});

		imageView = (ImageView) findViewById(R.id.picture);
		// 录音删除
		sounddel = (Button) findViewById(R.id.sounddel);
		sounddel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the recording's server name is cleared, so nothing is sent with the reply;
				// the local file and recordfiels are left as they are.
				ApiAccessor.returnrecordfiles = "";
				soundplay.setVisibility(View.GONE);
				sounddel.setVisibility(View.GONE);

			}
		});

		// 图片删除
		imagesdel = (Button) findViewById(R.id.imagesdel);
		imagesdel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing both the byte buffer and the uploaded file name keeps the picture out
				// of the submitted reply.
				ApiAccessor.imgesbuffer = null;
				ApiAccessor.upadaimagesurl = "";
				imagesdel.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
		});
		// 录音上传
		soundupload = (Button) findViewById(R.id.soundupload);
		soundupload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WenDahuifu.this, Recorder.class);
				// Request code 21 has no branch of its own in onActivityResult, but the shared
				// visibility check at its end shows the playback buttons once returnrecordfiles is
				// set.
				startActivityForResult(intent, 21);
			}
		});

		// 图片选择
		images_sl = (Button) findViewById(R.id.images_sl);
		images_sl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = { "相册", "拍照" };
				AlertDialog dlg = new AlertDialog.Builder(
						WenDahuifu.this).setTitle("选择图片")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// 这里item是根据选择的方式，
								if (item == 1) {
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									startActivityForResult(getImageByCamera, 1);
								} else {
									Intent getImage = new Intent(
											Intent.ACTION_PICK, null);
									getImage.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(getImage, 0);
								}
							}
						}).create();
				dlg.show();
			}
		});
		// 录音播放
		soundplay = (Button) findViewById(R.id.soundplay);
		soundplay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acts as a toggle on the popup: when it is hidden, a local recording exists and
				// no player is running, playback starts; when it is shown, playback stops and the
				// popup closes.
				if (!pop.isShowing()) {

					if (player == null && ApiAccessor.recordfiels.length() > 0) {
						pop.showAtLocation((View) 
								findViewById(R.id.soundplay),
								Gravity.BOTTOM | Gravity.BOTTOM, 0, 0);
						// 滚动指示条
						player = new Player(skbProgress);
						// 播放录音
						player.playUrl(ApiAccessor.recordfiels);
						buttonPlay
								.setImageResource(R.drawable.player_pause);
						soundplay.setBackgroundResource(R.drawable.soundstop);
						isstop = false;
					}

				} else {
					if (player != null) {					
							player.stop();
							emptyPlayInfo();
							soundplay.setBackgroundResource(R.drawable.soundplay);
					}
					isstop = true;
					player = null;
					pop.dismiss();
				}

			}
		});

		// pop must exist before any soundplay click, and setupViews looks up the play controls
		// inside the view inflated here, so this order is required.
		initPopupWindow();
		setupViews();
		// 清空库里的
		if (type.equals("add")) {
			ApiAccessor.returnrecordfiles = "";
			ApiAccessor.upadaimagesurl = "";
		}
		ApiAccessor.imgesbuffer = null;
		ApiAccessor.recordfiels = "";

	}

	/**
	 * Runs the add request off the UI thread with the thread id, the text and both attachment
	 * names. A return code of 0 goes to updateinfo; any other code shows the server's message in a
	 * dialog posted to the UI thread. The progress dialog is dismissed at the end of the thread
	 * whatever the outcome.
	 */
	private void CommentReply() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...",
				true);
		progressDialog.setCancelable(true);
		// 创建提交回复的线程
		new Thread() {
			public void run() {
				try {
					int returncode = ApiAccessor.wendareply(fid, content
							.getText().toString(),ApiAccessor.upadaimagesurl,ApiAccessor.returnrecordfiles);
					if (returncode == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(WenDahuifu.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定",
												(DialogInterface.OnClickListener) null)
										.show();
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

	/**
	 * Same flow as CommentReply, but it calls wendaedit with the reply id and does not call
	 * onGetNetworkState first.
	 */
	private void CommentEdit() {
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...",
				true);
		progressDialog.setCancelable(true);
		// 创建提交修改的线程
		new Thread() {
			public void run() {
				try {
					int returncode = ApiAccessor.wendaedit(id, content.getText()
							.toString(),ApiAccessor.upadaimagesurl,ApiAccessor.returnrecordfiles);
					if (returncode == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(WenDahuifu.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定",
												(DialogInterface.OnClickListener) null)
										.show();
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

	/**
	 * The popup spans the full width, and outside-touchable lets touches outside it reach it.
	 */
	private void initPopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		view = inflater.inflate(R.layout.popup_musicplay, null);
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);

	}

	/**
	 * Each button gets its own ClickEvent, but ClickEvent dispatches by comparing the clicked view
	 * with these fields, so any instance handles any button.
	 */
	private void setupViews() {
		buttonPlay = (ImageButton) view.findViewById(R.id.buttonPlay);
		buttonStop = (ImageButton) view.findViewById(R.id.buttonStop);
		buttonMenu = (ImageButton) view.findViewById(R.id.buttonMenu);
		textViewCurTime = (TextView) view.findViewById(R.id.textViewCurTime);
		textViewTotalTime = (TextView) view
				.findViewById(R.id.textViewTotalTime);

		buttonPlay.setOnClickListener(new ClickEvent());
		buttonStop.setOnClickListener(new ClickEvent());
		buttonMenu.setOnClickListener(new ClickEvent());
		skbProgress = (SeekBar) view.findViewById(R.id.seekBar);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

	}

	// 滚动播放更新完成信息
	public void setPlayInfo(int curTime, int totalTime) {
		// Converts milliseconds to mm:ss with integer division; for example 125500 ms becomes 125
		// s, which is 02:05. Minutes are not wrapped at an hour, so 3725000 ms shows as 62:05.
		int curTime1 = curTime / 1000;
		int totalTime1 = totalTime / 1000;
		int curminute = curTime1 / 60;
		int cursecond = curTime1 % 60;
		String curTimeString = String.format("%02d:%02d", curminute, cursecond);
		int totalminute = totalTime1 / 60;
		int totalsecond = totalTime1 % 60;
		String totalTimeString = String.format("%02d:%02d", totalminute,
				totalsecond);
		textViewCurTime.setText(curTimeString);
		textViewTotalTime.setText(totalTimeString);
	}

	/**
	 * Resets both time labels and shows the play icon again, ready for a fresh start.
	 */
	public void emptyPlayInfo() {
		textViewCurTime.setText("00:00");
		textViewTotalTime.setText("00:00");
		buttonPlay.setImageResource(R.drawable.player_play);
	}

	/**
	 * Raw server response from the picture upload, written by the upload thread.
	 */
	private String jsonString = null;
	private String upadaimagesurl = "";

	// 图片上传
	private void imagesupload() {
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...",
				true);
		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
				try {
					jsonString = BaseAuthenticationHttpClient.doRequest(
							com.ixroria.chebangtong.ckt.app.Application.SERVER + "mobile/pic_upload.php?params="
									+ ApiAccessor.user_req.uid + "_"
									+ ApiAccessor.user_req.staffid
									+ "_ _android_", ApiAccessor.imgesbuffer);
					// The user prefix is removed from the response before it is parsed as JSON;
					// with uid 7 and staffid 3, the text "7_3__android_" is stripped out.
					jsonString = jsonString.replaceAll(ApiAccessor.user_req.uid
							+ "_" + ApiAccessor.user_req.staffid
							+ "__android_", "");
					JSONObject json = new JSONObject(jsonString);
					// A non-empty filename becomes the picture name sent with the reply. An empty
					// one only shows a notice and leaves the picture buffer and preview in place.
					if (json.getString("filename").length() > 0) {
						ApiAccessor.upadaimagesurl = json.getString("filename")
								.toString();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(
										WenDahuifu.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定",
												(DialogInterface.OnClickListener) null)
										.show();
							}
						});
					}
				} catch (Exception e) {
					// On an exception a message is shown and the picked image is dropped. The
					// dialog is closed either way.
					handler.post(new Runnable() {
						public void run() {
							ApiAccessor.imgesbuffer = null;
							ApiAccessor.upadaimagesurl = "";
							imagesdel.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							new AlertDialog.Builder(
									WenDahuifu.this)
									.setTitle("温馨提示")
									.setMessage("图片上传失败,请重试!")
									.setPositiveButton("确 定",
											(DialogInterface.OnClickListener) null)
									.show();
						}
					});
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, as when the picker or camera is cancelled, leaves every attachment
		// unchanged.
		if (data != null) {
			if (requestCode == 0) {
				try {
					super.onActivityResult(requestCode, resultCode, data);
					// 图片的原始资源地址
					Uri originalUri = data.getData();
					ContentResolver resolver = getContentResolver();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 10; // 图片大小变回原始的1/10

					// readStream closes the stream it reads, so the preview decode below opens a
					// second stream on the same URI. The full bytes go to the upload, and only the
					// preview is subsampled.
					mContent = readStream(resolver.openInputStream(Uri
							.parse(originalUri.toString()))); // 得到图片的二进制数据
					myBitmap = BitmapFactory.decodeStream(
							resolver.openInputStream(Uri.parse(originalUri
									.toString())), null, options);

					// The buffer must be set before imagesupload starts, because the upload thread
					// reads it from this static field.
					ApiAccessor.imgesbuffer = mContent;
					// 上传图片
					imagesupload();

					imageView.setImageBitmap(myBitmap);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (requestCode == 1) {
				try {
					super.onActivityResult(requestCode, resultCode, data);
					// The camera result holds only the small bitmap in the "data" extra. It is
					// re-encoded as full-quality JPEG for upload, and the heavily compressed copy
					// is used only for the preview.
					myBitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					mContent = baos.toByteArray();
					myBitmap = compressImage(myBitmap);
					ApiAccessor.imgesbuffer = mContent;
				} catch (Exception e) {
					e.printStackTrace();
				}
				imagesupload();
				imageView.setImageBitmap(myBitmap);
			}
			// The delete and preview views appear only while a picture buffer exists; a failed
			// upload hides them again from its own handler.
			if (ApiAccessor.imgesbuffer != null) {
				imagesdel.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}
			// The playback and delete buttons for the recording appear once a recording has a
			// server name; this covers results returning from the recorder screen.
			if (ApiAccessor.returnrecordfiles.length()>0) {
				soundplay.setVisibility(View.VISIBLE);
				sounddel.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Returns null for null bytes; opts is optional and is passed to the decoder only when given.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * 从输入流获取数据
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/**
	 * Called from the worker threads, so all UI work and the navigation back to the thread view
	 * are posted to the main thread through handler.
	 */
	private void updateinfo() {
		handler.post(new Runnable() {
			public void run() {
				if (ApiAccessor.recordfiels.length() > 0) {
					new File(ApiAccessor.recordfiels).delete();
				}
				Toast toast = Toast
						.makeText(WenDahuifu.this, " 数据已成功提交！",
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent all = new Intent(WenDahuifu.this, WenDaShow.class);
				all.putExtra("fid", fid);
				startActivity(all);
				finish();

			}
		});
	}

	// 质量压缩
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division means the loop stops once the output is under 6144 bytes; 6143 bytes
		// gives 5 and ends it. The first pass re-encodes at quality 100 before options starts
		// falling by 10.
		while (baos.toByteArray().length / 1024 > 5) { // 循环判断如果压缩后图片是否大于5kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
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
		super.onDestroy();
	}

	/**
	 * The back key repeats the back button's cleanup and navigation, and returning true consumes
	 * the event so the default finish does not run as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ApiAccessor.recordfiels.length() > 0) {
				new File(ApiAccessor.recordfiels).delete();
			}
			Intent all = new Intent(WenDahuifu.this, WenDaShow.class);
			all.putExtra("fid", fid);
			startActivity(all);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 播放
	 */
	class ClickEvent implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (arg0 == buttonPlay) {
				// 设置只能播放一个音频话
				if (!isstop) {

					if (!ispaly) {
						// 暂停
						player.pause();
						buttonPlay
								.setImageResource(R.drawable.player_play);
					} else {
						// 开始
						player.play();
						buttonPlay
								.setImageResource(R.drawable.player_pause);
					}
					ispaly = !ispaly;
				} else {
					if (player == null) {
						isstop = false;
						// 滚动指示条
						player = new Player(skbProgress);
						// 播放录音
						player.playUrl(ApiAccessor.recordfiels);
						buttonPlay
								.setImageResource(R.drawable.player_pause);
					}
				}

			} else if (arg0 == buttonStop) {
				// 停止
				if (player != null) {
					player.stop();
					emptyPlayInfo();
				}
				isstop = true;
				player = null;

			} else if (arg0 == buttonMenu) {
				// 停止
				if (player != null) {
					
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

	/**
	 * Keeps the target position between the bar's change and release callbacks, so the player
	 * seeks only when the user lets go.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 停止后没有播放器
			if (player == null) {
				return;
			}
			// The bar position is scaled to milliseconds; with a maximum of 100, a progress of 40
			// and a 50000 ms clip, the target is 20000 ms. The time labels are refreshed on every
			// change, whether or not the user made it.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
			// 设置时间信息提示
			setPlayInfo(player.mediaPlayer.getCurrentPosition(),
					player.mediaPlayer.getDuration());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player == null) {
				return;
			}
			player.mediaPlayer.seekTo(progress);
		}
	}

}
