/*
 * Shows chat messages using two row layouts: one for the user's messages (type 1) and one for the
 * master's (type 0). A fresh view is inflated for every position, and convertView is never reused.
 * Because of this, a recycled row built from the other layout can never be shown with the wrong
 * look.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.CrtMessage;

import java.util.ArrayList;

public class MessageAdapter extends EBaseAdapter<CrtMessage> {
	private ArrayList<CrtMessage> datas;
	private Context context;
	/**
	 * These two values are compared with each message's type to choose the layout.
	 */
	private final int USER = 1;
	private final int MASTER = 0;

	public MessageAdapter(Context context, ArrayList<CrtMessage> datas) {
		super(context, datas);
		this.datas = datas;
		this.context = context;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		CrtMessage cm = datas.get(position);
		Log.i("Adapdermtype:", cm.getContent() + ":" + cm.getmType().toString());
		int resid = 0;
		// getmType is unboxed for these comparisons, so it must not be null.
		if (cm.getmType() == USER) {
			resid = R.layout.template_message_user_item;
		} else if (cm.getmType() == MASTER) {
			resid = R.layout.template_message_master_item;
		}
		// convertView is replaced on every call, so the holder and the tag are rebuilt each time.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(resid, null);
		holder.mIvAvatar = (ImageView) convertView.findViewById(R.id.iv_ic);
		holder.mTxtContent = (TextView) convertView.findViewById(R.id.txt_message);
		holder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_time);
		convertView.setTag(holder);
		// The avatar is already a Bitmap on the message, so nothing is fetched here.
		holder.mIvAvatar.setImageBitmap(cm.getAvatar());
		holder.mTxtContent.setText(cm.getContent());
		holder.mTxtTime.setText(cm.getmTime());

		return convertView;

	}

	class ViewHolder {
		private ImageView mIvAvatar;
		private TextView mTxtContent;
		private TextView mTxtTime;
	}

}
