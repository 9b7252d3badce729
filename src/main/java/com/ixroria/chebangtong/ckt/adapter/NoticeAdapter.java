/*
 * Shows notices with a title, an image fetched through WebImageView and a date. Each row keeps a
 * ViewHolder in its tag, and the holder records the last requested image URL so that recycled rows
 * can skip fetches they do not need. The date is the dateline cut down to its first ten
 * characters.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.NoticeItem;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class NoticeAdapter extends EBaseAdapter<NoticeItem> {
	private ArrayList<NoticeItem> datas;
	private Context context;

	public NoticeAdapter(Context context, ArrayList<NoticeItem> datas) {
		super(context, datas);
		this.datas = datas;
		this.context = context;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		NoticeItem cm = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_notice_item, null);
			holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.mIvImg = (WebImageView) convertView.findViewById(R.id.iv_img);
			holder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTxtTitle.setText(cm.getTitle());
		// The image is fetched while the view reports nothing loaded or the row now shows a
		// different image.
		if (!holder.mIvImg.isLoaded() || !TextUtils.equals(holder.mImgurl, cm.getImgurl())) {
			// The URL is stored before loading, so later binds of this view can compare against
			// it.
			holder.mImgurl = cm.getImgurl();
			holder.mIvImg.setImageUrl(cm.getImgurl());
			holder.mIvImg.loadImage();
		}
		// A longer dateline is cut to its first ten characters, for example "2015-03-07 10:20:30"
		// becomes "2015-03-07". A shorter one is shown unchanged, and the dateline must not be
		// null.
		String tmp = cm.getDateline();
		if (tmp.length() > 10) {
			tmp = tmp.substring(0, 10);
		}
		holder.mTxtTime.setText(tmp);

		return convertView;
	}

	class ViewHolder {
		private TextView mTxtTitle;
		private WebImageView mIvImg;
		private TextView mTxtTime;
		/**
		 * This is null for a new holder, which forces the first load.
		 */
		private String mImgurl;

	}

}
