/*
 * Option pair with getters only. Nothing in this class assigns key or value.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 省市选项: key为编号, value为名称
 */
public class AddressModel
{
	private String key;
	private String value;

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
