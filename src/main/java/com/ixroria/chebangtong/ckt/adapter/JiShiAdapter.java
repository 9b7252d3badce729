/*
 * Shows ReportItem rows as a name, a value and a unit. Each row uses a view holder stored in the
 * view's tag, so a recycled row skips inflation and the findViewById lookups. The value text turns
 * green when the item's color field is "1" and white for any other value.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.ReportItem;

import java.util.ArrayList;

public class JiShiAdapter extends EBaseAdapter<ReportItem> {
	private ArrayList<ReportItem> datas;
	private Context context;

	public JiShiAdapter(Context context, ArrayList<ReportItem> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle. A recycled view's tag
		// already holds its ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_jishi_item, null);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.mTxtValue = (TextView) convertView.findViewById(R.id.txt_value);
			holder.mTxtDm = (TextView) convertView.findViewById(R.id.txt_dm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// This is the same list that was given to the base adapter, so both read identical
		// positions.
		ReportItem dm = this.datas.get(position);
		holder.mTxtName.setText(dm.getSysname());
		holder.mTxtDm.setText(dm.getSysunit());
		// Both branches set a color, so a recycled row never keeps the previous row's color.
		// getColor must not be null.
		if (dm.getColor().equals("1")) {
			holder.mTxtValue.setTextColor(context.getResources().getColorStateList(R.color.green));

		} else {
			holder.mTxtValue.setTextColor(context.getResources().getColorStateList(R.color.white));
		}
		holder.mTxtValue.setText(dm.getSysvalue());
		return convertView;
	}

	class ViewHolder {
		private TextView mTxtValue;
		private TextView mTxtName;
		private TextView mTxtDm;
	}

}
