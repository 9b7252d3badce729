/*
 * Checks that decoding a preview frame with no barcode in it leaves the scanner activity running
 * rather than finishing it.
 */
package com.ixroria.chebangtong.Zxing.Scan;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void blankFrameKeepsScanning() throws Exception {
		CaptureActivity a = Robolectric.setupActivity(CaptureActivity.class);
		int w = 240, h = 180;
		// A 4:2:0 YUV frame holds w*h luma bytes plus half as many chroma bytes: 240*180*3/2 =
		// 64800. One uniform value gives nothing to decode.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 200);
		a.decode(frame, w, h);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}
}
