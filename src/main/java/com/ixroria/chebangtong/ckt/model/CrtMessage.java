package com.ixroria.chebangtong.ckt.model;

import android.graphics.Bitmap;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 咨询对话中显示的一条消息: 0师傅, 1用户
 */
public class CrtMessage implements EBaseEntity
{
	private Bitmap avatar;
	private String content;
	private String mTime;
	private Integer mType;

	public Bitmap getAvatar()
	{
		return avatar;
	}

	public void setAvatar(Bitmap avatar)
	{
		this.avatar = avatar;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getmTime()
	{
		return mTime;
	}

	public void setmTime(String mTime)
	{
		this.mTime = mTime;
	}

	public Integer getmType()
	{
		return mType;
	}

	public void setmType(Integer mType)
	{
		this.mType = mType;
	}

	public Long getId()
	{
		return 0L;
	}
}
