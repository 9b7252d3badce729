/*
 * Builds a dropdown popup from the popup layout: each addActionItem inflates one row into tracks,
 * and show places the window under the anchor passed to the constructor.
 */
package com.ixroria.chebangtong.client.QuickAction;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

/**
 * 锚定在某个View下方的弹出菜单。每项的第一个子View是隐藏的编号TextView，
 * 点击标题或图标时，监听者可从 v.getParent() 的第0个子View读出编号。
 */
public class QuickAction {
	private View anchor;
	private PopupWindow window;
	private LayoutInflater inflater;
	private LinearLayout tracks;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(R.layout.popup, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		// The final true makes the popup focusable, so it takes touch and key input while shown.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, even a transparent one, lets outside touches dismiss the window
		// on older platforms.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		View item = inflater.inflate(R.layout.action_item, null);
		((TextView) item.findViewById(R.id.id)).setText(action.getId());
		ImageView icon = (ImageView) item.findViewById(R.id.itemicon);
		TextView title = (TextView) item.findViewById(R.id.title);
		if (action.getIcon() != null) {
			icon.setImageDrawable(action.getIcon());
		} else {
			// Without an icon, the image view is removed from the row's layout entirely.
			icon.setVisibility(View.GONE);
		}
		title.setText(action.getTitle());
		icon.setOnClickListener(action.getListener());
		// Icon and title share one listener, so the handler can tell only which row was tapped,
		// not which part of it.
		title.setOnClickListener(action.getListener());
		tracks.addView(item);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
