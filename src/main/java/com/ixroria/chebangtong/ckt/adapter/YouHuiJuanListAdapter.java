/*
 * Binds each YouHuiJuan to a row that shows its title and etime, using the inflater and data list
 * inherited from EBaseAdapter.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.YouHuiJuan;

import java.util.ArrayList;

/**
 * 优惠券列表: 名称和有效期
 */
public class YouHuiJuanListAdapter extends EBaseAdapter<YouHuiJuan> {

	public YouHuiJuanListAdapter(Context context, ArrayList<YouHuiJuan> datas) {
		super(context, datas);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only once per new row. The ViewHolder stored in the tag lets
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			// A null root means the row's own root layout params are ignored when it is inflated.
			convertView = mInflater.inflate(R.layout.listview_item_youhuijuan, null);
			holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YouHuiJuan yhj = datas.get(position);
		holder.mTxtTitle.setText(yhj.getTitle());
		// etime is shown exactly as the string it holds, with no formatting.
		holder.mTxtTime.setText(yhj.getEtime());
		return convertView;
	}

	class ViewHolder {
		private TextView mTxtTitle;
		private TextView mTxtTime;
	}
}
