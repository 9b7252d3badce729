/*
 * Lets the user pick or shoot a new avatar and upload it. The chooser starts the gallery (request
 * 0) or the camera (request 1). onActivityResult turns the picture into JPEG bytes in mContent and
 * previews them, and the OK button refuses to submit until mContent is set. doSubmit uploads the
 * bytes and records the returned filename as the user's icon. Only then does it update
 * ApiAccessor.user_req.icon and return result 1.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.BaseAuthenticationHttpClient;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Picks a new avatar from the gallery (request 0) or the camera (request 1), uploads it, saves
 * it as the user's "icon" and returns result 1 with ApiAccessor.user_req.icon updated.
 */
public class UsericonOption extends Activity {

	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private ImageView useriocn;
	/**
	 * JPEG bytes of the last picture chosen. The field is null until a pick succeeds, which is
	 * what the OK button checks.
	 */
	private byte[] mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usericonoption);
		Constants.context = this;
		useriocn = (ImageView) findViewById(R.id.useriocn);
		// Only icon values longer than five characters are loaded; shorter ones leave the layout's
		// default image.
		if (ApiAccessor.user_req.icon.length() > 5) {
			new ImageDownloader(this).download(ApiAccessor.user_req.icon, useriocn);
		}
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.images_sl)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharSequence[] items = { "相册", "拍照" };
				new AlertDialog.Builder(UsericonOption.this).setTitle("选择头像")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 1) {
									startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
								} else {
									Intent getImage = new Intent(Intent.ACTION_PICK, null);
									getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
									startActivityForResult(getImage, 0);
								}
							}
						}).show();
			}
		});
		((Button) findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mContent == null) {
					Toast toast = Toast.makeText(UsericonOption.this, "请先选择头像图片!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					doSubmit();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent, as on cancel, leaves the earlier choice in mContent and its preview
		// as they were.
		if (data == null) {
			return;
		}
		try {
			// The gallery returns a content URI, which is decoded in full. The camera intent,
			// started without an output location, returns a small bitmap in the "data" extra.
			Bitmap bitmap = requestCode == 0
					? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
					: (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps the most detail at the cost of size. A failed decode or a null
			// bitmap throws here and is swallowed, leaving mContent unchanged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			mContent = baos.toByteArray();
			useriocn.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
	}

	private void doSubmit() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// The params value joins uid and staffid with an avatar tag, using
					// underscores. The response must be JSON with a "filename" key; otherwise the
					// catch shows the generic failure.
					String jsonString = BaseAuthenticationHttpClient.doRequest(Application.SERVER
							+ "mobile/pic_upload.php?params=" + ApiAccessor.user_req.uid + "_"
							+ ApiAccessor.user_req.staffid + "_avatar_android_", mContent);
					final String filename = new JSONObject(jsonString).getString("filename");
					// The icon is saved only if the upload gave a non-empty filename and the
					// profile update returned 0. The && skips the update when the upload failed.
					if (filename.length() > 0 && ApiAccessor.usersignatureget("icon", filename) == 0) {
						ApiAccessor.user_req.icon = filename;
						handler.post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(UsericonOption.this, "头像修改成功.", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								setResult(1, new Intent());
								finish();
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								// A non-empty filename means the upload worked and the profile
								// update failed, so the server message is shown. Otherwise the
								// fixed upload failure text is shown.
								new AlertDialog.Builder(UsericonOption.this).setTitle("温馨提示")
										.setMessage(filename.length() > 0 ? ApiAccessor.reqstrinfo : "头像上传失败,请稍后再试.")
										.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(UsericonOption.this).setTitle("温馨提示")
									.setMessage("头像上传失败,请稍后再试.").setPositiveButton("确 定", null).show();
						}
					});
				}
				progressDialog.dismiss();
			}
		}.start();
	}
}
