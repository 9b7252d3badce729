/*
 * Shows the shops for a coupon detail as rows with a shop name, an address and a phone number.
 * Each row keeps a ViewHolder in its tag, and all three texts are rewritten on every bind, so a
 * recycled row shows only the current item.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.YouHuiJuanDetailItem;

import java.util.ArrayList;

public class YouHuiJuanDetailListAdapter extends EBaseAdapter<YouHuiJuanDetailItem> {
	private ArrayList<YouHuiJuanDetailItem> datas;
	private Context context;

	public YouHuiJuanDetailListAdapter(Context context, ArrayList<YouHuiJuanDetailItem> datas) {
		super(context, datas);
		this.datas = datas;
		this.context = context;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		// The item is taken from the same list that was given to the base adapter.
		YouHuiJuanDetailItem cm = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_youhuijuan_detail, null);
			holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			// The address view is looked up by the id txt_addres, exactly as it is written in the
			// layout.
			holder.mTxtAddress = (TextView) convertView.findViewById(R.id.txt_addres);
			holder.mTxtTel = (TextView) convertView.findViewById(R.id.txt_tel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title view shows the shop name, not a coupon title.
		holder.mTxtTitle.setText(cm.getShopname());
		holder.mTxtAddress.setText(cm.getAddress());
		holder.mTxtTel.setText(cm.getTel());
		return convertView;
	}

	class ViewHolder {
		private TextView mTxtTitle;
		private TextView mTxtAddress;
		private TextView mTxtTel;
	}
}
