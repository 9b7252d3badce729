/*
 * Holds one list row and finds each child view by id on first request. Later calls return the
 * stored view, so repeated calls reuse the first lookup.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ChaChelistWrapper {
	ImageView user_icon;
	TextView username;
	TextView chedate;
	TextView addr;
	TextView price;
	View base;

	ChaChelistWrapper(View base) {
		this.base = base;
	}

	ImageView getUser_icon() {
		// A null lookup result is not kept, so a missing id is searched again on the next call.
		if (user_icon == null) {
			user_icon = (ImageView) base.findViewById(R.id.user_icon);
		}
		return (user_icon);
	}

	TextView getUserName() {
		if (username == null) {
			username = (TextView) base.findViewById(R.id.username);
		}
		return (username);
	}

	TextView getChedate() {
		if (chedate == null) {
			chedate = (TextView) base.findViewById(R.id.chedate);
		}
		return (chedate);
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
