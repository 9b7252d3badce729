/*
 * A read-only bundle of the values one order needs for payment: partner and seller, the two RSA
 * keys prirsa and pubrsa, trade number, subject, body, total fee and notify URL, all as strings.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 订单的支付参数
 */
public class PayBase
{
	private String partner;
	private String seller;
	private String prirsa;
	private String pubrsa;
	private String out_trade_no;
	private String subject;
	private String body;
	private String total_fee;
	private String notify_url;

	public String getPartner()
	{
		return partner;
	}

	public String getSeller()
	{
		return seller;
	}

	public String getPrirsa()
	{
		return prirsa;
	}

	public String getPubrsa()
	{
		return pubrsa;
	}

	public String getOut_trade_no()
	{
		return out_trade_no;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getBody()
	{
		return body;
	}

	public String getTotal_fee()
	{
		return total_fee;
	}

	public String getNotify_url()
	{
		return notify_url;
	}
}
