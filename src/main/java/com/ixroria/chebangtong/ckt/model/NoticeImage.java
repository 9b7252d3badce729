/*
 * Wraps the single image URL string of one notice picture.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 提醒详情中的图片
 */
public class NoticeImage
{
	private String imgurl;

	public String getImgurl()
	{
		return imgurl;
	}
}
