/*
 * A read-only pair of product prices with two links, all kept as strings exactly as received.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 产品价格与说明链接
 */
public class PriceModel
{
	private String priceone;
	private String pricetwo;
	private String burl;
	private String yurl;

	public String getPriceone()
	{
		return priceone;
	}

	public String getPricetwo()
	{
		return pricetwo;
	}

	public String getBurl()
	{
		return burl;
	}

	public String getYurl()
	{
		return yurl;
	}
}
