/*
 * Replaces Robolectric's Camera shadow so that Camera.open() records the camera it returns, which
 * show later feeds. surfacesCreated walks a screen's views and calls surfaceCreated on every
 * callback of each SurfaceView holder. show draws a QR code into a gray NV21 frame the size of
 * that camera's preview and passes it to the app's preview callback. show therefore needs the app
 * to have opened a camera through the no-argument open first.
 */
package com.ixroria.chebangtong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test helper, the phone's part of a camera screen (use with {@code @Config(shadows = PhoneCamera.class)}):
 * Robolectric's camera shadow, keeping the camera the app opened; the host telling a screen's SurfaceHolder
 * callbacks that their surface exists; and a preview frame of a QR code made with zxing's writer, handed to
 * the preview callback the app set on its camera.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	private static Camera opened;

	@Implementation
	protected static Camera open() {
		// Only the no-argument open is replaced, and the camera it returns is kept for show.
		return opened = ShadowCamera.open();
	}

	/** Tells the callbacks of each SurfaceView on the screen that its surface now exists; false if it has none. */
	public static boolean surfacesCreated(Activity screen) {
		return surfacesCreated(screen.getWindow().getDecorView());
	}

	private static boolean surfacesCreated(View v) {
		boolean found = false;
		if (v instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			// Iterates over a copy, so a callback that adds or removes callbacks during
			// surfaceCreated does not disturb the loop.
			for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				c.surfaceCreated(holder);
			}
			found = true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Keeps walking after a match, so every SurfaceView on the screen is told.
				found |= surfacesCreated(((ViewGroup) v).getChildAt(i));
			}
		}
		return found;
	}

	/** Shows the camera the app opened a QR code of the text: one NV21 preview frame of its preview size. */
	public static void show(String text) throws WriterException {
		Camera.Size size = opened.getParameters().getPreviewSize();
		// The code's side is three quarters of the shorter edge, so a 640 by 480 preview gives a
		// side of 360.
		int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
		// An NV21 frame is a full-size luminance plane followed by a half-size chroma plane, so a
		// 640 by 480 frame takes 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 230);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// Centres the matrix in the frame; only luminance bytes are written, 20 for dark modules
		// and 230 for light ones.
		int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				frame[(y + top) * w + x + left] = (byte) (qr.get(x, y) ? 20 : 230);
			}
		}
		((ShadowCamera) Shadow.extract(opened)).invokePreviewCallback(frame);
	}
}
