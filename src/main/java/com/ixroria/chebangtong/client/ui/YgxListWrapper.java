/*
 * Caches the views of one list row: each getter looks its view up by id in the row on the first
 * call and returns the stored reference afterwards. YgxListAdapter creates one wrapper per
 * inflated row and stores it as the row's tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class YgxListWrapper {
	TextView shopname, uid, worktime, products, address, distance, selectid,
			selectid2;
	ImageView more;
	RelativeLayout line_select;
	/**
	 * The row view that every lookup searches in.
	 */
	View base;

	YgxListWrapper(View base) {
		this.base = base;
	}

	TextView getShopname() {
		if (shopname == null) {
			shopname = (TextView) base.findViewById(R.id.shopname);
		}
		return (shopname);
	}
	TextView getUid() {
		if (uid == null) {
			uid = (TextView) base.findViewById(R.id.uid);
		}
		return (uid);
	}
	TextView getWorktime() {
		if (worktime == null) {
			worktime = (TextView) base.findViewById(R.id.worktime);
		}
		return (worktime);
	}

	TextView getProducts() {
		if (products == null) {
			products = (TextView) base.findViewById(R.id.products);
		}
		return (products);
	}

	ImageView getMore() {
		if (more == null) {
			more = (ImageView) base.findViewById(R.id.more);
		}
		return (more);
	}

	TextView getDistance() {
		if (distance == null) {
			distance = (TextView) base.findViewById(R.id.distance);
		}
		return (distance);
	}

	TextView getAddress() {
		if (address == null) {
			address = (TextView) base.findViewById(R.id.address);
		}
		return (address);
	}

	/**
	 * Holds the row position as text. The adapter's click handlers parse it back into an index
	 * into their list.
	 */
	TextView getSelectid() {
		if (selectid == null) {
			selectid = (TextView) base.findViewById(R.id.selectid);
		}
		return (selectid);
	}

	TextView getSelectid2() {
		if (selectid2 == null) {
			selectid2 = (TextView) base.findViewById(R.id.selectid2);
		}
		return (selectid2);
	}

	RelativeLayout getLineselect() {
		if (line_select == null) {
			line_select = (RelativeLayout) base.findViewById(R.id.line_select);
		}
		return (line_select);
	}
}
