/*
 * Scans a barcode from the camera preview and returns its text to the calling activity. The camera
 * opens from surfaceCreated or onResume, whichever finds both a surface and no open camera, and it
 * closes on onPause or surfaceDestroyed. Each frame comes through a one-shot preview callback and
 * is decoded on a new thread. The outcome is posted to the main thread, which either finishes with
 * the text or re-arms the callback, so frames are taken one at a time.
 */
package com.ixroria.chebangtong.Zxing.Scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.ixroria.chebangtong.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码：相机预览，逐帧解码，解出后把文字放在 "RESULT" 里返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Shared by the decode threads and reset after every attempt, so no state carries into the
	 * next frame.
	 */
	private MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Created on the main thread along with the activity, so the runnables posted to it touch
	 * camera there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan);
		SurfaceHolder h = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		h.addCallback(this);
		h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start the surface does not exist yet, so surfaceCreated does the opening
		// instead.
		if (holder != null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		openCamera();
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
		holder = null;
		closeCamera();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// If open succeeded but a later step threw, this still releases the camera.
			closeCamera();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(final byte[] data, Camera c) {
		final Camera.Size size = c.getParameters().getPreviewSize();
		new Thread() {
			public void run() {
				decode(data, size.width, size.height);
			}
		}.start();
	}

	/**
	 * 解一帧 NV21 预览图（只用亮度部分）。解出则返回结果并关闭，否则再取下一帧
	 */
	protected void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
		} catch (ReaderException e) {
		} finally {
			reader.reset();
		}
		final String text = result == null ? null : result.getText();
		handler.post(new Runnable() {
			public void run() {
				if (text != null) {
					Intent intent = new Intent();
					intent.putExtra("RESULT", text);
					setResult(RESULT_OK, intent);
					finish();
				} else if (camera != null) {
					// Reached only while the camera field is set. Once closeCamera has nulled it,
					// a late result leaves the released camera alone.
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
			}
		});
	}
}
