/*
 * Holds one inflated row and looks up each of its five child views by id on first request, caching
 * it so later calls skip findViewById. ChaAppralistAdapter creates one per row and stores it as
 * the row's tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ChaAppralistWrapper {
	ImageView user_icon;
	TextView username;
	TextView chedate;
	TextView content;
	TextView price;
	View base;

	ChaAppralistWrapper(View base) {
		this.base = base;
	}

	/**
	 * If the row has no view with the id, this returns null and repeats the lookup on every call.
	 */
	ImageView getUser_icon() {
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

	TextView getContent() {
		if (content == null) {
			content = (TextView) base.findViewById(R.id.content);
		}
		return (content);
	}

	TextView getPrice() {
		if (price == null) {
			price = (TextView) base.findViewById(R.id.price);
		}
		return (price);
	}

}
