/*
 * Generic envelope for an API reply, where T is the type of info. Nothing here checks errCode, so
 * having info set does not by itself mean success.
 */
package com.ixroria.chebangtong.ckt.http;

/**
 * 接口返回: errCode为"0"时成功, info为数据
 */
public class MessageRespon<T>
{
	private String errCode;
	private String errMessage;
	private T info;

	public String getErrCode()
	{
		return errCode;
	}

	public String getErrMessage()
	{
		return errMessage;
	}

	public T getInfo()
	{
		return info;
	}

	public void setErrCode(String errCode)
	{
		this.errCode = errCode;
	}

	public void setErrMessage(String errMessage)
	{
		this.errMessage = errMessage;
	}

	public void setInfo(T info)
	{
		this.info = info;
	}
}
