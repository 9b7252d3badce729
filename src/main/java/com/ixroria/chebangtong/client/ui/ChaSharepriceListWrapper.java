/*
 * Keeps one price-list row and finds its shop name, time, address and price TextViews the first
 * time each is asked for. It stores each view in a field so later calls skip findViewById. The
 * adapter creates one wrapper per row and keeps it as the row's tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ChaSharepriceListWrapper {

	TextView shopname;
	TextView time;
	TextView addr;
	TextView price;
	ImageView user_icon;
	
	View base;

	ChaSharepriceListWrapper(View base) {
		this.base = base;
	}

	TextView getShopName() {

		if (shopname == null) {
			shopname = (TextView) base.findViewById(R.id.shopname);
		}
		return (shopname);
	}
	
	TextView getTime() {

		if (time == null) {
			time = (TextView) base.findViewById(R.id.time);
		}
		return (time);
	}
	
	TextView getAddr() {

		if (addr == null) {
			addr = (TextView) base.findViewById(R.id.addr);
		}
		return (addr);
	}
	
	TextView getPrice() {

		if (price == null) {
			price = (TextView) base.findViewById(R.id.price);
		}
		return (price);
	}
}
