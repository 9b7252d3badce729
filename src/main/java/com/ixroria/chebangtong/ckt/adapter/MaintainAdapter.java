/*
 * Shows maintenance items with their content, their title, a year label and a month-day label. The
 * labels come from parsing the dateline text. Rows reuse their views through a ViewHolder kept in
 * the view's tag.
 */
package com.ixroria.chebangtong.ckt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.adapters.EBaseAdapter;
import com.ixroria.chebangtong.ckt.model.MaintainItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MaintainAdapter extends EBaseAdapter<MaintainItem> {
	private ArrayList<MaintainItem> datas;
	private Context context;

	public MaintainAdapter(Context context, ArrayList<MaintainItem> datas) {
		super(context, datas);
		this.datas = datas;
		this.context = context;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		MaintainItem cm = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_maintain_item, null);
			holder.mTxtContent = (TextView) convertView.findViewById(R.id.txt_content);
			holder.mTxtYear = (TextView) convertView.findViewById(R.id.txt_year);
			holder.mTxtDay = (TextView) convertView.findViewById(R.id.txt_day);
			holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String time = cm.getDateline();
		// The expected dateline form is a date, a space and a time, as in "2015-03-07 10:20:30".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// These stay empty unless parsing succeeds.
		String y = "";
		String m = "";
		String d = "";
		try {
			Date date = sdf.parse(time);
			Calendar c = new GregorianCalendar();
			c.setTime(date);
			y = String.valueOf(c.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based
			m = String.valueOf(c.get(Calendar.MONTH) + 1);
			// For example, "2015-03-07 10:20:30" gives y "2015", m "3" and d "7", with no leading
			// zeros.
			d = String.valueOf(c.get(Calendar.DATE));

		} catch (ParseException e) {
			// When parsing fails, the year label is blank and the day label shows just "-".
			e.printStackTrace();

		}
		time.substring(5);
		holder.mTxtContent.setText(cm.getContent());
		holder.mTxtYear.setText(y);
		// Continuing the example, the day label shows "3-7".
		holder.mTxtDay.setText(m + "-" + d);
		holder.mTxtTitle.setText(cm.getTitle());
		return convertView;

	}

	class ViewHolder {
		private TextView mTxtContent;
		private TextView mTxtYear;
		private TextView mTxtDay;
		private TextView mTxtTitle;
	}

}
