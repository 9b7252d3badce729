/*
 * Holder for one row view: each getter looks its child up by id once and keeps it, so repeated
 * calls from list code skip findViewById.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ScanbanZhenWeiListWrapper {
	/**
	 * The row this holder belongs to; every lookup searches only inside it.
	 */
	View base;
	private TextView title, qdate, status, selectid;
	private ImageView icon, statusimg;
	private RelativeLayout line_select;

	ScanbanZhenWeiListWrapper(View base) {
		this.base = base;
	}

	RelativeLayout getLineselect() {
		// If the row has no such child, findViewById returns null, so the field stays null and the
		// lookup is repeated on each call.
		if (line_select == null) {
			line_select = (RelativeLayout) base.findViewById(R.id.line_select);
		}
		return (line_select);
	}

	TextView getTitle() {
		if (title == null) {
			title = (TextView) base.findViewById(R.id.title);
		}
		return (title);
	}

	TextView getQdate() {
		if (qdate == null) {
			qdate = (TextView) base.findViewById(R.id.qdate);
		}
		return (qdate);
	}

	ImageView getIcon() {
		if (icon == null) {
			icon = (ImageView) base.findViewById(R.id.icon);
		}
		return (icon);
	}

	ImageView getStatusimg() {
		if (statusimg == null) {
			statusimg = (ImageView) base.findViewById(R.id.statusimg);
		}
		return (statusimg);
	}

	TextView getStatus() {
		if (status == null) {
			status = (TextView) base.findViewById(R.id.status);
		}
		return (status);
	}

	TextView getSelectid() {
		if (selectid == null) {
			selectid = (TextView) base.findViewById(R.id.selectid);
		}
		return (selectid);
	}
}
