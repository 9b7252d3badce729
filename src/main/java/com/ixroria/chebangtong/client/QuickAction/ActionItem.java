/*
 * A plain holder for one popup menu entry; QuickAction reads its id, title, icon and listener
 * once, when the item is added, so later changes do not reach a row already built.
 */
package com.ixroria.chebangtong.client.QuickAction;

import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;

/**
 * 弹出菜单的一项：编号、图标、标题和点击事件
 */
public class ActionItem {
	private String id;
	private String title;
	private Drawable icon;
	private OnClickListener listener;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public OnClickListener getListener() {
		return listener;
	}
}
