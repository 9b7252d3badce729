/*
 * Binds Master records to rows that show a name, an address, several count and field texts, and an
 * avatar loaded from the network through WebImageView. Each row keeps a ViewHolder in its tag, and
 * the holder records the avatar URL that was last requested for that view. Because of this, a
 * recycled row fetches the image again only when its avatar has changed or has not loaded.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.Master;
import com.github.droidfu.widgets.WebImageView;

import java.util.List;

public class MasterListAdapter extends EBaseAdapter<Master> {
	private List<Master> datas;
	private Context context;

	public MasterListAdapter(Context context, List<Master> datas) {
		super(context, datas);
		this.datas = datas;
		this.context = context;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		// The item is read before the view is resolved. Its fields are written into the holder on
		// every call, whether the view is new or recycled.
		Master cm = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_master, null);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.mTxtAddress = (TextView) convertView.findViewById(R.id.txt_address);
			holder.mTxtWendanum = (TextView) convertView.findViewById(R.id.txt_wendanum);
			holder.mTxtGoodnum = (TextView) convertView.findViewById(R.id.txt_goodnum);
			holder.mTxtGoodfield = (TextView) convertView.findViewById(R.id.txt_goodfield);
			holder.mTxtRepairmodels = (TextView) convertView.findViewById(R.id.txt_repairmodels);
			convertView.setTag(holder);
			holder.mWivImg = (WebImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTxtName.setText(cm.getName());
		holder.mTxtAddress.setText(cm.getAddress());
		holder.mTxtWendanum.setText(cm.getWendanum());
		holder.mTxtGoodnum.setText(cm.getGoodnum());
		holder.mTxtGoodfield.setText(cm.getGoodfield());
		holder.mTxtRepairmodels.setText(cm.getRepairmodels());
		// The avatar URL is set and fetched while the view reports nothing loaded or the row
		// now shows a different avatar, so an already loaded image is not fetched again.
		if (!holder.mWivImg.isLoaded() || !TextUtils.equals(holder.mAvatarUrl, cm.getAvatar())) {
			// The URL is recorded before the request, so the next bind of this view can compare
			// against it.
			holder.mAvatarUrl = cm.getAvatar();
			holder.mWivImg.setImageUrl(cm.getAvatar());

			holder.mWivImg.loadImage();
		}

		return convertView;

	}

	class ViewHolder {
		private TextView mTxtName;
		private TextView mTxtAddress;
		private TextView mTxtWendanum;
		private TextView mTxtGoodnum;
		private TextView mTxtGoodfield;
		private TextView mTxtRepairmodels;
		private WebImageView mWivImg;
		/**
		 * This is null for a new holder, so the first bind always starts a fetch.
		 */
		private String mAvatarUrl;

	}
}
