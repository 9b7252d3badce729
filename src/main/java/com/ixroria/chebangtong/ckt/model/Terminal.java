/*
 * Read-only identifiers of a detection terminal, both kept as strings.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 检测终端: 仿真号chip与SN号icid
 */
public class Terminal
{
	private String chip;
	private String icid;

	public String getChip()
	{
		return chip;
	}

	public String getIcid()
	{
		return icid;
	}
}
