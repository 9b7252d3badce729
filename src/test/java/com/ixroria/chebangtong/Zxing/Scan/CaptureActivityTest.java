package com.ixroria.chebangtong.Zxing.Scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void blankFrameKeepsScanningAndQrFrameReturnsItsText() throws Exception {
		CaptureActivity a = Robolectric.setupActivity(CaptureActivity.class);
		int w = 240, h = 180;
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 200);
		a.decode(frame, w, h);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		BitMatrix m = new QRCodeWriter().encode("SN20130518-0042", BarcodeFormat.QR_CODE, 160, 160);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				frame[(y + 10) * w + x + 40] = (byte) (m.get(x, y) ? 20 : 230);
			}
		}
		a.decode(frame, w, h);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("SN20130518-0042", shadowOf(a).getResultIntent().getStringExtra("RESULT"));
	}
}
