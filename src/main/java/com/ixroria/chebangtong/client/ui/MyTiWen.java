/*
 * Runs the screen where a user composes and submits a question: a category code (scope) with
 * optional subcategories, a car brand, a title and description, and an optional image and voice
 * recording. Category and brand are chosen in OptionselectList and read back in onActivityResult,
 * the brand from the chebangtong/chepingpai_temp.ini file and the subcategories from
 * Constants.wenclasslist. A picked or captured image is uploaded at once, and its returned file
 * name waits in ApiAccessor.upadaimagesurl until submission. Image and recording state lives in
 * ApiAccessor static fields, which onCreate clears. Submission validates the form, then calls
 * ApiAccessor.wendadd on a background thread.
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
import android.graphics.Color;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.BaseAuthenticationHttpClient;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;
import com.ixroria.chebangtong.client.util.Player;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTiWen extends Activity {

	private LinearLayout titleloyout;
	private LinearLayout contentloyout;
	private Button wendahome;
	private ImageDownloader imageDownloader;
	private ImageView mLogo;
	private TextView ChePaiName;
	/**
	 * Raw response of the last image upload; the uid/staffid echo is stripped from it before it is
	 * parsed as JSON.
	 */
	private String jsonString = null;
	private String upadaimagesurl = "";

	private Button top_button1;
	private Button top_button2;
	private Bitmap myBitmap;
	private TextView name;
	/**
	 * Sent to wendadd as the question type; "master" when a master name was passed in, otherwise
	 * left empty.
	 */
	private String type = "";
	/**
	 * Full bytes of the picked or captured image; these, not the preview bitmap, are what gets
	 * uploaded.
	 */
	private byte[] mContent;
	private Button comment;
	private ImageView imageView;

	private EditText title;
	private EditText introduction;
	private String srcpath;
	private Button type_button1;
	private Button type_button2;
	private Button type_button3;
	private Button type_button4;
	private Button type_button5;
	private Button type_button6;
	private String mid = "";
	/**
	 * Comma-led list of the selected subcategory ids built by loadoptiontype, e.g. ",3,7"; empty
	 * when none are selected.
	 */
	private String classid = "";
	/**
	 * Id of the chosen car brand from the saved brand JSON; cleared only when the brand picker is
	 * cancelled.
	 */
	private String carclass = "";
	private String mastername = "";
	/**
	 * Accepted category code; "0" blocks submission. Because onCreate clears the subcategory list
	 * before loadoptiontype runs, it starts as "1".
	 */
	private String scope = "0";
	/**
	 * Code of the category button last pressed; it becomes scope only when the category list
	 * returns RESULT_OK.
	 */
	private String tempscope = "0";
	private TextView optiontype;

	private Button images_sl;
	private Button photo_sl;
	private LinearLayout chepingpailiner;
	FileUtils fileutils = new FileUtils();
	/**
	 * JSON text of the saved car brand as read from the file, or whatever readString returns when
	 * nothing is saved.
	 */
	private String chepingpai_temp = "";
	private LinearLayout selectgaohou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mytiwen);
		// Publishes this activity as the shared context in Constants.
		Constants.context = MyTiWen.this;
		imageDownloader = new ImageDownloader(MyTiWen.this);
		mid = (String) getIntent().getSerializableExtra("mid");
		// The next check calls length() on this value, so callers must always pass the extra,
		// using an empty string when no master is chosen.
		mastername = (String) getIntent().getSerializableExtra("mastername");
		chepingpailiner = (LinearLayout) this.findViewById(R.id.chepingpailiner);
		optiontype = (TextView) this.findViewById(R.id.optiontype);
		ChePaiName = (TextView) this.findViewById(R.id.ChePaiName);
		mLogo = (ImageView) this.findViewById(R.id.mLogo);
		name = (TextView) this.findViewById(R.id.name);
		title = (EditText) this.findViewById(R.id.title);
		introduction = (EditText) this.findViewById(R.id.content);
		if (mastername.length() > 0) {
			name.setText("选择师傅: " + mastername);
			type = "master";
		}
		selectgaohou = (LinearLayout) this.findViewById(R.id.selectgaohou);
		// Choosing a different master opens the search screen and finishes this one, so the
		// current draft is not kept.
		selectgaohou.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MyTiWen.this, SearchGaoshouHead.class);
				MyTiWen.this.startActivity(i);
				MyTiWen.this.finish();
			}
		});
		wendahome = (Button) this.findViewById(R.id.wendahome);
		wendahome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyTiWen.this.finish();
			}
		});

		top_button1 = (Button) this.findViewById(R.id.top_button1);
		top_button2 = (Button) this.findViewById(R.id.top_button2);
		// The two tab buttons swap which of titleloyout and contentloyout is visible. Those
		// layouts are looked up later in onCreate, which works because these listeners only run on
		// a click after onCreate has finished.
		top_button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				titleloyout.setVisibility(View.VISIBLE);
				contentloyout.setVisibility(View.GONE);
				top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
			}
		});

		top_button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
				titleloyout.setVisibility(View.GONE);
				contentloyout.setVisibility(View.VISIBLE);
			}
		});
		type_button1 = (Button) this.findViewById(R.id.type_button1);
		type_button2 = (Button) this.findViewById(R.id.type_button2);
		type_button3 = (Button) this.findViewById(R.id.type_button3);
		type_button4 = (Button) this.findViewById(R.id.type_button4);
		type_button5 = (Button) this.findViewById(R.id.type_button5);
		type_button6 = (Button) this.findViewById(R.id.type_button6);
		// Each button stores a category code whose value matches a typeswitch case, not the
		// button's position: button1→1, button2→4, button3→8, button4→5, button5→2, button6→3. The
		// code is only staged in tempscope until the list screen confirms it.
		type_button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tempscope = "1";// 维修 1
				Optionselect(tempscope);
			}
		});
		type_button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tempscope = "4"; // 驾车 4
				Optionselect(tempscope);
			}
		});
		type_button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tempscope = "8"; // 维权 8
				Optionselect(tempscope);
			}
		});
		type_button4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tempscope = "5"; // 保险 5
				Optionselect(tempscope);
			}
		});
		type_button5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tempscope = "2"; // 买车 2
				Optionselect(tempscope);
			}
		});
		type_button6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tempscope = "3"; // 学车 3
				Optionselect(tempscope);
			}
		});

		optiontype.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reopens the category list for the scope already accepted, and resets tempscope to it.
				tempscope = scope;
				Optionselect(scope);
			}
		});
		chepingpailiner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Request 101 opens the same list screen in brand mode (selecttype "2", where
				// category mode uses "1") and passes the current scope to it.
				Intent intent = new Intent(MyTiWen.this, OptionselectList.class);
				intent.putExtra("type", scope);
				intent.putExtra("selecttype", "2");
				intent.putExtra("sendtype", "wenda");
				MyTiWen.this.startActivityForResult(intent, 101);
			}
		});

		titleloyout = (LinearLayout) this.findViewById(R.id.titleloyout);
		contentloyout = (LinearLayout) this.findViewById(R.id.contentloyout);
		comment = (Button) this.findViewById(R.id.comment);
		comment.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The hint set by typeswitch or loadoptiontype stands in for an empty title. For
				// example, "有关车辆维修问题" is 8 characters, so it passes the length check below.
				if (title.getText().toString().length() == 0) { // 如果标题为空
					title.setText(title.getHint()); // 就拿Hint的文字做标题
				}
				// Checks run in order: category first, then title length; only when both pass is
				// the question sent.
				if (scope.equals("0")) {
					Toast toast = Toast.makeText(MyTiWen.this, "请选择问题类型!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Length counts UTF-16 chars; 5 through 50 inclusive is accepted.
					if (title.getText().toString().length() < 5 || title.getText().toString().length() > 50) {
						Toast toast = Toast.makeText(MyTiWen.this, "请输入问题描述!(5~50字)", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Comment();
					}
				}
			}
		});
		imageView = (ImageView) this.findViewById(R.id.picture);// 图像文件
		sounddel = (Button) this.findViewById(R.id.sounddel);
		sounddel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Comment sends returnrecordfiles, so clearing it drops the recording from the
				// question.
				ApiAccessor.returnrecordfiles = "";
				soundplay.setVisibility(View.GONE);
				sounddel.setVisibility(View.GONE);
			}
		});
		imagesdel = (Button) this.findViewById(R.id.imagesdel);
		imagesdel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Clearing both the buffer and the uploaded name means Comment sends no image.
				ApiAccessor.imgesbuffer = null;
				ApiAccessor.upadaimagesurl = "";
				imagesdel.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
		});
		soundupload = (Button) this.findViewById(R.id.soundupload);
		soundupload.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 录音
				Intent intent = new Intent(MyTiWen.this, Recorder.class);
				// Request 21 has no branch of its own. The recording is picked up through
				// ApiAccessor.returnrecordfiles when onActivityResult runs with non-null data.
				startActivityForResult(intent, 21);
			}
		});
		images_sl = (Button) this.findViewById(R.id.images_sl);
		images_sl.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 选择图片（相册或拍照）
				final CharSequence[] items = { "相册", "拍照" };
				// Item 0 opens the gallery (request 0) and item 1 the camera (request 1); both
				// results are uploaded immediately in onActivityResult.
				AlertDialog dlg = new AlertDialog.Builder(MyTiWen.this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式,
						if (item == 1) {
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera, 1);
						} else {
							Intent getImage = new Intent(Intent.ACTION_PICK, null);
							getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(getImage, 0);
						}
					}
				}).create();
				dlg.show();
			}
		});
		soundplay = (Button) this.findViewById(R.id.soundplay);
		soundplay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// When the popup is closed, playback starts only if no player exists and a local
				// recording path is set; otherwise the click does nothing. When the popup is open,
				// the click stops playback and closes it.
				if (!pop.isShowing()) {
					if (player == null && ApiAccessor.recordfiels.length() > 0) {
						pop.showAtLocation((View) findViewById(R.id.soundplay), Gravity.BOTTOM, 0, 0);
						player = new Player(skbProgress);
						// recordfiels is the local path that is played and later deleted, while
						// returnrecordfiles is the value sent with the question.
						player.playUrl(ApiAccessor.recordfiels);
						buttonPlay.setImageResource(R.drawable.player_pause);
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
		/** 初始化 等 **/
		initPopupWindow();
		setupViews();
		// Resets the shared statics so an image, recording or subcategory selection from an
		// earlier question is not carried into this one.
		ApiAccessor.imgesbuffer = null;
		ApiAccessor.returnrecordfiles = "";
		ApiAccessor.recordfiels = "";
		ApiAccessor.upadaimagesurl = "";
		Constants.wenclasslist = null;
		// Brand and subcategories are loaded only after the reset above, so loadoptiontype sees a
		// null list and sets scope to "1".
		loadchepingpai();
		loadoptiontype();
		// Highlights the first button to match the initial scope of "1".
		typeswitch(1);
	}

	/** 选择问题类别 **/
	private void Optionselect(String type) {
		// The parameter shadows the field of the same name; it is the category code passed to the
		// list screen under request 100.
		Intent intent = new Intent(MyTiWen.this, OptionselectList.class);
		intent.putExtra("type", type);
		intent.putExtra("selecttype", "1");
		intent.putExtra("sendtype", "wenda");
		startActivityForResult(intent, 100);
	}

	/**
	 * Takes a category code, not a button index. It highlights the matching button, whitens the
	 * others and sets that category's title hint; for example, code 4 highlights type_button2.
	 * Code 7 whitens all six buttons and leaves the hint as it was. Any other code changes
	 * nothing.
	 */
	private void typeswitch(int index) {
		switch (index) {
		case 1:
			type_button1.setBackgroundResource(R.drawable.wendaaddbutton);
			type_button2.setBackgroundColor(Color.WHITE);
			type_button3.setBackgroundColor(Color.WHITE);
			type_button4.setBackgroundColor(Color.WHITE);
			type_button5.setBackgroundColor(Color.WHITE);
			type_button6.setBackgroundColor(Color.WHITE);
			title.setHint("有关车辆维修问题");
			break;
		case 2:
			type_button5.setBackgroundResource(R.drawable.wendaaddbutton);
			type_button2.setBackgroundColor(Color.WHITE);
			type_button3.setBackgroundColor(Color.WHITE);
			type_button4.setBackgroundColor(Color.WHITE);
			type_button1.setBackgroundColor(Color.WHITE);
			type_button6.setBackgroundColor(Color.WHITE);
			title.setHint("有关买车问题");
			break;
		case 3:
			type_button6.setBackgroundResource(R.drawable.wendaaddbutton);
			type_button2.setBackgroundColor(Color.WHITE);
			type_button3.setBackgroundColor(Color.WHITE);
			type_button4.setBackgroundColor(Color.WHITE);
			type_button5.setBackgroundColor(Color.WHITE);
			type_button1.setBackgroundColor(Color.WHITE);
			title.setHint("有关学车问题");
			break;
		case 4:
			type_button2.setBackgroundResource(R.drawable.wendaaddbutton);
			type_button1.setBackgroundColor(Color.WHITE);
			type_button3.setBackgroundColor(Color.WHITE);
			type_button4.setBackgroundColor(Color.WHITE);
			type_button5.setBackgroundColor(Color.WHITE);
			type_button6.setBackgroundColor(Color.WHITE);
			title.setHint("有关驾车问题");
			break;
		case 5:
			type_button4.setBackgroundResource(R.drawable.wendaaddbutton);
			type_button2.setBackgroundColor(Color.WHITE);
			type_button3.setBackgroundColor(Color.WHITE);
			type_button1.setBackgroundColor(Color.WHITE);
			type_button5.setBackgroundColor(Color.WHITE);
			type_button6.setBackgroundColor(Color.WHITE);
			title.setHint("有关保险问题");
			break;
		case 7:
			type_button1.setBackgroundColor(Color.WHITE);
			type_button2.setBackgroundColor(Color.WHITE);
			type_button3.setBackgroundColor(Color.WHITE);
			type_button4.setBackgroundColor(Color.WHITE);
			type_button5.setBackgroundColor(Color.WHITE);
			type_button6.setBackgroundColor(Color.WHITE);
			break;
		case 8:
			type_button3.setBackgroundResource(R.drawable.wendaaddbutton);
			type_button2.setBackgroundColor(Color.WHITE);
			type_button1.setBackgroundColor(Color.WHITE);
			type_button4.setBackgroundColor(Color.WHITE);
			type_button5.setBackgroundColor(Color.WHITE);
			type_button6.setBackgroundColor(Color.WHITE);
			title.setHint("有关维权问题");
			break;
		}
	}

	/**
	 * Rebuilds the subcategory label and classid from the entries whose matching
	 * wenclassliststatus item is "1", so that array must be at least as long as the list. Example:
	 * selected titles A and B with ids 3 and 7 give the text "A  B  ", classid ",3,7" and the hint
	 * "有关A  B  方面的问题".
	 */
	private void loadoptiontype() {
		classid = "";
		if (Constants.wenclasslist != null) {
			optiontype.setText("");
			for (int i = 0; i < Constants.wenclasslist.size(); i++) {
				if (Constants.wenclassliststatus[i].equals("1")) {
					try {
						// An entry missing "title" adds nothing; one that has a title but no
						// "classid" adds only its text.
						JSONObject json = Constants.wenclasslist.get(i);
						optiontype.setText(optiontype.getText().toString() + json.getString("title") + "  ");
						classid = classid + "," + json.getString("classid");
					} catch (JSONException e) {
					}
				}
			}
			if (optiontype.getText().toString().length() > 0) {
				title.setHint("有关" + optiontype.getText().toString() + "方面的问题");
			} else {
				// With nothing selected, the label reads "全部子类" and the hint keeps its category
				// text.
				optiontype.setText("全部子类");
			}

		} else {
			optiontype.setText("全部子类");
			// A missing list also forces scope to "1", whatever category was chosen before.
			scope = "1";
		}
	}

	/** 读取选择车型信息 **/
	private void loadchepingpai() {
		chepingpai_temp = fileutils.readString("chebangtong/", "chepingpai_temp.ini");
		// More than 10 characters is taken to mean a saved brand JSON. If parsing fails, the logo
		// stays visible and the earlier text remains.
		if (chepingpai_temp.length() > 10) {
			try {
				mLogo.setVisibility(View.VISIBLE);
				JSONObject json = new JSONObject(chepingpai_temp);
				ChePaiName.setText(json.getString("title"));
				carclass = json.getString("id");
				imageDownloader.download(json.getString("logo"), mLogo);
			} catch (JSONException e) {
			}
		} else {
			// This path does not reset carclass; only a cancelled brand pick clears it.
			ChePaiName.setText("请点击选择车品牌");
			mLogo.setImageResource(R.drawable.xxzl_01);
		}
	}

	/** 提交问答 **/
	private void Comment() {

		ApiAccessor.onGetNetworkState();
		// The dialog is shown before the thread starts and dismissed by that thread whether the
		// request succeeds, fails or throws.
		progressDialog = ProgressDialog.show(MyTiWen.this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// wendadd returns 0 on success. Any other result shows ApiAccessor.reqstrinfo
					// on the UI thread, and an exception only closes the progress dialog.
					if (ApiAccessor.wendadd(type, mid, title.getText().toString(), introduction.getText().toString(), scope, classid, carclass, ApiAccessor.upadaimagesurl, ApiAccessor.returnrecordfiles) == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(MyTiWen.this).setTitle("温馨提示").setMessage(ApiAccessor.reqstrinfo).setPositiveButton("确 定", null).show();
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
	 * Built on the main thread as a field initializer, so the Runnables posted from the worker
	 * threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;

	/**
	 * Popup that holds the playback controls, together with the view inflated for it; both are set
	 * up in initPopupWindow.
	 */
	PopupWindow pop;
	View view;

	Button soundplay;
	private Button sounddel;
	private Button imagesdel;
	private Button soundupload;

	private void initPopupWindow() {

		view = getLayoutInflater().inflate(R.layout.popup_musicplay, null);
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Outside touches are delivered to the popup instead of being passed through.
		pop.setOutsideTouchable(true);
	}

	private void setupViews() {
		// These lookups use the popup's view, not the activity layout, because the controls live
		// in popup_musicplay.
		buttonPlay = (ImageButton) view.findViewById(R.id.buttonPlay);
		buttonStop = (ImageButton) view.findViewById(R.id.buttonStop);
		buttonMenu = (ImageButton) view.findViewById(R.id.buttonMenu);
		textViewCurTime = (TextView) view.findViewById(R.id.textViewCurTime);
		textViewTotalTime = (TextView) view.findViewById(R.id.textViewTotalTime);

		buttonPlay.setOnClickListener(new ClickEvent());
		buttonStop.setOnClickListener(new ClickEvent());
		buttonMenu.setOnClickListener(new ClickEvent());

		skbProgress = (SeekBar) view.findViewById(R.id.seekBar);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}

	/**
	 * A null player means nothing is loaded, and every stop path resets it to null. ispaly is
	 * false while audio plays and true while it is paused, and each press on buttonPlay flips it.
	 * isstop is set by a stop so that the next play press builds a fresh Player.
	 */
	Player player = null;
	boolean ispaly = false;
	boolean isstop = false;
	ImageButton buttonPlay;
	ImageButton buttonStop;
	ImageButton buttonMenu;
	SeekBar skbProgress;
	TextView textViewCurTime;
	TextView textViewTotalTime;

	// 播放控制
	class ClickEvent implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (arg0 == buttonPlay) {
				if (!isstop) {
					if (!ispaly) {
						player.pause();
						buttonPlay.setImageResource(R.drawable.player_play);

					} else {
						player.play();
						buttonPlay.setImageResource(R.drawable.player_pause);
					}
					ispaly = !ispaly;
				} else {
					// After a stop, play reloads the recording from the start instead of resuming.
					if (player == null) {
						isstop = false;
						player = new Player(skbProgress);
						player.playUrl(ApiAccessor.recordfiels);
						buttonPlay.setImageResource(R.drawable.player_pause);
					}

				}
			} else if (arg0 == buttonStop) {
				if (player != null) {
					player.stop();
					emptyPlayInfo();
				}
				isstop = true;
				player = null;
			} else if (arg0 == buttonMenu) {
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

	// 进度条处理
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		/**
		 * Seek target in milliseconds, stored while the user drags and applied on release.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (player == null) {
				return;
			}
			// Multiplying before dividing keeps the fraction from truncating to zero; e.g.
			// progress 25 of max 100 on a 200000 ms track gives 50000 ms. fromUser is not checked,
			// so every progress change refreshes the time labels.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
			MyTiWen.this.setPlayInfo(player.mediaPlayer.getCurrentPosition(), player.mediaPlayer.getDuration());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player == null) {
				return;
			}
			// Seeking happens once, when the user lets go of the bar.
			player.mediaPlayer.seekTo(progress);
		}

	}

	/**
	 * Converts milliseconds to mm:ss with integer division. For example, 125500 ms gives 125 s,
	 * shown as "02:05". Minutes do not roll over into hours, so 3725 s shows as "62:05".
	 */
	public void setPlayInfo(int curTime, int totalTime) {
		curTime = curTime / 1000;
		totalTime = totalTime / 1000;
		int curminute = curTime / 60;
		int cursecond = curTime % 60;
		String curTimeString = String.format("%02d:%02d", curminute, cursecond);
		int totalminute = totalTime / 60;
		int totalsecond = totalTime % 60;
		String totalTimeString = String.format("%02d:%02d", totalminute, totalsecond);
		textViewCurTime.setText(curTimeString);
		textViewTotalTime.setText(totalTimeString);
	}

	/**
	 * Resets both labels and switches the button back to the play icon after a stop.
	 */
	public void emptyPlayInfo() {
		textViewCurTime.setText("00:00");
		textViewTotalTime.setText("00:00");
		buttonPlay.setImageResource(R.drawable.player_play);
	}

	/** 图片上传处理 **/
	private void imagesupload() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(MyTiWen.this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					jsonString = BaseAuthenticationHttpClient.doRequest(com.ixroria.chebangtong.ckt.app.Application.SERVER + "mobile/pic_upload.php" + "?params=" + ApiAccessor.user_req.uid + "_" + ApiAccessor.user_req.staffid + "_" + " " + "_" + "android" + "_", ApiAccessor.imgesbuffer);
					// The reply can contain the uid_staffid__android_ string, which is removed so
					// the rest parses as JSON.
					jsonString = jsonString.replaceAll(ApiAccessor.user_req.uid + "_" + ApiAccessor.user_req.staffid + "__android_", "");
					JSONObject json = new JSONObject(jsonString);
					if (json.getString("filename").length() > 0) {
						ApiAccessor.upadaimagesurl = json.getString("filename").toString();
					} else {
						// An empty filename only shows an alert; the image buffer and preview are
						// kept.
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(MyTiWen.this).setTitle("温馨提示").setMessage("对不起,文件传输失败!").setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
					// The picked image is dropped, as the delete button does, so the question is
					// not shown with an image it will not carry.
					handler.post(new Runnable() {
						public void run() {
							ApiAccessor.imgesbuffer = null;
							ApiAccessor.upadaimagesurl = "";
							imagesdel.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							new AlertDialog.Builder(MyTiWen.this).setTitle("温馨提示").setMessage("对不起,文件传输失败!").setPositiveButton("确 定", null).show();
						}
					});
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	/** 拍照、录音返回处理方法 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择问题分类返回
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// A category code only becomes scope when the list returns RESULT_OK. Cancelling
			// keeps the earlier scope even though tempscope has already changed.
			scope = tempscope;
			// scope must be numeric here; typeswitch then ignores codes it has no case for.
			typeswitch(Integer.parseInt(scope));
			loadoptiontype();
		}
		// 选择车品牌返回
		if (requestCode == 101 && resultCode == RESULT_OK) {
			loadchepingpai();
		}
		// 选择车品牌返回
		if (requestCode == 101 && resultCode == RESULT_CANCELED) {
			ChePaiName.setText("请点击选择车品牌");
			mLogo.setImageResource(R.drawable.xxzl_01);
			carclass = "";
		}
		if (data != null) {
			// 选择相册
			if (requestCode == 0) {
				try {
					super.onActivityResult(requestCode, resultCode, data);
					Uri originalUri = data.getData();
					ContentResolver resolver = getContentResolver();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 10;
					mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
					myBitmap = BitmapFactory.decodeStream(resolver.openInputStream(Uri.parse(originalUri.toString())), null, options);

					ApiAccessor.imgesbuffer = mContent;
					imagesupload();
					imageView.setImageBitmap(myBitmap);

				} catch (Exception e) {

					System.out.println(e.getMessage());
				}
			}
			// 拍照
			else if (requestCode == 1) {
				try {
					super.onActivityResult(requestCode, resultCode, data);
					// The camera returns only a thumbnail in the "data" extra. It is encoded as
					// JPEG at quality 100 for upload, and compressImage affects only the displayed
					// bitmap.
					myBitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					mContent = baos.toByteArray();
					myBitmap = compressImage(myBitmap);
					ApiAccessor.imgesbuffer = mContent;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The upload starts even if the block above threw, so it sends whatever the buffer
				// holds at that point.
				imagesupload();
				imageView.setImageBitmap(myBitmap);

			}
			// The buttons are only ever made visible here; they are hidden again by the delete
			// buttons or a failed upload.
			if (ApiAccessor.imgesbuffer != null) {
				imagesdel.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}
			if (ApiAccessor.returnrecordfiles.length() > 0) {
				soundplay.setVisibility(View.VISIBLE);
				sounddel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns null for null bytes; null options decode with defaults.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	// get buffer from stream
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

	/** 提交成功后弹出对话框，请求解答后访问我的问答列表 **/
	private void updateinfo() {
		handler.post(new Runnable() {
			public void run() {
				// 删除语音文件
				if (ApiAccessor.recordfiels.length() > 0) {
					File file = new File(ApiAccessor.recordfiels);
					file.delete();
				}
				new AlertDialog.Builder(MyTiWen.this).setTitle("温馨提示").setMessage("您的问题已成功提交。").setPositiveButton("查看问题", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 跳转到我的问答列表
						Intent i = new Intent(MyTiWen.this, MyWenDaList.class);
						MyTiWen.this.startActivity(i);
						MyTiWen.this.finish();
					}
				}).setNegativeButton("继续提问", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
		});
	}

	// 图片压缩
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，100表示不压缩，把数据存放到baos中

		int options = 100;
		while (baos.toByteArray().length / 1024 > 5) { // 循环判断如果压缩后图片是否大于5kb,大于继续压缩

			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10

		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;

	}

	/**
	 * Both lifecycle overrides only forward to the superclass.
	 */
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen stops the recording's playback and closes its popup.
		Player.release(player, pop);
		super.onDestroy();
	}

}
