/*
 * Shows one row per checked system, using an icon, the system name and a state text whose color
 * depends on the status string. Status "0" gives the warning icon with danger text, and "1" gives
 * the good icon with safe text. Status "2" gives the problem icon with no-network text in the
 * danger color, and "3" gives the problem icon with white detecting text. Rows reuse views through
 * a ViewHolder kept in the tag.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.DetectModel;

import java.util.ArrayList;

public class OneKeyDetectAdapter extends EBaseAdapter<DetectModel> {
	private Context context;
	private ArrayList<DetectModel> datas;

	public OneKeyDetectAdapter(Context context, ArrayList<DetectModel> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_detect_item, null);
			holder.mIvic = (ImageView) convertView.findViewById(R.id.iv_ic);
			holder.mDetectName = (TextView) convertView.findViewById(R.id.txt_detect_name);
			holder.mDetectState = (TextView) convertView.findViewById(R.id.txt_detect_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		DetectModel dm = this.datas.get(position);
		// getStatus must not be null. Each branch sets the icon, the name, the text and the color,
		// so all four are replaced together.
		if (dm.getStatus().equals("0")) {
			holder.mIvic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_warn));
			holder.mDetectName.setText(dm.getSysname());
			holder.mDetectState.setText(R.string.danger);
			holder.mDetectState.setTextColor(context.getResources().getColorStateList(R.color.col_danger));
		} else if (dm.getStatus().equals("1")) {
			holder.mIvic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_good));
			holder.mDetectName.setText(dm.getSysname());
			holder.mDetectState.setText(R.string.safe);
			holder.mDetectState.setTextColor(context.getResources().getColorStateList(R.color.col_safe));
		} else if (dm.getStatus().equals("2")) {
			holder.mIvic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_problem));
			holder.mDetectName.setText(dm.getSysname());
			holder.mDetectState.setText(R.string.nonetwork);
			holder.mDetectState.setTextColor(context.getResources().getColorStateList(R.color.col_danger));
		} else if (dm.getStatus().equals("3")) {
			holder.mIvic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_problem));
			holder.mDetectName.setText(dm.getSysname());
			holder.mDetectState.setText(R.string.detecting);
			holder.mDetectState.setTextColor(context.getResources().getColorStateList(R.color.white));
		}
		// A status outside "0" to "3" matches no branch. A recycled row then keeps the previous
		// row's icon, name and state, and a new row shows the layout's defaults.
		return convertView;
	}

	class ViewHolder {
		private ImageView mIvic;
		private TextView mDetectName;
		private TextView mDetectState;

	}

}
