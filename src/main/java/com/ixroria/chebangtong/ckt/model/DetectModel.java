/*
 * One detectable vehicle system with its id, name, status and health index, all held as strings.
 */
package com.ixroria.chebangtong.ckt.model;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 可检测的车辆系统及其状态
 */
public class DetectModel implements EBaseEntity
{
	private String systemid;
	private String sysname;
	private String status;
	private String healindices;

	public String getSystemid()
	{
		return systemid;
	}

	public void setSystemid(String systemid)
	{
		this.systemid = systemid;
	}

	public String getSysname()
	{
		return sysname;
	}

	public void setSysname(String sysname)
	{
		this.sysname = sysname;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getHealindices()
	{
		return healindices;
	}

	public void setHealindices(String healindices)
	{
		this.healindices = healindices;
	}

	public Long getId()
	{
		// Parses systemid on every call with no caching. "12" gives 12, while null or non-numeric
		// text throws NumberFormatException.
		return Long.valueOf(systemid);
	}
}
