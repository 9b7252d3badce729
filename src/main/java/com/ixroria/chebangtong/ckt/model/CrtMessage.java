/*
 * One chat message with its content, time, sender type and avatar bitmap.
 */
package com.ixroria.chebangtong.ckt.model;

import android.graphics.Bitmap;
import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 聊天界面的一条留言: mType 1为车主, 0为师傅
 */
public class CrtMessage implements EBaseEntity {
	private long id;
	private String content;
	private String mTime;
	private Integer mType;
	private Bitmap avatar;

	/**
	 * Boxes the primitive id, which nothing in this class assigns.
	 */
	public Long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	/**
	 * May return null, and unboxing it for a comparison then throws.
	 */
	public Integer getmType() {
		return mType;
	}

	public void setmType(Integer mType) {
		this.mType = mType;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}
}
