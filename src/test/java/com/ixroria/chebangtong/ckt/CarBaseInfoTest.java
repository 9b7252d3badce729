/*
 * Logs a user in on a freshly started backend, opens the car base info screen and checks that ten
 * text views show the car's stored fields.
 */
package com.ixroria.chebangtong.ckt;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.CarBaseInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarBaseInfoTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void loggedInOwnerSeesTheCarsBaseInformation() throws Exception {
		Backend.login("zhangsan", "123456");
		CarBaseInfoActivity a = Robolectric.setupActivity(CarBaseInfoActivity.class);
		TextView mileage = a.findViewById(R.id.txt_mileage);
		// Only the mileage view is waited on. Once it has text, the test takes the loaded response
		// as applied to every field.
		Backend.waitFor(() -> mileage.getText().length() > 0);
		int[] ids = {R.id.txt_brand, R.id.txt_carseries, R.id.txt_model, R.id.txt_displacement, R.id.txt_color,
				R.id.txt_gearboxtype, R.id.txt_oiltype, R.id.txt_emission, R.id.txt_protime, R.id.txt_mileage};
		// Each expected text matches the view id at the same index in ids, so the two arrays must
		// change together.
		String[] want = {"大众", "速腾", "1.4T 自动豪华型", "1.4T", "白色", "自动", "93号汽油", "国四", "2012-05-01", "36800"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], ((TextView) a.findViewById(ids[i])).getText().toString());
		}
	}
}
