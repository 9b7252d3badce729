/*
 * Adapts a list of AddressModel to a spinner and shows each entry's value as text. The list is
 * held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.model.AddressModel;

import java.util.List;

/**
 * 省/市下拉框: 每项是显示名称的TextView
 */
public class AddressSpinnerAdapter extends BaseAdapter {
	private Context context;
	private List<AddressModel> datas;

	public AddressSpinnerAdapter(Context context, List<AddressModel> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public AddressModel getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is taken to be the TextView inflated below, so spinner_item's root must
		// be a TextView or the cast fails.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			// With attachToRoot false, the parent supplies the layout params and the adapter view
			// adds the child itself.
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		}
		tv.setText(datas.get(position).getValue());
		return tv;
	}
}
